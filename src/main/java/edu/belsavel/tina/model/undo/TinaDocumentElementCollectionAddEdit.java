/*
 * Undoable record of adding one element to a collection at a given position. Undo takes the
 * element back out and redo puts it back at the recorded position, both by calling the collection
 * with a false final argument.
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElementCollection;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An edit for adding an object to a <code>TinaDocumentElementCollection</code>.
 * @see TinaDocumentElementCollection
 **/

public class TinaDocumentElementCollectionAddEdit extends TinaDocumentElementCollectionEdit
{
    public TinaDocumentElementCollectionAddEdit(TinaDocumentElementCollection iCollection, TinaDocumentElement iObject, int iPosition)
    {
        super(iCollection, iObject, iPosition);
    }

    public TinaDocumentElementCollectionAddEdit(TinaDocumentElementCollection iCollection, TinaDocumentElement iObject, int iPosition, String iName)
    {
        super(iCollection, iObject, iPosition, iName);
    }

    /**
     * Removes the object that was added.
     **/

    public void undo() throws CannotUndoException
    {
        fCollection.removeElement(fObject, false);
    }

    /**
     * Adds the object again.
     **/

    public void redo() throws CannotRedoException
    {
        // Reinserts at fPosition, the index captured when the edit was built, so the element
        // returns to the place it was added at.
        fCollection.addElement(fObject, fPosition, false);
    }
}
