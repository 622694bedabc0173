package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// This class implements the JTree cell renderer for Tina
public class TinaTreeCellRenderer extends DefaultTreeCellRenderer {
    /** The maximum diagnostic severity of the component for the most recently rendered tree cell */
	protected int fSeverity;

	/** True if the most recently rendered tree cell is a document element with a severity */
	private boolean fHasSeverity;
	
	/** The TinaController object for the editor */
	protected TinaController fController;

	/**
	 * The single renderer instance configures and paints every row in turn, so fields such as
	 * fSeverity describe only the cell configured last.
	 */
	public TinaTreeCellRenderer (TinaController controller) {
		super();
		
		fController = controller;
	}
	
    /**
     * Renders the tree cell
     * 
     * @param tree the JTree being rendered
     * @param value the cell value to be rendered
     * @param selected true if the value is selected
     * @param expanded true if the value is expanded
     * @param leaf true if the value is a leaf
     * @param row the row number, for cell areas
     * @param focused true if the value has focus
     * @return the rendered component
     * 
     * @see DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
    	// Call the default
    	super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
    	
    	// Get the user object
    	Object object = ((DefaultMutableTreeNode) value).getUserObject();

		// Check for a TinaDocumentElement
		fHasSeverity = object instanceof TinaDocumentElement;
		if (object instanceof TinaDocumentElement) {
			// Set the icon, if it is non-null
			Icon icon = ((TinaDocumentElement) object).getIcon();
			// A null element icon keeps the default leaf or folder icon that the superclass call
			// just set.
			if (icon != null) {
				setIcon(icon);
			}
	
			// Get the severity of the highest-level diagnostic
			fSeverity = ((TinaDocumentElement) object).getMaximumDiagnosticSeverity(!expanded);
		}
		
		// Set the border of the lead element
		if (object == fController.getContext().getLeadDocumentElement()) {
			// The lead element is outlined with a 1-pixel line.
			setBorder(new LineBorder(TinaConstants.BORDERCOLOR, 1));
		} else {
			// This 1-pixel empty border matches the line border's insets, so text does not shift
			// when the lead element changes.
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		// Set the text color and tool tip
		if (object == fController.getContext().getCurrentDocument()) {
			// The superclass call resets the foreground on every render, so this highlight never
			// carries over to the next row.
			setForeground(TinaConstants.HIGHLIGHTCOLOR);
			setToolTipText("Active Document: " + value.toString());
		} else if (object instanceof TinaDocument) {
			setToolTipText("Inactive Document: " + value.toString());
		} else if (object instanceof TinaDocumentElement) {
			setToolTipText(((TinaDocumentElement) object).getToolTipText());
		}
			
		// The same component is returned for every row.
		return this;
    }
	
	/**
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics graphics) {
		// Painting after the superclass draws the severity icon on top of the node icon.
		super.paint(graphics);
		
		// Get the severity icon to display
		int x = getIcon().getIconWidth() - 10;
		// Nothing is drawn when the severity has no icon.
		ImageIcon icon = fHasSeverity ? TinaConstants.getDiagnosticIcon(fSeverity) : null;
		
		// Draw the severity icon
		if (icon != null) {
			graphics.drawImage(icon.getImage(), x, 0, this);
		}
	}

}
