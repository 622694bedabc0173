/*
 * A read-only column that shows, for each element, the id made by a UIdGenerator. The cell is
 * drawn as a label on a disabled-looking background, with the element's diagnostics as its
 * tooltip. The generator is required, and the one-argument constructor falls back to the default
 * generator. Editing is refused twice: isEditable always returns false, and getEditorForRow
 * throws. The shared renderer fetches the element from the table's row model, because the cell
 * value is only the id.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.fields.UIdGenerator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DocumentElementNameColumn<T extends TinaDocumentElement> extends DocumentElementColumn<T> {

    private static final TableCellRenderer RENDERER = new DocumentElementNameCellRenderer();
    private final UIdGenerator<? super T> fGenerator;

    public DocumentElementNameColumn(String colName, UIdGenerator<? super T> generator) {
        super(colName);
        // Rejecting null here means get never has to check the generator.
        if (generator == null) {
            throw new NullPointerException();
        }
        fGenerator = generator;

        Cosi.completeInitialization(this, DocumentElementNameColumn.class);
    }

    public DocumentElementNameColumn(String colName) {
        this(colName, UIdGenerator.DEFAULT_UIDGENERATOR);
    }

    @Override
    public Object get(T doc) {
        return fGenerator.generateUID(doc);
    }

    @Override
    public TableCellEditor getEditorForRow(TinaDocumentElement row) {
        // Reached only if a caller skips isEditable, which is always false for this column.
        throw new UnsupportedOperationException("This is an uneditable row.");
    }

    @Override
    public TableCellRenderer getRenderer(T doc) {
        return RENDERER;
    }

    @Override
    public boolean isEditable(TinaDocumentElement doc, boolean inEditMode) {
        return false;
    }

    private static class DocumentElementNameCellRenderer extends DefaultTableCellRenderer {

        @Override
        public JLabel getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            // This sets the fields and then we just tweak the colors.
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            // The cell value is only the generated id, so the element is fetched from the row
            // model to read its diagnostics.
            TinaDocumentElement doc = (TinaDocumentElement) ((DocumentElementRowModel) table.getModel()).getRow(row);
            DocumentElementColumn.computeDiagToolTip(doc.getDiagnostics(), this);
            // Runs after the superclass call so it overrides the background
            // DefaultTableCellRenderer chose.
            configureBackground(isSelected);
            return this;
        }

        private void configureBackground(boolean isSelected) {
            // Selected cells get a darker shade of the disabled color instead of the table's
            // selection color, so the column always looks uneditable.
            if (isSelected) {
                this.setBackground(TinaConstants.DISABLEDCOLOR.darker());
            } else {
                this.setBackground(TinaConstants.DISABLEDCOLOR);
            }
        }

    }

}
