/*
 * Holds a Date, accepting a Date, a parseable String, "" or null. setValue converts strings with
 * the Date(String) parser and ignores a value it cannot parse. A change is detected by reference,
 * and the new and old values then go to the inherited setValue and, if asked, postEdit.
 */
package edu.belsavel.tina.model;

import java.util.Date;

/**
 *  TinaDateField holds a Date.
 *
 **/
public class TinaDateField extends AbstractTinaField {
    Date fValue;

    public TinaDateField(TinaDocumentElement doc, String name) {
        super(doc, name);
    }

    public TinaDateField(TinaDocumentElement doc, String name, Date value) {
        this(doc, name);
        fValue = value;
    }

    public TinaDateField(TinaDocumentElement doc, String name, String value) {
        // Parsed with the Date(String) constructor, whose IllegalArgumentException on bad text is
        // not caught here.
        this(doc, name, new Date(value));
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(String value) {
        // The cast routes to the Object overload; without it this method would call itself.
        setValue((Object) value);
    }

    public void setValue(Object value, boolean postEdit) {

        // Check for null values
        if ("".equals(value)) {
            value = null;
        }

        if (value != null && !(value instanceof Date)) {
            if (value instanceof String) {
                try {
                    // When parsing fails a message is printed and value is still a String, so the
                    // check below skips the update and the old date stays.
                    value = new Date((String) value);
                } catch (Exception e) {
                    System.err.println("Unable to parse date");
                }
            } else {
                throw new UnsupportedOperationException(
                        "An unexpected data type was sent to this field: "
                        + value.getClass());

            }
        }

        // If value is a date or null....
        if (value == null || value instanceof Date) {

            // Set as new value if different from existing value
            if (fValue != value) {
                // Reached only when the reference differs, so an equal but distinct Date still
                // counts as a change.
                Date oldValue = fValue;
                fValue = (Date) value;
                super.setValue(value, oldValue);
                if (postEdit) {
                    postEdit(value, oldValue);
                }
            }
        }
    }

    public String toString() {
        // An unset date yields null, not the text "null".
        if (fValue == null) {
            return null;
        }

        return fValue.toString();
    }


}
