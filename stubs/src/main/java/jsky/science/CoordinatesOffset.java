/*
 * Stand-in for jsky.science.CoordinatesOffset of the JSky library, which no registry serves.
 * Written for this project from its callers: an offset in right ascension and declination, in
 * arcseconds, read from and written as text.
 */
package jsky.science;

import java.util.Locale;

public class CoordinatesOffset {

    protected final double fRa;
    protected final double fDec;

    public CoordinatesOffset(double iRa, double iDec) {
        fRa = iRa;
        fDec = iDec;
    }

    public double getRa() {
        return fRa;
    }

    public double getDec() {
        return fDec;
    }

    /**
     * Arcseconds from a signed number with an optional unit: none or " for arcseconds, ' for
     * arcminutes, d for degrees. Throws NumberFormatException for other text.
     */
    public static double parseOffset(String iText) {
        String lText = iText.trim();
        double lFactor = 1.0;
        if (lText.endsWith("'")) {
            lFactor = 60.0;
        } else if (lText.endsWith("d")) {
            lFactor = 3600.0;
        }
        if (lFactor != 1.0 || lText.endsWith("\"")) {
            lText = lText.substring(0, lText.length() - 1).trim();
        }
        if (!lText.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            throw new NumberFormatException("Not an offset: " + iText);
        }
        return Double.parseDouble(lText) * lFactor;
    }

    public static String formatOffset(double iArcsec) {
        return String.format(Locale.ROOT, "%+.3f\"", iArcsec);
    }

    public String toString() {
        return "RA " + formatOffset(fRa) + " Dec " + formatOffset(fDec);
    }
}
