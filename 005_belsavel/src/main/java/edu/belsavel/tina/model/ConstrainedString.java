/*
 * Holds one String chosen from a list of legal values, using the selection logic it inherits. Each
 * constructor chains down to the two-argument one, then adds legal values, editability and the
 * required flag in that order. setValue turns the sentinel and blank inputs into null and ignores
 * an unchanged value. Otherwise it reruns the legal-value check, then passes the new and old
 * values to the inherited setValue and, if asked, to postEdit.
 */
package edu.belsavel.tina.model;

import java.util.Collection;
import java.util.Vector;

/**
 *  A ConstrainedString will only allow a string selected from the
 *  LegalValues to be placed in the field.
 *
 **/

public class ConstrainedString extends ConstrainedSelection
        implements TinaConstrainedEntry {
    /**
     * Stores the starting value directly, so it is not normalised, fires nothing and is not
     * checked against legal values until setLegalValues or setRequired runs checkValidity.
     */
    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value) {
        super(doc, name);
        fValue = value;
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            Object[] legalValues) {
        this(doc, name, value);
        // Copied into a Vector because setLegalValues sorts the list it receives in place and
        // keeps it as the field's own.
        Vector tmp = new Vector(legalValues.length);
        for (int ctr = 0; ctr < legalValues.length; ctr++) {
            tmp.add(legalValues[ctr]);
        }
        setLegalValues(tmp);
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            Collection legalValues) {
        this(doc, name, value);
        // The copy keeps the caller's collection from being sorted in place by setLegalValues.
        setLegalValues(new Vector(legalValues));
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            boolean editable,
            Object[] legalValues) {
        this(doc, name, value, legalValues);
        fIsEditable = editable;
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            boolean editable,
            Collection legalValues) {
        this(doc, name, value, legalValues);
        fIsEditable = editable;
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
           boolean required) {
        this(doc, name, value);
        setRequired(required);
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            Object[] legalValues,
           boolean required) {
        this(doc, name, value, legalValues);
        // setRequired runs after the legal values are in place, so the validity check it triggers
        // sees the final list.
        setRequired(required);
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            Collection legalValues,
           boolean required) {
        this(doc, name, value, legalValues);
        setRequired(required);
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            boolean editable,
            Object[] legalValues,
           boolean required) {
        this(doc, name, value, editable, legalValues);
        setRequired(required);
    }

    public ConstrainedString(
            TinaDocumentElement doc,
            String name,
            String value,
            boolean editable,
            Collection legalValues,
           boolean required) {
        this(doc, name, value, editable, legalValues);
        setRequired(required);
    }

    public void setValue(String value) {
        setValue(value, true);
    }

    public void setValue(String value, boolean postEdit) {

        // An identity test: only the NOSELECTION constant itself, as offered by getLegalValues, is
        // read as no selection.
        if (value == NOSELECTION) {
            value = null;
        }

        // Blank input also means no selection, so setValue(" ") on a field holding "A" stores null
        // and counts as a change.
        if (("".equals(value)) || (" ".equals(value))) {
            value = null;
        }

        // Compares contents, so only a different value counts as a change.
        if (value == null ? fValue != null : !value.equals(fValue)) {
            String oldValue = (String) fValue;
            fValue = value;
            // The legal-value diagnostic is refreshed for the new value before the inherited
            // setValue receives the new and old values.
            checkValidity();
            super.setValue(fValue, oldValue);
            if (postEdit) {
                postEdit(fValue, oldValue);
            }
        }
    }

    public void setValue(Object value) {
      // A null becomes "", which the String overload then turns into null; any other object is
      // stored as its toString text.
      if (value == null) {
        setValue("");
      } else {
        setValue(value.toString());
      }
    }
}
