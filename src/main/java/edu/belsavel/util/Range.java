package edu.belsavel.util;

/**
 * An interval of numbers. Each end is closed, open or absent, and the numbers may be restricted
 * to steps from the lower end. Made from bounds, as (64.0, 1024.0, 64.0), or from a comparison
 * against one bound, as (">", 5500.0) for the numbers above 5500.
 */
public class Range {

    private double fMin = Double.NEGATIVE_INFINITY;
    private double fMax = Double.POSITIVE_INFINITY;
    private boolean fMinOpen = false;
    private boolean fMaxOpen = false;
    private double fIncrement = 0; //0 for no steps
    private double fBase = 0; //the number the steps start from

    public Range(double iMin, double iMax) {
        this(iMin, iMax, 0);
    }

    public Range(double iMin, double iMax, double iIncrement) {
        fMin = iMin;
        fMax = iMax;
        fIncrement = iIncrement;
        fBase = iMin;
    }

    /**
     * @param iOperator one of < <= > >= =, comparing the numbers in the range with iValue
     */
    public Range(String iOperator, double iValue) {
        if (iOperator.equals("<") || iOperator.equals("<=")) {
            fMax = iValue;
            fMaxOpen = iOperator.equals("<");
        } else if (iOperator.equals(">") || iOperator.equals(">=")) {
            fMin = iValue;
            fMinOpen = iOperator.equals(">");
        } else if (iOperator.equals("=")) {
            fMin = iValue;
            fMax = iValue;
        } else {
            throw new IllegalArgumentException("No range for the operator " + iOperator);
        }
    }

    /**
     * Narrows this range to the numbers it shares with iOther, and returns it. Steps are taken
     * from iOther only when this range has none.
     */
    public Range intersect(Range iOther) {
        if (iOther.fMin > fMin || (iOther.fMin == fMin && iOther.fMinOpen)) {
            fMin = iOther.fMin;
            fMinOpen = iOther.fMinOpen;
        }
        if (iOther.fMax < fMax || (iOther.fMax == fMax && iOther.fMaxOpen)) {
            fMax = iOther.fMax;
            fMaxOpen = iOther.fMaxOpen;
        }
        if (fIncrement == 0) {
            fIncrement = iOther.fIncrement;
            fBase = iOther.fBase;
        }
        return this;
    }

    public boolean isValid(double iValue) {
        if (iValue < fMin || iValue > fMax || (fMinOpen && iValue == fMin) || (fMaxOpen && iValue == fMax)) {
            return false;
        }
        if (fIncrement > 0) {
            double lSteps = (iValue - fBase) / fIncrement;
            return Math.abs(lSteps - Math.rint(lSteps)) < 1e-9;
        }
        return true;
    }

    /**
     * For example "[64.0, 1024.0] in steps of 64.0" or "(5500.0, infinity)".
     */
    public String toString() {
        String lText = ((fMinOpen || Double.isInfinite(fMin)) ? "(" : "[")
            + (Double.isInfinite(fMin) ? "-infinity" : String.valueOf(fMin)) + ", "
            + (Double.isInfinite(fMax) ? "infinity" : String.valueOf(fMax))
            + ((fMaxOpen || Double.isInfinite(fMax)) ? ")" : "]");
        if (fIncrement > 0) {
            lText += " in steps of " + fIncrement;
        }
        return lText;
    }
}
