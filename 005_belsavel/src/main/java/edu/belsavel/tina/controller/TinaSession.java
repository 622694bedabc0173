package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.AbstractTinaDocument;
import edu.belsavel.util.RefreshUndoManager;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/** 	
	Holds information about the current session. This includes:
	<ul>
	<li>
		Current working directory
	</li>
	<li>
		Recently used files
	</li>
	<li>
		Open files
	</li>
	<li>
		Reload, folder-as-proposal and undo stack settings
	</li>
	</ul>
*/
public class TinaSession extends AbstractTinaDocument {

	protected Vector fRecentFiles = new Vector();
	protected Vector fOpenFiles	= new Vector();
	protected File fFileChooserCurrentDirectory; // remembers the current working directory
	
	protected boolean fReloadOpenFiles = false;
	protected boolean fFolderAsProposal = true;
	protected boolean fEnableUndoStack = true;
	
	protected String fMode = null;
		
	public TinaSession() { }
	public TinaSession(Element node) { 
		this();
		initializeFromDom(node);
	}
	
	public void clear() { 
		fRecentFiles.clear(); 
		fOpenFiles.clear();
		// Resetting to the user's home means a reload that has no FileChooserCurrentDirectory
		// element starts there, not at the old directory.
		fFileChooserCurrentDirectory = new File(System.getProperty("user.home"));
		}	
	
	public void addRecentFile(File file) { 
		// Newest first: index 0 is the most recent file. Duplicates are kept and the list has no
		// size limit.
		fRecentFiles.insertElementAt(file, 0);
	}
	/**
	 * Returns the live vector, so a caller's changes alter the session itself.
	 */
	public Vector getRecentFiles() { 
		return fRecentFiles; 
	}
	
	public void addOpenFile(File file) {
		fOpenFiles.add(file);
	}
	/**
	 * Returns the live vector, so a caller's changes alter the session itself.
	 */
	public Vector getOpenFiles() {
		return fOpenFiles;
	}
	
	public void setFileChooserCurrentDirectory(File file) { fFileChooserCurrentDirectory = file; }
	public File getFileChooserCurrentDirectory () { return fFileChooserCurrentDirectory; }
	
	public boolean getReloadOpenFiles() { return fReloadOpenFiles; }
	public void setReloadOpenFiles(boolean set) { fReloadOpenFiles = set;}

	public boolean getFolderAsProposal() { return fFolderAsProposal; }
	public void setFolderAsProposal(boolean set) { fFolderAsProposal = set;	}
	public boolean getEnableUndoStack() { return fEnableUndoStack; }
	public void setEnableUndoStack(boolean set) { 
		fEnableUndoStack = set;	
		// Also enables or disables the active undo manager. initializeFromDom sets only the field
		// and does not touch the manager.
		RefreshUndoManager.getActiveUndoManager().setEnabled(set);
	}
	
	public void removeNonCloneableData() {
	
	}
	
	//	--------------------------------------------------------------------
	//  Dom methods
	//	--------------------------------------------------------------------
	public void initializeFromDom(Element node) {
		// Clearing first makes a reload replace the lists rather than append to them.
		clear();
		
		if (node.getAttribute("Mode") != null) {
			fMode = node.getAttributeValue("Mode");
			// The mode is also published process-wide as the "tina.mode" system property.
			System.setProperty("tina.mode", fMode);
		}
		
		// Get a list of recent files
		Iterator ri = node.getChildren("RecentFile").iterator();
		while(ri.hasNext()) {
			// Appending keeps the saved order, so index 0 stays the most recent file.
			fRecentFiles.add(new File(((Element)ri.next()).getText()));
		}
		
		// Get a list of open files
		Iterator oi = node.getChildren("OpenFile").iterator();
		while(oi.hasNext()) {
			fOpenFiles.add(new File(((Element)oi.next()).getText()));
		}
		
		// get the current working directory last used.
		Element cwd = node.getChild("FileChooserCurrentDirectory");
		if ( cwd != null)
			fFileChooserCurrentDirectory = new File(cwd.getText());	
					
		// get the "Reload open Files for Proposals" setting
		Element reloadElement = node.getChild("ReloadProposals");
		// Boolean(String) yields true only for "true" in any letter case; any other text reads as
		// false.
		if (reloadElement != null ) 
			fReloadOpenFiles = (new Boolean(reloadElement.getText())).booleanValue();
		
		// get the "Folder as Proposal" setting
		Element folderAsProposal = node.getChild("FolderAsProposal");
		if (folderAsProposal != null ) 
			fFolderAsProposal = (new Boolean(folderAsProposal.getText())).booleanValue();
	
		// get the "Enable Undo Stack" setting
		Element enableUndoStack = node.getChild("EnableUndoStack");
		if (enableUndoStack != null ) 
			fEnableUndoStack = (new Boolean(enableUndoStack.getText())).booleanValue();
			
	}
	
	public Element getDomElement() {
		Element node = new Element("TinaSession");	
		
		if (fMode != null)
			node.setAttribute("Mode", fMode);
		
		// remember reloadProposal setting
		node.addContent(new Element("ReloadProposals").setText(new Boolean(fReloadOpenFiles).toString()));
	
		// remember FolderAsProposal setting
		node.addContent(new Element("FolderAsProposal").setText(new Boolean(fFolderAsProposal).toString()));
		
		// remember fEnableUndoStack
		node.addContent(new Element("EnableUndoStack").setText(new Boolean(fEnableUndoStack).toString()));

		// remember recent files
		Iterator rfi = fRecentFiles.iterator();
		// Written in vector order, so initializeFromDom reads them back in the same order.
		while(rfi.hasNext())
			node.addContent(new Element("RecentFile").setText(((File)rfi.next()).getPath()));
		
		// remember open files
		Iterator ofi = fOpenFiles.iterator();
		while(ofi.hasNext())
			node.addContent(new Element("OpenFile").setText(((File)ofi.next()).getPath()));
			
		// remember the current working directory last used
		if (fFileChooserCurrentDirectory != null)
			node.addContent(new Element("FileChooserCurrentDirectory").setText(fFileChooserCurrentDirectory.getPath())); 
				
		return node;
	}
	
	public Document getDom() {
		Document dom = new Document(getDomElement());
		// The DocType name matches the root element name.
		dom.setDocType(new DocType("TinaSession"));
		return dom;
	}

}
