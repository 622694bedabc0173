package edu.belsavel.util.DnDTree;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * A tree of DefaultMutableTreeNodes whose selected nodes can be dragged to another place, or cut,
 * copied and pasted. Only nodes whose user objects are DnDTreeHelpers, below a parent that is one
 * too, are moved. Every change is posted to the undo support as one edit.
 */
public class DnDTreeList extends JTree implements JMutableTree {

    /**
     * Objects last cut or copied, shared by all trees so that one tree can paste what another
     * copied. They are copied again on each paste.
     */
    protected static Vector sClipboard = new Vector();

    protected UndoableEditSupport fUndoSupport;

    public DnDTreeList(UndoableEditSupport iUndoSupport) {
        fUndoSupport = iUndoSupport;
        setDragEnabled(true);
        setDropMode(DropMode.ON);
        setTransferHandler(new NodeTransferHandler());
    }

    public void cutSelected() {
        copySelected();
        CompoundEdit lEdit = new NamedCompoundEdit("Cut");
        Vector lNodes = getMovableSelection();
        for (int i = 0; i < lNodes.size(); i++) {
            removeNode((DefaultMutableTreeNode) lNodes.get(i), lEdit);
        }
        postEdit(lEdit);
    }

    public void copySelected() {
        Vector lNodes = getMovableSelection();
        sClipboard = new Vector();
        for (int i = 0; i < lNodes.size(); i++) {
            sClipboard.add(((DefaultMutableTreeNode) lNodes.get(i)).getUserObject());
        }
    }

    public void pasteAtSelected() {
        TreePath lPath = getSelectionPath();
        if (lPath == null) {
            return;
        }
        DefaultMutableTreeNode lTarget = (DefaultMutableTreeNode) lPath.getLastPathComponent();
        CompoundEdit lEdit = new NamedCompoundEdit("Paste");
        for (int i = 0; i < sClipboard.size(); i++) {
            DnDTreeHelper lHelper = (DnDTreeHelper) sClipboard.get(i);
            insertAt(lTarget, lHelper.cloneDescendants(lTarget), lEdit);
        }
        postEdit(lEdit);
    }

