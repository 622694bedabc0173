package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;
import edu.belsavel.ocm.CombinationConstraint;
import edu.belsavel.ocm.ConstraintContext;
import edu.belsavel.ocm.InferenceResults;
import edu.belsavel.ocm.Instrument;
import edu.belsavel.util.Describe;
import edu.belsavel.util.Range;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * HstExposureConstraintContext is a mechanism that tracks the user's changes to
 * the attributes that define an exposure. The context is kept up to date with
 * the changes and remembers the best information available to interpret the
 * user's actions.
 */

public class HstExposureConstraintContext extends ConstraintContext {

  private static String UNKNOWN_ATTRIBUTE_MESSAGE = "The value for this attribute is not recognized: ";
  private static String ILLEGAL_ATTRIBUTE_MESSAGE = "This attribute is not allowed to have this value: ";
  private static String AVAILABLE_ATTRIBUTE_MESSAGE = "\nIt is an Available option and cannot normally be used in a GO proposal.";
  private static String RESTRICTED_ATTRIBUTE_MESSAGE = "\nIt is a Restricted option and can only be used in an engineering proposal.";
  private static String ILLEGAL_INFERRED_MESSAGE = "This attribute cannot have this value due to other choices: ";

  public static final String INSTRUMENT_ATTRIBUTE = Instrument.getAttributeName();
  public static final String CONFIG_ATTRIBUTE = InstrumentConfig.getAttributeName();
  public static final String CORONOGRAPHY_ATTRIBUTE = InstrumentCoronography.getAttributeName();
  public static final String SCIENCE_MODE_ATTRIBUTE = InstrumentScienceMode.getAttributeName();
  public static final String MODE_ATTRIBUTE = InstrumentMode.getAttributeName();
  public static final String APERTURE_ATTRIBUTE = InstrumentAperture.getAttributeName();
  public static final String SPEC_ELEM_ATTRIBUTE = InstrumentSpectralElement.getAttributeName();
  public static final String OP_PARAM_ATTRIBUTE = InstrumentOptionalParameter.getAttributeName();
  public static final String CALIB_TARG_ATTRIBUTE = InstrumentCalibrationTarget.getAttributeName();
  public static final String EXP_SR_ATTRIBUTE = ExposureSpecialRequirement.getAttributeName();
  public static final String EXP_TIME_ATTRIBUTE = new String("ExposureTime").intern();
  /**
   * Interning makes these equal by reference to the literals, because every attribute comparison
   * in this class uses ==. Callers must pass these constants or interned equal strings, or no
   * branch will match.
   */
  public static final String WAVELENGTH_ATTRIBUTE = new String("Wavelength").intern();

  /**
   * INSTRUMENT_ATTRIBUTE is not in this list, so the reactive error loop and the template slots
   * built from it never cover the instrument through the list.
   */
  public static final String[] ATTRIBUTE_LIST =
  {
   CONFIG_ATTRIBUTE,
   CORONOGRAPHY_ATTRIBUTE,
   SCIENCE_MODE_ATTRIBUTE,
   MODE_ATTRIBUTE,
   APERTURE_ATTRIBUTE,
   SPEC_ELEM_ATTRIBUTE,
   CALIB_TARG_ATTRIBUTE,
   OP_PARAM_ATTRIBUTE,
   EXP_SR_ATTRIBUTE,
   EXP_TIME_ATTRIBUTE,
   WAVELENGTH_ATTRIBUTE};
  
  // the elements that must be specifically selected by the user
  public static HashSet DEFAULT_ILLEGAL_ATTRIBUTES = new HashSet(4);
  static
  {
	DEFAULT_ILLEGAL_ATTRIBUTES.add(MODE_ATTRIBUTE);
	DEFAULT_ILLEGAL_ATTRIBUTES.add(APERTURE_ATTRIBUTE);
	DEFAULT_ILLEGAL_ATTRIBUTES.add(SPEC_ELEM_ATTRIBUTE);
	DEFAULT_ILLEGAL_ATTRIBUTES.add(WAVELENGTH_ATTRIBUTE);
  }

  protected Instrument fInstrument;
  private InstrumentConfig fConfig;
  private InstrumentCoronography fCoron;
  private InstrumentScienceMode fSciMode;
  private InstrumentMode fMode;
  private InstrumentAperture fAperture;
  private InstrumentCalibrationTarget fCalibrationTarget;
  private HashMap fSpectralElements;
  private HashMap fOptionalParameters;
  private HashMap fSpecialRequirements;
  private Integer fWavelength;
  private Float fExposureTime;

  private Instrument fTempInstrument;
  private String fTempConfig;
  private String fTempCoron;
  private String fTempSciMode;
  private String fTempMode;
  private String fTempAperture;
  private String fTempCalibrationTarget;
  private HashMap fTempSpectralElements;
  private HashMap fTempOptionalParameters;
  private HashMap fTempSpecialRequirements;
  private Integer fTempWavelength;
  private Float fTempExposureTime;

  // reactive storage for inferred attributes
  private HashMap fInferredAttributes = new HashMap();

  // the list of error messages generated when this object is defined.
  private HashSet fErrorMessageList = new HashSet();
  // the list of attributes that are in error
  private HashSet fErrorAttributes = new HashSet();

  public HstExposureConstraintContext(HstConstraintManager iOcm) {
    super();
    fOcm = iOcm;
  }

  public HstConstraintManager getHstOcm() {
    return (HstConstraintManager)getOcm();
  }

  /**
   * Availability setter and getter.
   */
  public void setAvailability(Availability iAvailability) {
	  // The new availability applies only to later legality checks; values already checked are not
	  // rechecked.
	  fAllowedAvailability = iAvailability;
  }

  public Availability getAvailability() {
    return fAllowedAvailability;
  }

