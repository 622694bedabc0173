/*
 * Records one change to a TinaField as an undoable step. Undo writes the old value back and redo
 * writes the new one, each through setValue with false as the second argument.
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaField;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TinaFieldEdit extends AbstractUndoableEdit {
    private TinaField
	fField;
    private Object
	fOldObject, fNewObject;
    private String
	fName = "Edit";
    
    public TinaFieldEdit(TinaField aField, Object oldObject, Object newObject) {
        fField = aField;
        fOldObject = oldObject;
        fNewObject = newObject;
    }
    public TinaFieldEdit(TinaField aField, Object oldObject, Object newObject, String aName) { this(aField, oldObject, newObject); fName = aName; }
    public void undo() throws CannotUndoException { fField.setValue(fOldObject, false); }
    public void redo() throws CannotRedoException { fField.setValue(fNewObject, false); }
    /**
     * Both undo and redo skip super, and these methods return true unconditionally, so the base
     * class's done/undone state is never checked.
     */
    public boolean canUndo() { return true; }
    public boolean canRedo() { return true; }
    public String getPresentationName() { return fName; }
}
