package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElementCollection;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An abstract class that defines an undoable edit for a
 * Tina Document Element Collection.
 * <P>
 * The edit requires a reference to the <code>TinaDocumentElementCollection</code>,
 * the edit object, and position information.
 **/

abstract public  class TinaDocumentElementCollectionEdit extends AbstractUndoableEdit
{
    /**
     * Holds the collection, the element and its index. The add and remove subclasses decide which
     * direction undo and redo go.
     */
    protected TinaDocumentElementCollection fCollection;
    protected TinaDocumentElement           fObject;
    protected int                      fPosition;
    /**
     * Used whenever the three-argument constructor creates the edit.
     */
    protected String fName     =  "Edit";

    public TinaDocumentElementCollectionEdit(TinaDocumentElementCollection iCollection, 
                                        TinaDocumentElement iObject, 
                                        int iPosition)
    {
        fCollection = iCollection;
        fObject     = iObject;
        fPosition   = iPosition;
    }

    /**
     * Initializes the <code>fName</code> variable with the specified name. 
     * The name is used for creating presentation names in the <code>UndoManager</code>.
     * @see edu.belsavel.tina.model.undo.TinaUndoManager
     **/
    
    public TinaDocumentElementCollectionEdit(TinaDocumentElementCollection iCollection, 
                                        TinaDocumentElement iObject, 
                                        int iPosition,
                                        String iName)
    {
        this(iCollection, iObject, iPosition);
        fName = iName;
    }

    /**
     * Always true, so the base class's done/undone tracking is not consulted. The caller must keep
     * undo and redo alternating.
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
        // AbstractUndoableEdit builds the undo and redo names by putting its own Undo/Redo text in
        // front of this name.
        return fName;
    }
}
