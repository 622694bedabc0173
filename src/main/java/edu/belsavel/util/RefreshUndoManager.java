package edu.belsavel.util;

import javax.swing.Action;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * An undo manager that keeps its Undo and Redo actions enabled and named after the edits it holds.
 * Edits can be ignored for a while, or grouped into one edit between beginUpdate and endUpdate.
 * The manager built last is the active one.
 */
public class RefreshUndoManager extends UndoManager {

    /** Until a controller builds its manager, as in a tool run on its own, edits go to one with no
     *  actions. */
    protected static RefreshUndoManager sActiveUndoManager = new RefreshUndoManager(null, null);

    protected Action fUndoAction;
    protected Action fRedoAction;
    protected boolean fIgnoreEdits = false;
    protected int fUpdateLevel = 0;
    protected CompoundEdit fUpdateEdit = null;

    public RefreshUndoManager(Action iUndoAction, Action iRedoAction) {
        fUndoAction = iUndoAction;
        fRedoAction = iRedoAction;
        sActiveUndoManager = this;
    }

    public static RefreshUndoManager getActiveUndoManager() {
        return sActiveUndoManager;
    }

    /**
     * While set, edits are dropped rather than recorded.
     */
    public void setIgnoreEdits(boolean iIgnoreEdits) {
        fIgnoreEdits = iIgnoreEdits;
    }

    /**
     * Edits added until the matching endUpdate are undone and redone as one. Calls may nest.
     */
    public synchronized void beginUpdate() {
        if (fUpdateLevel++ == 0) {
            fUpdateEdit = new CompoundEdit();
        }
    }

    public synchronized void endUpdate() {
        if (fUpdateLevel > 0 && --fUpdateLevel == 0) {
            fUpdateEdit.end();
            addEdit(fUpdateEdit);
            fUpdateEdit = null;
        }
    }

    public synchronized boolean addEdit(UndoableEdit iEdit) {
        if (fIgnoreEdits) {
            return false;
        }
        if (fUpdateEdit != null && iEdit != fUpdateEdit) {
            return fUpdateEdit.addEdit(iEdit);
        }
        boolean lAdded = super.addEdit(iEdit);
        refreshUndoRedo();
        return lAdded;
    }

    public synchronized void undo() {
        super.undo();
        refreshUndoRedo();
    }

    public synchronized void redo() {
        super.redo();
        refreshUndoRedo();
    }

    /**
     * Brings the actions in step with what can be undone and redone now.
     */
    public void refreshUndoRedo() {
        if (fUndoAction == null) {
            return;
        }
        fUndoAction.setEnabled(canUndo());
        fUndoAction.putValue(Action.NAME, getUndoPresentationName());
        fRedoAction.setEnabled(canRedo());
        fRedoAction.putValue(Action.NAME, getRedoPresentationName());
    }
}
