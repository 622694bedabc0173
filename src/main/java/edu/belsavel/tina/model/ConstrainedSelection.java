package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaConstrainedSelectionEditor;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.TableCellEditor;

/**
 *  A ConstrainedSelection will only allow a string selected from the
 *  LegalValues to be placed in the field.
 */

public class ConstrainedSelection extends AbstractTinaField
        implements TinaConstrainedSelection {

    /**
     * Constant used by diagnostics as the category for invalid selections,
     * and as the status change fired when the legal values change.
     *
     * @see AbstractTinaField#checkRequiredValue
     */
    public static final String LEGALVALUES = "Legal Values";

    /**
     * Sorted by TinaComparator when set through setLegalValues; the constructor taking a
     * Collection keeps the caller's order.
     */
    protected Vector fLegalValues = new Vector();
    protected Object fValue;
    protected boolean fAllowsNoSelection = true;
    protected boolean fAllowsOther = false;

    /**
     * Holds a saved identifier until getValue resolves it against the legal values.
     */
    protected Object fSelectionUID = null;
    // Internal use only, used for universal
    // identifier for objects that persist past
    // a save and load from disk.

    public ConstrainedSelection(TinaDocumentElement doc, String name) {
        this(doc, name, false);
    }


    public ConstrainedSelection(
            TinaDocumentElement doc,
            String name,
            Object value) {
        this(doc, name, value, false);
    }

    public ConstrainedSelection(
            TinaDocumentElement doc,
            String name,
            Object value,
            Collection legalValues) {
        this(doc, name, value, legalValues, false);
    }

    public ConstrainedSelection(
            TinaDocumentElement doc,
            String name,
           boolean required) {
        super(doc, name, required);
    }

    public ConstrainedSelection(
            TinaDocumentElement doc,
            String name,
            Object value,
           boolean required) {
        super(doc, name, required);
        fValue = value;
        if (required) {
            checkRequiredValue(fValue);
        }
    }

    public ConstrainedSelection(
            TinaDocumentElement doc,
            String name,
            Object value,
            Collection legalValues,
           boolean required) {
        this(doc, name, value, required);
        fLegalValues = new Vector(legalValues);
    }

    public void setSelectionUID(String value) {
        fSelectionUID = value;
    }

    // For internal use only.

    public Object getSelectionUID() {
        // A resolved value takes precedence over a pending UID.
        if (fValue != null) {
            return fValue.toString();
        }
        return fSelectionUID;
    }

    protected boolean isValidSelection() {
        boolean singleSelect = false;
        // In the group's single-select mode any value counts as valid.
        if (fGroup != null) {
            singleSelect = fGroup.getSingleSelectMode();
        }
        if (singleSelect) {
            return true;
        }
        return fLegalValues.contains(fValue) || fAllowsOther;
    }

    public void checkValidity() {
        // Raises or clears a severity 3 diagnostic under LEGALVALUES, depending on the last
        // argument. Null and "" are never flagged.
        DiagnosticManager.ensureDiagnostic(
                this,
                LEGALVALUES,
                this,
                3,
                fValue + " is not a valid selection",
                "This is not a valid selection.",
                fValue != null && !"".equals(fValue) && !isValidSelection());
    }


    /**
     * Sets the value of the object and checks that the value conforms to all constraints and rules.
     */
    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(Object value, boolean postEdit) {

        // NOSELECTION is matched by reference and stored as null.
        if (value == NOSELECTION) {
            value = null;
        }

        // Check to see if they are the same value.
        if (fValue == null || !fValue.equals(value)) {

            Object oldValue = fValue;
            fValue = value;
            checkValidity();
            super.setValue(value, oldValue);

            if (postEdit) {
                postEdit(value, oldValue);
            }
        }

    }


    /**
     * Retrieve the currently selected value, resolving any pending
     * selection UID first.
     **/
    public Object getValue() {
        setSelectionFromUID();
        return fValue;
    }

    public Object getSelectedValue() {
        setSelectionFromUID();

        // Both null and "" are reported as NOSELECTION.
        if (fValue == null || "".equals(fValue)) {
            return NOSELECTION;
        } else {
            return getValue();
        }
    }

    public void setAllowsNoSelection(boolean val) {
        fAllowsNoSelection = val;
    }

    public void setAllowsOther(boolean val) {
        fAllowsOther = val;
    }

    public boolean getAllowsOther() {
        return fAllowsOther;
    }

    /**
     * Matches the pending UID with equals against each legal value. If nothing matches, the UID
     * stays pending and is retried on every getValue. The match is set without posting an edit.
     */
    protected void setSelectionFromUID() {
        if (fSelectionUID == null) {
            return;
        }

        Iterator it = fLegalValues.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (fSelectionUID.equals(o)) {
                setValue(o, false);
                fSelectionUID = null;
                break;
            }
        }
    }

    /**
     * Example: legal values [A, B], value X, both flags on gives [None Selected, X, A, B,
     * Other...]. The current value is inserted first, so NOSELECTION still ends up in front of it.
     */
    public Vector getLegalValues() {
        Vector result = new Vector(fLegalValues);

        if (fValue != null
                && !"".equals(fValue)
                && !result.contains(fValue)) {
            result.insertElementAt(fValue, 0);
        }

        if (fAllowsNoSelection) {
            result.insertElementAt(NOSELECTION, 0);
        }

        if (fAllowsOther) {
            result.add(OTHER);
        }

        return result;
    }

    public void setLegalValues(Vector value) {
        if (value == null) {
            value = new Vector();
        }

            // Sorts the caller's Vector in place and keeps that same object as fLegalValues.
            Collections.sort(value, new TinaComparator());

            fLegalValues = value;
            // The current value may have become invalid or newly valid, so both checks rerun. The
            // status change lets editors rebuild their lists.
            checkValidity();
            checkRequiredValue(fValue);
            fireStatusChange(LEGALVALUES, null, null);

    }

    // Convenience method for arrays of objects
    public void setLegalValues(Object[] s) {
        Vector tmp = new Vector();
        for (int ctr = 0; ctr < s.length; ctr++) {
            tmp.add(s[ctr]);
        }
        setLegalValues(tmp);
    }

    /**
     * Sets whether a value is required and rechecks the selection.
     *
     * @see AbstractTinaField#checkRequiredValue
     */
    public void setRequired(boolean required) {
        super.setRequired(required);
        checkValidity();
    }

    /**
     * Without any legal values every value is accepted.
     *
     * @see AbstractTinaField#valueIsValidRequiredValue
     */
    protected boolean valueIsValidRequiredValue(Object value) {

        // With no legal values the required check accepts any value.
        if ((fLegalValues == null) || (fLegalValues.isEmpty())) {
            return true;
        } else {
            return super.valueIsValidRequiredValue(value);
        }
    }

    // Comparator that sorts objects as numbers if both are
    // Strings parsable as Integers, otherwise as strings
    class TinaComparator implements Comparator {

        /**
         * Two numeric strings compare as integers, so "9" sorts before "10", and a numeric string
         * sorts before any other. Anything else compares by the locale Collator on toString.
         */
        public int compare(Object o1, Object o2) {
            Integer i1 = parseInteger(o1);
            Integer i2 = parseInteger(o2);
            if ((i1 != null) && (i2 != null)) {
                return i1.compareTo(i2);
            }
            if ((i1 != null) || (i2 != null)) {
                return (i1 != null) ? -1 : 1;
            }
            return Collator.getInstance().compare(o1.toString(), o2.toString());
        }

        private Integer parseInteger(Object o) {
            try {
                return new Integer((String) o);
            } catch (Exception e) {
                // Not a String, or not an integer
                return null;
            }
        }
    }

    /**
    * Override the default editor renderer method
    */
    public TableCellEditor getCellEditor(int column) {
        return new TinaConstrainedSelectionEditor();
    }
}
