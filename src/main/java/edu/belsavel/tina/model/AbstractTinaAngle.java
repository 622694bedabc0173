package edu.belsavel.tina.model;

import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 *  AbstractTinaAngle
 *  Provides support generic for coordinates and angles.  Any angle that must keep
 *  track of degrees, hours, minutes, seconds, etc should be based on this class.
 *  Note: HMS conversion is done based on fSecondsPerDegree.
 *        RA conversion is 240 sec/degree (4 sec/minute).
 */
public abstract class AbstractTinaAngle extends AbstractTinaField implements TinaConstrainedEntry {
        
    /**
     * Right ascension covers 24 hours over 360 degrees: 86400 s / 360 = 240 s per degree.
     * parseColons compares fSecondsPerDegree to this with ==.
     */
    private static final float RA_SECONDS_PER_DEGREE = 240.f;
    /**
     * Unit names. If input contains any of these (case-sensitive substring), setValue treats it as
     * a units word rather than a number.
     */
    private static final String[] fUnitString = {"Minutes", "Seconds", "Degrees", "ArcMin", "ArcSec"};

    protected String fCurrentUnits;
    protected String fDeltaUnits;
    /**
     * 3600 seconds per degree is the arc-second scale. Setting it to 240 switches the H/M/S fields
     * to time units.
     */
    protected float fSecondsPerDegree = 3600.f;
    protected boolean fRangeCheck = true;
    protected boolean fSignAllowed;
    protected String fSign = "";

    protected float fDegrees;
    protected float fHours;
    protected float fMinutes;
    protected float fSeconds;
    protected float fUncertainty;
    protected float fArcMin;
    protected float fArcSec;

    public AbstractTinaAngle(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        super(iContainer, iName, iRequired);
    }

    public Object getValue() { return null; }

    /*
     *  Set the value based on the raw text string.
     *  The angular values will be parsed based on the entry value.  Valid values
     *  all begin with a number followed by a symbol that ends with a letter.
     *  Valid symbols are:  D or d to denote degrees
     *                      M or m for minutes
     *    (Seconds/Hours are use secs/degree, Degrees/Minutes use 3600 secs/degree)
     *  The default is degrees unless the entry includes any of the units character.
     */
    public void setValue(String iValue) throws IndexOutOfBoundsException {
        // Text that names a unit is stored as fCurrentUnits and no numbers are parsed; the
        // existing fields are only recomputed.
        for (int i = 0; i < fUnitString.length; i++) {
            if (iValue.indexOf(fUnitString[i]) >= 0) {        // value already converted
                fCurrentUnits = iValue;
                setAngles();
                return;
            }
        }

        // Strips the sign before tokenizing; this throws if signs are not allowed.
        String lValue =  getSign(iValue);
        StringTokenizer lTokenizer = new StringTokenizer(lValue);

        // Tokenize the entry values based on white space
        fDegrees = 0.f;
        fDeltaUnits = "None";
        boolean lUncertaintyField = false;
        while (lTokenizer.hasMoreTokens()) {
            String lToken = lTokenizer.nextToken();
            // Every token after the ± token is read as uncertainty; each one overwrites the last,
            // so the final token wins.
            if (lToken.indexOf("\u00B1") >= 0) {        // tokenize uncertainty
                lUncertaintyField = true;
                continue;
            }
            if (lUncertaintyField) {
                fDeltaUnits = parseUncertainty(lToken);
                continue;
            }
            // A component repeated before the ± is overwritten, so the last one wins.
            parseAngle(lToken);            
        }
        setAngles();
    }

