package edu.belsavel.ocm;

import edu.belsavel.util.Range;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The results from inference containing legal values.
 */

public class InferenceResults
{

	/**
	 * Construct inference results
	 *
	 * @param iAttribute an (upper-case) attribute name
	 */
	public InferenceResults(String iAttribute)
	{
		// Each result is a tree node for one attribute. A node holds legal values, required
		// values, explicit illegal values with messages, an optional range, and sub-results keyed
		// by legal value name.
		fAttribute = iAttribute;
	}

	/**
	 * Construct inference results with an instrument
	 *
	 * @param iAttribute an (upper-case) attribute name
	 * @param iInstr an instrument
	 */
	public InferenceResults(String iAttribute, Instrument iInstr)
	{
		this(iAttribute);
		fInstrument = iInstr;
	}

	/**
	 * Construct inference results with a key and an instrument
	 *
	 * @param iAttribute an (upper-case) attribute name
	 * @param iInstr an instrument
	 * @param iOtherKey an object key
	 */
	public InferenceResults(String iAttribute, Instrument iInstr, HashSet iOtherKey)
	{
		this(iAttribute, iInstr);
		fKey = iOtherKey;
	}

	/********************
	 * Getters and Setters
	 * 
	 * All setters should be careful that the
	 * values are reset in the correct hierarchy.
	 * ************************************
	 */

	/**
	 * Get the attribute that this inference is about.
	 *
	 * @return the attribute string
	 */
	public String getAttribute()
	{
		return fAttribute;
	}

	/**
	 * Set the attribute for this inference.
	 *
	 * @param iAttribute An upper-case attribute string
	 */
	public void setAttribute(String iAttribute)
	{
		fAttribute = iAttribute;
	}

	/**
	 * @return A range (if any) for this inference result
	 */
	public Range getLegalRange()
	{
		return fLegalRange;
	}


	/**
	 * List of currently legal values
	 *
	 * @return a hash set of the legal values
	 */
	public HashSet getLegalValues()
	{
		return fLegalValues;
	}

	/**
	 * Set the currently legal values
	 *
	 * @param iValues current legal values
	 */
	public void setLegalValues(HashSet iValues)
	{
		fLegalValues = iValues;
	}

	/**
	 * List of currently explicitly illegal values
	 *
	 * @return a hash of illegal values to messages
	 */
	public HashMap getIllegalValues()
	{
		return fIllegalValues;
	}

	/**
	 * Set the explicitly illegal values
	 *
	 * @param iValues current illegal values and error messages
	 */
	public void setIllegalValues(HashMap iValues)
	{
		fIllegalValues = iValues;
	}

	/**
	 * Returns the map of values to illegal messages
	 *
	 * @return a hash of values to messages
	 */
	public HashMap getIllegalMessages()
	{
		// This returns the same map as getIllegalValues.
		return fIllegalValues;
	}

	/**
	 * Given a value, find the associated illegal message
	 *
	 * @param iValue
	 * @return null if value is not illegal, or the message if it is illegal
	 */
	public String getIllegalMessage(String iValue)
	{
		return (String)fIllegalValues.get(iValue);
	}

	/**
	 * Adds a single legal value to the current results.
	 *
	 * Since inference receives legal information about sub-terms of legal
	 * values, we should remember to call the sub-inference result.
	 *
	 * @param iName Optional name of the sub-term
	 * @param iLegal A currently legal value
	 */
	public void addLegalValue(String iName, String iLegal)
	{

		// A null name applies the value to this node. A name marks that name legal here and puts
		// the value in its sub-result. For example, ("TestForSpots", "121") adds TestForSpots here
		// and 121 under TestForSpots.
		if (iName == null) {
			fLegalValues.add(iLegal);
		} else {
			fLegalValues.add(iName);
				//record sub-tree result
			InferenceResults lInfer = getLegalSubInferenceResult(iName);
			lInfer.addLegalValue(null, iLegal);
		}
	}

	/**
	 * Some values are required values.  This means that if one of the values
	 * is true, the others are false.
	 *
	 * @param iName Legal name of the task
	 * @param iRequired Some value that is required
	 * @param iMessage Why it is required
	 */
	public void addRequiredValue(String iName, String iRequired, String iMessage)
	{

		// A required value at this node goes into the required map, not the legal set. A named one
		// also marks the name legal here.
		if (iName == null) {
			fRequiredValues.put(iRequired, iMessage);
		} else {
			fLegalValues.add(iName);
				//record sub-tree result
			InferenceResults lInfer = getLegalSubInferenceResult(iName);
			lInfer.addRequiredValue(null, iRequired, iMessage);
		}
	}

