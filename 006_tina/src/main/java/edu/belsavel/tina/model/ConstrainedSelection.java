package edu.belsavel.tina.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.CosiSimulatedProperty;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A field whose value is picked from a list of legal values. It can also offer "None Selected",
 * which stands for null, and "Other...", which accepts values that are not in the list.
 */
public class ConstrainedSelection<T> extends AbstractTinaField<T> implements TinaConstrainedSelection<T> {
    public static final String LEGALVALUES = "Legal Values";

    protected List<T> fLegalValues = new Vector<>();

    protected T fValue;

    protected boolean fAllowsNoSelection = true;

    protected boolean fAllowsOther = false;

    /**
     * Holds a selection that is still pending. It is resolved against the legal values by
     * setSelectionFromUID the next time the value is read.
     */
    protected Object fSelectionUID = null;

    protected String fLastMatchString = "";

    protected int fLastMatchIndex = 0;

    private CosiSimulatedProperty fSimulatedProperty = new CosiSimulatedProperty();

    /**
     * The simulated property is notified before the superclass fires to listeners.
     */
    @Override
    protected void firePropertyChange(Object oldValue, Object newValue) {
        fSimulatedProperty.valueChanged();
        super.firePropertyChange(oldValue, newValue);
    }

    public ConstrainedSelection(TinaDocumentElement container, String name) {
        this(container, name, false);
    }

    public ConstrainedSelection(TinaDocumentElement container, String name, T value) {
        this(container, name, value, false);
    }

    public ConstrainedSelection(TinaDocumentElement container, String name,
            T value, Collection<T> legalValues) {
        this(container, name, value, legalValues, false);
    }

    public ConstrainedSelection(TinaDocumentElement container, String name, boolean required) {
        super(container, name, required);
    }

    public ConstrainedSelection(TinaDocumentElement container, String name, T value, boolean required) {
        super(container, name, required);
        this.fValue = value;
        if (required) {
            checkRequiredValue(fValue);
        }
    }

    public ConstrainedSelection(TinaDocumentElement container, String name,
            T value, Collection<T> legalValues, boolean required) {
        this(container, name, value, required);
        fLegalValues = new Vector<>(legalValues);
        if (required) {
            checkRequiredValue(fValue);
        }
    }

    public void setSelectionUID(String uid) {
        fSelectionUID = uid;
    }

    /**
     * Once a value is set, its string form is returned in place of any pending UID.
     */
    public Object getSelectionUID() {
        if (fValue != null) {
            return fValue.toString();
        }
        return fSelectionUID;
    }

    public boolean isValidSelection() {
        return fLegalValues.contains(fValue) || fAllowsOther;
    }

    /**
     * Raises the error only for a non-null, non-empty value that is neither legal nor allowed as
     * "Other". Otherwise it clears the error.
     */
    public void checkValidity() {
        DiagnosticManager.ensureDiagnostic(this, "Legal Values", this, Diagnostic.ERROR,
                fValue + " is not a valid selection", "This is not a valid selection.",
                fValue != null && !"".equals(fValue) && !isValidSelection());
    }

    @Override
    public void setValue(T newValue) {

        T oldValue = fValue;

        // "None Selected" is offered as one of the legal values; we
        // interpret it as a request for null.
        if (newValue == "None Selected") {
            newValue = null;
        }

        // Test for null as a special case.  It's ugly, but equals
        // doesn't deal well with null.
        boolean valueChanged;
        if (newValue == null) {
            valueChanged = (oldValue != null);
        } else {
            valueChanged = !newValue.equals(oldValue);
        }

        // The validity diagnostic is updated for the new value before listeners are told of the
        // change.
        if (valueChanged) {
            fValue = newValue;
            checkValidity();
            super.setValueAndFirePropertyChange(newValue, oldValue);
        }
    }

    public boolean isNewValue() {
        return fValue != null && !fLegalValues.contains(fValue);
    }

    @Override
    public T getValue() {
        // Resolving a pending UID may call setValue, so even a read can fire a property change.
        setSelectionFromUID();
        fSimulatedProperty.valueAccessed();
        return fValue;
    }

