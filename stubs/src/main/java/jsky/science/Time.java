/*
 * Stand-in for jsky.science.Time of the JSky library, which no registry serves. Written for this
 * project from its callers: a duration, kept in seconds.
 */
package jsky.science;

public class Time extends Quantity {

    private static final String[] sUnits = {"sec", "min", "hr", "day"};
    private static final double[] sFactors = {1.0, 60.0, 3600.0, 86400.0};

    public Time(double iSeconds) {
        super(iSeconds);
    }

    public String[] getUnits() {
        return sUnits;
    }

    protected double[] getUnitFactors() {
        return sFactors;
    }
}
