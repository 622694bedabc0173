/*
 * Float field whose value must lie within an inclusive minimum and maximum. setValue normalizes
 * the input (empty text to null, text parsed to Float), stores it and re-runs the range
 * diagnostic. It then hands off to the base class for events, group notice and an optional undo
 * record. Changing the bounds through the setters or the bounded constructors also re-runs the
 * range check, so the diagnostic follows both the value and the limits.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.ConstrainedFloatEditor;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import javax.swing.table.TableCellEditor;

public class ConstrainedFloat extends AbstractTinaField implements TinaConstrainedEntry {

    /**
     * The default bounds span every finite float, from -Float.MAX_VALUE to Float.MAX_VALUE.
     */
    private Float fMin = new Float(-Float.MAX_VALUE);
    private Float fMax = new Float(Float.MAX_VALUE);
    protected Float fValue;

    public ConstrainedFloat(TinaDocumentElement document, String name) {
        // The cast selects the Float overload, leaving the value null.
        this(document, name, (Float)null);
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, Float value) {
        super(document, name);
        fValue = value;
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, Float value, Float min, Float max) {
        this(document, name, value);
        fMin = min;
        fMax = max;
        checkValidity();
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, float value) {
        this(document, name, new Float(value));
    }

    /**
     * The double arguments are narrowed to float, so 0.1 is stored as the nearest float and a
     * bound beyond float range becomes an infinity.
     */
    public ConstrainedFloat(TinaDocumentElement document, String name, double value, double min, double max) {
        this(document, name, new Float(value));
        fMin = new Float(min);
        fMax = new Float(max);
        checkValidity();
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, float value, double min, double max) {
        this(document, name, new Float(value));
        fMin = new Float(min);
        fMax = new Float(max);
        checkValidity();
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, Float value, double min, double max) {
        this(document, name, value);
        fMin = new Float(min);
        fMax = new Float(max);
        checkValidity();
    }

    /**
     * setRequired does nothing for false, since the flag already starts false; for true it flags a
     * null or empty value and fires IsRequired.
     */
    public ConstrainedFloat(TinaDocumentElement document, String name, boolean required) {
        this(document, name);
        setRequired(required);
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, Float value, boolean required) {
        this(document, name, value);
        setRequired(required);
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, Float value, Float min, Float max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }
    
    public ConstrainedFloat(TinaDocumentElement document, String name, float value, boolean required) {
        this(document, name, value);
        setRequired(required);
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, double value, double min, double max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }

    public ConstrainedFloat(TinaDocumentElement document, String name, float value, double min, double max, boolean required) {
        this(document, name, value, min, max);
        setRequired(required);
    }
    
    /*
     *  Generally, most TinaField types will only need these two methods:
     *  - getValue()
     *  - setValue(Object newValue, boolean recordEdit)
     */
    public void setValue(Object newValue) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException {
        setValue(newValue,true);
    }

    /**
     * Empty text clears to null, and any other String is parsed, so "abc" throws
     * NumberFormatException. Any other non-Float type, even a Double, throws
     * UnsupportedOperationException.
     */
    public void setValue(Object newValue, boolean recordEdit) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException {
        if ("".equals(newValue)) newValue = null;
        if (newValue != null && !(newValue instanceof Float)) {
            if (newValue instanceof String) {
                newValue = new Float((String)newValue);
            }
            else {
                throw new UnsupportedOperationException("An unexpected data type was sent to this field: "+newValue.getClass());
            }
        }
        // Skips the rest when the new value equals the current one, so an equal value fires no
        // events and records no undo.
        if (fValue == null || !fValue.equals(newValue)) {
            Float oldValue = fValue;
            fValue = (Float)newValue;
            // The range check runs before the base setValue so listeners already see the updated
            // diagnostic.
            checkValidity();
            super.setValue(newValue, oldValue);        	
            // Passing false for recordEdit sets the value without adding an undo record.
            if (recordEdit) { postEdit(newValue, oldValue); }
        }
    }
    
    /**
     * Parses before the empty check, so an empty string throws NumberFormatException here instead
     * of clearing the value.
     */
    public void setValue(String newValue) throws NumberFormatException, IndexOutOfBoundsException {
        setValue(new Float(newValue));
    }

    public void checkValidity() {
        // The last argument is true only for a non-null value outside the range; with min 0, max
        // 10 and value 12.5 the message reads "12.5 is not within the legal range of 0.0 to 10.0".
        // A null value is never flagged here.
        DiagnosticManager.ensureDiagnostic(this,this,this,3,
                fValue+" is not within the legal range of "+fMin+" to "+fMax,
                null,(fValue != null && !contains(fValue)));
    }

    public void setMin(Float min) { fMin = min; checkValidity(); }
    public void setMax(Float max) { fMax = max; checkValidity(); }
    public void setRange(Float min, Float max) { fMin = min; fMax = max; checkValidity(); }
    public Float getMin() { return fMin; }
    public Float getMax() { return fMax; }

    public Object getValue() { return fValue; }

    /**
     * Both ends are inclusive through Float.compareTo, which orders NaN above every other value,
     * so NaN fails against a finite maximum.
     */
    public boolean contains(Float newValue) { return ((fMin.compareTo(newValue) <= 0) && (newValue.compareTo(fMax) <= 0)); }

    public String toString() {
        return (fValue == null ? "" : fValue.toString());
    }
    
    public TableCellEditor getCellEditor(int type) {
        return new ConstrainedFloatEditor();
    }
}