    /*
     * Converts colon-separated coordinates into unit-suffixed form.
     */
    private String parseColons(String iValue) {

        // Set the appropriate units for the hours/degrees string
        String[] lUnits = {"D", "M", "S"};
        // Only an exact 240 s/degree scale makes the first field hours. For example, "12:30:15"
        // becomes "12H 30M 15S " (with a trailing space); fields after the third get no suffix.
        lUnits[0] = (fSecondsPerDegree == RA_SECONDS_PER_DEGREE) ? "H" : "D";

        // Parse the entries based on the colon delimiter
        StringTokenizer lTokenizer = new StringTokenizer(iValue, " :");
        String lValue = "";
        int kUnit = 0;
        while (lTokenizer.hasMoreTokens()) {
            String lToken = lTokenizer.nextToken();
            if (kUnit < 3) {
                lValue = lValue + lToken + lUnits[kUnit++] + " ";
            } else {
                lValue = lValue + lToken + " ";
            }
        }
        return lValue;
    }

    /*
     * Do a simple convesion of a string into a float.
     */
    private float convertString(String iValue) {
        // Non-numeric text, including an empty string, makes the Float constructor throw
        // NumberFormatException.
        float lResult = 0;
        Float lValue = new Float(iValue);
        if (lValue != null) {
            lResult = lValue.floatValue();
        }
        return lResult;
    }

    /*
     * Check an entry to make sure it's within the specific range and convert
     * to floating point.
     */
    private float convertValue(String iValue, float iMin, float iMax, String iText) 
        throws IndexOutOfBoundsException {
        float lResult = convertString(iValue);

        // Check to make sure the value is with the acceptable range
        if (!fRangeCheck) return lResult;
        // The range is half-open: with 0–360, 0 is accepted and 360 is rejected. With fRangeCheck
        // off, any value passes.
        if ((lResult < iMin) || (lResult >= iMax)) {
            throw new IndexOutOfBoundsException(lResult + " " + iText + " should be within " + iMin + "-" + iMax);
        }
        return lResult;
    }

    /*
     * Get any sign associated with the value entry.
     */
    private String getSign(String iValue) {
        String lValue = iValue;
        // fSign is set before the allowed check, so it stays set even when this throws. When the
        // input has no sign, fSign keeps its previous value. For example, "-12" returns "12" and
        // sets fSign to "-".
        int k = iValue.indexOf("-");
        if (k >= 0) {
            fSign = "-";
            if (!fSignAllowed) {
                throw new IndexOutOfBoundsException("Negative values not allowed: " + iValue);
            }
            lValue = iValue.substring(k+1);
        }

        // Runs after the '-' check, so if both signs appear, the text after '+' is returned and
        // fSign is "+".
        k = iValue.indexOf("+");
        if (k >= 0) {
            fSign = "+";
            if (!fSignAllowed) {
                throw new IndexOutOfBoundsException("Signs (+ or -) are not allowed: " + iValue);
            }
            lValue = iValue.substring(k+1);
        }
        return lValue;
    }
    
    /*
     *  Parse the individual angular entry field.  The unit specifier will be the last
     *  character of the field (D, M, S).  Default value (no units) is degrees
     */
    private void parseAngle(String iValue) {
        int lSize = iValue.length();                    // determine the string length
        // StringTokenizer never yields an empty token, so length is at least 1 here.
        char lUnits  = iValue.charAt(lSize-1);          // check for units spec
        if ("IDHMSdhms\'\"".indexOf(lUnits) >= 0) {
            lSize--;                                    // reduce the size
        }

        switch (lUnits) {
            case 'D':
            case 'd': fDegrees = convertValue(iValue.substring(0, lSize), 0.f, 360.f, "Degrees");
                      break;
            case 'H':
            case 'h': fHours = convertValue(iValue.substring(0, lSize), 0.f, 24.f, "Hours");
                      break;
            // Uppercase 'I' only; the value goes into fHours with a 0–90 range.
            case 'I': fHours = convertValue(iValue.substring(0, lSize), 0.f, 90.f, "Degrees");
                      break;
            case 'M':
            case 'm': fMinutes = convertValue(iValue.substring(0, lSize), 0.f, 60.f, "Minutes");
                      break;
            case 'S':
            case 's': fSeconds = convertValue(iValue.substring(0, lSize), 0.f, 60.f, "Seconds");
                      break;
            case '\'' : fArcMin = convertValue(iValue.substring(0, lSize), 0.f, 60.f, "ArcMin");
                      break;
            case '\"' : fArcSec = convertValue(iValue.substring(0, lSize), 0.f, 60.f, "ArcSec");
                      break;
            // The whole token, including any unrecognized last character, is parsed as degrees.
            // For example, "45" gives 45 degrees.
            default: fDegrees = convertValue(iValue, 0.f, 360.f, "Degrees");
        }
    }