    // This differs from getValue in that the return type is Object.
    // This is important because it allows the option of returning
    // "None Selected" when we are allowing no selection.
    @Override
    public Object getSelectedValue() {
        setSelectionFromUID();
        fSimulatedProperty.valueAccessed();
        // Null and the empty string are both shown as "None Selected" when no selection is
        // allowed.
        if (fAllowsNoSelection && (fValue == null || "".equals(fValue))) {
            return "None Selected";
        } else {
            return getValue();
        }
    }

    public void setAllowsNoSelection(boolean allowsNoSelection) {
        fAllowsNoSelection = allowsNoSelection;
    }

    public void setAllowsOther(boolean allowsOther) {
        fAllowsOther = allowsOther;
        checkValidity();
    }

    @Override
    public boolean getAllowsOther() {
        return fAllowsOther;
    }

    public boolean getAllowsNoSelection() {
        return fAllowsNoSelection;
    }

    /**
     * Type-ahead search. When matchString extends the previous search string, the scan resumes at
     * the last matched index; otherwise it restarts at 0. The scan stops at the first entry
     * starting with matchString, at the first entry that no longer starts with the previous
     * string, or at the end of the list. This relies on entries that share a prefix being
     * adjacent. Example with {"apple", "apricot", "banana"}: "a" returns apple at index 0. Then
     * "apr" resumes at 0, passes apple and returns apricot.
     */
    @Override
    public T findFirstMatch(String matchString) {
        Vector legalValues = this.getLegalValues();
        // An empty list has nothing to match, so null is returned.
        if (legalValues.isEmpty()) {
            return null;
        }
        String current = "";
        int finalIndex = legalValues.size() - 1;
        if (!matchString.startsWith(fLastMatchString) || fLastMatchIndex > finalIndex) {
            fLastMatchIndex = 0;
            fLastMatchString = "";
        }
        current = legalValues.get(fLastMatchIndex).toString();
        while (("".equals(fLastMatchString) || current.startsWith(fLastMatchString)) && !current.startsWith(matchString) && (fLastMatchIndex < finalIndex)) {
            current = legalValues.get(++fLastMatchIndex).toString();
        }
        fLastMatchString = matchString;
        if (current.startsWith(matchString)) {
            return (T) legalValues.get(fLastMatchIndex);
        } else {
            return null;
        }
    }

    /**
     * A UID matches a legal value either by equals or by its toString. The UID is cleared only
     * after a match; until then it stays pending.
     */
    protected void setSelectionFromUID() {
        for (Object legalValue : getLegalValues()) {
            if (fSelectionUID != null && (fSelectionUID.equals(legalValue) || fSelectionUID.equals(legalValue.toString()))) {
                setValue((T) legalValue);
                fSelectionUID = null;
                return;
            }
        }
    }

    /**
     * Builds a fresh display list on every call. The order is: the current value first when it is
     * not already present, then "None Selected", then the legal values, then "Other...". The
     * field's own list is never changed here.
     */
    @Override
    public Vector getLegalValues() {
        Vector legalValues = new Vector(fLegalValues);
        if (fAllowsNoSelection) {
            legalValues.insertElementAt("None Selected", 0);
        }
        if (fValue != null && !"".equals(fValue) && !legalValues.contains(fValue)) {
            legalValues.insertElementAt(fValue, 0);
        }
        if (fAllowsOther) {
            legalValues.add("Other...");
        }
        return legalValues;
    }

    @Override
    public void setLegalValues(List<T> legalValues) {
        setLegalValues(legalValues, getLegalValuesComparator());
    }

    /**
     * Set the list of legal values. This version of the method allows a Comparator to be specified
     * that will be used to sort the values. Pass in null to avoid sorting.
     */
    public void setLegalValues(List<T> legalValues, Comparator<? super T> sortComparator) {
        if (legalValues == null) {
            // Treat a missing list as an empty one.
            legalValues = new Vector<>();
        }

        // Sort legal values, if needed.
        if (sortComparator != null) {
            sortLegalValues(legalValues, sortComparator);
        }

        // set Legal Values
        fLegalValues = legalValues;

        checkValidity();
        // It may be necessary for the value to be set using this method because
        // none of the legal values are considered legal.
        checkRequiredValue(fValue);

        // The null old and new values make this a plain notice that the legal values changed.
        fireStatusChange(LEGALVALUES, null, null);
    }

