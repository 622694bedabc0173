package edu.belsavel.tina.model;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jdom.Document;

/** 
	Abstract implementation of TinaDocument interface methods. 
*/
public abstract class AbstractTinaDocument extends AbstractTinaDocumentElement implements TinaDocument {

	/**
	 * Null until setFile is called.
	 */
	protected File fFile = null;
	protected Vector fDocumentListeners = new Vector();
		
	protected boolean fIsChanged = false;

	/** Returns the Document's Export Actions. STUB */
	public Action[] getExportActions() { return null; }
	
	/** Returns the File. */
	public File getFile() { return fFile; }

	/** Return the Default Extension for a File. STUB */
	public String getFilenameExtension() { return ""; }

	/** Sets the File. */
	public void setFile(File f) { fFile = f; }
	
	/** Indicates that the document changed. */
	public boolean isChanged() { return fIsChanged; }
	
	/** Sets the changed flag and fires an "IsChanged" property change when it differs. */
	public void setChanged(boolean changed) {
		// Fires only on an actual change; the old value is always the opposite of the new one.
		if ( changed != fIsChanged) {
			fIsChanged = changed;
			firePropertyChange(new PropertyChangeEvent(this, "IsChanged", new Boolean(!changed), new Boolean(changed)), false);
		}
	}
	
	/** Returns the document we are associated with. */
	public TinaDocument getTinaDocument() { return this; }
	
	/** Adds a document listener. */
	public void addTinaDocumentListener(TinaDocumentListener listener)
		{ fDocumentListeners.add(listener); }

	/**
	 * Listeners are called in the order they were added. addTinaDocumentListener does not skip
	 * duplicates, so a listener added twice is called twice.
	 */
	public void fireLeadElementRequest(TinaDocumentElement fromElement) {
		Iterator it = fDocumentListeners.iterator();
		while (it.hasNext()) 
			((TinaDocumentListener)it.next()).requestLeadElement(fromElement);
	}

	/** Returns true if draggedNode holds a TinaDocument and index is not -2.
	 * @param draggedNode the dragged node.
	 * @param index the drop position.
	 */
	public boolean isDropAcceptable(MutableTreeNode draggedNode, int index) {
		// The cast requires a DefaultMutableTreeNode; any other MutableTreeNode throws
		// ClassCastException.
		return ((DefaultMutableTreeNode)draggedNode).getUserObject() instanceof TinaDocument
		    && index != -2;
	}
		
	public void drop(MutableTreeNode draggedNode, int index) {
	}
		
	/** Removes data that can't be cloned. */
	abstract public void removeNonCloneableData();
	
	/** Returns the DOM document. */
	abstract public Document getDom();
}
