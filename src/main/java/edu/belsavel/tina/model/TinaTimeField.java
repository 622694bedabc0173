/*
 * Keeps a duration as a Quantity and opens a TinaTimeEditor for editing it; a new value is stored,
 * handed with the old one to the superclass's setValue, and posted as an edit unless postEdit is
 * false.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaTimeEditor;

import javax.swing.table.TableCellEditor;

import jsky.science.Quantity;

/**
 *  A TinaTimeField holds a duration, a jsky.science.Time quantity.
 *
 * @see jsky.science.Time
 **/
public class TinaTimeField extends AbstractTinaField {
    Quantity fValue;

    public TinaTimeField(TinaDocumentElement doc, String name, Quantity value) {
        super(doc, name);
        fValue = value;
    }

    public TinaTimeField(TinaDocumentElement doc, String name) {
        this(doc, name, null);
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(Object value, boolean postEdit) {
        // null is accepted and clears the field; any other non-Quantity value throws.
        if (value != null && !(value instanceof Quantity)) {
            throw new UnsupportedOperationException(
                    "An unexpected data type was sent to this field: "
                    + value.getClass());
        }

        // Compared by reference, so setting the same instance again does nothing, while an equal
        // but distinct Quantity still counts as a change.
        if (fValue != value) {
            Quantity oldValue = fValue;
            fValue = (Quantity) value;
            // fValue is set first, so whatever this call triggers reads the new value through
            // getValue.
            super.setValue(value, oldValue);
            if (postEdit) {
                postEdit(value, oldValue);
            }
        }
    }

    public TableCellEditor getCellEditor(int column) {
        // A new editor is made on each call, whatever the column.
        return new TinaTimeEditor();
    }
}
