package edu.belsavel.tina.model;

import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/** Base class for Tina angle fields. */

public abstract class AbstractTinaAngle extends AbstractTinaField implements TinaConstrainedEntry {
	/**
	 * 24 hours of right ascension span 360 degrees, so one degree is 86400 / 360 = 240 seconds of
	 * time.
	 */
	private final static float	RA_SECONDS_PER_DEGREE = (float)240.0; 

	/**
	 * Order matters: parseAngle, parseUncertainty and HMS2Degrees refer to these entries by index
	 * (0 Minutes, 1 Seconds, 2 Degrees, 3 ArcMin, 4 ArcSec).
	 */
	private final static String[] fUnitString = {"Minutes", "Seconds", "Degrees", "ArcMin", "ArcSec"};	// All possible units descriptions

	protected String	fCurrentUnits;
	protected String	fDeltaUnits;						// units of the uncertainty, "None" if there is none
	protected float		fSecondsPerDegree = (float)3600.0;	// if not RA, the default is 3600 seconds per degree.
	protected boolean	fRangeCheck = true;					// check for out of range values. Default to true.
	protected boolean	fSignAllowed = false;				// "+" or "-" values preceeding angle
	protected String	fSign	= "";						// current sign for angle

	// the "true" components
	protected float		fDegrees;						// angle in degrees (0-360)
	protected float		fHours;
	protected float		fMinutes;						// (0-60)
	protected float		fSeconds;						// (0-60)
	protected float		fUncertainty;					// Error value.
	protected float		fArcMin;
	protected float		fArcSec;
	
	/** Constructs an angle field. */
	public AbstractTinaAngle(TinaDocumentElement parent, String name, boolean editable) { 
		super(parent, name, editable); 
	}
	
//	--------------------------------------------------------------------
// -- The following three methods implement TinaField interface methods. 
//	--------------------------------------------------------------------
	/** Return Value. STUB. */
	public Object getValue() { return null; }

	/** Set Value. */
	public void setValue(String value) throws IndexOutOfBoundsException {
		// If we have a non-standard value (not DDD MM SS.SS) just save it
		boolean foundUnit = false;
		for (int k=0; k < fUnitString.length; k++) {
			// Any value containing a unit word is stored whole as fCurrentUnits and not parsed.
			// The components keep their previous values.
			if (value.indexOf(fUnitString[k]) >= 0) {
				foundUnit = true;
				break;
			}
		}
		if (foundUnit == true) {
			fCurrentUnits = value;
			setAngles();
			return;
		}

		// Strips the sign. Throws if a sign is present and signs are not allowed.
		value = getSign(value);

		StringTokenizer stok = new StringTokenizer(value);
		// Only degrees are zeroed here. Hours, minutes and seconds keep values from earlier calls
		// unless a token overwrites them.
		fDegrees = 0f;
		fDeltaUnits = "None";
		
		boolean wasEq = false;
		while(stok.hasMoreTokens()) {
			String next = stok.nextToken();
			// Every token after the plus-minus sign is read as an uncertainty; the last one wins.
			if (next.indexOf("\u00B1") >= 0) {	// if "plus-minus" 
				wasEq = true;
			} else if (wasEq == true) {
				fDeltaUnits = parseUncertainty(next);
			} else {	
				// For example, "12h 30m 15s" sets hours 12, minutes 30 and seconds 15.
				parseAngle(next);
			}
		}
			
		// set the individual components based upon what's been set so far.
		setAngles();	
	}
		
	/** Checks validity. STUB */
	public boolean checkValidity() { return true; }
	
	
	/** Internal method. Converts str fields having colons ("::") */
	private String parseColons(String str) {
		// For example, "10:20:30" becomes "10H 20M 30S " for RA and "10D 20M 30S " otherwise.
		// Tokens after the third get no suffix.
		String[] type = {"D", "M", "S"};	// Need to distinguish between degrees and Hours.
		type[0] = (fSecondsPerDegree == RA_SECONDS_PER_DEGREE) ? "H" : "D";
		StringTokenizer stok = new StringTokenizer(str, " :");
		int i=0;
		String answer = "";
		while ( stok.hasMoreTokens() ) {
			String next = stok.nextToken();
			if (i<3)
				answer += (next + type[i++] + " ");
			else
				answer += (next + " ");
		}
		return answer;
	}

	/** Internal method. Converts str to float. */
	private float convertString(String str) {
		float value = (float)0.0;
		// Non-numeric text throws NumberFormatException, which propagates to the caller of
		// setValue.
		Float fValue = new Float(str);
		if (fValue != null)
			value = fValue.floatValue();
		return value;
	}
	

