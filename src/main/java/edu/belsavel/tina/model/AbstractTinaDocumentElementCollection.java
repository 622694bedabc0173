/*
 * Extends the document element into a container whose children can be added at the end or at a
 * position and removed, each step optionally posting the collection's own undo edit instead of the
 * base class's edits. Both add and remove fire an Elements property change, which
 * addCollectionPropertyChangeListener subscribes to.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.model.undo.TinaDocumentElementCollectionAddEdit;
import edu.belsavel.tina.model.undo.TinaDocumentElementCollectionRemoveEdit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.undo.UndoableEdit;

public abstract class AbstractTinaDocumentElementCollection extends AbstractTinaDocumentElement implements TinaDocumentElementCollection
{
    protected static final String ELEMENTS = "Elements";
    protected Action[] fCreationActions = new Action[0];

    public Action[] getCreationActions()
    {
        return fCreationActions;
    }

    public void addElement(TinaDocumentElement iElement)
    {
        addElement(iElement, true);
    }

    public void addElement(TinaDocumentElement iElement, boolean iPostUndo)
    {
        // Appends at the end; the undo index is read only after the node is attached, because that
        // is when the child's final position is known.
        fTreeNode.add(iElement.getTreeNode());
        iElement.setTinaDocument(getTinaDocument());
        firePropertyChange(new PropertyChangeEvent(this, ELEMENTS, null, iElement));
        if (iPostUndo)
        {
            // The index is read back from the tree after the child is attached, so undo removes it
            // from where it actually landed.
            postAddEdit(iElement, super.fTreeNode.getIndex(iElement.getTreeNode()));
        }
    }

    public void addElement(TinaDocumentElement iElement, int iPosition)
    {
        addElement(iElement, iPosition, true);
    }

    public void addElement(TinaDocumentElement iElement, int iPosition, boolean iPostUndo)
    {
        // A position outside 0 to the child count throws from the tree node. The collection posts
        // its own edit below.
        insert(iElement, iPosition, false);
        if (iPostUndo)
        {
            postAddEdit(iElement, iPosition);
        }
    }

    public void removeElement(TinaDocumentElement iElement)
    {
        removeElement(iElement, true);
    }

    public void removeElement(TinaDocumentElement iElement, boolean iPostUndo)
    {
        // The collection posts its own edit below.
        int lIndex = removeChild(iElement);
        if (iPostUndo)
        {
            postRemoveEdit(iElement, lIndex);
        }
    }

    public int indexOf(TinaDocumentElement iElement)
    {
        // Builds a fresh list of children and searches it with equals, returning -1 for an element
        // that is not a child.
        return getChildren().indexOf(iElement);
    }

    public void addCollectionPropertyChangeListener(PropertyChangeListener iListener)
    {
        // Only events named Elements reach this listener, and those come from both adding and
        // removing children.
        fPropertyChangeSupport.addPropertyChangeListener(ELEMENTS, iListener);
    }

    public void removeCollectionPropertyChangeListener(PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(ELEMENTS, iListener);
    }

    //------------------------------------------------------------------------
    // Undo
    //------------------------------------------------------------------------

    protected void postAddEdit(TinaDocumentElement iElement, int iPosition)
    {
        UndoableEdit lEdit;
        // The label starts with a space, so it reads as a phrase appended to other text, such as "
        // add " followed by the element's text.
        lEdit = new TinaDocumentElementCollectionAddEdit(this, iElement, iPosition,
                                                         " add " + iElement);
        DefaultTinaController.sUndoSupport.postEdit(lEdit);
    }

    protected void postRemoveEdit(TinaDocumentElement iElement, int iPosition)
    {
        UndoableEdit lEdit = new TinaDocumentElementCollectionRemoveEdit(this, iElement, iPosition,
                                                                         " remove " + iElement);
        DefaultTinaController.sUndoSupport.postEdit(lEdit);
    }
}
