/*
 * Double field with an inclusive range that also keeps a display string for toString. setValue
 * accepts a Double, a Float or text, stores the value and rebuilds the display string from it. It
 * then re-runs the range diagnostic and calls the base class for events, group notice and an
 * optional undo record. setStringValue changes only the display string, so toString can differ
 * from getValue until the next accepted value change.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.ConstrainedDoubleEditor;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import javax.swing.table.TableCellEditor;

public class ConstrainedDouble extends AbstractTinaField implements TinaConstrainedEntry {

    private Double fMin = new Double(-Double.MAX_VALUE);
    private Double fMax = new Double(Double.MAX_VALUE);
    protected Double fValue;
    /**
     * Display text returned by toString; it starts empty and is rewritten from fValue at
     * construction and on each accepted setValue.
     */
    protected String fStringValue = "";

    public ConstrainedDouble(TinaDocumentElement document, String name) {
        this(document, name, (Double)null);
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, Double value) {
        super(document, name);
        fValue = value;
        // Keeps the display text in step with the initial value, empty for null.
        fStringValue = (fValue == null ? "" : fValue.toString());
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, Double value, Double min, Double max) {
        this(document, name, value);
        fMin = min;
        fMax = max;
        checkValidity();
    }
    
    public ConstrainedDouble(TinaDocumentElement document, String name, float value) {
        // Widening a float keeps its binary value, so 0.1f becomes 0.10000000149011612 rather than
        // 0.1.
        this(document, name, new Double(value));
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, double value, double min, double max) {
        this(document, name, new Double(value));
        fMin = new Double(min);
        fMax = new Double(max);
        checkValidity();
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, float value, double min, double max) {
        this(document, name, new Double(value));
        fMin = new Double(min);
        fMax = new Double(max);
        checkValidity();
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, Double value, double min, double max) {
        this(document, name, value);
        fMin = new Double(min);
        fMax = new Double(max);
        checkValidity();
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, boolean required) {
        this(document, name);
        // setRequired does nothing for false; for true it checks the current value and fires
        // IsRequired.
        setRequired(required);
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, Double value, boolean required) {
        this(document, name, value);
        setRequired(required);
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, Double value, Double min, Double max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }
    
    public ConstrainedDouble(TinaDocumentElement document, String name, float value, boolean required) {
        this(document, name, value);
        setRequired(required);
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, double value, double min, double max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }

    public ConstrainedDouble(TinaDocumentElement document, String name, float value, double min, double max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }
    
    /**
     * Object.clone makes a shallow copy, so the copy refers to the same container, group and
     * PropertyChangeSupport objects as this field; any failure prints the stack trace and returns
     * null.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /*
     *  Generally, most TinaField types will only need these two methods:
     *  - getValue()
     *  - setValue(Object newValue, boolean recordEdit)
     */
    public void setValue(Object newValue) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException {
        setValue(newValue,true);
    }

    public void setValue(Object newValue, boolean recordEdit) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException {
        // Empty text clears to null, other text is parsed and a Float is widened, so Float 2.5f
        // becomes Double 2.5; any other type throws UnsupportedOperationException.
        if ("".equals(newValue)) newValue = null;
        if (newValue != null && !(newValue instanceof Double)) {
            if (newValue instanceof String) {
                newValue = new Double((String)newValue);
            }
            else if (newValue instanceof Float) {
                newValue = new Double(((Float)newValue).doubleValue());
            }
            else {
                throw new UnsupportedOperationException("An unexpected data type was sent to this field: "+newValue.getClass());
            }
        }
        // An equal value skips the rest, so no event fires and no undo record is added.
        if (fValue == null || !fValue.equals(newValue)) {
            Double oldValue = fValue;
            fValue = (Double)newValue;
            // The display string is rebuilt from the stored value, replacing anything set through
            // setStringValue.
            fStringValue = (fValue == null ? "" : fValue.toString());
            checkValidity();
            super.setValue(newValue, oldValue);        	
            if (recordEdit) { postEdit(newValue, oldValue); }            
        }
    }
    
    /**
     * Text is parsed before the empty check, so "" throws NumberFormatException here instead of
     * clearing the value.
     */
    public void setValue(String newValue) throws NumberFormatException, IndexOutOfBoundsException {
        setValue(new Double(newValue));
    }

    /**
     * Changes only what toString returns; the value, the diagnostics and the listeners are
     * untouched.
     */
    public void setStringValue(String newValue) {
        fStringValue = newValue;
    }
    
    public void checkValidity() {
        // The flag is true only for a non-null value outside the inclusive range; a null value is
        // never flagged here.
        DiagnosticManager.ensureDiagnostic(this,this,this,3,
                fValue+" is not within the legal range of "+fMin+" to "+fMax,
                null,(fValue != null && !contains(fValue)));
    }

    public void setMin(Double min) { fMin = min; checkValidity(); }
    public void setMax(Double max) { fMax = max; checkValidity(); }
    public void setRange(Double min, Double max) { fMin = min; fMax = max; checkValidity(); }
    public Double getMin() { return fMin; }
    public Double getMax() { return fMax; }

    public Object getValue() { return fValue; }

    /**
     * Double.compareTo orders NaN above every other value, so NaN fails against a finite maximum,
     * and it ranks -0.0 below 0.0.
     */
    public boolean contains(Double newValue) { return ((fMin.compareTo(newValue) <= 0) && (newValue.compareTo(fMax) <= 0)); }

    public String toString() {
        return fStringValue;
    }
    
    public TableCellEditor getCellEditor(int type) {
        return new ConstrainedDoubleEditor();
    }
}