  /**
   * This function sets the incoming values into new variables. As the constraint
   * error checking is done the allowable values are transferred to the final
   * variables.
   */
  private void setTempInstrument(String iValue) {
    if (iValue != null) {
      fTempInstrument = getHstOcm().getInstrumentObject(iValue);
    }
  }
  // If the instrument class has not been set, it can be derived from the config mode
  private void setTempInstrument() {
    if (fTempInstrument == null) {
      // An instrument given by name takes precedence; the config's instrument is used only when
      // that lookup produced nothing.
      InstrumentConfig lConfig = (InstrumentConfig)getHstOcm().getObject(
          HstConstraintManager.CONFIG, fTempConfig);
      if (lConfig != null) {
	fTempInstrument = lConfig.getInstrument();
      }
    }
  }
  private void setTempConfig(String iValue) {
    if (iValue != null) {
      fTempConfig = iValue;
    }
  }
  private void setTempCoron(String iValue) {
    if (iValue != null) {
      fTempCoron = iValue;
    }
  }
  private void setTempSciMode(String iValue) {
    if (iValue != null) {
      fTempSciMode = iValue;
    }
  }
  private void setTempMode(String iValue) {
    if (iValue != null) {
      fTempMode = iValue;
    }
  }
  private void setTempAperture(String iValue) {
    if (iValue != null) {
      fTempAperture = iValue;
    }
  }
  private void setTempSpectralElements(HashMap iValue) {
    if (iValue != null) {
      fTempSpectralElements = iValue;
    }
  }
  private void setTempSpectralElements(String iValue) {
    if (iValue != null) {
	    // Empty tokens are skipped, so "A,,B" gives {0:"A", 1:"B"} and an empty string gives an
	    // empty map. The keys are consecutive Integers from 0.
	    StringTokenizer lST = new StringTokenizer(iValue, ",");
      HashMap lNewValue = new HashMap();
      int lCount = lST.countTokens();
      for (int i = 0; i < lCount; i++) {
	lNewValue.put(new Integer(i), lST.nextToken());
      }
      fTempSpectralElements = lNewValue;
    }
  }
  private void setTempCalibrationTarget(String iValue) {
    if (iValue != null) {
      fTempCalibrationTarget = iValue;
    }
  }
  private void setTempOptionalParameters(HashMap iValue) {
    if (iValue != null) {
      fTempOptionalParameters = iValue;
    }
  }
   private void setTempSpecialRequirements(HashMap iValue) {
    if (iValue != null) {
      fTempSpecialRequirements = iValue;
    }
  }
  private void setTempExposureTime(String iValue) {
    if (iValue != null) {
      try {
        // An unparsable string is ignored and leaves the exposure time null. For example, "12.5"
        // is stored as 12.5, while "abc" stores nothing.
        fTempExposureTime = new Float(iValue);
      }
      catch (NumberFormatException lIgnore) {
      }
    }
  }
  private void setTempWavelength(String iValue) {
    if (iValue != null) {
      try {
        // The wavelength must be an integer string; "500.0" fails to parse and leaves the value
        // null.
        fTempWavelength = new Integer(iValue);
      }
      catch (NumberFormatException lIgnore) {
      }
    }
  }

  public HashSet getAllElements(String iAttribute) {
    Vector lElements = null;
    if (iAttribute == CONFIG_ATTRIBUTE) {
      lElements = getHstOcm().getAllConfigs();
    }
    else if (iAttribute == SCIENCE_MODE_ATTRIBUTE) {
      // This uses the pending instrument from the last setSelf, while getLegalElements uses the
      // checked one.
      lElements = getHstOcm().getAllScienceModes(fTempInstrument);
    }
    else if (iAttribute == MODE_ATTRIBUTE) {
      lElements =getHstOcm(). getAllModes(fTempInstrument);
    }
    // Only the config, science mode and mode attributes are handled. Any other leaves lElements
    // null, and building a HashSet from null throws NullPointerException.
    return new HashSet(lElements);
  }

