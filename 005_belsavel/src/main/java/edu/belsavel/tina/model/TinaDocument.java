package edu.belsavel.tina.model;

import java.io.File;

import javax.swing.Action;

import org.jdom.Document;

/**
 * A TinaDocument provides a wrapper around the JDOM classes.
 *
 * @see org.jdom.Document
 * @see org.jdom.Element
 *
 * @see TinaDocumentElement
 *
 */
public interface TinaDocument extends TinaDocumentElement {
    /**
     * Key for the changed state read by isChanged and set by setChanged.
     */
    public static final String ISCHANGED = "IsChanged";

    /**
     * Return the JDOM structure represented by this Document.
     * @return Document - the JDOM structure of the Document object
     */
    public Document getDom();

    /**
     * Set the File associated with this Tina Document
     * @param newFile File the new File
     */
    public void setFile(File newFile);

    /**
    * Get the File associated with this Tina Document
    * @return File the File associated with this document
    */
    public File getFile();

    public String getFilenameExtension();



    // Allow others to become listeners to the model.
    public void addTinaDocumentListener(TinaDocumentListener tinaDocumentListener);
    public void fireLeadElementRequest(TinaDocumentElement child);

    /**
     * isChanged and setChanged expose the document's changed flag.
     */
    public boolean isChanged();
    public void setChanged(boolean newChanged);

    public Action[] getExportActions();

    public void removeNonCloneableData();

}
