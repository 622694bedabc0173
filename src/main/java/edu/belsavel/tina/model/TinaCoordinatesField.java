/*
 * Holds a set of sky coordinates. setValue accepts a Coordinates object or null and throws on
 * anything else. It treats only a different reference as a change, passes the new and old values
 * to the inherited setValue and, if asked, to postEdit. The cell editor depends on the table
 * column.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaCoordinatesDialogEditor;
import edu.belsavel.tina.table.TinaCoordinatesEditor;

import javax.swing.table.TableCellEditor;

import jsky.science.Coordinates;

/**
 *  A CoordinatesField holds a set of sky coordinates.
 *
 * @see jsky.science.Coordinates
 **/
public class TinaCoordinatesField extends AbstractTinaField {
    Coordinates fValue;

    public TinaCoordinatesField(TinaDocumentElement doc, String name,
           Coordinates coordinates) {
        super(doc, name);
        fValue = coordinates;
    }

    public TinaCoordinatesField(TinaDocumentElement doc, String name) {
        // The coordinates start unset.
        this(doc, name, null);
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(Object value, boolean postEdit) {
        // The type check comes before any state change, so a rejected value leaves the field and
        // its listeners untouched.
        if (value != null && !(value instanceof Coordinates)) {
            throw new UnsupportedOperationException(
                    "An unexpected data type was sent to this field: "
                    + value.getClass());
        }

        // Reference comparison, so a new Coordinates object equal to the current one is still
        // reported as a change.
        if (fValue != value) {
            Coordinates oldValue=fValue;
            fValue = (Coordinates) value;
            super.setValue(value, oldValue);
            if (postEdit) {
                postEdit(value, oldValue);
            }
        }
    }

    public String toString() {
        // An unset field yields null rather than the text "null".
        if (fValue == null) {
            return null;
        }

        return fValue.toString();
    }

    /**
     * Override default TinaField implementation
     */
    public TableCellEditor getCellEditor(int column) {
        TableCellEditor editor = null;

        // Column 1 edits inline, column 2 opens a dialog; every other column returns null.
        switch (column) {
        case 1:
            editor = new TinaCoordinatesEditor();
            break;
        case 2:
            editor = new TinaCoordinatesDialogEditor();
            break;
        }

        return editor;
    }
}
