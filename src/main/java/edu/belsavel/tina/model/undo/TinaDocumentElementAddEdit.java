/*
 * Undoes and redoes the addition of a child element: undo removes the child from its parent, and
 * redo inserts it again at the recorded position. Each step holds the active RefreshUndoManager's
 * ignore-edits flag on for the duration of the call.
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.RefreshUndoManager;

public class TinaDocumentElementAddEdit extends TinaDocumentElementEdit {

    public TinaDocumentElementAddEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position) { super(aParent, aChild, position); }
    public TinaDocumentElementAddEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position, String aName) { super(aParent, aChild, position, aName); }

    public void undo() {
        try {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (true);
	    fParent.remove(fChild);
        }
        finally {
            // Sitting in finally clears the flag even if remove throws. The manager is looked up
            // again here, so the active one must not change during the call.
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (false);
        }
    }

    public void redo() {
        try {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (true);
	    fParent.insert(fChild, fPosition, true);
        }
        finally {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (false);
        }
    }

}
