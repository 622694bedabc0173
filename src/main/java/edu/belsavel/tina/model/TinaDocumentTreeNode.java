package edu.belsavel.tina.model;

import edu.belsavel.util.Filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This tree node type is associated with a Tina Document Element.
 * The single parameter constructor automatically registers with
 * the TinaDocumentElement as a listener for property change events.
 * In response to a such an event, the node is notified to the
 * tree model for display in a Swing tree.
 **/

public class TinaDocumentTreeNode extends DefaultMutableTreeNode
    implements PropertyChangeListener
{
    /**
     * Constructs a tree node.
     * @see javax.swing.tree.DefaultMutableTreeNode
     **/

    public TinaDocumentTreeNode()
    {
        super();
    }

    /**
     * Registers this node as a property change listener on the element, so any change to the
     * element reaches propertyChange and is redisplayed.
     */
    public TinaDocumentTreeNode(TinaDocumentElement iElement)
    {
        super(iElement);
        iElement.addPropertyChangeListener(this);
    }

    public TinaDocumentTreeNode(DefaultTreeModel iTreeModel)
    {
        this();
        fTreeModel  = iTreeModel;
    }

    public TinaDocumentTreeNode(DefaultTreeModel iTreeModel, TinaDocumentElement iElement)
    {
        this(iElement);
        fTreeModel = iTreeModel;
    }

    //
    //   The following code is required to provide notification of tree
    //   events to the tree model.
    //

    protected DefaultTreeModel fTreeModel;

    /**
     * A node without its own model takes the root's model and caches it. The root returns its own
     * field, which may be null. The root must be a TinaDocumentTreeNode, or the cast throws.
     */
    public DefaultTreeModel getTreeModel()
    {
    	if (fTreeModel == null && this != getRoot()) {
    		fTreeModel  = ((TinaDocumentTreeNode)getRoot()).getTreeModel();
    	}
    	return fTreeModel;
    }

    public void setTreeModel(DefaultTreeModel iTreeModel)
    {
        fTreeModel = iTreeModel;
    }

    /**
     * A node that is already a child is ignored, so no duplicate is added and no second event
     * fires. After super.add the new child is last, so 3 children after the add gives index 2.
     */
    public void add(TinaDocumentTreeNode iNode)
    {
        if (!isNodeChild(iNode)) {
            super.add(iNode);
            // getTreeModel() must be called before fTreeModel is used, because it fills the field
            // from the root.
            if (getTreeModel() != null) {
                fTreeModel.nodesWereInserted(this, new int[] {getChildCount() - 1});
            }
        }
    }

    public void insert(TinaDocumentTreeNode iNode, int iPosition)
    {
        if (!isNodeChild(iNode)) {
            super.insert(iNode, iPosition);
            if (getTreeModel() != null) {
                fTreeModel.nodesWereInserted(this, new int[] {iPosition});
            }
        }
    }

    public void remove(TinaDocumentTreeNode iNode)
    {
        if (isNodeChild(iNode)) {
            // Read the index before removing, since getIndex returns -1 once the node is gone.
            int lIndex = getIndex(iNode);
            super.remove(iNode);
            if (getTreeModel() != null) {
                fTreeModel.nodesWereRemoved(this, new int[] {lIndex}, new Object[] {iNode});
            }
        }
    }

    //
    //  The following methods facilitate filtered access to child objects.
    //

    /**
     * Returns all child objects that satisfy the specified filter.
     * @see edu.belsavel.util.Filter
     **/

    public Vector findFilteredObjects(Filter iFilter)
    {
        // Only direct children are tested, not deeper descendants. The result is an empty Vector
        // when no child passes.
        Vector lVector = new Vector();
        Enumeration lEnum = children();
        while (lEnum.hasMoreElements()) {
            Object lObject = lEnum.nextElement();
            if (iFilter.accept(lObject)) {
                lVector.add(lObject);
            }
        }
        return lVector;
    }

    /**
     * With no parent, null indices ask the model to report a change to this node itself.
     * DefaultTreeModel only does that when this node is its root.
     */
    public void propertyChange(PropertyChangeEvent iEvent)
    {
        // Assumes every parent in the tree is a TinaDocumentTreeNode.
        TinaDocumentTreeNode lParent = (TinaDocumentTreeNode)getParent();
        if (getTreeModel() != null) {
            if (lParent == null) {
                fTreeModel.nodesChanged(this, null);
            } else {
                fTreeModel.nodesChanged(getParent(), new int[] {lParent.getIndex(this)});
            }
        }
    }
}
