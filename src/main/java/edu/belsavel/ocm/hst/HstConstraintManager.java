/*
 * Holds every object of the HST exposure constraint domain in multi-keyed tables and drives a Jess
 * rule engine that decides which values of each attribute are legal, illegal or required.
 * Construction first defines fact templates and queries, then hands each XML table file and this
 * manager to ConstraintReader, and finally asserts deffacts listing each instrument's values as
 * legal. Combination constraints are kept in fCombinationVector, in registration order, and their
 * rule text is executed as they register. inferFromContext resets the engine, asserts one
 * context's facts, runs the rules and gathers per-attribute InferenceResults from three queries.
 * Object lookups step through availability from SUPPORTED to AVAILABLE to RESTRICTED, stopping at
 * the first level the caller's allowance does not permit.
 */
package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;
import edu.belsavel.ocm.CombinationConstraint;
import edu.belsavel.ocm.ConstraintContext;
import edu.belsavel.ocm.ConstraintReader;
import edu.belsavel.ocm.IllegalCombinationConstraint;
import edu.belsavel.ocm.InferenceResults;
import edu.belsavel.ocm.Instrument;
import edu.belsavel.ocm.LegalCombinationConstraint;
import edu.belsavel.ocm.ObservatoryConstraintManager;
import edu.belsavel.util.Describe;
import edu.belsavel.util.MultikeyedHashtable;
import edu.belsavel.util.Range;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jess.Fact;
import jess.JessException;
import jess.Token;
import jess.Value;

/**
 * Extends ObservatoryConstraintManager by defining lists to contain all objects used in the HST
 * Exposure Constraint domain.
 */

public final class HstConstraintManager extends ObservatoryConstraintManager {

    /**
     * Delegates with the two default table files.
     */
    public HstConstraintManager() {
        this(defaultInitializationFiles);
    }

    public HstConstraintManager(String[] initFiles) {
        // The array order must match the index constants INSTRUMENT (0) through OBJECT_SET (11),
        // because type codes such as CONFIG are used to pick a table. The tables are already
        // non-null here because instance field initializers run before this constructor body.
        fObjectTableArray = new MultikeyedHashtable[] { fInstrumentList, fInstrumentConfigList, fInstrumentCoronographyList, fInstrumentScienceModeList, fInstrumentModeList, fInstrumentApertureList, fInstrumentSpectralElementList, fInstrumentOptionalParameterList, fInstrumentCalibrationTargetList, fExposureSpecialRequirementList, fVisitSpecialRequirementList, fObjectSetList };

        // Templates and queries must exist before any XML is read, since registering a combination
        // constraint executes rule text in the engine straight away.
        initializeRete();
        // A null array is replaced with the defaults inside initializeFromXML.
        initializationFiles = initFiles;
        initializeFromXML();
    }

    /**
     * Returns the manager built during class initialization.
     */
    public static HstConstraintManager getInstance() {
        return instance;
    }

    // Instrument Objects
    public void register(Instrument iInstrument) {
        // Instruments are keyed only by name and availability, so getInstruments can fetch them by
        // a single availability key.
        HashSet lKeySet = new HashSet(4);
        lKeySet.add(iInstrument.getName());
        lKeySet.add(iInstrument.getAvailability());
        fInstrumentList.put(lKeySet, iInstrument);
    }

