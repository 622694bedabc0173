/*
 * Holds one value inside an ImmutableCosiObject, normalizes String input in setValue (trim, empty
 * to null, optional upper-casing) and keeps an "RE" diagnostic in step with an optional regular
 * expression. setRE stores the pattern and tool tip and checks at once, setValue rechecks after
 * firing its change, and isValid joins the last check result with the base class's required-value
 * rule.
 */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.ImmutableCosiObject;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.regex.Pattern;

public class ConstrainedTinaField extends AbstractTinaField {

    protected ImmutableCosiObject fValue = new ImmutableCosiObject();

    protected Pattern fRE = null;

    protected Severity fRESeverity = Diagnostic.ERROR;

    protected boolean fREIsValid = true;

    protected String fDefaultToolTip;

    protected String fREToolTip = "";

    protected boolean fUpperCase = false;

    public ConstrainedTinaField(TinaDocumentElement container, String name) {
        super(container, name);
    }

    public ConstrainedTinaField(TinaDocumentElement container, String name, Object value) {
        super(container, name);
        fValue.set(value);
    }

    public ConstrainedTinaField(TinaDocumentElement container, String name, boolean required) {
        super(container, name, required);
    }

    public ConstrainedTinaField(TinaDocumentElement container, String name,
            Object value, boolean required) {
        super(container, name, required);
        fValue.set(value);
        if (required) {
            checkRequiredValue(getValue());
        }
    }

    public void setUpperCase(boolean uc) {
        fUpperCase = uc;
    }

    public boolean getUpperCase() {
        return fUpperCase;
    }

    /**
     * Set the pattern that String values must match, and the tool tip shown when they don't.
     */
    public void setRE(Pattern pattern, String toolTip) {
        fRE = pattern;
        fREToolTip = toolTip;
        checkRE();
    }

    /**
     * The severity is stored before delegating so that the check run inside setRE already reports
     * with it.
     */
    public void setRE(Pattern pattern, String toolTip, Severity severity) {
        fRESeverity = severity;
        setRE(pattern, toolTip);
    }

    public void checkRE() {
        // Only a null value, or a String tested against a set pattern, updates fREIsValid; any
        // other value keeps the previous result. matches() needs the whole string to fit, so a
        // pattern of [0-9]+ rejects "12a".
        if (getValue() == null) {
            fREIsValid = true;
        }
        if (getValue() instanceof String) {
            if (fRE != null) {
                fREIsValid = fRE.matcher((String) getValue()).matches();
            }
        }
        DiagnosticManager.ensureDiagnostic(this, "RE", this, fRESeverity, fREToolTip, null,
                !fREIsValid);
    }

    public boolean isValid() {
        return valueIsValidRequiredValue(getValue()) && fREIsValid;
    }

    @Override
    public Object getValue() {
        return fValue.get();
    }

    @Override
    public void setValue(Object newValue) {

        // Trimming comes before the empty-string test, so "   " is stored as null; with fUpperCase
        // set, " abc " becomes "ABC".
        if (newValue instanceof String) {
            newValue = ((String) newValue).trim();
        }

        // Interpret the empty string as a request for null.
        if ("".equals(newValue)) {
            newValue = null;
        }

        if ((newValue != null) && (newValue instanceof String)) {
            if (fUpperCase) {
                newValue = newValue.toString().toUpperCase();
            }
        }

        // A null current value always counts as a change, so setting null on an empty field still
        // stores, fires and rechecks.
        if ((getValue() == null) || !getValue().equals(newValue)) {
            Object oldValue = getValue();
            fValue.set(newValue);
            super.setValueAndFirePropertyChange(newValue, oldValue);
            // The pattern check runs only after listeners have been told of the change.
            checkRE();
        }

    }

    @Override
    public String toString() {
        // An empty field yields null, not "", from toString.
        if (getValue() == null) {
            return null;
        } else {
            return getValue().toString();
        }
    }
}