	/** Internal Method. Converts str to float. Does range checking and other <br> */
	private float convertValue(String str, float beg, float end, String mesg) throws IndexOutOfBoundsException {
		float value=(float)0.0;
		value = convertString(str);
		if (fRangeCheck == false)
			return value;
		else
			{
			//	Check for out of bounds values
			if ( value < beg || value >= end)
				throw new IndexOutOfBoundsException(value+" "+mesg+" should be within "+beg+"-"+end);
			else
				return value;
			}
	}
	
	/** Internal Method. Checks and sets the fSign for input str */
	private String getSign(String str) {
		String value = str;

		//  Look for the negative sign	
		int mi = str.indexOf("-");
		// fSign is set before the allowed check, so it changes even when an exception follows.
		// Text before the sign is dropped.
		if ( mi >= 0 ) {
			fSign = "-";
			if ( !fSignAllowed )	// Make sure signed values are OK
				throw new IndexOutOfBoundsException("Negative values not allowed: "+str);
			value = str.substring(mi+1);
		}

		//  Look for the positive sign
		int ppos = str.indexOf("+");	
		if ( ppos >= 0 ) {
			fSign = "+";
			if (fSignAllowed ==  false)
				throw new IndexOutOfBoundsException("Signs (+ or -) are not allowed: "+str);
			value = str.substring(ppos+1);
		}
		return value;
	}


	/** Internal Method: used to parse ra/dec/angle string and fill data members. */
	private void parseAngle(String str) {
		int len = str.length();
		// StringTokenizer never yields an empty token, so charAt(len-1) is in range.
		char last = str.charAt(len-1);   // trailing character of str (if any)
		
		if ("IDHMSdhms'\"".indexOf(last) >= 0) 
			len--;
			
		switch (last) {
			case 'D':
			case 'd':			
				fDegrees = convertValue(str.substring(0, len), (float)0.0, (float)360.0, fUnitString[2]);
				break;
			case 'H':
			case 'h':
				fHours = convertValue(str.substring(0, len), (float)0.0, (float)24.0, "Hours");				
				break;
			case 'I':
				// The 'I' suffix fills fHours but checks against 0-90 and reports "Degrees".
				fHours = convertValue(str.substring(0, len), (float)0.0, (float)90.0, fUnitString[2]);
				break;
			case 'M':
			case 'm':
				fMinutes = convertValue(str.substring(0, len), (float)0.0, (float)60.0, fUnitString[0]);
				break;
			case 'S':
			case 's':
				fSeconds = convertValue(str.substring(0, len), (float)0.0, (float)60.0, fUnitString[1]);
				break;
			case '\'':
				fArcMin = convertValue(str.substring(0, len), (float)0.0, (float)60.0, fUnitString[3]);
				break;
			case '"':
				fArcSec = convertValue(str.substring(0, len), (float)0.0, (float)60.0, fUnitString[4]);
				break;
			default:
				// A token with no suffix is taken as degrees.
				fDegrees = convertValue(str, (float)0.0, (float)360.0, fUnitString[2]);
		}
	}
	

	/** Internal Method. Used to extract and parse uncertainties from ra/dec scaled axes */
	private String parseUncertainty(String str) {
		int len = str.length();
		char last = str.charAt(len-1);   // trailing character of str (if any)
		
		// Uncertainties are not range checked. The returned label becomes fDeltaUnits.
		if ("DMSdms'\"".indexOf(last) >= 0) 
			len--;

		switch (last) {
			case 'D':
			case 'd':
				fUncertainty = convertString(str.substring(0, len));
				return fUnitString[2];
				
			case 'M':
			case 'm':
				fUncertainty = (float)0.25 * convertString(str.substring(0, len));
				return fUnitString[0];
				
			case 'S':
			case 's':
				// For example, 240 seconds of time gives 1 degree.
				fUncertainty = convertString(str.substring(0, len))/RA_SECONDS_PER_DEGREE;
				return fUnitString[1];
				
			case '\'':
				fUncertainty = convertString(str.substring(0, len))/(float)60.0;
				return fUnitString[3];
				
			case '"':
				// For example, 30 arcseconds gives 30 / 3600 = 0.00833 degrees.
				fUncertainty = convertString(str.substring(0, len)) / (float)3600.0;
				return fUnitString[4];

			default:
				fUncertainty = convertString(str);
				return "Degrees";
		}
	}	


	/** Internal method. Convert HMS to Degrees */
	private void HMS2Degrees() {
		// Matches only when "Minutes" occurs after the first character. For example, with 240
		// seconds per degree, 12h 30m 0s gives (43200 + 1800) / 240 = 187.5 degrees.
		if (fCurrentUnits.indexOf("Minutes") > 0) {		
			fDegrees = (fHours*(float)3600.0 + fMinutes*(float)60.0 + fSeconds)/fSecondsPerDegree;
		} else if (fCurrentUnits.equals(fUnitString[3])) {
			fDegrees = fArcMin/(float)60.0;
		}else if (fCurrentUnits.equals(fUnitString[4])) {	
			fDegrees = fArcSec/(float)3600.0;
		}
	}
	

