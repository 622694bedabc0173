package edu.belsavel.util.DnDTree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implemented by the user objects of the nodes that a DnDTreeList moves, cuts, copies and pastes.
 */
public interface DnDTreeHelper {

    /**
     * Objects with the same root class are siblings: one dropped or pasted on another goes beside
     * it, otherwise it goes inside it.
     */
    public Class getRootClass();

    /**
     * Returns the node of a copy of this object, with copies of its descendants below it.
     */
    public DefaultMutableTreeNode cloneDescendants(DefaultMutableTreeNode iRoot);

    /**
     * Called after the object's node has been put in a new place, and after a child node has been
     * put into or taken out of the object's node.
     */
    public void elementMoved();
}
