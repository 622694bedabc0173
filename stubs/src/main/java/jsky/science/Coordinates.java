/*
 * Stand-in for jsky.science.Coordinates of the JSky library, which no registry serves. Written for
 * this project from its callers: a sky position, right ascension and declination in degrees with
 * its equinox, read from and written as sexagesimal text.
 */
package jsky.science;

import java.util.Locale;

public class Coordinates {

    protected final double fRa;
    protected final double fDec;
    protected final String fEquinox;

    public Coordinates(double iRa, double iDec, String iEquinox) {
        fRa = iRa;
        fDec = iDec;
        fEquinox = iEquinox;
    }

    public double getRa() {
        return fRa;
    }

    public double getDec() {
        return fDec;
    }

    public String getEquinox() {
        return fEquinox;
    }

    /**
     * Right ascension in degrees from hours "hh:mm:ss.s" (colons or spaces) or from decimal
     * degrees "187.5". Throws NumberFormatException for other text or a value outside 0 to 360.
     */
    public static double parseRa(String iText) {
        String lText = iText.trim();
        double lRa = lText.matches("[^:\\s]+") ? Double.parseDouble(lText) : 15.0 * parseSexagesimal(lText);
        if (!(lRa >= 0.0 && lRa < 360.0)) {
            throw new NumberFormatException("Right ascension out of range: " + iText);
        }
        return lRa;
    }

    /**
     * Declination in degrees from "+dd:mm:ss.s" (colons or spaces) or decimal degrees. Throws
     * NumberFormatException for other text or a value outside -90 to 90.
     */
    public static double parseDec(String iText) {
        double lDec = parseSexagesimal(iText.trim());
        if (!(lDec >= -90.0 && lDec <= 90.0)) {
            throw new NumberFormatException("Declination out of range: " + iText);
        }
        return lDec;
    }

    /**
     * One to three fields, the first signed; minutes and seconds must be below 60.
     */
    protected static double parseSexagesimal(String iText) {
        String[] lParts = iText.split("[:\\s]+");
        if (lParts.length > 3) {
            throw new NumberFormatException("Too many fields: " + iText);
        }
        boolean lNegative = lParts[0].startsWith("-");
        double lValue = Math.abs(Double.parseDouble(lParts[0]));
        for (int i = 1; i < lParts.length; i++) {
            double lPart = Double.parseDouble(lParts[i]);
            if (lPart < 0.0 || lPart >= 60.0 || lParts[i].startsWith("+")) {
                throw new NumberFormatException("Bad minutes or seconds: " + iText);
            }
            lValue += lPart / Math.pow(60.0, i);
        }
        return lNegative ? -lValue : lValue;
    }

    /**
     * "hh:mm:ss.sss", rounded to the millisecond of time.
     */
    public static String formatRa(double iRa) {
        long lMillis = Math.round(iRa / 15.0 * 3600000.0) % (24L * 3600000L);
        return String.format(Locale.ROOT, "%02d:%02d:%06.3f", lMillis / 3600000, lMillis / 60000 % 60,
                             (lMillis % 60000) / 1000.0);
    }

    /**
     * "+dd:mm:ss.ss", rounded to the hundredth of an arcsecond.
     */
    public static String formatDec(double iDec) {
        long lCenti = Math.round(Math.abs(iDec) * 360000.0);
        return String.format(Locale.ROOT, "%s%02d:%02d:%05.2f", iDec < 0.0 && lCenti > 0 ? "-" : "+",
                             lCenti / 360000, lCenti / 6000 % 60, (lCenti % 6000) / 100.0);
    }

    public String toString() {
        return formatRa(fRa) + " " + formatDec(fDec) + (fEquinox == null ? "" : " " + fEquinox);
    }
}
