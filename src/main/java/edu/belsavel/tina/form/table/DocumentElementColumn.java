package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A column that can read, render and choose an editor for its value from a row element of type T.
 * DocumentElementColumnModel holds only columns of this type.
 */
public abstract class DocumentElementColumn<T extends TinaDocumentElement> extends TableColumn {

    private final String fColName;

    /**
     * An empty list clears the tooltip, so a reused renderer does not keep the previous row's
     * text.
     */
    protected static void computeDiagToolTip(List<Diagnostic> diags, JLabel label) {

        // Set the tooltip.
        if (diags.isEmpty()) {
            label.setToolTipText(null);
        } else {
            label.setToolTipText(DiagnosticViews.asToolTip(diags, true));
        }
    }

    public DocumentElementColumn() {
        // Header is the empty string, for columns that show no title.
        this("");
    }

    public DocumentElementColumn(String colName) {
        fColName = colName;
        setHeaderValue(colName);
    }

    public String getColName() {
        return fColName;
    }

    /**
     * Called per row, so a column may give different rows different editors. Columns that are
     * never editable may throw instead.
     */
    public abstract TableCellEditor getEditorForRow(T row);

    /**
     * Returns the value the column manages for a given doc.
     */
    public abstract Object get(T doc);

    /**
     * Returns true if a row from this column is editable for the given doc.
     */
    public abstract boolean isEditable(T doc, boolean inEditMode);

    public abstract TableCellRenderer getRenderer(T doc);

    /**
     * Called to get a PropertyChangeListener registered for a new row from that
     * column whenever the column is added to a new row.
     */
    public void registerPropertyChangeListener(T row, PropertyChangeListener listener) {
    }

    /**
     * Called to remove any listeners that have been added by
     * registerPropertyChangeListener.
     */
    public void removePropertyChangeListener(T row, PropertyChangeListener listener) {
    }

}