	/** Internal method. Converts from degrees to hours, minutes, seconds
	 *	and arc minutes/seconds.	
	 */
	private void Degrees2HMS() {
		// Breakdown degrees into its components
		float secdegs = fDegrees*fSecondsPerDegree;		// convert to seconds
		// Truncation gives whole hours and minutes. For example, 187.5 degrees at 240 gives 45000
		// s, so hours 12, minutes 30, seconds 0, with arcmin 11250 and arcsec 675000.
		fHours =  (int)secdegs/3600;
		float minsec = secdegs - fHours*(float)3600.0;
		fMinutes = (int)minsec/60;
		fSeconds = minsec - fMinutes*(float)60.0;
		fArcMin = fDegrees*(float)60;
		fArcSec = fDegrees*(float)3600.0;
	}
	
	
	/** Internal method. Used after setValue is called to calculate the component parts. */
	private void setAngles() {
		// Zero degrees picks the direction: components are converted to degrees, and otherwise
		// degrees are converted to components. A true 0 degree angle therefore takes the
		// HMS2Degrees path.
		if (fDegrees == 0f) {		
			HMS2Degrees();
		} else {	
			Degrees2HMS();
		}
	}
	
	
	//	--------------------------------------------------------------------
	// -- the following implements the cloneable interface 
	//	--------------------------------------------------------------------	
	/**	Clones the angle, copying its units, range check and sign settings. */
	public Object clone() {
		try {
			// Any failure is printed and null is returned, so callers must handle null.
			AbstractTinaAngle stc = (AbstractTinaAngle)super.clone();
	
			stc.setCurrentUnits(fCurrentUnits);
			stc.setDeltaUnits(fDeltaUnits);
			stc.setSecondsPerDegree(fSecondsPerDegree);
			stc.setRangeCheck(fRangeCheck);
			stc.setSignAllowed(fSignAllowed);
			stc.setSign(fSign);

			return stc;	
		} catch (Exception ce) {
			ce.printStackTrace();
			return null;
		}
	}

//	--------------------------------------------------------------------
//	-- Public Methods
//	--------------------------------------------------------------------
	
	/** Sets the current units. */
	public void setCurrentUnits(String units) { fCurrentUnits = units; }
	public void setDeltaUnits(String units) { fDeltaUnits = units; }
	public void setSecondsPerDegree(float seconds) { fSecondsPerDegree = seconds; }
	public void setRangeCheck(boolean set) { fRangeCheck = set; }
	public void setSignAllowed(boolean set)  { fSignAllowed = set; }
	public void setSign(String sign)  { fSign = sign; }
		
	public String getCurrentUnits(){ return fCurrentUnits; }


	//	--------------------------------------------------------------------
	// -- DOM Section -- 
	//	--------------------------------------------------------------------
	public void initializeFromDom(Element node) {
		Attribute attr;
		// Each attribute is optional; an unparsable one is printed and the field is kept.
		if ((attr = node.getAttribute("Degrees")) != null) {
			try {
				fDegrees = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		if ((attr = node.getAttribute("Hours")) != null) {
			try {
				fHours = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		if ((attr = node.getAttribute("Minutes")) != null) {
			try {
				fMinutes = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		if ((attr = node.getAttribute("Seconds")) != null) {
			try {
				fSeconds = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		if ((attr = node.getAttribute("Arcmin")) != null) {
			try {
				fArcMin = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		// read arc seconds only when no arc minutes were set
		if ((attr == null) || (fArcMin == (float)0.0)) {
			if ((attr = node.getAttribute("Arcsec")) != null) {
				try {
					fArcSec = attr.getFloatValue();
				} catch (DataConversionException de) { de.printStackTrace(); }
			}
		}
		if ((attr = node.getAttribute("Uncertainty")) != null) {
			try {
				fUncertainty = attr.getFloatValue();
			} catch (DataConversionException de) { de.printStackTrace(); }
		}
		// Degrees are read first, so a nonzero stored degree value recomputes and overrides the
		// stored hours, minutes and arc values.
		setAngles();
	}
	
	/** Sets Information for an Tina Document Element. */
	protected void initializeDomElement(Element node) {
		// All seven values are always written. Units, sign and range settings are not saved.
		node.setAttribute("Degrees", new Float(fDegrees).toString());
		node.setAttribute("Hours", new Float(fHours).toString());
		node.setAttribute("Minutes", new Float(fMinutes).toString());
		node.setAttribute("Seconds", new Float(fSeconds).toString());
		node.setAttribute("Uncertainty", new Float(fUncertainty).toString());
		node.setAttribute("Arcmin",  new Float(fArcMin).toString());
		node.setAttribute("Arcsec",  new Float(fArcSec).toString());
	}

	/** Returns a Element for an Tina Document Element. */
	public Element getDomElement(String tag) {
		Element node = new Element(tag);
		initializeDomElement(node);
		return node;
	}
}
