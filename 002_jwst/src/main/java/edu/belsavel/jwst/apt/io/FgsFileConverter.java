/*
 * Converts the three FGS template kinds (external calibration, internal flat and focus) between
 * data-model objects and JAXB-bound XML objects, in both directions. Enum values cross through
 * static two-way maps filled once in static blocks. Other fields pass through the model's string
 * getters and setters. Each convertToJaxb builds and returns a new JAXB object. Each convertToDm
 * writes into a model template supplied by the caller, adding exposures or relative positions to
 * it. The template-level methods call the per-exposure overloads for each exposure.
 */
package edu.belsavel.jwst.apt.io;

import edu.belsavel.jwst.apt.instrument.fgs.JaxbDetectorType;
import edu.belsavel.jwst.apt.instrument.fgs.JaxbReadoutPatternType;
import edu.belsavel.jwst.apt.instrument.fgs.JaxbSubarrayType;
import edu.belsavel.jwst.apt.model.dithers.FgsInternalFlatDither;
import edu.belsavel.jwst.apt.model.instrument.FgsInstrument.FgsCalibrationType;
import edu.belsavel.jwst.apt.model.instrument.FgsInstrument.FgsDetector;
import edu.belsavel.jwst.apt.model.instrument.FgsInstrument.FgsReadoutPattern;
import edu.belsavel.jwst.apt.model.instrument.FgsInstrument.FgsSubarray;
import edu.belsavel.jwst.apt.model.template.fgs.FgsExposureSpecification;
import edu.belsavel.jwst.apt.model.template.fgs.FgsExternalCalibrationTemplate;
import edu.belsavel.jwst.apt.model.template.fgs.FgsFocusDelta;
import edu.belsavel.jwst.apt.model.template.fgs.FgsFocusTemplate;
import edu.belsavel.jwst.apt.model.template.fgs.FgsInternalFlatTemplate;
import edu.belsavel.jwst.apt.template.fgsexternalcalibration.JaxbExposureType;
import edu.belsavel.jwst.apt.template.fgsexternalcalibration.JaxbExposuresType;
import edu.belsavel.jwst.apt.template.fgsexternalcalibration.JaxbFgsExternalCalibration;
import edu.belsavel.jwst.apt.template.fgsfocus.JaxbFgsFocus;
import edu.belsavel.jwst.apt.template.fgsfocus.JaxbRelativePositionListType;
import edu.belsavel.jwst.apt.template.fgsinternalflat.JaxbCalibrationTypeType;
import edu.belsavel.jwst.apt.template.fgsinternalflat.JaxbFgsInternalFlat;

import java.util.Optional;

public class FgsFileConverter {

    private static final TwoWayHashMap<FgsSubarray, JaxbSubarrayType> FgsSubarray_JaxbSubarrayType =
            new TwoWayHashMap<>();

    static {
        FgsSubarray_JaxbSubarrayType.put(FgsSubarray.FULL, JaxbSubarrayType.FULL);
    }

    private static final TwoWayHashMap<FgsReadoutPattern, JaxbReadoutPatternType> FgsReadoutPattern_JaxbReadoutPatternType =
            new TwoWayHashMap<>();

    static {
        FgsReadoutPattern_JaxbReadoutPatternType.put(FgsReadoutPattern.FGS, JaxbReadoutPatternType.FGS);
        FgsReadoutPattern_JaxbReadoutPatternType.put(FgsReadoutPattern.FGSRAPID, JaxbReadoutPatternType.FGSRAPID);
    }

    private static final TwoWayHashMap<FgsDetector, JaxbDetectorType> FgsDetector_JaxbDetectorType =
            new TwoWayHashMap<>();

    static {
        // The model and JAXB detector constants are spelled differently (GUIDER1 against
        // GUIDER_1), so this map is needed instead of matching by name.
        FgsDetector_JaxbDetectorType.put(FgsDetector.GUIDER1, JaxbDetectorType.GUIDER_1);
        FgsDetector_JaxbDetectorType.put(FgsDetector.GUIDER2, JaxbDetectorType.GUIDER_2);
    }

    // External Cal