    /**
     * The selected nodes that may be moved, leaving out any that lies below another selected one.
     */
    protected Vector getMovableSelection() {
        Vector lNodes = new Vector();
        TreePath[] lPaths = getSelectionPaths();
        for (int i = 0; lPaths != null && i < lPaths.length; i++) {
            DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) lPaths[i].getLastPathComponent();
            boolean lInside = false;
            for (int j = 0; j < lPaths.length; j++) {
                lInside |= j != i && lPaths[j].isDescendant(lPaths[i]);
            }
            if (!lInside && isMovable(lNode)) {
                lNodes.add(lNode);
            }
        }
        return lNodes;
    }

    protected boolean isMovable(DefaultMutableTreeNode iNode) {
        DefaultMutableTreeNode lParent = (DefaultMutableTreeNode) iNode.getParent();
        return iNode.getUserObject() instanceof DnDTreeHelper
            && lParent != null && lParent.getUserObject() instanceof DnDTreeHelper;
    }

    /**
     * The parent that a node put on the target goes into: the target's own parent when both have
     * the same root class, so that the node goes beside it, otherwise the target. Null where the
     * node can't go.
     */
    protected DefaultMutableTreeNode getDropParent(DefaultMutableTreeNode iTarget, DefaultMutableTreeNode iNode) {
        if (!(iTarget.getUserObject() instanceof DnDTreeHelper) || iTarget.isNodeAncestor(iNode)) {
            return null;
        }
        if (((DnDTreeHelper) iNode.getUserObject()).getRootClass()
                == ((DnDTreeHelper) iTarget.getUserObject()).getRootClass()) {
            return isMovable(iTarget) ? (DefaultMutableTreeNode) iTarget.getParent() : null;
        }
        return iTarget;
    }

    /**
     * Puts the node after the target, or inside it as its last child, as getDropParent decides.
     */
    protected void insertAt(DefaultMutableTreeNode iTarget, DefaultMutableTreeNode iNode, CompoundEdit iEdit) {
        DefaultMutableTreeNode lParent = getDropParent(iTarget, iNode);
        if (lParent != null) {
            int lIndex = lParent == iTarget ? iTarget.getChildCount() : lParent.getIndex(iTarget) + 1;
            NodeEdit lEdit = new NodeEdit(iNode, lParent, lIndex, true);
            lEdit.apply(true);
            iEdit.addEdit(lEdit);
            ((DnDTreeHelper) iNode.getUserObject()).elementMoved();
        }
    }

    protected void removeNode(DefaultMutableTreeNode iNode, CompoundEdit iEdit) {
        DefaultMutableTreeNode lParent = (DefaultMutableTreeNode) iNode.getParent();
        NodeEdit lEdit = new NodeEdit(iNode, lParent, lParent.getIndex(iNode), false);
        lEdit.apply(false);
        iEdit.addEdit(lEdit);
    }

    protected void postEdit(CompoundEdit iEdit) {
        iEdit.end();
        if (iEdit.isSignificant()) {
            fUndoSupport.postEdit(iEdit);
        }
    }

    /**
     * A compound edit with its own name.
     */
    protected static class NamedCompoundEdit extends CompoundEdit {
        protected String fName;

        public NamedCompoundEdit(String iName) {
            fName = iName;
        }

        public String getPresentationName() {
            return fName;
        }

        // A compound edit otherwise takes these names from its last edit.
        public String getUndoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.undoText") + " " + fName;
        }

        public String getRedoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.redoText") + " " + fName;
        }
    }

    /**
     * Inserts a node into, or removes it from, a parent at an index; undo does the opposite.
     */
    protected class NodeEdit extends AbstractUndoableEdit {
        protected DefaultMutableTreeNode fNode;
        protected DefaultMutableTreeNode fParent;
        protected int fIndex;
        protected boolean fInsert;

        public NodeEdit(DefaultMutableTreeNode iNode, DefaultMutableTreeNode iParent, int iIndex, boolean iInsert) {
            fNode = iNode;
            fParent = iParent;
            fIndex = iIndex;
            fInsert = iInsert;
        }

        protected void apply(boolean iInsert) {
            DefaultTreeModel lModel = (DefaultTreeModel) getModel();
            if (iInsert) {
                lModel.insertNodeInto(fNode, fParent, fIndex);
            } else {
                lModel.removeNodeFromParent(fNode);
            }
            ((DnDTreeHelper) fParent.getUserObject()).elementMoved();
        }

        public void undo() {
            super.undo();
            apply(!fInsert);
        }

        public void redo() {
            super.redo();
            apply(fInsert);
        }
    }

    /**
     * Moves the dragged nodes within this tree.
     */
    protected class NodeTransferHandler extends TransferHandler {
        // Local to this program, so the nodes are handed over as they are, not as serialized copies.
        protected final DataFlavor fFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
            + ";class=java.util.Vector", "Tree nodes");

        public int getSourceActions(JComponent iComponent) {
            return MOVE;
        }

        protected Transferable createTransferable(JComponent iComponent) {
            final Vector lNodes = getMovableSelection();
            if (lNodes.isEmpty()) {
                return null;
            }
            return new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { fFlavor };
                }

                public boolean isDataFlavorSupported(DataFlavor iFlavor) {
                    return fFlavor.equals(iFlavor);
                }

                public Object getTransferData(DataFlavor iFlavor) {
                    return lNodes;
                }
            };
        }

        /**
         * The tree's own cut and copy keys come here: they cut or copy the selection, and put it
         * on the clipboard so that the paste key reaches importData.
         */
        public void exportToClipboard(JComponent iComponent, Clipboard iClipboard, int iAction) {
            Transferable lTransferable = createTransferable(iComponent);
            if (lTransferable != null) {
                if (iAction == MOVE) {
                    cutSelected();
                } else {
                    copySelected();
                }
                iClipboard.setContents(lTransferable, null);
            }
        }

        public boolean canImport(TransferSupport iSupport) {
            return iSupport.getComponent() == DnDTreeList.this && iSupport.isDataFlavorSupported(fFlavor);
        }

        public boolean importData(TransferSupport iSupport) {
            if (!canImport(iSupport)) {
                return false;
            }
            if (!iSupport.isDrop()) {
                pasteAtSelected();
                return true;
            }
            TreePath lPath = ((JTree.DropLocation) iSupport.getDropLocation()).getPath();
            if (lPath == null) {
                return false;
            }
            try {
                DefaultMutableTreeNode lTarget = (DefaultMutableTreeNode) lPath.getLastPathComponent();
                Vector lNodes = (Vector) iSupport.getTransferable().getTransferData(fFlavor);
                CompoundEdit lEdit = new NamedCompoundEdit("Move");
                for (int i = 0; i < lNodes.size(); i++) {
                    DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) lNodes.get(i);
                    if (lNode != lTarget && getDropParent(lTarget, lNode) != null) {
                        removeNode(lNode, lEdit);
                        insertAt(lTarget, lNode, lEdit);
                    }
                }
                postEdit(lEdit);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }
}
