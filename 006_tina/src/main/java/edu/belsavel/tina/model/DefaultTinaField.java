/*
 * Stores one plain Object value and normalizes String input before storing it: trimming,
 * collapsing non-ASCII runs when the owning document lacks Unicode support, turning "" into null,
 * stripping non-XML characters and optional upper-casing. After a real change it fires through
 * setValueAndFirePropertyChange and then runs checkRE, which calls checkUnicode and keeps an "RE"
 * diagnostic in step with an optional pattern; isValid combines that result with the
 * required-value rule.
 */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomUtilities;

import java.util.regex.Pattern;

public class DefaultTinaField extends AbstractTinaField {

    protected Object fValue;

    protected Pattern fRE = null;

    protected Severity fRESeverity = Diagnostic.ERROR;

    protected boolean fREIsValid = true;

    protected String fREToolTip = "";

    protected boolean fUpperCase = false;

    public DefaultTinaField(TinaDocumentElement container, String name) {
        super(container, name);
    }

    public DefaultTinaField(TinaDocumentElement container, String name, Object value) {
        super(container, name);
        fValue = value;
    }

    public DefaultTinaField(TinaDocumentElement container, String name, boolean required) {
        super(container, name, required);
    }

    public DefaultTinaField(TinaDocumentElement container, String name, Object value, boolean required) {
        super(container, name, required);
        fValue = value;
        if (required) {
            checkRequiredValue(fValue);
        }
    }

    public void setUpperCase(boolean uc) {
        fUpperCase = uc;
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
     * The severity is set first so the check inside setRE already uses it.
     */
    public void setRE(Pattern pattern, String toolTip, Severity severity) {
        fRESeverity = severity;
        setRE(pattern, toolTip);
    }

    public void checkRE() {
        // checkUnicode receives null for an empty field and the string otherwise; a non-String
        // value skips both it and the pattern test, leaving fREIsValid unchanged.
        if (fValue == null) {
            checkUnicode(null);
            fREIsValid = true;
        } else if (fValue instanceof String) {
            checkUnicode((String) fValue);
            if (fRE != null) {
                fREIsValid = fRE.matcher((String) fValue).matches();
            }
        }
        DiagnosticManager.ensureDiagnostic(this, "RE", this, fRESeverity, fREToolTip, null, !fREIsValid);
    }

    public boolean isValid() {
        return valueIsValidRequiredValue(fValue) && fREIsValid;
    }

    @Override
    public Object getValue() {
        return fValue;
    }

    @Override
    public void setValue(Object newValue) {
        TinaDocument tinaDocument = (getContainer() == null) ? null : getContainer().getTinaDocument();
        // With no container or no document, Unicode counts as supported, so characters are
        // replaced only when a document reports false.
        boolean supportsUnicode = ((tinaDocument == null) || tinaDocument.supportsUnicode());

        if (newValue instanceof String) {
            newValue = ((String) newValue).trim();
            // Replace runs of non-ASCII characters with a stand-in when the
            // document does not support Unicode.
            if (!supportsUnicode) {
                // Each run of consecutive non-ASCII characters becomes one "|*|", so "é ü" becomes
                // "|*| |*|".
                newValue = ((String) newValue).replaceAll("[^\\p{ASCII}]+", "|*|");
            }
        }

        // Interpret the empty string as a request for null.
        if ("".equals(newValue)) {
            newValue = null;
        }

        if ((newValue != null) && (newValue instanceof String)) {
            // Stripping follows the empty-string test, so a value made only of non-XML characters
            // is stored as "" rather than null.
            newValue = JdomUtilities.stripNonXMLCharacters((String) newValue);
            if (fUpperCase) {
                newValue = newValue.toString().toUpperCase();
            }
        }

        Object oldValue = getValue();
        // Null to null is not a change here; any other difference stores the value, fires and then
        // rechecks the pattern.
        if (((oldValue == null) && (newValue != null)) || (oldValue != null && !oldValue.equals(newValue))) {
            fValue = newValue;
            super.setValueAndFirePropertyChange(newValue, oldValue);
            checkRE();
        }

    }

    @Override
    public String toString() {
        // An empty field gives null from toString.
        if (fValue == null) {
            return null;
        } else {
            return fValue.toString();
        }
    }
}