    public static JaxbFgsExternalCalibration convertToJaxb(FgsExternalCalibrationTemplate dmTemplate) {
        JaxbFgsExternalCalibration jaxbTemplate = new JaxbFgsExternalCalibration();
        jaxbTemplate.setTargetType(dmTemplate.getTargetTypeAsString());  // TODO: This is clumsy.  Fix.
        // An empty detector string leaves the JAXB detector unset. Any other string must be an
        // exact FgsDetector constant name, or valueOf throws IllegalArgumentException.
        if (dmTemplate.getDetectorAsString().length() > 0) {
            jaxbTemplate.setDetector(FgsDetector_JaxbDetectorType.getValueFromKey(FgsDetector.valueOf(dmTemplate.getDetectorAsString())));
        }
        jaxbTemplate.setPrimaryDithers(dmTemplate.getPrimaryDithersAsString());
        jaxbTemplate.setSubpixelDithers(dmTemplate.getSubpixelPositionsAsString());

        JaxbExposuresType jaxbExposures = new JaxbExposuresType();
        for (FgsExposureSpecification dmExposure : dmTemplate.getExposures()) {
            // Exposures are converted one by one through the per-exposure overload and appended in
            // the template's order.
            jaxbExposures.getExposure().add(convertToJaxb(dmExposure));
        }
        jaxbTemplate.setExposures(jaxbExposures);
        return jaxbTemplate;
    }

    public static JaxbExposureType convertToJaxb(FgsExposureSpecification dmExposure) {
        JaxbExposureType jaxbExposure = new JaxbExposureType();
        jaxbExposure.setGroups(dmExposure.getNumberOfGroupsAsString());
        jaxbExposure.setIntegrations(dmExposure.getNumberOfIntegrationsAsString());
        jaxbExposure.setEtcId(dmExposure.getEtcId());
        // An empty readout pattern is left unset rather than written as an empty string.
        if (!dmExposure.getReadoutPatternAsString().isEmpty()) {
            jaxbExposure.setReadoutPattern(dmExposure.getReadoutPatternAsString());
        }
        return jaxbExposure;
    }

    public static void convertToDm(JaxbFgsExternalCalibration jaxbTemplate, FgsExternalCalibrationTemplate dmTemplate) {
        dmTemplate.setTargetTypeFromString(jaxbTemplate.getTargetType());

        // TODO: This should be tied to which aperture is selected in the GUI
        dmTemplate.setDetector(FgsDetector_JaxbDetectorType.getKeyFromValue(jaxbTemplate.getDetector()));
        dmTemplate.setPrimaryDithersFromString(jaxbTemplate.getPrimaryDithers());
        dmTemplate.setSubpixelPositionsFromString(jaxbTemplate.getSubpixelDithers());

        // The exposures element may be absent, in which case no exposures are added.
        if (jaxbTemplate.getExposures() != null) {
            for (JaxbExposureType jaxbExposure : jaxbTemplate.getExposures().getExposure()) {

                FgsExposureSpecification dmExposure = new FgsExposureSpecification<>(dmTemplate);

                // The new exposure is created with this template as its owner, attached to the
                // template, and then filled from the XML exposure.
                dmTemplate.addExposure(dmExposure);

                convertToDm(jaxbExposure, dmExposure);
            }
        }
    }

    public static void convertToDm(JaxbExposureType jaxbExposure, FgsExposureSpecification dmExposure) {
        dmExposure.setNumberOfGroupsFromString(jaxbExposure.getGroups());
        dmExposure.setNumberOfIntegrationsFromString(jaxbExposure.getIntegrations());
        dmExposure.setEtcId(jaxbExposure.getEtcId());
        dmExposure.setReadoutPatternFromString(jaxbExposure.getReadoutPattern());
    }

    // Internal flat

    public static JaxbFgsInternalFlat convertToJaxb(FgsInternalFlatTemplate dmTemplate) {
        JaxbFgsInternalFlat jaxbTemplate = new JaxbFgsInternalFlat();
        if (dmTemplate.getDetectorAsString().length() > 0) {
            jaxbTemplate.setDetector(FgsDetector_JaxbDetectorType.getValueFromKey(FgsDetector.valueOf(dmTemplate.getDetectorAsString())));
        }
        if (dmTemplate.getCalibrationTypeAsString().length() > 0) {
            // The model's calibration-type string must exactly match a JaxbCalibrationTypeType
            // constant name.
            jaxbTemplate.setCalibrationType(JaxbCalibrationTypeType.valueOf(dmTemplate.getCalibrationTypeAsString()));
        }

        FgsInternalFlatDither dmDither = dmTemplate.getDither();
        // Empty dither strings are left unset rather than written as empty values.
        if (!dmDither.getPrimaryDithersAsString().isEmpty()) {
            jaxbTemplate.setPrimaryDithers(dmDither.getPrimaryDithersAsString());
        }
        if (!dmDither.getSubpixelPositionsAsString().isEmpty()) {
            jaxbTemplate.setSubpixelPositions(dmDither.getSubpixelPositionsAsString());
        }
        return jaxbTemplate;
    }