    public void register(InstrumentConfig iConfig) {
        // Resolving the instrument by name relies on that instrument having been registered
        // earlier. The resolved Instrument object, not its name, goes into the key, so lookups
        // that pass an Instrument find this config.
        iConfig.setInstrument(getInstrumentObject(iConfig.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iConfig.getName());
        lKeySet.add(iConfig.getInstrument());
        lKeySet.add(iConfig.getAvailability());
        fInstrumentConfigList.put(lKeySet, iConfig);
    }

    public void register(InstrumentCoronography iCoron) {
        iCoron.setInstrument(getInstrumentObject(iCoron.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iCoron.getName());
        lKeySet.add(iCoron.getInstrument());
        lKeySet.add(iCoron.getAvailability());
        fInstrumentCoronographyList.put(lKeySet, iCoron);
    }

    public void register(InstrumentScienceMode iSciMode) {
        iSciMode.setInstrument(getInstrumentObject(iSciMode.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iSciMode.getName());
        lKeySet.add(iSciMode.getInstrument());
        lKeySet.add(iSciMode.getAvailability());
        fInstrumentScienceModeList.put(lKeySet, iSciMode);
    }

    public void register(InstrumentMode iMode) {
        iMode.setInstrument(getInstrumentObject(iMode.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iMode.getName());
        lKeySet.add(iMode.getInstrument());
        lKeySet.add(iMode.getAvailability());
        fInstrumentModeList.put(lKeySet, iMode);
    }

    public void register(InstrumentAperture iAperture) {
        iAperture.setInstrument(getInstrumentObject(iAperture.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iAperture.getName());
        lKeySet.add(iAperture.getInstrument());
        lKeySet.add(iAperture.getAvailability());
        fInstrumentApertureList.put(lKeySet, iAperture);
    }

    public void register(InstrumentSpectralElement iSpecEl) {
        iSpecEl.setInstrument(getInstrumentObject(iSpecEl.getInstrumentName()));
        // The config also goes into the key, which lets getSpectralElements narrow a search by
        // config as well as by instrument.
        HashSet lKeySet = new HashSet(6);
        lKeySet.add(iSpecEl.getName());
        lKeySet.add(iSpecEl.getInstrument());
        lKeySet.add(iSpecEl.getConfig());
        lKeySet.add(iSpecEl.getAvailability());
        fInstrumentSpectralElementList.put(lKeySet, iSpecEl);

        // Runs after the element is stored and hands this manager to the element so it can build
        // its wavelength rules.
        iSpecEl.createWavelengthRules(this);
    }

    public void register(InstrumentOptionalParameter iOpParam) {
        // The instrument is resolved first because the config and mode lookups below are scoped to
        // it.
        Instrument iInstrument = getInstrumentObject(iOpParam.getInstrumentName());
        iOpParam.setInstrument(iInstrument);
        String lConfigName = iOpParam.getConfigName();
        iOpParam.setConfig((InstrumentConfig) getObject(CONFIG, iInstrument, lConfigName));
        String lModeName = iOpParam.getModeName();
        iOpParam.setMode((InstrumentMode) getObject(MODE, iInstrument, lModeName));
        // The key holds the name, instrument and availability, plus every config and mode the
        // parameter applies to, so each applicable config and mode is among its keys.
        HashSet lKeySet = new HashSet(12);
        lKeySet.add(iOpParam.getName());
        lKeySet.add(iOpParam.getInstrument());
        lKeySet.add(iOpParam.getAvailability());

        // With no single config name, the parameter applies to the listed configs. If that list is
        // null or empty, it applies to every config of the instrument that a RESTRICTED allowance
        // returns.
        if (lConfigName == null) {
            List lConfigs = iOpParam.getConfigList();
            if ((lConfigs == null) || lConfigs.isEmpty()) {
                for (Iterator lIter = getConfigs(iInstrument, RESTRICTED).iterator(); lIter.hasNext();) {
                    lKeySet.add(lIter.next());
                }
            } else {
                for (Iterator iter = lConfigs.iterator(); iter.hasNext();) {
                    String lConfigElementName = (String) iter.next();
                    lKeySet.add((InstrumentConfig) getObject(CONFIG, iInstrument, lConfigElementName));
                }
            }

        } else {
            lKeySet.add(iOpParam.getConfig());
        }

        // Modes follow the same three cases as configs: a single name, an explicit list, or all
        // modes of the instrument.
        if (lModeName == null) {
            List lModes = iOpParam.getModeList();
            if ((lModes == null) || lModes.isEmpty()) {
                for (Iterator lIter = getModes(iInstrument, RESTRICTED).iterator(); lIter.hasNext();) {
                    lKeySet.add(lIter.next());
                }
            } else {
                for (Iterator iter = lModes.iterator(); iter.hasNext();) {
                    String lModeElementName = (String) iter.next();
                    lKeySet.add((InstrumentMode) getObject(MODE, iInstrument, lModeElementName));
                }
            }
        } else {
            lKeySet.add(iOpParam.getMode());
        }
        fInstrumentOptionalParameterList.put(lKeySet, iOpParam);
    }

    // Register calibration targets
    public void register(InstrumentCalibrationTarget iCalibTarget) {
        iCalibTarget.setInstrument(getInstrumentObject(iCalibTarget.getInstrumentName()));
        HashSet lKeySet = new HashSet(5);
        lKeySet.add(iCalibTarget.getName());
        lKeySet.add(iCalibTarget.getInstrument());
        lKeySet.add(iCalibTarget.getAvailability());
        fInstrumentCalibrationTargetList.put(lKeySet, iCalibTarget);
    }

    // Exposure Special requirements
    public void register(ExposureSpecialRequirement iExpSR) {
        // Exposure special requirements have no instrument, so the key is only the name and the
        // availability.
        HashSet lKeySet = new HashSet(4);
        lKeySet.add(iExpSR.getName());
        lKeySet.add(iExpSR.getAvailability());
        fExposureSpecialRequirementList.put(lKeySet, iExpSR);
    }

    // Visit Special requirements
    public void register(VisitSpecialRequirement iVisitSR) {
        HashSet lKeySet = new HashSet(4);
        lKeySet.add(iVisitSR.getName());
        lKeySet.add(iVisitSR.getAvailability());
        fVisitSpecialRequirementList.put(lKeySet, iVisitSR);
    }

    public void register(LegalCombinationConstraint iCombo) {
        // The cast makes the call resolve to register(CombinationConstraint); without it, this
        // overload would call itself.
        CombinationConstraint iCombination = (CombinationConstraint) iCombo;
        register(iCombination);
    }

    public void register(IllegalCombinationConstraint iCombo) {
        CombinationConstraint iCombination = (CombinationConstraint) iCombo;
        register(iCombination);
    }

    public void register(CombinationConstraint iCombo) {
        // The constraint is appended before its rules are executed, so its position in
        // fCombinationVector is fixed even if rule generation fails. queryInferredResults reads a
        // fact's rule number as that position to fetch the message.
        iCombo.setInstrument(getInstrumentObject(iCombo.getInstrumentName()));
        fCombinationVector.addElement(iCombo);
        try {
            String lRulebaseForms = iCombo.getRulebaseForms(this);
            // Setting the system property ocm.debug to yes turns on the diagnostic printing used
            // throughout this class.
            if (System.getProperty("ocm.debug", "").equals("yes")) {
                Describe.describe(iCombo);
                System.out.println(lRulebaseForms);
            }
            fInferenceEngine.executeCommand(lRulebaseForms);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // /*****************
    // /////////////////////////////////////////////////////////////////////////////////
    // Methods used by rules
    // /****************
    public Instrument getInstrumentObject(String iName) {
        // Looks up the instrument table by name alone.
        return (Instrument) getObject(INSTRUMENT, iName);
    }

    public int convertAttributeToType(String iName) {
        int lTypeInt = 0;
        // Comparison is by reference, so only the HstExposureConstraintContext constants
        // themselves, or identical interned strings, match. Any other string, including the visit
        // special requirement attribute, leaves the result at 0, which is also the INSTRUMENT
        // index.
        if (iName == HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE) {
            lTypeInt = INSTRUMENT;
        } else if (iName == HstExposureConstraintContext.CONFIG_ATTRIBUTE) {
            lTypeInt = CONFIG;
        } else if (iName == HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE) {
            lTypeInt = CORONOGRAPHY;
        } else if (iName == HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE) {
            lTypeInt = SCIENCE_MODE;
        } else if (iName == HstExposureConstraintContext.MODE_ATTRIBUTE) {
            lTypeInt = MODE;
        } else if (iName == HstExposureConstraintContext.APERTURE_ATTRIBUTE) {
            lTypeInt = APERTURE;
        } else if (iName == HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE) {
            lTypeInt = SPEC_ELEM;
        } else if (iName == HstExposureConstraintContext.OP_PARAM_ATTRIBUTE) {
            lTypeInt = OP_PARAM;
        } else if (iName == HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE) {
            lTypeInt = CALIB_TARG;
        } else if (iName == HstExposureConstraintContext.EXP_SR_ATTRIBUTE) {
            lTypeInt = EXP_SR;
        }
        return lTypeInt;
    }

    // Exposure special requirements are not instrument based, so no instrument key is used for them
    public Vector getInstrumentBasedObjects(HashSet iBaseKey, String iType, Instrument iInstr, Availability iAllowedAvail) {
        int lTypeInt = convertAttributeToType(iType);
        // Clearing the instrument means no instrument key is added, and the availability gate
        // below starts from SUPPORTED instead of an instrument's availability.
        if (iType == HstExposureConstraintContext.EXP_SR_ATTRIBUTE) {
            iInstr = null;
        }
        return getInstrumentBasedObjects(iBaseKey, lTypeInt, iInstr, iAllowedAvail);
    }

    /**
     * Queries the iType table with iBaseKey plus one availability at a time: SUPPORTED, then
     * AVAILABLE, then RESTRICTED, stopping at the first level iAllowedAvail does not permit.
     * iBaseKey is changed in place, so each call needs a fresh set. Example: getConfigs(i,
     * RESTRICTED) for an allowed instrument i queries {i, SUPPORTED}, {i, AVAILABLE} and {i,
     * RESTRICTED}, and returns the three results concatenated in that order.
     */
    public Vector getInstrumentBasedObjects(HashSet iBaseKey, int iType, Instrument iInstr, Availability iAllowedAvail) {
        Vector lObjects = new Vector();
        Availability lAvailability = SUPPORTED;
        if (iInstr != null) {
            iBaseKey.add(iInstr);
            // The instrument's own availability gates the whole lookup. If iAllowedAvail does not
            // permit it, an empty vector is returned even when supported children exist.
            lAvailability = iInstr.getAvailability();
        }
        if (iAllowedAvail.isAllowedToUse(lAvailability)) {
            iBaseKey.add(SUPPORTED);
            MultikeyedHashtable lTable = getObjectTable(iType);
            lObjects.addAll(lTable.get(iBaseKey));
            // this should be optimized by a method in the MultiKeyedHashtable
            // class
            if (iAllowedAvail.isAllowedToUse(AVAILABLE)) {
                // Only one availability is in the key at a time, so the previous level is removed
                // before the next one is added.
                iBaseKey.remove(SUPPORTED);
                iBaseKey.add(AVAILABLE);
                lObjects.addAll(lTable.get(iBaseKey));

                if (iAllowedAvail.isAllowedToUse(RESTRICTED)) {
                    iBaseKey.remove(AVAILABLE);
                    iBaseKey.add(RESTRICTED);
                    lObjects.addAll(lTable.get(iBaseKey));
                }
            }
        }
        return lObjects;
    }

    // Builds the lookup key for optional parameters from the context's config and mode
    public HashSet getObjectKeysFromContext(String iAttribute, ConstraintContext iContext) {
        // The cast requires that the context is an HstExposureConstraintContext.
        HstExposureConstraintContext lContext = (HstExposureConstraintContext) iContext;
        HashSet lKey = null;
        // Reference comparison again; every attribute other than optional parameters gets null.
        if (iAttribute == HstExposureConstraintContext.OP_PARAM_ATTRIBUTE) {
            lKey = new HashSet(6);
            lKey.add(lContext.getAttributeValue(HstExposureConstraintContext.CONFIG_ATTRIBUTE));
            lKey.add(lContext.getAttributeValue(HstExposureConstraintContext.MODE_ATTRIBUTE));
        }
        return lKey;
    }

    /*
     * For instrument lists, the list structure is Supported List + Available List + Restricted list
     */
    public Vector getInstruments(Availability iAllowedAvail) {
        Vector lInstruments = new Vector();
        // Supported instruments are always included. A single-key lookup returns a value that is
        // cast to Vector.
        lInstruments.addAll((Vector) fInstrumentList.get(SUPPORTED));
        if (iAllowedAvail.isAllowedToUse(AVAILABLE)) {
            lInstruments.addAll((Vector) fInstrumentList.get(AVAILABLE));
            if (iAllowedAvail.isAllowedToUse(RESTRICTED)) {
                lInstruments.addAll((Vector) fInstrumentList.get(RESTRICTED));
            }
        }
        return lInstruments;
    }

    public Vector getAllInstruments() {
        // All the getAll variants pass RESTRICTED, the last level these lookups check.
        return getInstruments(RESTRICTED);
    }

    /*
     * For configs lists, the list structure is
     * InstrumentOneSupported InstrumentOneAvailabla InstrumentOneRestricted InstrumentTwoSupported
     * etc...
     */
    public Vector getConfigs(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, CONFIG, iInstr, iAllowedAvail);
    }

    public Vector getConfigs(Availability iAllowedAvail) {
        Vector lAllConfigs = new Vector();
        // Iterates over every instrument returned by getAllInstruments. Each instrument's configs
        // are then filtered by iAllowedAvail inside getInstrumentBasedObjects, so an instrument
        // whose availability is not allowed contributes nothing.
        for (Iterator lIter = getAllInstruments().iterator(); lIter.hasNext();) {
            HashSet lKey = new HashSet(4);
            Instrument lInstr = (Instrument) lIter.next();
            lKey.add(lInstr);
            lAllConfigs.addAll(getInstrumentBasedObjects(lKey, CONFIG, lInstr, iAllowedAvail));
        }
        return lAllConfigs;
    }

    public Vector getAllConfigs(Instrument iInstr) {
        return getConfigs(iInstr, RESTRICTED);
    }

    public Vector getAllConfigs() {
        return getConfigs(RESTRICTED);
    }

    public Vector getCorons(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, CORONOGRAPHY, iInstr, iAllowedAvail);
    }

    public Vector getAllCorons(Instrument iInstr) {
        return getCorons(iInstr, RESTRICTED);
    }

    public Vector getScienceModes(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, SCIENCE_MODE, iInstr, iAllowedAvail);
    }

    public Vector getAllScienceModes(Instrument iInstr) {
        return getScienceModes(iInstr, RESTRICTED);
    }

    public Vector getModes(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, MODE, iInstr, iAllowedAvail);
    }

    public Vector getAllModes(Instrument iInstr) {
        return getModes(iInstr, RESTRICTED);
    }

    public Vector getApertures(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, APERTURE, iInstr, iAllowedAvail);
    }

    public Vector getAllApertures(Instrument iInstr) {
        return getApertures(iInstr, RESTRICTED);
    }

    public Vector getCalibTargets(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, CALIB_TARG, iInstr, iAllowedAvail);
    }

    public Vector getAllCalibTargets(Instrument iInstr) {
        return getCalibTargets(iInstr, RESTRICTED);
    }

    public Vector getSpectralElements(Instrument iInstr, InstrumentConfig iConfig, Availability iAllowedAvail) {
        // Both the instrument and the config go into the key, which confines the search to that
        // config's elements.
        HashSet lKey = new HashSet(5);
        lKey.add(iInstr);
        lKey.add(iConfig);
        return getInstrumentBasedObjects(lKey, SPEC_ELEM, iInstr, iAllowedAvail);
    }

    public Vector getSpectralElements(Instrument iInstr, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(4);
        lKey.add(iInstr);
        return getInstrumentBasedObjects(lKey, SPEC_ELEM, iInstr, iAllowedAvail);
    }

    public Vector getAllSpectralElements(Instrument iInstr, InstrumentConfig iConfig) {
        return getSpectralElements(iInstr, iConfig, RESTRICTED);
    }

    public Vector getAllSpectralElements(Instrument iInstr) {
        return getSpectralElements(iInstr, RESTRICTED);
    }

    public Vector getOptionalParameters(Instrument iInstr, InstrumentConfig iConfig, InstrumentMode iMode, Availability iAllowedAvail) {
        HashSet lKey = new HashSet(6);
        lKey.add(iInstr);
        // A null config or mode is left out of the key rather than added as null, so the search is
        // not narrowed by it.
        if (iConfig != null) {
            lKey.add(iConfig);
        }
        if (iMode != null) {
            lKey.add(iMode);
        }
        return getInstrumentBasedObjects(lKey, OP_PARAM, iInstr, iAllowedAvail);
    }

    public Vector getAllOptionalParameters(Instrument iInstr, InstrumentConfig iConfig, InstrumentMode iMode) {
        return getOptionalParameters(iInstr, iConfig, iMode, RESTRICTED);
    }

    public Vector getExpSpecialRequirements(Availability iAllowedAvail) {
        Vector lSpecReqs = new Vector();
        // Uses the same supported, available, restricted layering as getInstruments, keyed by
        // availability alone because these requirements have no instrument.
        lSpecReqs.addAll((Vector) fExposureSpecialRequirementList.get(SUPPORTED));
        if (iAllowedAvail.isAllowedToUse(AVAILABLE)) {
            lSpecReqs.addAll((Vector) fExposureSpecialRequirementList.get(AVAILABLE));
            if (iAllowedAvail.isAllowedToUse(RESTRICTED)) {
                lSpecReqs.addAll((Vector) fExposureSpecialRequirementList.get(RESTRICTED));
            }
        }
        return lSpecReqs;
    }

    public Vector getAllExpSpecialRequirements() {
        return getExpSpecialRequirements(RESTRICTED);
    }

    public Vector getVisitSpecialRequirements(Availability iAllowedAvail) {
        Vector lSpecReqs = new Vector();
        // Visit special requirements use the identical layering.
        lSpecReqs.addAll((Vector) fVisitSpecialRequirementList.get(SUPPORTED));
        if (iAllowedAvail.isAllowedToUse(AVAILABLE)) {
            lSpecReqs.addAll((Vector) fVisitSpecialRequirementList.get(AVAILABLE));
            if (iAllowedAvail.isAllowedToUse(RESTRICTED)) {
                lSpecReqs.addAll((Vector) fVisitSpecialRequirementList.get(RESTRICTED));
            }
        }
        return lSpecReqs;
    }

    public Vector getAllVisitSpecialRequirements() {
        return getVisitSpecialRequirements(RESTRICTED);
    }

    // /*************************************************************************************
    // * Initialization Code
    // ***********************************************************************************/
    private void initializeFromXML() {
        // Covers construction with a null file array.
        if (initializationFiles == null) {
            initializationFiles = defaultInitializationFiles;
        }

        for (int i = 0; i < initializationFiles.length; i++) {
            readFromXML(initializationFiles[i]);
        }

        // Runs only after every file has been read, because the initial legal facts list every
        // registered object.
        initializeInferencing();
    }

    public void readFromXML(String filename) {
        // The reader is created only for its effect; it receives the file name and this manager.
        new ConstraintReader(filename, this);
    }

    private void initializeInferencing() {
        for (int i = 0; i < HstExposureConstraintContext.ATTRIBUTE_LIST.length; i++) {
            // Default-illegal attributes get no initial legal facts
            String lAttrib = HstExposureConstraintContext.ATTRIBUTE_LIST[i];
            // For each attribute that is not default-illegal, one deffacts per instrument lists
            // all of that attribute's values as legal. The legal-values query later drops any of
            // them matched by an illegal fact.
            boolean lIsIllegal = HstExposureConstraintContext.isAttributeDefaultIllegal(lAttrib);
            if (System.getProperty("ocm.debug", "").equals("yes")) {
                System.out.println("Attrib: " + lAttrib + " isDefaultIllegal? " + lIsIllegal + "\n   Default Illegal List: " + HstExposureConstraintContext.DEFAULT_ILLEGAL_ATTRIBUTES);
            }
            if (!lIsIllegal) {
                for (Iterator lIter = getAllInstruments().iterator(); lIter.hasNext();) {
                    try {
                        // A failure for one instrument is printed, and the loop goes on with the
                        // rest.
                        assertInitialAttributes(lAttrib, ((Instrument) lIter.next()).getName());
                    } catch (JessException je) {
                        je.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds one deffacts construct, named from the attribute and instrument names, holding a
     * legal fact for each object of that type for the instrument at every level RESTRICTED allows.
     * Example: an optional parameter p with string values A and B yields (Name p)(Value A) and
     * (Name p)(Value B); one with no values yields a single fact with Value *. Other objects get
     * no Name slot. Because Jess re-asserts deffacts on every reset, inferFromContext starts each
     * run from these facts.
     */
    public void assertInitialAttributes(String iAttrib, String iInstrName) throws JessException {
        String lAssertion = "(deffacts attributes" + iAttrib + iInstrName + " \"Attributes\" ";
        // A fresh empty key set is passed because getInstrumentBasedObjects adds to the set it
        // receives.
        Vector lObjects = getInstrumentBasedObjects(new HashSet(), iAttrib, getInstrumentObject(iInstrName), RESTRICTED);
        for (Iterator lObjectsIter = lObjects.iterator(); lObjectsIter.hasNext();) {
            Object lNext = lObjectsIter.next();
            String lBaseFact = "\n(legal " + "(Instrument " + iInstrName + ") " + "(Attribute " + iAttrib + ") ";
            if (lNext instanceof InstrumentOptionalParameter) { // deal with optional parameter case
                if (((InstrumentOptionalParameter) lNext).getStringValues().length == 0) {
                    lAssertion = lAssertion + lBaseFact + "(Name " + ((BaseRelativeConstraintObject) lNext).getName() + ")" + "(Value *))";
                } else {
                    String[] lOPValues = ((InstrumentOptionalParameter) lNext).getStringValues();
                    for (int i = 0; i < lOPValues.length; i++) {
                        lAssertion = lAssertion + lBaseFact + "(Name " + ((BaseRelativeConstraintObject) lNext).getName() + ")" + "(Value " + lOPValues[i] + "))";
                    }
                }
            } else {
                lAssertion = lAssertion + lBaseFact + "(Value " + ((BaseRelativeConstraintObject) lNext).getName() + "))";
            }
        }
        // Closes the deffacts opened above, so the whole construct is executed as one command.
        lAssertion = lAssertion + ")";
        if (System.getProperty("ocm.debug", "").equals("yes")) {
            System.out.println("Asserting: " + lAssertion);
        }
        fInferenceEngine.executeCommand(lAssertion);
    }

    /**
     * Define the templates for facts and queries used in the system
     */
    private void initializeRete() {
        // The debug dump prints the same text that is executed below.
        if (System.getProperty("ocm.debug", "").equals("yes")) {
            System.out.println(HstExposureConstraintContext.getTemplateDefinitions());
            System.out.println(CombinationConstraint.getTemplateDefinitions());
            System.out.println(getInferenceQueries());
        }
        try {
            // Templates come before the queries that match facts of those templates.
            fInferenceEngine.executeCommand(HstExposureConstraintContext.getTemplateDefinitions());
            fInferenceEngine.executeCommand(CombinationConstraint.getTemplateDefinitions());
            fInferenceEngine.executeCommand(getInferenceQueries());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * legal-values returns the legal facts for an instrument and attribute that have no illegal
     * fact with Not false for the same name and either the same value or the wildcard *.
     * illegal-values returns illegal facts with Not false, and required-values returns those with
     * Not true. Both carry the Test and RuleNumber slots that queryInferredResults reads for
     * ranges and messages.
     */
    private static String getInferenceQueries() {
        String lQueries =

        "(defquery legal-values " + "\"\" " + "(declare (variables ?instrument ?attribute)) " + "(legal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value)) " + "(not (illegal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value) (Not false)))" + "(not (illegal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value *) (Not false))))";

        lQueries += "(defquery illegal-values " + "\"\" " + "(declare (variables ?instrument ?attribute)) " + "(illegal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value) (Test ?test) (Not false) (RuleNumber ?rule)) " + ")";

        lQueries += "(defquery required-values " + "\"\" " + "(declare (variables ?instrument ?attribute)) " + "(illegal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value) (Test ?test) (Not true) (RuleNumber ?rule)) " + ")";

        return lQueries;
    }

    /**
     * Turns the context into flat facts: the instrument name, availability facts for the levels
     * allowed beyond supported, one fact per scalar attribute that has a value, and one fact per
     * entry of each map attribute.
     */
    private void assertFactsFromContext(HstExposureConstraintContext iContext) throws JessException {
        String lInstrName = iContext.getAttributeValueAsString(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE);
        fInferenceEngine.assertString("(Instrument " + lInstrName + ")");

        Availability lAvailability = iContext.getAvailability();
        // Nothing is asserted for SUPPORTED. RESTRICTED is asserted only when AVAILABLE is also
        // allowed.
        if (lAvailability.isAllowedToUse(AVAILABLE)) {
            fInferenceEngine.assertString("(availability " + AVAILABLE + ")");
            if (lAvailability.isAllowedToUse(RESTRICTED)) {
                fInferenceEngine.assertString("(availability " + RESTRICTED + ")");
            }
        }

        for (int i = 0; i < HstExposureConstraintContext.ATTRIBUTE_LIST.length; i++) {
            String lAssertion = null;
            String lAttribute = HstExposureConstraintContext.ATTRIBUTE_LIST[i];
            if (!HstExposureConstraintContext.isMapAttribute(lAttribute)) {
                String lAttributeValue = iContext.getAttributeValueAsString(lAttribute);
                // Attributes with a null value produce no fact.
                if (lAttributeValue != null) {
                    if (System.getProperty("ocm.debug", "").equals("yes")) {
                        System.out.println("Asserting: (" + lAttribute + " " + lAttributeValue + ")");
                    }
                    fInferenceEngine.assertString("(" + lAttribute + " " + lAttributeValue + ")");
                }
            } else {
                HashMap lAttributeValue = iContext.getAttributeValueAsHashMap(lAttribute);
                if (lAttributeValue != null) {
                    for (Iterator lAttribIter = lAttributeValue.keySet().iterator(); lAttribIter.hasNext();) {
                        Object lKey = lAttribIter.next();
                        Object lValue = lAttributeValue.get(lKey);
                        // Constraint objects are reduced to their names. A key of any other type
                        // than String becomes an empty name, and a null value becomes nil.
                        // Example: a key object named P with value 3 asserts the attribute name
                        // followed by P and 3.
                        String lKeyString = "";
                        String lValueString = "nil";
                        if (lKey instanceof BaseRelativeConstraintObject) {
                            lKeyString = ((BaseRelativeConstraintObject) lKey).getName();
                        } else if (lKey instanceof String) {
                            lKeyString = lKey.toString();
                        }
                        if (lValue instanceof BaseRelativeConstraintObject) {
                            lValueString = ((BaseRelativeConstraintObject) lValue).getName();
                        } else if (lValue != null) {
                            lValueString = lValue.toString();
                        }
                        if (System.getProperty("ocm.debug", "").equals("yes")) {
                            System.out.println("Asserting: (" + lAttribute + " " + lKeyString + " " + lValueString + ")");
                        }
                        fInferenceEngine.assertString("(" + lAttribute + " " + lKeyString + " " + lValueString + ")");
                    }
                }
            }
        }
    }

    /**
     * Returns one InferenceResults per attribute in ATTRIBUTE_LIST, keyed by attribute name. All
     * calls share one engine whose reset clears every fact, so overlapping calls would disturb
     * each other's facts.
     */
    public HashMap inferFromContext(HstExposureConstraintContext iContext) {

        HashMap lResult = new HashMap();
        String lInstrName = iContext.getAttributeValueAsString(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE);
        iContext.getAvailability();

        try {
            // Assertion of Attributes
            fInferenceEngine.reset();

            // The reset just before this cleared earlier facts and re-asserted the deffacts from
            // assertInitialAttributes, so this context's facts are added on top of the initial
            // legal facts.
            assertFactsFromContext(iContext);

            // Rules fire here, and the queries below read the facts in working memory after the
            // run.
            fInferenceEngine.run();

            if (System.getProperty("ocm.debug", "").equals("yes")) {
                System.out.println("RULES:::::");
                Enumeration lE = fInferenceEngine.listDefrules();
                while (lE.hasMoreElements()) {
                    System.out.println(lE.nextElement());
                }
            }

            // Generate Inference Results from new Facts
            if (System.getProperty("ocm.debug", "").equals("yes")) {
                System.out.println("FACTS:::::");
                System.out.println(fInferenceEngine.ppFacts());
            }

            String[] lAttribs = HstExposureConstraintContext.ATTRIBUTE_LIST;
            for (int i = 0; i < lAttribs.length; i++) {
                String lAttrib = lAttribs[i];

                // First, get all legal elements, then remove the illegals..!
                HashSet lLegalValues = iContext.getLegalElementNames(lAttrib);
                // The context's legal element names, which may be null, filter every query result
                // for this attribute.
                InferenceResults lInferenceResults = generateInferenceResults(lInstrName, lAttrib, lLegalValues);

                // These three adjustments run in this order on the results object after the
                // queries have filled it.
                lInferenceResults.adjustForRequiredValues();
                // Default-illegal attributes received no initial legal facts, so the context's
                // legal names are passed to addDefaultIllegals instead.
                if (HstExposureConstraintContext.isAttributeDefaultIllegal(lAttrib) && (lLegalValues != null)) {
                    lInferenceResults.addDefaultIllegals(lLegalValues);
                }
                lInferenceResults.intersectDefaultRanges(this, iContext);

                if (System.getProperty("ocm.debug", "").equals("yes")) {
                    lInferenceResults.print();
                }
                // Each attribute gets its own results object, even when no fact matched.
                lResult.put(lAttrib, lInferenceResults);
            }
            if (System.getProperty("ocm.debug", "").equals("yes")) {
                System.out.println("FACTS:::::");
                System.out.println(fInferenceEngine.ppFacts());
            }
        } catch (Exception ex) {
            // Any exception is passed to the caller, so no partial map is returned.
            ex.printStackTrace();
            throw new RuntimeException("Inference failed for instrument " + lInstrName, ex);
        }

        return lResult;
    }

    /**
     * Runs one named query for the instrument and attribute and files each matched fact into
     * iInfer according to iLegality. From each result token, fact 1 is read as the matched fact,
     * and its slots 2, 3, 5 and 6 as name, value, test and rule number.
     */
    private void queryInferredResults(InferenceResults iInfer, String iInstrName, String iAttrib, int iLegality, HashSet iLegalValues) throws JessException {
        String lQuery = null;
        switch (iLegality) {
            case LEGAL:
                lQuery = "legal-values";
                break;
            case ILLEGAL:
                lQuery = "illegal-values";
                break;
            case REQUIRED:
                lQuery = "required-values";
                break;
            default:
                new Exception("Unrecognised Jess query requested");
        }
        // The instrument and attribute names bind positionally to the query's declared variables.
        Value lValues = fInferenceEngine.executeCommand("(run-query " + lQuery + " " + iInstrName + " " + iAttrib + ")");
        Enumeration lEnumValues = (Enumeration) lValues.externalAddressValue(fInferenceEngine.getGlobalContext());
        while (lEnumValues.hasMoreElements()) {
            Range lRange = null;
            Fact lFact = ((Token) lEnumValues.nextElement()).fact(1);

            String lName = lFact.get(2).stringValue(null);
            String lValue = lFact.get(3).stringValue(null);
            String lTest = lFact.get(5).stringValue(null);
            String lMessage = "This is a required value";
            // The string nil marks an unset slot and is turned into null, so a fact without a name
            // is filed with a null name.
            if (lName.equals("nil")) {
                lName = null;
            }

            // A test operator marks the fact as a numeric range rather than a single value.
            if (!lTest.equals("nil") && !lTest.equals("null")) {
                // Illegal ranges are inverted into the complementary legal range
                if (iLegality == ILLEGAL) {
                    // Example: an illegal fact with test < and value 5 becomes the legal range >=
                    // 5, so every range is stored as a legal range.
                    if (lTest.equals("<")) {
                        lTest = ">=";
                    } else if (lTest.equals(">")) {
                        lTest = "<=";
                    } else if (lTest.equals("<=")) {
                        lTest = ">";
                    } else if (lTest.equals(">=")) {
                        lTest = "<";
                    }
                }
                // The value slot is read as a number here, so a range fact's value must be
                // numeric.
                lRange = new Range(lTest, lFact.get(3).numericValue(null));
                iInfer.addLegalRange(lName, lRange);
            }
            // A rule number is read as a position in fCombinationVector. Facts without one keep
            // the default message, whatever their legality.
            if (!lFact.get(6).stringValue(null).equals("nil")) {
                int lIndex = lFact.get(6).intValue(null);
                CombinationConstraint lCombo = (CombinationConstraint) fCombinationVector.elementAt(lIndex);
                lMessage = lCombo.getIllegalMessage();
            }
            // With no legal-value set, every fact passes. Otherwise the fact's value or its name
            // must be one of the context's legal element names.
            if ((iLegalValues == null) || iLegalValues.contains(lValue) || iLegalValues.contains(lName)) {
                switch (iLegality) {
                    case LEGAL:
                        iInfer.addLegalValue(lName, lValue);
                        break;
                    case ILLEGAL:
                        iInfer.addIllegalValue(lName, lValue, lMessage);
                        break;
                    case REQUIRED:
                        iInfer.addRequiredValue(lName, lValue, lMessage);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fills one results object by running the legal, illegal and required queries in that order,
     * all filtered by the same legal-value set.
     */
    private InferenceResults generateInferenceResults(String iInstrName, String iAttrib, HashSet iLegalValues) throws JessException {
        Instrument lInstr = getInstrumentObject(iInstrName);
        InferenceResults lInferenceResults = new InferenceResults(iAttrib, lInstr);
        queryInferredResults(lInferenceResults, iInstrName, iAttrib, LEGAL, iLegalValues);
        queryInferredResults(lInferenceResults, iInstrName, iAttrib, ILLEGAL, iLegalValues);
        queryInferredResults(lInferenceResults, iInstrName, iAttrib, REQUIRED, iLegalValues);
        return lInferenceResults;
    }

    // Availability
    private static final Availability SUPPORTED = Availability.SUPPORTED;

    /**
     * Local aliases for the availability levels, which every lookup checks in the order SUPPORTED,
     * AVAILABLE, RESTRICTED.
     */
    private static final Availability AVAILABLE = Availability.AVAILABLE;

    private static final Availability RESTRICTED = Availability.RESTRICTED;

    /**
     * One table per object type, each placed in fObjectTableArray at the index of its type
     * constant.
     */
    private MultikeyedHashtable fInstrumentList = new MultikeyedHashtable(8);

    private MultikeyedHashtable fInstrumentApertureList = new MultikeyedHashtable(220);

    private MultikeyedHashtable fInstrumentCalibrationTargetList = new MultikeyedHashtable(30);

    private MultikeyedHashtable fInstrumentConfigList = new MultikeyedHashtable(25);

    private MultikeyedHashtable fInstrumentCoronographyList = new MultikeyedHashtable(6);

    private MultikeyedHashtable fInstrumentModeList = new MultikeyedHashtable(45);

    private MultikeyedHashtable fInstrumentOptionalParameterList = new MultikeyedHashtable(160);

    private MultikeyedHashtable fInstrumentScienceModeList = new MultikeyedHashtable(10);

    private MultikeyedHashtable fInstrumentSpectralElementList = new MultikeyedHashtable(300);

    private MultikeyedHashtable fExposureSpecialRequirementList = new MultikeyedHashtable(35);

    private MultikeyedHashtable fVisitSpecialRequirementList = new MultikeyedHashtable(25);

    // Indices into the object table array

    public static final int INSTRUMENT = 0;

    /**
     * Each constant is both a position in fObjectTableArray and a type code that
     * convertAttributeToType can return.
     */
    public static final int CONFIG = 1;

    public static final int CORONOGRAPHY = 2;

    public static final int SCIENCE_MODE = 3;

    public static final int MODE = 4;

    public static final int APERTURE = 5;

    public static final int SPEC_ELEM = 6;

    public static final int OP_PARAM = 7;

    public static final int CALIB_TARG = 8;

    public static final int EXP_SR = 9;

    public static final int VISIT_SR = 10;

    public static final int OBJECT_SET = 11;

    /**
     * Legality codes for queryInferredResults; each one selects one of the three queries.
     */
    private static final int LEGAL = 0;

    private static final int ILLEGAL = 1;

    private static final int REQUIRED = 2;

    private static final int RANGE = 3;

    /**
     * Resource paths read in this order when no other files are given.
     */
    private static final String[] defaultInitializationFiles = { "/resources/phase2-tables.xml", "/resources/science_mode_tables.xml" };

    /**
     * Set by the constructor before initializeFromXML runs; null falls back to the defaults.
     */
    private String[] initializationFiles = null;

    /**
     * Declared after the other static fields, so the availability aliases and the default file
     * list are already set when this constructor runs. Moving it earlier would leave them null
     * during construction.
     */
    private static final HstConstraintManager instance = new HstConstraintManager();

}
