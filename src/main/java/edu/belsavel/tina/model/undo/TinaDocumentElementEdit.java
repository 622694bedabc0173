/*
 * Holds the shared state for undoable edits that add or remove a child element: the parent, the
 * child, the child's index in the parent, and a display name that defaults to "Edit".
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class TinaDocumentElementEdit extends AbstractUndoableEdit {
    protected TinaDocumentElement
	fParent, fChild;
    protected int
	fPosition;
    protected String
	fName = "Edit";
    public TinaDocumentElementEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position) {
        fParent = aParent;
        fChild = aChild;
        fPosition = position;
    }
    public TinaDocumentElementEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position, String aName) { this(aParent, aChild, position); fName = aName; }
    /**
     * Always true, so availability never depends on the base class's done/undone state.
     */
    public boolean canUndo() { return true; }
    public boolean canRedo() { return true; }
    public String getPresentationName() { return fName; }
}
