package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaField;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Encapsulates the values of an Undoable edit for a Tina Field.
 **/

public class TinaFieldEdit extends AbstractUndoableEdit
{
    private TinaField  fField;
    private Object     fOldObject;
    private Object     fNewObject;
    private String     fName  =  "Edit";

    /**
     * Keeps both values so that either one can be applied again. The objects themselves are
     * stored, not copies.
     */
    public TinaFieldEdit(TinaField iField, Object iOldObject, Object iNewObject)
    {
        fField      = iField;
        fOldObject  = iOldObject;
        fNewObject  = iNewObject;
    }

    /**
     * Initializes the <code>fName</code> variable with the specified name. 
     * The name is used for creating presentation names in the <code>UndoManager</code>.
     * @see edu.belsavel.tina.model.undo.TinaUndoManager
     **/
    
    public TinaFieldEdit(TinaField iField, Object iOldObject, Object iNewObject, String iName)
    {
        this(iField, iOldObject, iNewObject);
        fName = iName;
    }

    public void undo() throws CannotUndoException
    {
        // Passing false suppresses status change listener notification, as TinaField's setValue
        // documents.
        fField.setValue(fOldObject, false);
    }

    public void redo() throws CannotRedoException
    {
        fField.setValue(fNewObject, false);
    }

    /**
     * Always true, so the base class's done/undone tracking is not consulted. The caller must
     * alternate undo and redo.
     */
    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    /**
     * Returns the <code>fName</code> string.
     **/
    
    public String getPresentationName()
    {
        return fName;
    }
}