    public static void convertToDm(JaxbFgsInternalFlat jaxbTemplate, FgsInternalFlatTemplate dmTemplate) {
        dmTemplate.setDetector(FgsDetector_JaxbDetectorType.getKeyFromValue(jaxbTemplate.getDetector()));
        if (jaxbTemplate.getCalibrationType() != null) {
            // The JAXB constant's name() is fed to FgsCalibrationType.valueOf, so the two enums
            // must share constant names.
            dmTemplate.setCalibrationType(FgsCalibrationType.valueOf(jaxbTemplate.getCalibrationType().name()));
        }
        // A null primary-dither or subpixel value leaves the model dither untouched instead of
        // passing null to its setter.
        Optional.ofNullable(jaxbTemplate.getPrimaryDithers()).ifPresent(dmTemplate.getDither()::setPrimaryDithersFromString);
        Optional.ofNullable(jaxbTemplate.getSubpixelPositions()).ifPresent(dmTemplate.getDither()::setSubpixelPositionsFromString);
    }

    // Focus

    public static JaxbFgsFocus convertToJaxb(FgsFocusTemplate dmTemplate) {
        JaxbFgsFocus jaxbTemplate = new JaxbFgsFocus();
        if (dmTemplate.getReadoutPatternAsString().length() > 0) {
            // An empty readout pattern leaves the JAXB field unset. Otherwise the string must be
            // an FgsReadoutPattern constant name; it is then mapped, for example FGSRAPID to the
            // JAXB FGSRAPID.
            jaxbTemplate.setReadoutPattern(FgsReadoutPattern_JaxbReadoutPatternType.getValueFromKey(FgsReadoutPattern.valueOf(dmTemplate.getReadoutPatternAsString())));
        }
        jaxbTemplate.setGroups(dmTemplate.getNumberOfGroupsAsString());
        jaxbTemplate.setIntegrations(dmTemplate.getNumberOfIntegrationsAsString());
        jaxbTemplate.setEtcId(dmTemplate.getEtcId());
        if (dmTemplate.getDetectorAsString().length() > 0) {
            jaxbTemplate.setDetector(FgsDetector_JaxbDetectorType.getValueFromKey(FgsDetector.valueOf(dmTemplate.getDetectorAsString())));
        }
        // useDefault is written only as "true". When the default scan is off, the field stays
        // unset rather than being written as "false".
        if (dmTemplate.isDefaultFocusScan()) {
            jaxbTemplate.setUseDefault("true");
        }
        JaxbRelativePositionListType jaxbRelativePositionsList = new JaxbRelativePositionListType();
        for (FgsFocusDelta dmDelta : dmTemplate.getRelativePositions()) {
            // Each focus delta is written as its string form, in the template's order.
            jaxbRelativePositionsList.getRelativePosition().add(dmDelta.getDeltaAsString());
        }
        jaxbTemplate.setRelativePositionList(jaxbRelativePositionsList);
        return jaxbTemplate;
    }

    public static void convertToDm(JaxbFgsFocus jaxbTemplate, FgsFocusTemplate dmTemplate) {
        dmTemplate.setReadoutPattern(FgsReadoutPattern_JaxbReadoutPatternType.getKeyFromValue(jaxbTemplate.getReadoutPattern()));
        dmTemplate.setNumberOfGroupsFromString(jaxbTemplate.getGroups());
        dmTemplate.setNumberOfIntegrationsFromString(jaxbTemplate.getIntegrations());
        dmTemplate.setEtcId(jaxbTemplate.getEtcId());
        dmTemplate.setDetector(FgsDetector_JaxbDetectorType.getKeyFromValue(jaxbTemplate.getDetector()));
        // A missing value gives false. Otherwise Boolean.valueOf is true only for "true" in any
        // letter case.
        Boolean useDefault = jaxbTemplate.getUseDefault() != null && Boolean.valueOf(jaxbTemplate.getUseDefault());
        // A false value never clears a default scan that is already set on the template.
        if (useDefault) {
            dmTemplate.setDefaultFocusScan(true);
        }
        // An absent relative-position list adds nothing.
        if (jaxbTemplate.getRelativePositionList() != null) {
            for (String jaxbDelta : jaxbTemplate.getRelativePositionList().getRelativePosition()) {
                FgsFocusDelta dmDelta = new FgsFocusDelta();
                dmDelta.setDelta(jaxbDelta);
                dmTemplate.addRelativePosition(dmDelta);
            }
        }
    }
}
