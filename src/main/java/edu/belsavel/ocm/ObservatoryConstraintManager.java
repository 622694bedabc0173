package edu.belsavel.ocm;

import edu.belsavel.util.MultikeyedHashtable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import jess.Rete;

public class ObservatoryConstraintManager extends BaseConstraintObject
{

	/**
	 * A static factory method to create a new Availability instance
	 * based on a string.
	 *
	 * @param iAvailability The String representation of an availability
	 */

	public static final Availability getAvailability(String iAvailability)
	{
		return Availability.getAvailability(iAvailability);
	}


	/*********************************************
	 * Methods to register, instantiate, and
	 * use constraint classes.
	 *
	 **/

	/**
	 * Generic instrument registration; only reports that it was called.
	 */
	public void register(Instrument iInstrument)
	{
		System.out.println("Getting the generic register");
	}

	/**
	 * Allow other java programs to add object Sets to OCM
	 *
	 * @param iObjectSet
	 */
	public void register(ConstraintObjectSet iObjectSet)
	{
		// The key is an unordered set {name, type}. getObjectSet(name, attribute) finds it only
		// when attribute equals the type. If name equals type, the key has one element.
		HashSet lKeySet = new HashSet(4);
		lKeySet.add(iObjectSet.getName());
		lKeySet.add(iObjectSet.getType());
		// Debug output appears only when the system property ocm.debug is exactly "yes".
		if( System.getProperty("ocm.debug", "").equals("yes") )
			System.out.println("Registering Object Set: " + lKeySet);
		fObjectSetList.put(lKeySet, iObjectSet);
	}

	/**
	 * Takes the elements in a set and puts them into sets
	 * in the manager
	 *
	 */
	protected void registerInObjectSets(BaseRelativeConstraintObject iObject)
	{
		if( System.getProperty("ocm.debug", "").equals("yes") )
			System.out.println("Registering in obj sets: " + iObject.getName());
		HashSet lObjSets = iObject.getObjectSets();
		if(lObjSets != null) {
			Iterator lIter = lObjSets.iterator();
			while (lIter.hasNext()) {
				String lSetName = (String)lIter.next();
				String lAttribName = iObject.getObjectAttributeName(); //the name it should appear under
				Vector lSets = getObjectSet(lSetName, lAttribName);
				if( System.getProperty("ocm.debug", "").equals("yes") ) {
					System.out.println("Set Name: " + lSetName);
					System.out.println("Att Name: " + lAttribName);
					System.out.println("Sets: " + lSets);
				}
				// Only the first matching set receives the object. An undefined set is reported
				// and skipped.
				if(!(lSets.isEmpty()))
					((ConstraintObjectSet)lSets.firstElement()).addElement(iObject);
				else {
					System.out.println("Error: Undefined Object Set - " + lSetName);
				}
			}
		} // if there are sets in this object
		return;
	}

	public Vector getObjectSet(String iName, String iAttribute)
	{
		HashSet lKey = new HashSet(6);
		lKey.add(iName);
		lKey.add(iAttribute);
		return (Vector)fObjectSetList.get(lKey);

	}

	/**
	 * Returns the object table for a given type.
	 *
	 * @param iType
	 * @return the table of objects of that type
	 */
	protected MultikeyedHashtable getObjectTable(int iType)
	{
		// The index comes from convertAttributeToType, and fObjectTableArray must already be
		// filled in.
		MultikeyedHashtable lTable = fObjectTableArray[iType];
		return lTable;
	}

	//this must be overridden by subclasses registering their own items
	public int convertAttributeToType(String iName)
	{
		// Here every attribute maps to table 0.
		int lTypeInt = 0;
		return lTypeInt;
	}

	/*********************************************
	 * Methods to access instrument objects
	 **/

	/**
	 * Given the type of an attribute (task or target)
	 * try to find instrument based objects.
	 *
	 * @param iType The type of an attribute
	 * @param iInstr The instrument
	 * @param iAllowedAvail Whether to ignore recessed items
	 * @return the matching objects; null in this superclass
	 */
	public Vector getInstrumentBasedObjects(HashSet iBaseKey, int iType, Instrument iInstr, Availability iAllowedAvail)
	{
		return null;
	}
	public Vector getInstrumentBasedObjects(HashSet iBaseKey, String iType, Instrument iInstr, Availability iAllowedAvail)
	{
		// The string type is converted to a table index.
		return getInstrumentBasedObjects(iBaseKey, convertAttributeToType(iType), iInstr, iAllowedAvail);
	}
	/*************************************************
	 * Methods to access obects by name
	 **/

