/*
 * Integer field with an inclusive range, following the same path as the other constrained numeric
 * fields. setValue turns text into an Integer, stores it and re-checks the range diagnostic, then
 * calls the base class for events, group notice and an optional undo record.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.ConstrainedIntegerEditor;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import javax.swing.table.TableCellEditor;

public class ConstrainedInt extends AbstractTinaField implements TinaConstrainedEntry {

    /**
     * The default bounds run from -Integer.MAX_VALUE to Integer.MAX_VALUE.
     */
    private Integer fMin = new Integer(-Integer.MAX_VALUE);
    private Integer fMax = new Integer(Integer.MAX_VALUE);
    protected Integer fValue;
    
    public ConstrainedInt(TinaDocumentElement document, String name) {
        this(document, name, (Integer)null);
    }

    public ConstrainedInt(TinaDocumentElement document, String name, Integer value) {
        super(document, name);
        fValue = value;
    }

    public ConstrainedInt(TinaDocumentElement document, String name, Integer value, int min, int max) {
        this(document, name, value);
        fMin = new Integer(min);
        fMax = new Integer(max);
        checkValidity();
    }

    public ConstrainedInt(TinaDocumentElement document, String name, boolean required) {
        this(document, name, null, required);
    }

    public ConstrainedInt(TinaDocumentElement document, String name, Integer value, boolean required) {
        // The base constructor checks the required rule against null before the value is stored,
        // so the rule is checked again with the real value.
        super(document, name, required);
        fValue = value;
        checkRequiredValue(fValue);
    }

    public ConstrainedInt(TinaDocumentElement document, String name, Integer value, int min, int max, boolean required) {
        // Chains through the required constructor so the required check sees the value before the
        // bounds are set and checked.
        this(document, name, value, required);
        fMin = new Integer(min);
        fMax = new Integer(max);
        checkValidity();
    }

    /*
     *  Generally, most TinaField types will only need these two methods:
     *  - getValue()
     *  - setValue(Object newValue, boolean recordEdit)
     */
    public void setValue(Object newValue) {
        setValue(newValue,true);
    }
    public void setValue(Object newValue, boolean recordEdit) {
        if ("".equals(newValue)) newValue = null;
        // Empty text clears to null, and other text is parsed, so "3.5" throws
        // NumberFormatException; any other non-Integer type throws UnsupportedOperationException.
        if (newValue != null && !(newValue instanceof Integer)) {
            if (newValue instanceof String) {
                newValue = new Integer((String)newValue);
            }
            else {
                throw new UnsupportedOperationException("An unexpected data type was sent to this field: "+newValue.getClass());
            }
        }
        if (fValue == null || !fValue.equals(newValue)) {
            Integer oldValue = fValue;
        	fValue = (Integer)newValue;
            checkValidity();
            // Passes the converted Integer, so a call with "7" reports Integer 7 to listeners, not
            // the text.
            super.setValue(fValue, oldValue);
            if (recordEdit) { postEdit(newValue, oldValue); }
        }
    }
    
    public void setValue(String newValue) {
        setValue(new Integer(newValue));
    }
    
    public void setValue(int newValue) {
    	// Boxes the primitive and goes through setValue(Object), which records an undo edit.
    	setValue(new Integer(newValue));
    }
    
    public void checkValidity() {
        DiagnosticManager.ensureDiagnostic(this,this,this,3,
            fValue+" is not within the legal range of "+fMin+" to "+fMax,
            null,(fValue != null && !contains(fValue)));
    }

    public void setMin(Integer min) { fMin = min; checkValidity(); }
    public void setMax(Integer max) { fMax = max; checkValidity(); }
    public void setRange(Integer min, Integer max) { fMin = min; fMax = max; checkValidity(); }
    public Integer getMin() { return fMin; }
    public Integer getMax() { return fMax; }

    public Object getValue() { return fValue; }

    /**
     * The test is inclusive: with range 1 to 5, both 1 and 5 pass and 6 fails.
     */
    public boolean contains(Integer newValue) { return ((fMin.compareTo(newValue) <= 0) && (newValue.compareTo(fMax) <= 0)); }

    public String toString() {
        return (fValue == null ? "" : fValue.toString());
    }

    public TableCellEditor getCellEditor(int type) {
        return new ConstrainedIntegerEditor();
    }
    
}
