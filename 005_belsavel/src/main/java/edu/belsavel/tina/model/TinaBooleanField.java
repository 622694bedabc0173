/*
 * Holds a Boolean, turning String input into a Boolean and rejecting any other type. A change
 * counts only when the new value differs by equals. The new and old values then go to the
 * inherited setValue and, if asked, to postEdit. The table uses a dedicated boolean cell editor.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaBooleanEditor;

import javax.swing.table.TableCellEditor;

/**
 *  A TinaBooleanField holds a Boolean.
 *
 **/
public class TinaBooleanField extends AbstractTinaField {
    Boolean fValue;

    public TinaBooleanField(TinaDocumentElement doc, String name, Boolean v) {
        super(doc, name);
        fValue = v;
    }

    public TinaBooleanField(TinaDocumentElement doc, String name) {
        // A field built without a value starts as false rather than null.
        this(doc, name, new Boolean(false));
    }

    public TinaBooleanField(TinaDocumentElement doc, String name, String v) {
        // Boolean(String) is true only for "true" in any letter case, so "yes", "" or null all
        // give false.
        this(doc, name, new Boolean(v));
    }

    public Object getValue() {
        return fValue;
    }

    public boolean getBooleanValue() {
        // An unset value reads as false.
        if (fValue == null) {
            return false;
        }

        return fValue.booleanValue();
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(String value) {
        setValue(new Boolean(value));
    }

    public void setValue(Object value, boolean postEdit) {

        // A null value passes through unchanged, a String is parsed with the same case-insensitive
        // "true" rule, and any other type throws before the stored value is touched.
        if (value != null && !(value instanceof Boolean)) {
            if (value instanceof String) {
                value = new Boolean((String) value);
            } else {
                throw new UnsupportedOperationException(
                        "An unexpected data type was sent to this field: "
                        + value.getClass());
            }

        }
        // Compares truth values, so a distinct Boolean with the same value fires no change.
        if (fValue == null ? value != null : !fValue.equals(value)) {
            Boolean oldValue = fValue;
            fValue = (Boolean) value;
            super.setValue(value, oldValue);
            if (postEdit) {
                postEdit(value, oldValue);
            }
        }
    }

    public String toString() {
        if (fValue == null) {
            return null;
        }

        return fValue.toString();
    }

    /**
    * Override the default editor renderer method
    */
    public TableCellEditor getCellEditor(int column) {
        // A new editor is built on each call.
        return new TinaBooleanEditor();
    }
}
