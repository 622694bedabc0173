package edu.belsavel.tina.table;

/**
 * A float field for entering only a specified range of float values.
 *
 **/

public class ConstrainedFloatField extends FloatField
{
    protected float fMinValue = -2.1474836E09F;
    protected float fMaxValue = 2.1474836E09F;

    public ConstrainedFloatField() {
    }

    public ConstrainedFloatField(int iValue)
    {
        super(iValue);
    }

    /**
     * Sets the minimum allowable value.
     **/

    public void setMinValue(float iMinValue)
    {
        fMinValue = iMinValue;
    }


    /**
     * Sets the maximum allowable value.
     **/

    public void setMaxValue(float iMaxValue)
    {
        fMaxValue = iMaxValue;
    }

    public float getValue()
    {
        // Unparsable or out-of-range input returns fOriginalValue and beeps, and it does so again
        // on every call.
        float lValue = super.getValue();
        if (!isLegalValue()) {
            lValue = fOriginalValue;
            fToolkit.beep();
        }
        return lValue;
    }

    public boolean isLegalValue()
    {
        if (super.isLegalValue()) {
            // Uses the superclass value to avoid this class's fallback and beep. Both bounds are
            // inclusive: with min 0 and max 10, both 0 and 10 pass and 10.5 fails.
            float lValue = super.getValue();
            return (lValue <= fMaxValue && lValue >= fMinValue);
        }
        return false;
    }
}
