package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.TinaEditorWithHook;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Column whose cell value is the row's Action itself; its button runs a command instead of editing
 * row data.
 */
public abstract class ActionColumn<T extends TinaDocumentElement> extends DocumentElementColumn<T> {

    public ActionColumn(String colName) {
        super(colName);
    }

    /**
     * One editor and one button serve every row. Each call to getTableCellEditorComponent rebinds
     * the button to that row's Action.
     */
    final private TinaEditorWithHook fEditor = new TinaEditorWithHook() {

        private final JButton fEditorComponent = new JButton();

        {
            // Editing ends as soon as the button fires, so the table leaves edit mode once the
            // command has run.
            fEditorComponent.addActionListener((ActionEvent e) -> {
                fireEditingStopped();
            });
        }

        @Override
        public void update() {
            // Do nothing
        }

        @Override
        public boolean shouldGrowToFill() {
            return false;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The value here is the Action returned from the column when get is called on this row.
            fEditorComponent.setAction((Action) value);
            fEditorComponent.setForeground(Color.WHITE);

            return fEditorComponent;
        }

        @Override
        public Object getCellEditorValue() {
            // This editor doesn't change the value of the row -- instead it allows execution of a command.
            return null;
        }

        @Override
        protected void commitValue() {
            // Do nothing
        }
    };

    /**
     * Returns the action for this row.
     */
    protected abstract Action getAction(T row);

    @Override
    public TableCellEditor getEditorForRow(T row) {
        return fEditor;
    }

    /**
     * Don't allow editing for non-editable rows.
     */
    @Override
    public boolean isEditable(T doc, boolean inEditMode) {
        // Editability follows the row element alone; inEditMode is not consulted.
        return doc.isEditable();
    }

    /**
     * Renderer for the action column in the table. Simply stamps down a
     * JButton on the screen.
     */
    private TableCellRenderer fRenderer = new TableCellRenderer() {
        // A single button paints every cell, so it has to be rebound to each row's Action before
        // it is stamped down.
        private final JButton fRendererComponent = new JButton();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            fRendererComponent.setAction((Action) value);
            return fRendererComponent;
        }
    };

    @Override
    public TableCellRenderer getRenderer(T doc) {
        return fRenderer;
    }

    /**
     * Returns the action for this row.
     */
    @Override
    public Action get(T doc) {
        return getAction(doc);
    }

}
