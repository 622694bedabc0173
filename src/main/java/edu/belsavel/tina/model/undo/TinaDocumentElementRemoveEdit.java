/*
 * Undoes and redoes the removal of a child element. Redo removes it from the parent again, and
 * undo puts it back at fPosition, which must be the index the child held before removal. Each step
 * keeps the active RefreshUndoManager's ignore-edits flag set only while it runs.
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.RefreshUndoManager;

public class TinaDocumentElementRemoveEdit extends TinaDocumentElementEdit {
    public TinaDocumentElementRemoveEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position) { super(aParent, aChild, position); }
    public TinaDocumentElementRemoveEdit(TinaDocumentElement aParent, TinaDocumentElement aChild, int position, String aName) { super(aParent, aChild, position, aName); }

    public void redo() {
        try {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (true);
	    fParent.remove(fChild);
        }
        finally {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (false);
        }
    }

    public void undo() {
        try {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (true);
	    // Reinserting at the recorded index restores the original sibling order, and the finally
	    // block resets the flag even if insert throws.
	    fParent.insert(fChild, fPosition, true);
        }
        finally {
            RefreshUndoManager.getActiveUndoManager().setIgnoreEdits (false);
        }
    }

}
