package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Swing reuses one renderer instance for every cell, so fIsValid carries the last rendered node's
 * state from getTreeCellRendererComponent into paint.
 */
public class TinaTreeCellRenderer extends DefaultTreeCellRenderer {
    protected boolean fIsValid;
    protected TinaContext fContext;

    /**
     * The context tells which document is the active one.
     */
    public TinaTreeCellRenderer(TinaContext iContext) {
        fContext = iContext;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel,
                                                  boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Tree models shown with this renderer must hold DefaultMutableTreeNode values.
        DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) value;
        Object lUserObject = lNode.getUserObject();

        fIsValid = true;

        // Check if the value is an element:
        if (lUserObject instanceof TinaDocumentElement) {
            TinaDocumentElement lElement = (TinaDocumentElement) lUserObject;

            Icon lIcon = lElement.getIcon();
            if (lIcon != null) {
                setIcon(lIcon);
            }

            fIsValid = ((TinaDocumentElement) lUserObject).isValid();

	    // If the node is not expanded, check the children to see if any
	    // of them are invalid - if any of them are then mark the whole tree as
	    // invalid
	    if (! expanded && ! lElement.childrenAreValid()) {
		fIsValid = false;
	    }
        }
        
        // Check if this is a document:
        if (lUserObject == fContext.getCurrentContextCurrentDocument()) {
            setForeground(Color.blue);
            setToolTipText("Active Document: " + value.toString());
        }
        else if (lUserObject instanceof TinaDocument) {
            setToolTipText("Inactive Document: " + value.toString());
        }
        else if (lUserObject instanceof TinaDocumentElement) {
            setToolTipText(((TinaDocumentElement) lUserObject).getToolTipText());
        }

        return this;
    }

    public void paint(Graphics g) {
        super.paint(g);

        // If the node is not valid, draw an overlay over the icon:
        if (!fIsValid) {
             // The overlay sits 10 px left of the icon's right edge; with a 16 px icon it is drawn
             // at x = 6. An icon must be set when the node is invalid.
             int lWidth = getIcon().getIconWidth() - 10;

             // Draw the icon on the top:
             g.drawImage(TinaConstants.INVALIDICON.getImage(), lWidth, 0, this);
         }
    }
}
