/*
 * Undoable record of removing one element from a collection, the reverse of the add edit. Redo
 * removes the element again and undo adds it back at the position recorded when it was removed.
 */
package edu.belsavel.tina.model.undo;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElementCollection;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An edit for removing an object from a Document Element Collection.
 **/

public class TinaDocumentElementCollectionRemoveEdit extends TinaDocumentElementCollectionEdit
{
    public TinaDocumentElementCollectionRemoveEdit(TinaDocumentElementCollection iCollection, TinaDocumentElement iObject, int iPosition)
    {
        super(iCollection, iObject, iPosition);
    }

    public TinaDocumentElementCollectionRemoveEdit(TinaDocumentElementCollection iCollection, TinaDocumentElement iObject, int iPosition, String iName)
    {
        super(iCollection, iObject, iPosition, iName);
    }

    /**
     * Removes the object again.
     **/

    public void redo() throws CannotUndoException
    {
        fCollection.removeElement(fObject, false);
    }

    /**
     * Adds the removed object back.
     **/

    public void undo() throws CannotRedoException
    {
        // Restores the element at fPosition, so the edit has to be built with the element's index
        // from before the removal.
        fCollection.addElement(fObject, fPosition, false);
    }
}