	/**
	 * Add a single range.  If a range exists, intersect with the new range.
	 * Asserting many legal ranges is fine, but inelegant.
	 *
	 * @param iName Legal name of the task.  Null if this inference result.
	 * @param iRange Legal range for the task.
	 */
	public void addLegalRange(String iName, Range iRange)
	{

		if (iName == null) {
			if (fLegalRange == null) {
				// The first range is stored as given, not copied.
				fLegalRange = iRange;
			} else {
				// The return value of intersect is ignored, so narrowing relies on intersect
				// updating fLegalRange.
				fLegalRange.intersect(iRange);
			}
		} else {
			fLegalValues.add(iName);
				//record sub-tree result
			InferenceResults lInfer = getLegalSubInferenceResult(iName);
			lInfer.addLegalRange(null, iRange);
		}
	}

	/**
	 * Intersect all legal values in the inference result with 
	 * the default range for that value.
	 *
	 * @param iOcm The constraint manager with values
	 * @param iContext The context of the legal values.
	 */
	public void intersectDefaultRanges(ObservatoryConstraintManager iOcm, ConstraintContext iContext)
	{
		// addLegalRange re-adds lName, which is already in the set. This leaves the set's contents
		// unchanged while it is being iterated.
		Iterator lIter = fLegalValues.iterator();
		while (lIter.hasNext()) {
			String lName = (String)lIter.next();
			HashSet lKeys = iOcm.getObjectKeysFromContext(fAttribute, iContext);
			BaseRelativeConstraintObject lObj = iOcm.getObject(fAttribute, fInstrument, lKeys, lName);
			if (lObj != null) {
				Range lObjectDefaultRange = lObj.getRange();
				if (lObjectDefaultRange != null) {
					addLegalRange(lName, lObjectDefaultRange);
				}
			}
		}
	}

	/**
	 * Add a value that is explicitly illegal.
	 *
	 * @param iMessage Why it is illegal.
	 */
	public void addIllegalValue(String iName, String iIllegal, String iMessage)
	{
		if (iName == null) {
			fIllegalValues.put(iIllegal, iMessage);
		} else if (iIllegal.equals("*")) {
			fIllegalValues.put(iName, iMessage);
		} else {
			InferenceResults lInfer = getLegalSubInferenceResult(iName);
			lInfer.addIllegalValue(null, iIllegal, iMessage);
		}
	}

	/**
	 * Add a (text) set of illegal values, all with the same message.
	 *
	 * @param iIllegals The set of illegal values
	 */
	public void addIllegalSet(HashSet iIllegals, String iMessage)
	{
		// Every value gets the same message. A value already in the map has its earlier message
		// replaced.
		Iterator lIter = iIllegals.iterator();
		while (lIter.hasNext()) {
			addIllegalValue(null, (String)lIter.next(), iMessage);
		}
	}


	/**
	 * Retrieves the sub-inference result for a legal attribute.
	 *
	 * Note that this method will create an empty result if
	 * the sub-result does not exist.  In most cases,
	 * the calling code is asserting new information about
	 * sub-terms of the key to the term being asked about
	 * in the first inference result.  For instance, inference
	 * results from Inference might look like this:
	 *
	 *    AcquisitionMode [SPOTTY SCAN]
	 *    	TestForSpots [SPOTTYTEST NOSPOTSPOSSFLAGS]
	 *        AlgorithmParameters (not empty)
	 *
	 * However, OCM wants to 
	 *    AcquisitionMode [SPOTTY SCAN]
	 *    	TestForSpots [SPOTTYTEST NOSPOTSPOSSFLAGS]
	 *        TestForSpots.AlgorithmParameters [121 133 .. 187]
	 *
	 * @param iName The legal attribute name
	 * @return The sub-results
	 */
	public InferenceResults getLegalSubInferenceResult(String iName)
	{
		InferenceResults lInfer =
			(InferenceResults)fLegalSubInferenceResults.get(iName);
		// The sub-result is created on first use, with no instrument and no key.
		if (lInfer == null) {
			lInfer = new InferenceResults(iName);
			fLegalSubInferenceResults.put(iName, lInfer);
		}
		return lInfer;
	}

	/********************
	 * Inference Tools
	 * ************************************
	 */