    /**
     * Simple convenience method to pass an array rather than a List.
     */
    public void setLegalValues(T[] legalValues) {
        setLegalValues(Arrays.asList(legalValues));
    }

    /**
     * Simple convenience method to pass an array rather than a List.
     */
    public void setLegalValues(T[] legalValues, Comparator<? super T> sortComparator) {
        setLegalValues(Arrays.asList(legalValues), sortComparator);
    }

    /**
     * This method is here so that sub-classes can customize the handling of comparison between Object types when sorting legal values.
     * <p>
     * In this implementation a special version of Comparator is used that understands how to handle Strings that contain numeric numbers.
     */
    protected Comparator<Object> getLegalValuesComparator() {
        return new TinaComparator();
    }

    protected void sortLegalValues(List<T> legalValues, Comparator<? super T> sortComparator) {
        Collections.sort(legalValues, sortComparator);
    }

    @Override
    public void setRequired(boolean required) {
        super.setRequired(required);
        checkValidity();
    }

    @Override
    protected boolean valueIsValidRequiredValue(T value) {
        // While there are no legal values, any value is accepted as a required value.
        return fLegalValues == null || fLegalValues.isEmpty() || super.valueIsValidRequiredValue(value);
    }

    @Override
    public boolean diffTinaField(TinaField oOther) {
        if (oOther instanceof ConstrainedSelection) {
            // Constrained selections are compared by their string form.
            boolean diff = !this.toString().equals(oOther.toString());
            return diff;
        }
        return super.diffTinaField(oOther);
    }

    /**
     * This class provides sorting comparisons that will correctly deal with Strings that contain numbers.
     */
    public static class TinaComparator implements Comparator<Object> {

        /**
         * These caches are shared by every comparator instance and synchronized for concurrent
         * sorts. No entry is ever removed.
         */
        private static final Map<String, Integer> QUICK_INTEGER_LOOKUP = Collections.synchronizedMap(Maps.<String, Integer>newHashMap());
        private static final Set<String> KNOWN_NON_INTEGERS = Collections.synchronizedSet(Sets.<String>newHashSet());

        private Integer parseAndCache(String o) {
            if (KNOWN_NON_INTEGERS.contains(o)) {
                return null;
            }
            Integer toReturn = QUICK_INTEGER_LOOKUP.get(o);
            if (toReturn != null) {
                return toReturn;
            }
            try {
                toReturn = new Integer(o);
            } catch (Exception e) {
                // Strings that fail to parse are remembered, so they are not parsed again.
                KNOWN_NON_INTEGERS.add(o);
                return null;
            }
            QUICK_INTEGER_LOOKUP.put(o, toReturn);
            return toReturn;
        }

        @Override
        public int compare(Object o2, Object o3) {
            if (o2 instanceof String && o3 instanceof String) {
                String s2 = (String) o2;
                String s3 = (String) o3;
                Integer i2 = parseAndCache(s2);
                Integer i3 = parseAndCache(s3);
                // When both strings are integers they compare by number, so "9" sorts before "10".
                // A text comparison would put "10" first.
                if (i2 != null && i3 != null) {
                    return Integer.compare(i2, i3);
                }
                // Integer strings sort before all other strings.
                if (i2 != null || i3 != null) {
                    return i2 != null ? -1 : 1;
                }
            }

            // otherwise do normal handling
            if (o2 == o3) {
                return 0;
            }

            // nulls first
            if (o2 == null) {
                return -1;
            }
            if (o3 == null) {
                return 1;
            }
            // Everything else compares by toString, ignoring case.
            return o2.toString().compareToIgnoreCase(o3.toString());
        }
    }
}
