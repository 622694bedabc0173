package edu.belsavel.tina.model;

import java.io.File;
import java.util.Vector;

import org.jdom.Document;

/**
 * TinaDocument interface
 *
 *
 */

public interface TinaDocument
	extends
		TinaDocumentElement
{
        /**
         * Property name for a change in the document's changed state.
         */
        public static final String ISCHANGED = "IsChanged";

	public Document getDom();

	public Vector getEditingModes();
	public Object getEditingMode();
	public void setEditingMode(Object iMode);

	/**
	  Set the file this document should be saved to
	*/
	public void setFile(File iFile);
	/**
	 * The Rps2 file is held separately from the file the document is saved to.
	 */
	public void setRps2File(File iFile);

	/**
	  Get the file this document should be saved to
	*/
	public File getFile();
	public File getRps2File();

	/**
	 * The folder of the document's file; with iCreate, a folder that does not exist yet is made.
	 */
	public File getDirectory(boolean iCreate);

}