	/**
	 * @param iValue
	 * @return true if value is in the list of legal values
	 */
	public boolean isInLegalList(String iValue)
	{
		return getLegalValues().contains(iValue);
	}

	/**
	 * @param iValue
	 * @return true if value is in the list of illegal values
	 */
	public boolean isInIllegalList(String iValue)
	{
		////////////////////////////////////////////
		//potential bug here.  how do we distinguish
		//explicitly illegal value from illegal by its absence
		///////////////////////////////////////////
		return getIllegalValues().containsKey(iValue);
	}

	/**
	 * If a requirement has been set, adjust legal and illegal
	 * values to reflect that requirement. 
	 */

	public void adjustForRequiredValues()
	{
		// When anything is required, every legal value that is not required becomes illegal. For
		// example, legal {A,B,C} with required {B} leaves legal {B} and makes A and C illegal.
		// Required values absent from the legal set are not added to it.
		if ( !fRequiredValues.isEmpty() ) {
				//create illegal list
			HashSet lMarkIllegal = (HashSet)fLegalValues.clone();

				//remove the required values
			Set lRequired = fRequiredValues.keySet();
			// With several required values, the reason comes from whichever key the HashMap yields
			// first, so which message is used is not fixed.
			String lReason = (String)fRequiredValues.get(lRequired.iterator().next());
			lMarkIllegal.removeAll(lRequired);

				//only required items stay legal
			fLegalValues.removeAll(lMarkIllegal);

				//mark the others illegal
			addIllegalSet(lMarkIllegal, lReason);
		}
		//adjust all sub inference results
		Iterator lIter = fLegalSubInferenceResults.keySet().iterator();

		// Sub-results are adjusted even when this node has no required values.
		while (lIter.hasNext()) {
			((InferenceResults)fLegalSubInferenceResults.get(lIter.next())).adjustForRequiredValues();
		}
	}

	/**
	 * Adds all remaining values to the illegal list.  Should not be
	 * called until all other values are set.
	 *
	 * @param iAllPossibleValues The potential values that could be found legal
	 */
	public void addDefaultIllegals(HashSet iAllPossibleValues)
	{
		// This changes the caller's set. For all {A,B,C,D}, legal {A} and illegal {B}, the set
		// ends as {C,D}, and C and D get the default reason.
		iAllPossibleValues.removeAll(fLegalValues);
		iAllPossibleValues.removeAll(fIllegalValues.keySet());
		addIllegalSet(iAllPossibleValues, DEFAULT_ILLEGAL_REASON);
	}

	/*************
	 * Utilities
	 ****************************/

	public void print()
	{
		print("");
	}

	public void print(String iPad)
	{
		System.out.println(iPad + "Inference results for " + fAttribute +
						   ":");
		System.out.println(iPad + "   Required Values:");
		System.out.println(iPad + fRequiredValues);
		System.out.println(iPad + "   Legal Values:");
		System.out.println(iPad + fLegalValues);
		System.out.println(iPad + "   Illegal Values:");
		System.out.println(iPad + fIllegalValues);
		if (fLegalRange != null) {
			System.out.println(iPad + "   Legal Range:");
			System.out.println(iPad + fLegalRange);
		}
		Iterator lIter = fLegalSubInferenceResults.keySet().iterator();
		while (lIter.hasNext()) {
			((InferenceResults)fLegalSubInferenceResults.get(lIter.next())).print(">>");
		}
	}

	/*************
	 * Private variables
	 *******************************/

	/**
	 * Default reason for values that are illegal by default,
	 * or by absence from the legal set.
	 */
	private static String DEFAULT_ILLEGAL_REASON =
		"This value is by default illegal.";

	/**
	 * The attribute that these results are about.
	 */
	private String fAttribute;

	/**
	 * The current instrument
	 */
	private Instrument fInstrument;

	/**
	 * The key for the object being prodded.
	 */
	private HashSet fKey;

	/**
	 * A list of values that are currently legal
	 */
	private HashSet fLegalValues = new HashSet();

	/**
	 * A set of values that are required
	 */
	private HashMap fRequiredValues = new HashMap();

	private String fRequiredValueMessage = "";

	/**
	 * Results from inference asking about
	 * sub-terms remembered here.
	 */
	private HashMap fLegalSubInferenceResults = new HashMap();

	/**
	 * The current legal range; new ranges are intersected with it.
	 */
	private Range fLegalRange = null;

	/**
	 * A list of currently illegal values and the verbose reason
	 * why.  String key => message pairs.
	 */
	private HashMap fIllegalValues = new HashMap();

}