    /*
     *  Parse the uncertainty field.  The uncertainty is always converted to degrees
     */
    private String parseUncertainty(String iValue) {
        int lSize = iValue.length();                    // determine the string length
        char lUnits  = iValue.charAt(lSize-1);          // check for units spec
        if ("DMSdms\'\"".indexOf(lUnits) >= 0) {
            lSize--;                                    // reduce the size
        }

        switch (lUnits) {
            case 'D':
            case 'd': float lDeltaDegrees = convertString(iValue.substring(0, lSize));
                      fUncertainty = lDeltaDegrees;
                      return "Degrees";
            case 'M':
            case 'm': float lDeltaMinutes = convertString(iValue.substring(0, lSize));
                      fUncertainty = lDeltaMinutes * 60.f / 240.f;
                      return "Minutes";
            case 'S':
            case 's': float lDeltaSeconds = convertString(iValue.substring(0, lSize));
                      // Time seconds to degrees: 24 s / 240 = 0.1.
                      fUncertainty = lDeltaSeconds / 240.f;
                      return "Seconds";
            case '\'' : float lDeltaArcMin = convertString(iValue.substring(0, lSize));
                      // 30' / 60 = 0.5 degrees.
                      fUncertainty = lDeltaArcMin / 60.f;
                      return "ArcMin";
            case '\"' : float lDeltaArcSec = convertString(iValue.substring(0, lSize));
                      // 36" / 3600 = 0.01 degrees.
                      fUncertainty = lDeltaArcSec / 3600.f;
                      return "ArcSec";
            default: fUncertainty = convertString(iValue);
                      break;
        }
        return "Degrees";
    }    

    private void HMS2Degrees() {
        // Takes the HMS branch only when "Minutes" appears after position 0. If fCurrentUnits
        // matches no branch, fDegrees stays 0. For example, 1h 30m 0s at 240 s/degree gives (3600
        // + 1800) / 240 = 22.5 degrees.
        if (fCurrentUnits.indexOf("Minutes") > 0) { // these are HMS units
            fDegrees = (fHours * 3600 + fMinutes * 60 + fSeconds) / fSecondsPerDegree;
        } else if (fCurrentUnits.equals("ArcMin")) { 
            fDegrees = fArcMin/60.f;
        } else if (fCurrentUnits.equals("ArcSec")) {
            fDegrees = fArcSec/3600.f; 
        }
    }

    private void Degrees2HMS() {
        // The int casts keep hours and minutes whole; the fraction ends up in fSeconds. For
        // example, 22.5 degrees at 240 s/degree gives 5400 s, which is 1 h, 30 m and 0 s; arcmin
        // is 1350 and arcsec is 81000.
        float lSeconds = fDegrees * fSecondsPerDegree;
        fHours = (int) lSeconds / 3600;
        lSeconds -= fHours * 3600;
        fMinutes = (int) lSeconds / 60;
        fSeconds = lSeconds - fMinutes * 60;
        fArcMin = fDegrees * 60;
        fArcSec = fDegrees * 3600;
    }

