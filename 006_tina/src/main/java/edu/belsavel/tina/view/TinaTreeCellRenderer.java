package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.diagnostics.Severities;
import edu.belsavel.utilities.diagnostics.Severity;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders tree nodes that hold a TinaDocumentElement, and overlays a diagnostic severity icon on
 * the node icon in paint.
 */
public class TinaTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Set while the renderer is configured for a cell and read later in paint. One renderer
     * instance serves every row, so it must be configured for a cell before that cell is painted.
     */
    protected Severity fSeverity;

    protected TinaController fController;
    public TinaTreeCellRenderer(TinaController controller) {
        fController = controller;
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        Color bgGreyed = Color.RED;
        Color bgHighlighted = Color.YELLOW;
        Color selectedBackgroundColor;
        Color textColor;

        // Set the text color, text background, and text border color (if the object exists in the active form).
        if (selected && tree.isFocusOwner()) {
            selectedBackgroundColor = UIManager.getColor("Tree.selectionBorderColor");
            textColor = Color.WHITE;
        } else if (selected) {
            selectedBackgroundColor = TinaConstants.DISABLEDCOLOR;
            textColor = Color.BLACK;
        } else {
            selectedBackgroundColor = UIManager.getColor("Tree.textBackground");
            textColor = Color.BLACK;
        }

        // Apply the selection background and border colors.
        setBackgroundSelectionColor(selectedBackgroundColor);
        // The border uses the same colour as the selection background, so a selected label shows
        // no separate border colour.
        setBorderSelectionColor(selectedBackgroundColor);

        // Passes the focus state kept by the renderer, not the parameter.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, this.hasFocus);

        // Assumes every node is a DefaultMutableTreeNode; any other node type fails this cast.
        Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

        // Non-element user objects are logged and keep the default text and icon set by the super
        // call above.
        if (!(userObject instanceof TinaDocumentElement)) {
            MessageLogger.getInstance ().writeWarning (this, "Expected TinaDocumentElement in TreeCellRenderer. Got: " + userObject + " (class = " + userObject.getClass() + ")");
            return this;
        }

        TinaDocumentElement tde = (TinaDocumentElement)userObject;

        // Updating icon
        Icon icon = tde.getIcon();
        // When the element supplies no icon, the default leaf or folder icon from the super call
        // stays.
        if (icon != null) {
            setIcon(icon);
        }

        // for collapsed nodes, we want to roll up Diagnostic totals; if the node is expanded, we
        // only want to show Diagnostics attached directly to the Tina Object
        fSeverity = getSeverityToRender(tde, !expanded);

        // Update the text.
        String text = tde.getHierarchialEditorLabel ();
        setText(text);

        // If the TinaDocumentElement is the lead element, then put a line border around its label.
        if (tde == fController.getContext().getLeadDocumentElement()) {
            // A width of 3 matches the 3-pixel EmptyBorder below, so lead and ordinary labels line
            // up.
            LineBorder outsideBorder = new LineBorder(selectedBackgroundColor, 3);
            setBorder(outsideBorder);
        }
        // Otherwise (if the TinaDocumentElement is not the lead element), then put an empty 3-pixel space around it.  This
        // will make all entries have the same indent.
        else {
            setBorder(new EmptyBorder (3,3,3,3));
        }

        // Reset on every call because the renderer is reused; without it, the bold font of the
        // active document would carry over to later rows.
        setFont(new Font("SansSerif", Font.PLAIN, 12));

        // The active document is shown in bold; documents get a status prefix in their tooltip.
        String prefix = "";
        if (tde == fController.getContext().getCurrentDocument()) {
            setFont(new Font("SansSerif", Font.BOLD, 12));
            prefix = "Active Document: ";
        } else if (tde instanceof TinaDocument) {
            prefix = "Inactive Document: ";
        }

        // The tooltip always describes the element's own diagnostics, whether or not the node is
        // expanded.
        setToolTipText(getToolTipText(expanded, tde, prefix));

        //  If the object doesn't exist in the current (active) proposal/card/container, show its name in gray text.
        if (!tde.isEditable()) {
            // Selected non-editable text uses a lighter gray so it stays readable on the selection
            // background.
            if (selected) {
                setForeground(Color.LIGHT_GRAY);
            } else {
                setForeground(Color.GRAY);
            }
        }
        // Otherwise (if the object does exist in the current (active) proposal/card/container), show its name in
        // the normal, default text color (black or white, depending on whether the item is selected for this renderer).
        else {
            setForeground(textColor);
        }

        return this;
    }

    /**
     * With includeChildren, diagnostics of all descendants are rolled up into the maximum severity
     * shown.
     */
    static Severity getSeverityToRender(TinaDocumentElement tde, boolean includeChildren) {
        Collection<Diagnostic> diags = includeChildren ? tde.getDiagnosticsIncludingChildren() :  tde.getDiagnostics();
        return Severities.getMaximumDisplayedSeverity(diags);
    }

    public static String getToolTipText(boolean expanded, TinaDocumentElement tde, String prefix) {
        // Everything appended here must be HTML, because the tooltip is wrapped in html tags.
        StringBuffer htmlTooltip = new StringBuffer("<html>" + prefix + tde.getElementSpecificToolTipText());
        boolean isLeaf = TinaDocumentTreeNode.getTreeNode(tde).isLeaf();

        String diagnosticsTooltip = convertDiagnosticsToToolTip(tde.getDiagnostics());
        htmlTooltip.append(diagnosticsTooltip);

        // The child-diagnostics notice appears only on collapsed non-leaf nodes; once a node is
        // expanded, its children show their own icons.
        if (!isLeaf && doesVisibleChildHaveDiagnostics(tde) && !expanded) {
            String message = getTooltipForChildDiags(tde);
            htmlTooltip.append(message);
        }

        htmlTooltip.append("</html>");
        return htmlTooltip.toString();
    }

    static String convertDiagnosticsToToolTip(Collection<Diagnostic> diagnostics) {
        String toolTip = DiagnosticViews.asToolTip(diagnostics, false, DiagnosticViews.DiagnosticPrinter.AS_STRING_WITH_SOURCE);
        // A null tooltip means there is nothing to show; it becomes empty so "null" is not
        // appended to the HTML.
        if (toolTip == null) {
            toolTip = "";
        }
        return toolTip;
    }

    /**
     * Documents are named " Proposal "; any other element uses its toString plus " container". The
     * message is wrapped with HTML line breaks at a width of 100.
     */
    static String getTooltipForChildDiags(TinaDocumentElement tde) {
        StringBuilder childDiagMsg = new StringBuilder();
        childDiagMsg.append("<ul><li> Form - <FONT color=Red>There are diagnostics at a lower level. Open the ");
        if (tde instanceof TinaDocument) {
            childDiagMsg.append(" Proposal ");
        } else {
            childDiagMsg.append(tde.toString());
            childDiagMsg.append(" container");
        }
        childDiagMsg.append(" to find the source of the error or warning.</FONT>");
        childDiagMsg.append("<ul>");
        return DiagnosticViews.withHtmlLineBreaks(childDiagMsg.toString(), 100);
    }

    /**
     * returns true if any visible child or grand child of the passed node
     * has diagnostics
     */
    public static boolean doesVisibleChildHaveDiagnostics(TinaDocumentElement tde) {
        for (TinaDocumentElement child : tde.getChildren()) {
            // Embedded children are skipped together with their whole subtree. The search is
            // depth-first and stops at the first hit.
            if (!child.isEmbedded()) {
                if (DiagnosticManager.hasDiagnostics(child)) {
                    return true;
                }
                if (doesVisibleChildHaveDiagnostics(child)) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * The severity icon is drawn after super.paint so it sits on top of the label. This relies on
     * getIcon() returning an icon.
     */
    public void paint(Graphics g) {
        super.paint(g);

        // The image is placed 10 pixels left of the icon's right edge; for a 16-pixel icon, x = 6,
        // so it overlaps the node icon.
        int imageXPos = getIcon().getIconWidth() - 10;
        ImageIcon diagImage = TinaConstants.getDiagnosticIcon(fSeverity);
        // Severities that have no icon draw nothing.
        if (diagImage != null) {
            g.drawImage(diagImage.getImage(), imageXPos, 0, this);
        }
    }

}