  /**
   * The getLegalElements method returns the choices that can be selected by the user.
   */
  public HashSet getLegalElements(String iAttribute) {
    Vector lElements = null;
    if (iAttribute == INSTRUMENT_ATTRIBUTE) {
      lElements = getHstOcm().getInstruments(fAllowedAvailability);
    }
    else if (iAttribute == CONFIG_ATTRIBUTE) {
      lElements = getHstOcm().getConfigs(fAllowedAvailability);
    }
    else if (iAttribute == CORONOGRAPHY_ATTRIBUTE) {
      lElements = getHstOcm().getCorons(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == SCIENCE_MODE_ATTRIBUTE) {
      lElements = getHstOcm().getScienceModes(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == MODE_ATTRIBUTE) {
      lElements =getHstOcm(). getModes(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == APERTURE_ATTRIBUTE) {
      lElements =getHstOcm(). getApertures(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == SPEC_ELEM_ATTRIBUTE) {
      lElements =getHstOcm(). getSpectralElements(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == CALIB_TARG_ATTRIBUTE) {
      lElements =getHstOcm(). getCalibTargets(fInstrument, fAllowedAvailability);
    }
    else if (iAttribute == OP_PARAM_ATTRIBUTE) {
      lElements =getHstOcm(). getOptionalParameters(fInstrument, fConfig, fMode, fAllowedAvailability);
    }
    else if (iAttribute == EXP_SR_ATTRIBUTE) {
      lElements =getHstOcm(). getExpSpecialRequirements(fAllowedAvailability);
    }
    

    // Attributes without a legal list, such as exposure time and wavelength, return null rather
    // than an empty set.
    HashSet lRetVal = null;
    if (lElements != null) {
      lRetVal = new HashSet(lElements);
    }
    return lRetVal;
  }

  /**
   * The getLegalElementNames methods creates a set of names for the legal elements and returns them as
   * a set of strings.
   */
  public HashSet getLegalElementNames(String iAttribute) {
    HashSet lElements = getLegalElements(iAttribute);
    HashSet lNames = null;
    if (lElements != null) {
      lNames = new HashSet();
      Iterator lIter = lElements.iterator();
      while (lIter.hasNext()) {
        // Every legal element is assumed to be a BaseRelativeConstraintObject.
        lNames.add(((BaseRelativeConstraintObject)lIter.next()).getName());
      }
      return lNames;
    }
    return lNames;
  }

  /**
   * The getInferredElements method returns the HashSet of legal values that are
   * inferred from values in the context.
   */
  public HashSet getInferredElements(String iAttribute) {
    InferenceResults lResults = getInferenceResults(iAttribute);
    if (lResults != null) {
      HashSet lLegal = lResults.getLegalValues();
      return lLegal;
    }
    // An attribute without inference results yields an empty set, never null.
    return new HashSet();
  }

  /**
   * Returns the InferenceResult for the attribute passed into the method.
   */
  public InferenceResults getInferenceResults(String iAttribute) {
    return (InferenceResults)fInferredAttributes.get(iAttribute);
  }

  /**
   * The getAttributeValue method returns the object that holds the
   * current value of the attribute for the object.
   */
  public Object getAttributeValue(String iAttribute) {
    Object lValue = null;
    if (iAttribute == INSTRUMENT_ATTRIBUTE) {
      lValue = fInstrument;
    }
    else if (iAttribute == CONFIG_ATTRIBUTE) {
      lValue = fConfig;
    }
    else if (iAttribute == CORONOGRAPHY_ATTRIBUTE) {
      lValue = fCoron;
    }
    else if (iAttribute == SCIENCE_MODE_ATTRIBUTE) {
      lValue = fSciMode;
    }
    else if (iAttribute == MODE_ATTRIBUTE) {
      lValue = fMode;
    }
    else if (iAttribute == CALIB_TARG_ATTRIBUTE) {
      lValue = fCalibrationTarget;
    }
    else if (iAttribute == APERTURE_ATTRIBUTE) {
      lValue = fAperture;
    }
    else if (iAttribute == SPEC_ELEM_ATTRIBUTE) {
      lValue = fSpectralElements;
    }
    else if (iAttribute == OP_PARAM_ATTRIBUTE) {
      lValue = fOptionalParameters;
    }
    else if (iAttribute == EXP_SR_ATTRIBUTE) {
      lValue = fSpecialRequirements;
    }
    else if (iAttribute == EXP_TIME_ATTRIBUTE) {
      lValue = fExposureTime;
    }
    else if (iAttribute == WAVELENGTH_ATTRIBUTE) {
      lValue = fWavelength;
    }
    return lValue;
  }

  /**
   * getAttributeValueAsString is a convenience method that calls getAttributeValue and
   * returns the value as a string. It is the responsibility of the calling class to
   * know what the containing value is.
   */
  public String getAttributeValueAsString(String iAttribute) {
    Object lObject = getAttributeValue(iAttribute);
    String lName = null;
    if (lObject != null) {
      if (lObject instanceof BaseRelativeConstraintObject) {
        lName = ((BaseRelativeConstraintObject)lObject).getName();
      }
      else {
        // Map attributes become the map's toString here, not a list of names.
        lName = lObject.toString();
      }
    }
    return lName;
  }

  /**
   * Convenience method that gets the object as an attribute and returns the value
   * as a properly cast object.
   */
  public HashMap getAttributeValueAsHashMap(String iAttribute) {
    Object lObject = getAttributeValue(iAttribute);
    HashMap lMap = null;
    if (lObject != null) {
      // Only valid for the attributes for which isMapAttribute is true; any other non-null value
      // throws ClassCastException.
      lMap = (HashMap)lObject;
    }
    return lMap;
  }
  /**
   * getErrorAttributes returns a HashSet of the attribute names where errors
   * were found.
   */
  public HashSet getErrorAttributes() {
    // This is the live set that setSelf fills; it is replaced, not cleared, on the next
    // initialize.
    return fErrorAttributes;
  }

  /**
   * getErrors returns a HashSet of error messages that describe errors
   * found by this HstExposureConstraint object.
   */
  public HashSet getErrors() {
    return fErrorMessageList;
  }
  /*
   * The setSelf method sets the current values of the context to the new values passed
   * into the method. Once the new variables are assigned, they are error checked
   * for any obvious errors.
   */
  public void setSelf(HashMap iNewAttributeValues) {
    // Clearing the temporary fields first means an attribute missing from the map stays null
    // instead of carrying over from the previous call.
    initialize();

    setTempInstrument((String)iNewAttributeValues.get(INSTRUMENT_ATTRIBUTE));
    setTempConfig((String)iNewAttributeValues.get(CONFIG_ATTRIBUTE));
    setTempCoron((String)iNewAttributeValues.get(CORONOGRAPHY_ATTRIBUTE));
    setTempSciMode((String)iNewAttributeValues.get(SCIENCE_MODE_ATTRIBUTE));
    setTempMode((String)iNewAttributeValues.get(MODE_ATTRIBUTE));
    setTempCalibrationTarget((String)iNewAttributeValues.get(CALIB_TARG_ATTRIBUTE));
    setTempAperture((String)iNewAttributeValues.get(APERTURE_ATTRIBUTE));

   Object lObj = iNewAttributeValues.get(SPEC_ELEM_ATTRIBUTE);
    // Spectral elements may arrive as an Integer-keyed map or as a comma-separated string. A null
    // value goes to the string setter, which ignores it.
    if (lObj instanceof HashMap) {
      setTempSpectralElements((HashMap)lObj);
    }
    else {
      setTempSpectralElements((String)lObj);
    }

    setTempOptionalParameters((HashMap)iNewAttributeValues.get(OP_PARAM_ATTRIBUTE));
    setTempSpecialRequirements((HashMap)iNewAttributeValues.get(EXP_SR_ATTRIBUTE));
    setTempExposureTime((String)iNewAttributeValues.get(EXP_TIME_ATTRIBUTE));
    setTempWavelength((String)iNewAttributeValues.get(WAVELENGTH_ATTRIBUTE));
    // This must come after setTempConfig, because the instrument is derived from fTempConfig only
    // when no instrument name resolved.
    setTempInstrument();

    // Debug output is written only when the property is exactly "yes". The context is described
    // before and after checking.
    if (System.getProperty("ocm.debug", "").equals("yes")) {
      Describe.describe(this);
    }

    // if the instrument is still not set, but a config is supposed to be there
    // that means that there is an illegal config has been added.
    if (fTempInstrument == null && fTempConfig != null) {
    	fErrorAttributes.add(CONFIG_ATTRIBUTE);
    	fErrorMessageList.add(UNKNOWN_ATTRIBUTE_MESSAGE + CONFIG_ATTRIBUTE + " = " + fTempConfig);
    	fConfig = null; fCoron = null; fSciMode = null; fMode = null; fCalibrationTarget = null; fAperture = null;
    	fSpectralElements = null; fOptionalParameters = null; fSpecialRequirements = null; fExposureTime = null; fWavelength = null;
    }
    // otherwise, go ahead and error check the details
    else {
      // This must be assigned before the errorCheck calls, which look objects up under
      // fTempInstrument but test legality against fInstrument.
      fInstrument = fTempInstrument;
      fConfig = errorCheckConfig();
      fCoron = errorCheckCoron();
      fSciMode = errorCheckSciMode();
      fMode = errorCheckMode();
      fCalibrationTarget = errorCheckCalibTarget();
      fAperture = errorCheckAperture();
      fSpectralElements = errorCheckSpectralElements();
      fOptionalParameters = errorCheckOptionalParameters();
      fSpecialRequirements = errorCheckSpecialRequirements();
      fExposureTime = fTempExposureTime;
      fWavelength = fTempWavelength;
    }

    if (System.getProperty("ocm.debug", "").equals("yes")) {
      Describe.describe(this);
    }

    if (System.getProperty("ocm.debug","").equals("yes")) { printErrors();}
     // Find the inferred attributes and set their messages
    fInferredAttributes = getHstOcm().inferFromContext(this);
    generateReactiveErrorMessages();
  }

  /**
   * Checks if an attribute is among the list of attributes that should be illegal by default.
   */
  public static boolean isAttributeDefaultIllegal(String iAttrib) {
    return DEFAULT_ILLEGAL_ATTRIBUTES.contains(iAttrib);
  }
  /**
   * Simple method that determines whether the attribute is a Map attribute, such as
   * SpectralElement or Optional parameters.
   */
  public static boolean isMapAttribute(String iAttribute) {
    return iAttribute == SPEC_ELEM_ATTRIBUTE
        || iAttribute == OP_PARAM_ATTRIBUTE
        || iAttribute == EXP_SR_ATTRIBUTE;
  }

  public static String getTemplateDefinitions() {
    // The instrument slot is written out explicitly because ATTRIBUTE_LIST does not contain it.
    // For a two-entry list this gives "(deftemplate exposure (slot Instrument) (slot A) (slot
    // B))".
    String lForm = "(deftemplate exposure (slot Instrument)";
    for (int i = 0; i < ATTRIBUTE_LIST.length; i++) {
      lForm += " (slot " + ATTRIBUTE_LIST[i] + ")";
    }
    lForm += ")";
    return lForm;
  }

  /**
   * Set all of the elements in the object back to nil. This is done typically before
   * a new object is set up in a context object.
   */
  public void initialize() {
    fTempInstrument = null;
    fTempConfig = null;
    fTempCoron= null;
    fTempSciMode= null;
    fTempMode= null;
    fTempAperture = null;
    fTempSpectralElements = null;
    fTempCalibrationTarget = null;
    fTempOptionalParameters = null;
    fTempSpecialRequirements = null;
    fTempExposureTime = null;
    fTempWavelength = null;

    // removeErrors replaces the error sets with new ones instead of clearing them. A set handed
    // out earlier by getErrors or getErrorAttributes keeps the old contents.
    fInferredAttributeList = new HashSet();
    removeErrors();
    // Of the final fields only the instrument is reset here; the others are overwritten later by
    // setSelf.
    fInstrument = null;
  }


  public void printErrors() {
    Iterator lErrors = fErrorMessageList.iterator();
    while (lErrors.hasNext()) {
      System.out.println((lErrors.next()) + "\n");
    }

    System.out.println("No more errors.\n\n");
  }
  /**
   * Clears the error messages and the list of attributes in error.
   */
  public void removeErrors() {
    fErrorMessageList = new HashSet();
    fErrorAttributes = new HashSet();
  }

   private void checkInferenceResultsForValues(InferenceResults iInfResults, String iAttrib, String iName, String iValue) {
    // either the name or the value, or both, may be null. The value is checked
    // when given, otherwise the name is checked.
    String lCheckValue = iValue;
    if (iName != null && iValue == null) {
      lCheckValue = iName;
    }
    // For an attribute A, name N and value V this builds "A=N=V"; with only a value it gives
    // "A=V".
    String lAttribNameValue = iAttrib;
    if (iName != null) {
      lAttribNameValue += "=" + iName;
    }
    if (iValue != null) {
      lAttribNameValue += "=" + iValue;
    }
    // There is an error when the value is on the illegal list. For an attribute in
    // DEFAULT_ILLEGAL_ATTRIBUTES there is also an error when the value is not on the legal list
    // and no legal range exists. For example, an aperture missing from the legal list and with no
    // range gets the default combination message.
    if (iInfResults.isInIllegalList(lCheckValue) ||
        (isAttributeDefaultIllegal(iAttrib) && 
            !iInfResults.isInLegalList(lCheckValue) && iInfResults.getLegalRange() == null)) {
      // First, add the attribute to the error list.
      fErrorAttributes.add(iAttrib);
      // Once the attribute is errored, add the message.
      String lReason = iInfResults.getIllegalMessage(lCheckValue);
      // if the reason is null then set it to the default
      if (lReason == null)
        lReason = CombinationConstraint.DEFAULT_MESSAGE;
      fErrorMessageList.add(ILLEGAL_INFERRED_MESSAGE + lAttribNameValue + "\n" + lReason);
    }
    // if a range's applicable, let's see if the new list contains the correct error information
    generateRangeErrors(iInfResults.getLegalRange(), iAttrib, lAttribNameValue, lCheckValue);
   }

  private void generateRangeErrors(Range iLegalRange, String iAttrib,
      String iAttribNameValue, String iAttribValue) {
    Double lAttribValueAsNumber = null;
    // let's be a little loose and not worry if the value's not a number
    try {
      // Any parse failure, including a null value, leaves the number null and skips the range
      // test. For example, "1200" is checked as 1200.0, while a filter name is ignored.
      lAttribValueAsNumber = new Double(iAttribValue );
    } catch (Exception ex) { }
    // If there is a legal range and the number's a number and it falls outside
    // of the range, then it's an error.
    if (iLegalRange != null && lAttribValueAsNumber != null &&
        !iLegalRange.isValid(lAttribValueAsNumber)) {
      fErrorAttributes.add(iAttrib);
      String lReason = "The value chosen is outside the legal range: " +
          iLegalRange.toString();
      fErrorMessageList.add(ILLEGAL_INFERRED_MESSAGE + iAttribNameValue + "\n" + lReason);
    }
  }
  
  private void generateReactiveErrorMessages() {
    // Loop through all of the attributes and check them for errors.
    for (int i = 0; i < ATTRIBUTE_LIST.length; i++) {
      String lAttrib = ATTRIBUTE_LIST[i];
      if (isMapAttribute(lAttrib)) {
        generateReactiveErrorMessagesForMaps(lAttrib);
      }
      else {
        String lAttribValue = getAttributeValueAsString(lAttrib);
        if (lAttribValue != null) {
          // inferFromContext must have produced results for every attribute in ATTRIBUTE_LIST that
          // has a value, because a null result is dereferenced by the check.
          InferenceResults lInfResults = (InferenceResults)fInferredAttributes.get(lAttrib);
          checkInferenceResultsForValues(lInfResults, lAttrib, null, lAttribValue );
        }
      }
    }
  }
  /**
   * Generate error messages for the Map attributes, such as SpectralElement and Optional Paramters.
   * The maps are a little different because they can have many elements instead of just a string.
   * The object in the Map could be either independent or dependent, so there are some if statements that try
   * to make it work out.
   */
  private void generateReactiveErrorMessagesForMaps(String iAttrib) {
    HashMap lAttribValue = getAttributeValueAsHashMap(iAttrib);
    if (lAttribValue != null) {
      Iterator lIter = lAttribValue.keySet().iterator();
      InferenceResults lInfResults = (InferenceResults)fInferredAttributes.get(iAttrib);
      while (lIter.hasNext()) {
        Object lKey = lIter.next();
        Object lValue = lAttribValue.get(lKey);
        BaseRelativeConstraintObject lObject;
        // Optional parameters and special requirements are stored keyed by their constraint
        // objects with string values; spectral elements are stored as objects under Integer keys.
        // String keys are checked as names.
        if (lKey instanceof BaseRelativeConstraintObject) {
          lObject = (BaseRelativeConstraintObject)lKey;
          String lStringValue = (String)lValue;
          String lName = lObject.getName();
          // 1st, check for illegals and ranges that are based on the key
          checkInferenceResultsForValues(lInfResults, iAttrib,
              lName, null);
          // 2nd, check for illegals and ranges that are based on the key with a value
          // as long as there were no new errors found
          if (!fErrorAttributes.contains(iAttrib)) {
            // getLegalSubInferenceResult must return results for every key name reached here,
            // because the check dereferences them without a null test.
            checkInferenceResultsForValues(lInfResults.getLegalSubInferenceResult(lName),
                iAttrib, lName, lStringValue);
          }
        }
        else if (lValue instanceof BaseRelativeConstraintObject) {
          lObject = (BaseRelativeConstraintObject)lValue;
          String lStringValue = lObject.getName();
          // We know it's already in the list it came from, so compare directly
          checkInferenceResultsForValues(lInfResults, iAttrib,
              null, lStringValue);
        }
        else {
          // 1st, check for illegals and ranges that are based on the key
          checkInferenceResultsForValues(lInfResults, iAttrib,
              (String)lKey, null);
          // 2nd, check for illegals and ranges that are based on the key with a value
          // as long as there were no new errors found
          if (!fErrorAttributes.contains(iAttrib)) {
            checkInferenceResultsForValues(lInfResults, iAttrib,
                (String)lKey, (String)lValue);
          }
        }
      }
    }
  }

  /**
   * The errorCheckAperture method checks to see if the value in the temporary
   * aperture is a valid aperture and has no obvious restrictions. The returned value
   * is the InstrumentAperture object that was found.
   */
  private InstrumentAperture errorCheckAperture() {
    InstrumentAperture lAper = null;
    if (fTempAperture != null) {
	lAper = (InstrumentAperture)getHstOcm().getObject(
          HstConstraintManager.APERTURE, fTempInstrument, fTempAperture);
    String lCheckMessage;
	if (lAper == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + APERTURE_ATTRIBUTE + " = " + fTempAperture;
	}
	else {
	    lCheckMessage = checkAperture(fInstrument, lAper);
	}
	// if there is a message then there is something strange, so the
	// lAper object is discarded.
	if (lCheckMessage != null) {
		lAper = null;
		fErrorAttributes.add(APERTURE_ATTRIBUTE);
		fErrorMessageList.add(lCheckMessage);
    }
  }
  return lAper;
  }

/**
 * The checkAperture method determines if the aperture is valid under the constraints for other
 * elements in the system and the user preferences. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkAperture(Instrument iInstr, InstrumentAperture iAper) {
    String lMessage = null;
	// The legal list depends on both the instrument and fAllowedAvailability; changing the
	// availability has no effect until the next setSelf.
	Vector lApers = getHstOcm().getApertures(iInstr, fAllowedAvailability);
    if (!lApers.contains(iAper)) {
	    lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + APERTURE_ATTRIBUTE + " = " + iAper.getName();
		// if the object is a restricted option then append the message
		if (iAper.isAvailable()) {
		    lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
		}
		else if (iAper.isRestricted()) {
		    lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
		}
    }
  return lMessage;
  }

  /**
   * The errorCheckCalibTarget method checks to see if the value in the temporary
   * calibration target is a valid calibration target and has no obvious restrictions.
   * The returned value is the InstrumentCalibrationTarget object that was found.
   */
  private InstrumentCalibrationTarget errorCheckCalibTarget() {
    InstrumentCalibrationTarget lCalibTarget = null;
    if (fTempCalibrationTarget != null) {
	lCalibTarget = (InstrumentCalibrationTarget)getHstOcm().getObject(
          HstConstraintManager.CALIB_TARG, fTempInstrument, fTempCalibrationTarget);
    String lCheckMessage;
	if (lCalibTarget == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + CALIB_TARG_ATTRIBUTE + " = " + fTempCalibrationTarget;
	}
	else {
	    lCheckMessage = checkCalibTarget(fInstrument, lCalibTarget);
	}
	// if there is a message then there is something strange, so the
	// lCalibTarget object is discarded.
	if (lCheckMessage != null) {
		lCalibTarget = null;
		fErrorAttributes.add(CALIB_TARG_ATTRIBUTE);
		fErrorMessageList.add(lCheckMessage);
    }
  }
  return lCalibTarget;
  }

/**
 * The checkCalibTarget method determines if the calibration target is valid under the
 * constraints for the instrument. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkCalibTarget(Instrument iInstr, InstrumentCalibrationTarget iCalibTarget) {
    String lMessage = null;
	Vector lCalibTargets = getHstOcm().getCalibTargets(iInstr, fAllowedAvailability);
    if (!lCalibTargets.contains(iCalibTarget)) {
	    lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + CALIB_TARG_ATTRIBUTE + " = "
        + iCalibTarget.getName();
		// if the object is a restricted option then append the message
		if (iCalibTarget.isAvailable()) {
		    lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
		}
		else if (iCalibTarget.isRestricted()) {
		    lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
		}
    }
  return lMessage;
  }

  /**
   * The errorCheckConfig method checks to see if the value in the temporary
   * config is a valid configuration value and has no obvious restrictions.
   * The returned value is the InstrumentConfig object that was found.
   */
  private InstrumentConfig errorCheckConfig() {
    InstrumentConfig lConfig = null;
    if (fTempConfig != null) { 
	lConfig = (InstrumentConfig)getHstOcm().getObject(
          HstConstraintManager.CONFIG, fTempConfig);
    String lCheckMessage;
	if (lConfig == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + CONFIG_ATTRIBUTE + " = " + fTempConfig;
	}
	else {
	    lCheckMessage = checkConfig(fInstrument, lConfig);
	}
	// if there is a message then there is something strange, so the
	// lConfig object is discarded.
	if (lCheckMessage != null) {
	    lConfig = null;
	    fErrorAttributes.add(CONFIG_ATTRIBUTE);
	    fErrorMessageList.add(lCheckMessage);
    }
  }
  return lConfig;
}

/**
 * The checkConfig method determines if the configuration is valid under the
 * constraints for the instrument and user preferences. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkConfig(Instrument iInstr, InstrumentConfig iConfig) {
    String lMessage = null;
	// The list is per instrument, so a config belonging to another instrument than the one named
	// is rejected here.
	Vector lConfigs = getHstOcm().getConfigs(iInstr, fAllowedAvailability);
	if (!lConfigs.contains(iConfig)) {
    	lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + CONFIG_ATTRIBUTE + " = "
        	+ iConfig.getName();

    	// if the object is a restricted option then append the message
		if (iConfig.isAvailable()) {
			lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
    	}
    	else if (iConfig.isRestricted()) {
    		lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
		}
	}
  
	return lMessage;

}

  /**
   * The errorCheckCoron method checks to see if the value in the temporary
   * Coronography mode is a valid coronography mode for the instrument and no
   * obvious restrictions are along with it. The returned value is the
   * InstrumentCoronography object that was found.
   */
  private InstrumentCoronography errorCheckCoron() {
    InstrumentCoronography lCoron = null;
    if (fTempCoron != null) {
	lCoron = (InstrumentCoronography)getHstOcm().getObject(
          HstConstraintManager.CORONOGRAPHY, fTempInstrument, fTempCoron);
	    String lCheckMessage;
	    if (lCoron == null) {
	        lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + CORONOGRAPHY_ATTRIBUTE + " = " + fTempCoron;
	    }
	    else {
	        lCheckMessage = checkCoron(fInstrument, lCoron);
	    }
	    // if there is a message then there is something strange, so the
	    // lCoron object is discarded.
	    if (lCheckMessage != null) {
	        lCoron = null;
	        fErrorAttributes.add(CORONOGRAPHY_ATTRIBUTE);
	        fErrorMessageList.add(lCheckMessage);
        }
    }
    return lCoron;
  }

/**
 * The checkCoron method determines if the coronography mode is valid under the
 * constraints for the instrument. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkCoron(Instrument iInstr, InstrumentCoronography iCoron) {
    String lMessage = null;
	Vector lCorons = getHstOcm().getCorons(iInstr, fAllowedAvailability);
	if (!lCorons.contains(iCoron)) {
    	lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + CORONOGRAPHY_ATTRIBUTE + " = " + iCoron.getName();

    	// if the object is a restricted option then append the message
		if (iCoron.isAvailable()) {
			lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
    	}
		else if (iCoron.isRestricted()) {
			lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
    	}
    }

    return lMessage;
}

  /**
   * The errorCheckSciMode method checks to see if the value in the temporary
   * scientific instrument mode is a valid mode for the instrument and no
   * obvious restrictions are along with it. The returned value
   * is the InstrumentScienceMode object that was found.
   */
  private InstrumentScienceMode errorCheckSciMode() {
    InstrumentScienceMode lSciMode = null;
    if (fTempSciMode != null) {
	lSciMode = (InstrumentScienceMode)getHstOcm().getObject(
          HstConstraintManager.SCIENCE_MODE, fTempInstrument, fTempSciMode);
	    String lCheckMessage;
	    if (lSciMode == null) {
	        lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + SCIENCE_MODE_ATTRIBUTE + " = " + fTempSciMode;
	    }
	    else {
	        lCheckMessage = checkSciMode(fInstrument, lSciMode);
	    }
	    // if there is a message then there is something strange, so the
	    // lSciMode object is discarded.
	    if (lCheckMessage != null) {
	    	lSciMode = null;
    		fErrorAttributes.add(SCIENCE_MODE_ATTRIBUTE);
    		fErrorMessageList.add(lCheckMessage);
		}
    }
    return lSciMode;
  }

/**
 * The checkSciMode method determines if the scientific mode is valid under the
 * constraints for the instrument. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkSciMode(Instrument iInstr, InstrumentScienceMode iSciMode) {
    String lMessage = null;
	Vector lModes = getHstOcm().getScienceModes(iInstr, fAllowedAvailability);
	if (!lModes.contains(iSciMode)) {
    	lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + SCIENCE_MODE_ATTRIBUTE + " = " + iSciMode.getName();

    	// if the object is a restricted option then append the message
		if (iSciMode.isAvailable()) {
	    	lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
    	}
		else if (iSciMode.isRestricted()) {
	    	lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
    	}
    }

  return lMessage;
}

  /**
   * The errorCheckMode method checks to see if the value in the temporary
   * instrument mode is a valid mode for the instrument and no
   * obvious restrictions are along with it. The returned value is the
   * InstrumentMode object that was found.
   */
  private InstrumentMode errorCheckMode() {
    InstrumentMode lMode = null;
    if (fTempMode != null) {
	lMode = (InstrumentMode)getHstOcm().getObject(
          HstConstraintManager.MODE, fTempInstrument, fTempMode);
	String lCheckMessage;
	if (lMode == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + MODE_ATTRIBUTE + " = " + fTempMode;
	}
	else {
	    lCheckMessage = checkMode(fInstrument, lMode);
	}
	// if there is a message then there is something strange, so the
	// lMode object is discarded.
	if (lCheckMessage != null) {
		lMode = null;
		fErrorAttributes.add(MODE_ATTRIBUTE);
		fErrorMessageList.add(lCheckMessage);
    }
  }
  return lMode;
  }

  /**
   * The checkMode method determines if the instrument mode is valid under the
   * constraints for the instrument. If there are illegal elements in the system the
   * message of that error is returned.
   */
  private String checkMode(Instrument iInstr, InstrumentMode iMode) {
    String lMessage = null;
	Vector lModes = getHstOcm().getModes(iInstr, fAllowedAvailability);
    if (!lModes.contains(iMode)) {
	    lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + MODE_ATTRIBUTE + " = " + iMode.getName();

		// if the object is a restricted option then append the message
		if (iMode.isAvailable()) {
		    lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
		}
		else if (iMode.isRestricted()) {
		    lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
		}
    }

    return lMessage;
  }

  /**
   * The errorCheckSpectralElements method checks each requested spectral
   * element and whether any of them share a filter wheel. If there are faults
   * then the error attributes and error messages sets are filled.
   */
  private HashMap errorCheckSpectralElements() {
    HashMap lElements = new HashMap();
    if (fTempSpectralElements != null) {
      boolean lElementUsesAllWheels = false;
      Hashtable lWheelsUsed = new Hashtable();
      // The keys must be Integers. Sorting them makes the lower index win every wheel conflict,
      // whatever order the HashMap iterates in.
      TreeSet lKeys = new TreeSet(fTempSpectralElements.keySet());
      Iterator lKeysIter = lKeys.iterator();
      while (lKeysIter.hasNext()) {
        Integer lKey = (Integer)lKeysIter.next();
        String lTempElementName = (String)fTempSpectralElements.get(lKey);
        boolean lErrorElement = false;
        if (lTempElementName != null) {
	  InstrumentSpectralElement lTempElement  = (InstrumentSpectralElement)getHstOcm().getObject(
            HstConstraintManager.SPEC_ELEM, fTempInstrument, lTempElementName);
	    String lCheckMessage;
	    if (lTempElement == null) {
	  	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + SPEC_ELEM_ATTRIBUTE + " = " + lTempElementName;
	    }
	    else {
	  	    lCheckMessage = checkSpectralElements(fInstrument, lTempElement);
	  	    // check to make sure that there are no shared filter wheels used.
	  	    String lWheelUsed = lTempElement.getFilterWheel();
	  	    if (lWheelUsed != null) {
	  	      // Elements that come after an all-wheels element are rejected here, and so is an
	  	      // all-wheels element reached after elements on named wheels. A
	  	      // second all-wheels element is rejected because the flag is already set.
	  	      if (lElementUsesAllWheels || (lWheelUsed.equals("*") && !lWheelsUsed.isEmpty())) {
		    	  lErrorElement = true;
	  		      fErrorAttributes.add(SPEC_ELEM_ATTRIBUTE);
	  		      fErrorMessageList.add("Can't use multiple SE's with one that uses all wheels");
		  	  }
	  	      else if (lWheelUsed.equals("*")) {
	  		    lElementUsesAllWheels = true;
	  		  }
	  	      else if (lWheelsUsed.containsKey(lWheelUsed)) {
	  		    lErrorElement = true;
		        fErrorAttributes.add(SPEC_ELEM_ATTRIBUTE);
	  		    // Messages go into a HashSet, so identical messages collapse into one and their
	  		    // order is not kept.
	  		    fErrorMessageList.add("Can't use multiple SE's on the same wheel: " + lTempElementName + " " + lWheelsUsed.get(lWheelUsed));
	  		  }
	  	      else {
	  	        // The first element to claim a wheel keeps it, even if the availability check for
	  	        // that element failed; later elements on the same wheel are rejected. For example,
	  	        // keys 0 and 1 both on one wheel keep key 0 and reject key 1.
	  	        lWheelsUsed.put(lWheelUsed, lTempElementName);
	  	      }
	    	}
	  	}
	  	if (lCheckMessage != null) {
	      fErrorAttributes.add(SPEC_ELEM_ATTRIBUTE);
        fErrorMessageList.add(lCheckMessage);
	  	}
	    else if (!lErrorElement) {
	      lElements.put(lKey, lTempElement);
	  	}
        }
      }

      return lElements;
    }
    return lElements;
  }

/**
 * The checkSpectralElements method determines if the spectral element is valid under the
 * constraints for the instrument. If there are illegal elements in the system the
 * message of that error is returned.
 */
private String checkSpectralElements(Instrument iInstr, InstrumentSpectralElement iElement) {
    String lMessage = null;
	Vector lSpectralElements = getHstOcm().getSpectralElements(iInstr, fAllowedAvailability);
	if (!lSpectralElements.contains(iElement)) {
    	    lMessage = ILLEGAL_ATTRIBUTE_MESSAGE + SPEC_ELEM_ATTRIBUTE + " = " + iElement.getName();

    	    // if the object is a restricted option then append the message
		if (iElement.isAvailable()) {
	    	    lMessage += AVAILABLE_ATTRIBUTE_MESSAGE;
    	    }
		else if (iElement.isRestricted()) {
	    	    lMessage += RESTRICTED_ATTRIBUTE_MESSAGE;
    	    }
  }
  return lMessage;
}

  /**
   * The errorCheckOptional Parameters method code sees if there are any
   * combinations of constraints that would cause the set to be
   * illegal. If there a faults then the error attributes and error messages
   * sets are filled.
   */
  public HashMap errorCheckOptionalParameters() {
    HashMap lOptionalParameters = new HashMap();
    if (fTempOptionalParameters != null) {
      Iterator lKeysIter = fTempOptionalParameters.keySet().iterator();
      while (lKeysIter.hasNext()) {
        Object lKey = lKeysIter.next();
        // Keys must be Strings. Entries with a null key are dropped silently. A null value is kept
        // as is.
        String lTempOPName = (String)lKey;
        String lTempOPValue = (String)fTempOptionalParameters.get(lKey);
        boolean lErrorElement = false;
        if (lTempOPName != null) {
	  InstrumentOptionalParameter lTempElement  =
	      (InstrumentOptionalParameter)getHstOcm().getObject(HstConstraintManager.OP_PARAM, fTempInstrument, lTempOPName);
	  String lCheckMessage;
	  if (lTempElement == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + OP_PARAM_ATTRIBUTE + " = " + lTempOPName;
	  }
	  else {
	    lCheckMessage = checkOptionalParameters(fInstrument, lTempElement);
	  }
	  if (System.getProperty("ocm.debug","").equals("yes")) {
            System.out.println("Check OP: " + lCheckMessage + " " + lTempElement + " " +lTempOPValue);
	  }
	  if (lCheckMessage != null) {
	    fErrorAttributes.add(OP_PARAM_ATTRIBUTE);
            fErrorMessageList.add(lCheckMessage);
	  }
	  else if (!lErrorElement) {
            // The result is keyed by the resolved parameter object and keeps the raw string value.
            lOptionalParameters.put(lTempElement, lTempOPValue);
	  }
	}
      }

      return lOptionalParameters;
    }
    return lOptionalParameters;
  }

  private String checkOptionalParameters(Instrument iInstrument,
	  InstrumentOptionalParameter iExpOP) {
    return null;
  }
  
  private HashMap errorCheckSpecialRequirements() {
    HashMap lSpecialRequirements = new HashMap();
    if (fTempSpecialRequirements != null) {
      Iterator lKeysIter = fTempSpecialRequirements.keySet().iterator();
      while (lKeysIter.hasNext()) {
        Object lKey = lKeysIter.next();
        String lTempSRName = (String)lKey;
        String lTempSRValue = (String)fTempSpecialRequirements.get(lKey);
        boolean lErrorElement = false;
        if (lTempSRName != null) {
	  ExposureSpecialRequirement lTempElement  =
	       (ExposureSpecialRequirement)getHstOcm().getObject(HstConstraintManager.EXP_SR, lTempSRName);
	  String lCheckMessage;
	  if (lTempElement == null) {
	    lCheckMessage = UNKNOWN_ATTRIBUTE_MESSAGE + EXP_SR_ATTRIBUTE + " = " + lTempSRName;
	  }
	  else {
	    lCheckMessage = checkSpecialRequirement(fInstrument, lTempElement);
	  }
	  if (System.getProperty("ocm.debug","").equals("yes")) {
            System.out.println("Check SR: " + lCheckMessage + " " + lTempElement + " " +lTempSRValue);
	  }
	  if (lCheckMessage != null) {
	    fErrorAttributes.add(EXP_SR_ATTRIBUTE);
            fErrorMessageList.add(lCheckMessage);
	  }
	  else if (!lErrorElement) {
            lSpecialRequirements.put(lTempElement, lTempSRValue);
	  }
	}
      }

      return lSpecialRequirements;
    }
    return lSpecialRequirements;
  }

  private String checkSpecialRequirement(Instrument iInstrument, ExposureSpecialRequirement iExpSR) {
    return null;
  }
  private void errorCheckWavelength() {   }

  public void printStatus() {
    System.out.println("HstExposureConstraintContext Status Report");
    System.out.println("Instrument is: " + fInstrument);
    System.out.println("Config is: " + fConfig);
    System.out.println("Coron is: " + fCoron);
    System.out.println("Science mode is: " + fSciMode);
    System.out.println("Instrument mode is: " + fMode);
    System.out.println("Aperture is: " + fAperture);
    if (fSpectralElements != null) {
      System.out.println("Spectral Elements [" + fSpectralElements.size() + "]: ");
      Collection seValues =  fSpectralElements.values();
      Iterator iter = seValues.iterator();
      while (iter.hasNext()) {
        Object element = iter.next();
        System.out.println("\t" + element);
      }
    }
    else {
      System.out.println("No spectral elements have been selected.");
    }
    if (fOptionalParameters != null ) {
      System.out.println("Optional Parameters [" + fOptionalParameters.size() + "]: ");
      Collection seValues =  fOptionalParameters.keySet();
      Iterator iter = seValues.iterator();
      while (iter.hasNext()) {
	Object key = iter.next();
	Object value = fOptionalParameters.get(key);
        System.out.println("\t" + "[" + key + "]: " + value);
      }
    }
    else {
      System.out.println("No optional parameters have been selected.");
    }

  }




}