    /*
     * Re-calculate the various angle fields from the raw degree specifier.
     */
    private void setAngles() {
        // A nonzero fDegrees is the source value and overwrites all the other fields. Zero means
        // degrees are derived from the others according to fCurrentUnits, so a true 0-degree angle
        // also takes that path.
        if (fDegrees == 0.f) {
            HMS2Degrees();
        } else {
            Degrees2HMS();
        }
    }
    
    /**
     * Only the configuration fields are set explicitly; the angle values are whatever super.clone
     * copies. Returns null after printing the trace if cloning fails.
     */
    public Object clone() {
        try {
            AbstractTinaAngle lNew = (AbstractTinaAngle)super.clone();
            lNew.setCurrentUnits(fCurrentUnits);
            lNew.setDeltaUnits(fDeltaUnits);
            lNew.setSecondsPerDegree(fSecondsPerDegree);
            lNew.setRangeCheck(fRangeCheck);
            lNew.setSignAllowed(fSignAllowed);
            lNew.setSign(fSign);
            return lNew;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }
        
    public void setCurrentUnits(String iUnits) { fCurrentUnits = iUnits; }
    public void setDeltaUnits(String iUnits) { fDeltaUnits = iUnits; }
    public void setSecondsPerDegree(float iSec) { fSecondsPerDegree = iSec; }
    public void setRangeCheck(boolean iCheck) { fRangeCheck = iCheck; }
    public void setSignAllowed(boolean iAllowed) { fSignAllowed = iAllowed; }
    public void setSign(String iSign) { fSign = iSign; }
    public String getCurrentUnits() { return fCurrentUnits; }

    /*
     * Pull the initialization values from the DomElement.
     */
    public void initializeFromDom(Element iElement) {
        // A missing attribute leaves its field unchanged; an unparsable one prints a trace and
        // also leaves its field unchanged. The names "Arcmin" and "Arcsec" must match
        // initializeDomElement.
        Attribute lAttribute = iElement.getAttribute("Degrees");
        if (lAttribute != null) {
            try {
                fDegrees = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }

        lAttribute = iElement.getAttribute("Hours");
        if (lAttribute != null) {
            try {
                fHours = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }

        lAttribute = iElement.getAttribute("Minutes");
        if (lAttribute != null) {
            try {
                fMinutes = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }

        lAttribute = iElement.getAttribute("Seconds");
        if (lAttribute != null) {
            try {
                fSeconds = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }

        lAttribute = iElement.getAttribute("Arcmin");
        if (lAttribute != null) {
            try {
                fArcMin = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }

        // Arcsec is read only when Arcmin is absent or zero.
        if (lAttribute == null || fArcMin == 0) {
            lAttribute = iElement.getAttribute("Arcsec");
            if (lAttribute != null) {
                try {
                    fArcSec = lAttribute.getFloatValue();
                } catch (DataConversionException ex) {ex.printStackTrace();}
            }
        }

        lAttribute = iElement.getAttribute("Uncertainty");
        if (lAttribute != null) {
            try {
                fUncertainty = lAttribute.getFloatValue();
            } catch (DataConversionException ex) {ex.printStackTrace();}
        }
        // A nonzero Degrees attribute recomputes all the other fields here.
        setAngles();
    }

    protected void initializeDomElement(Element iElement) {
        // All seven attributes are always written, zeros included, and fUncertainty is in degrees.
        iElement.setAttribute("Degrees", (new Float(fDegrees)).toString());
        iElement.setAttribute("Hours", (new Float(fHours)).toString());
        iElement.setAttribute("Minutes", (new Float(fMinutes)).toString());
        iElement.setAttribute("Seconds", (new Float(fSeconds)).toString());
        iElement.setAttribute("Uncertainty", (new Float(fUncertainty)).toString());
        iElement.setAttribute("Arcmin", (new Float(fArcMin)).toString());
        iElement.setAttribute("Arcsec", (new Float(fArcSec)).toString());
    }

    public Element getDomElement(String iName) {
        Element lElement = new Element(iName);
        initializeDomElement(lElement);
        return lElement;
    }

}
