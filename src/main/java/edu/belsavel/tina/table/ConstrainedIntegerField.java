package edu.belsavel.tina.table;

/**
 * An Integer field for entering only a specified range of Integer values.
 * The default constructor allows for anything between <code>min_value</code>
 * and <code>max_value</code>.
 *
 **/

public class ConstrainedIntegerField extends IntegerField
{
    /**
     * With the full int range as default, only entries the superclass rejects are illegal.
     */
    protected int fMinValue = Integer.MIN_VALUE;
    protected int fMaxValue = Integer.MAX_VALUE;

    public ConstrainedIntegerField() {
    }

    public ConstrainedIntegerField(int iValue)
    {
        super(iValue);
    }

    /**
     * Sets the minimum allowable value.
     **/

    public void setMinValue(int iMinValue)
    {
        fMinValue = iMinValue;
    }


    /**
     * Sets the maximum allowable value.
     **/

    public void setMaxValue(int iMaxValue)
    {
        fMaxValue = iMaxValue;
    }

    public int getValue()
    {
        // Illegal input returns fOriginalValue and beeps on each call.
        int lValue = super.getValue();
        if (!isLegalValue()) {
            lValue = fOriginalValue;
            fToolkit.beep();
        }
        return lValue;
    }

    public boolean isLegalValue()
    {
        if (super.isLegalValue()) {
            // Uses the superclass value so the check does not beep. Both limits are inclusive:
            // with min 1 and max 5, both 1 and 5 pass and 6 fails.
            int lValue = super.getValue();
            return (lValue <= fMaxValue && lValue >= fMinValue);
        }
        return false;
    }
}
