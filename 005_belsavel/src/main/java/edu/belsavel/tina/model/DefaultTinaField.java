/*
 * Holds a value of any type and can check String values against a regular expression, reporting a
 * mismatch as a diagnostic. setValue treats "" as null and acts only when the value differs by
 * equals. It then passes the new and old values to the inherited setValue, rechecks the expression
 * and, if asked, calls postEdit.
 */
package edu.belsavel.tina.model;

import com.ibm.regex.RegularExpression;

import edu.belsavel.util.diagnostics.DiagnosticManager;

/**
 *  A TinaField is a class which represents a single object/value within a
 *  document.
 */
public class DefaultTinaField extends AbstractTinaField {
    protected Object fValue;
    protected RegularExpression fRE = null;
    /**
     * The severity given to the regular-expression diagnostic; the two-argument setRE keeps
     * whatever value was last stored here.
     */
    protected int fRESeverity = 3;
    protected String fDefaultToolTip;
    protected String fREToolTip = "";

    public DefaultTinaField(TinaDocumentElement doc, String name) {
        super(doc, name);
    }

    public DefaultTinaField(TinaDocumentElement doc, String name,
           Object value) {
        super(doc, name);
        fValue = value;
    }

    public DefaultTinaField(TinaDocumentElement doc, String name,
           boolean required) {
        super(doc, name, required);
    }


    public DefaultTinaField(TinaDocumentElement doc, String name,
           Object value, boolean required) {
        super(doc, name, required);
        fValue = value;
        // Only this constructor checks a required starting value; the others store it without any
        // check.
        if (required) {
            checkRequiredValue(fValue);
        }
    }

    public void setRE(RegularExpression re, String toolTip) {
        fRE=re;
        fREToolTip=toolTip;
        // Checked at once, so the diagnostic reflects the value already held rather than waiting
        // for the next edit.
        checkRE();
    }

    public void setRE(RegularExpression re, String toolTip, int severity) {
        // Stored before setRE so that the checkRE inside it already uses the new severity.
        fRESeverity = severity;
        setRE(re, toolTip);
    }

    public void checkRE() {
        // The condition passed last holds only when the value is a String, an expression is set
        // and the two do not match; an Integer value such as 42 never counts as a mismatch.
        DiagnosticManager.ensureDiagnostic(
                this,
                "RE",
                this,
                fRESeverity,
                fREToolTip,
                null,
                fValue instanceof String && fRE != null
                        && !fRE.matches((String) fValue));
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(Object value, boolean postEdit) {
        // An empty string is stored as null, so clearing the field and leaving it unset compare as
        // equal.
        if ("".equals(value)) {
            value = null;
        }

        if (fValue == null ? value != null : !fValue.equals(value)) {
            Object oldValue = fValue;
            fValue = value;
            super.setValue(value, oldValue);
            checkRE();
            if (postEdit) {
                postEdit(value, oldValue);
            }
        }
    }

    // Return just the default stringified value
    // (like CoordinatesField does)

    public String toString() {
        // An unset field yields null here, not the text "null".
        if (fValue == null) {
            return null;
        }

        return fValue.toString();

    }
}