	/**
	 * Returns an object given an attribute string and a name
	 *
	 * @param iType
	 * @param iName
	 */

	public BaseRelativeConstraintObject getObject(String iType, String iName)
	{
		int lTypeInt = convertAttributeToType(iType);
		return getObject(lTypeInt, null, null, iName);
	}

	/**
	 * Returns an object given an instrument, attribute string, and a name
	 *
	 * @param iType
	 * @param iInstr
	 * @param iName
	 */

	public BaseRelativeConstraintObject getObject(String iType, Instrument iInstr, String iName)
	{
		int lTypeInt = convertAttributeToType(iType);
		return getObject(lTypeInt, iInstr, null, iName);
	}

	/**
	 * Returns an object given an attribute string, instrument, key, and a name
	 *
	 * @param iType
	 * @param iInstr
	 * @param iKey
	 * @param iName
	 */

	public BaseRelativeConstraintObject getObject(String iType, Instrument iInstr, HashSet iKey, String iName)
	{
		int lTypeInt = convertAttributeToType(iType);
		return getObject(lTypeInt, iInstr, iKey, iName);
	}

	public BaseRelativeConstraintObject getObject(int iType, String iName)
	{
		return getObject(iType, null, null, iName);
	}

	public BaseRelativeConstraintObject getObject(int iType, Instrument iInstr, String iName)
	{
		return getObject(iType, iInstr, null, iName);
	}


	public BaseRelativeConstraintObject getObject(int iType, Instrument iInstr, HashSet iKey, String iName)
	{
		//king of the generic methods on the Exterior.
		//For now, the return is always a 0 or 1 element vector
		//but more complex things inside or outside might
		//need multiple returns.
		Vector lObjects = new Vector();
		// A null name returns null without any lookup.
		if (iName != null) {
			MultikeyedHashtable lTable = getObjectTable(iType);
			HashSet lKey;
			//setting up key so args not excluded
			if (iKey != null) {
				// A caller-supplied key set is used directly. The instrument and name are added
				// into the caller's set, so reusing one set across calls accumulates entries.
				lKey = iKey;
			} else {
				lKey = new HashSet(3);
			}
			if (iInstr != null) {
				lKey.add(iInstr);
			}
			lKey.add(iName);

			// The whole set is the lookup key, so its members must match exactly, in any order.
			lObjects = (Vector)lTable.get(lKey);

			int lNumberObjects = lObjects.size();
			// More than one match is reported, but the first is still returned.
			if (lNumberObjects > 1) {
				System.err.println("Too many objects returned: "+ lNumberObjects);
			}
		}
		if (lObjects.isEmpty()) {
			return null;
		}
		return (BaseRelativeConstraintObject)lObjects.firstElement();
	}

	/**
	 * Returns the keys (e.g., instrument and mode) for a given
	 * attribute.
	 *
	 * @param iAttribute An uppercase String of the attribute
	 * @param iContext The literal context to get the keys
	 * @return the keys; null in this superclass
	 */
	public HashSet getObjectKeysFromContext(String iAttribute, ConstraintContext iContext)
	{
		//THIS IS A GENERIC SUPERCLASS METHOD
		if(iAttribute == "Optional_Parameter".intern())
			System.out.println("I got the superclass for " +iAttribute);
		// The test above is by identity, so it matches only an interned attribute string.
		return null;
	}

	/**************************
	 * Member variables
	 ***********************************/

	//the inference engine
	protected Rete fInferenceEngine = new Rete();
	//list of constraint object sets
	protected MultikeyedHashtable fObjectSetList = new MultikeyedHashtable(200);
	//have to have a list of combination constraints for expanding object sets
	protected Vector fCombinationVector = new Vector();

	public MultikeyedHashtable[] fObjectTableArray;
}
