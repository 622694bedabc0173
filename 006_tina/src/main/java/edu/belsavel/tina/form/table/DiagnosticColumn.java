/*
 * A fixed-width, read-only table column whose value for each document element is its list of
 * showable diagnostics. That list is drawn as one icon for the highest displayed severity, with a
 * tooltip listing the diagnostics. get supplies the list, and the shared static renderer casts the
 * cell value back to that list. The renderer then picks the icon and calls the base column's
 * computeDiagToolTip to set or clear the tooltip. Editing is refused twice: isEditable always
 * returns false, and getEditorForRow throws.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.diagnostics.Severities;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DiagnosticColumn extends DocumentElementColumn<TinaDocumentElement> {

    private static final TableCellRenderer RENDERER = new DiagIconDocumentElementCellRenderer();

    public DiagnosticColumn() {
        super();
        // Giving min, max and preferred width the same value keeps the user from resizing the icon
        // column.
        final int width = 15;
        setMinWidth(width);
        setMaxWidth(width);
        setPreferredWidth(width);
    }

    @Override
    public boolean isEditable(TinaDocumentElement doc, boolean inEditMode) {
        return false;
    }

    @Override
    public List<Diagnostic> get(TinaDocumentElement doc) {
        return DiagnosticViews.getListOfShowableDiagnostics(doc);
    }

    @Override
    public TableCellRenderer getRenderer(TinaDocumentElement doc) {
        return RENDERER;
    }

    @Override
    public TableCellEditor getEditorForRow(TinaDocumentElement row) {
        // isEditable is always false for this column, so a table that checks it first never asks
        // for an editor; asking anyway throws.
        throw new UnsupportedOperationException("Diagnostic columns can't be edited.");
    }

    /**
     * One JLabel instance paints every diagnostic cell, so each call must set the background,
     * opacity, icon and tooltip again rather than keep a previous row's state.
     */
    private static class DiagIconDocumentElementCellRenderer extends JLabel implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // Start from the table's selection or normal background color.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

            // The shared color setup runs after the plain selection/normal background is set, so
            // whatever it sets wins.
            TinaFieldCellRenderer.configureTinaTableCellColors(this, null, table, isSelected, true, row);

            // A JLabel paints its background only when opaque, so without this the chosen colors
            // would not show.
            setOpaque(true);
            @SuppressWarnings("unchecked")
            List<Diagnostic> diags = (List<Diagnostic>) value;

            this.setIcon(TinaConstants.getDiagnosticIcon(Severities.getMaximumDisplayedSeverity(diags)));
            // An empty list clears the tooltip to null, so a previous row's tooltip is not carried
            // over on the shared label.
            computeDiagToolTip(diags, this);

            return this;
        }

    }

}
