package edu.belsavel.ocm.hst.test;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;
import edu.belsavel.util.Describe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Simple class to invoke specific tests that can be run from the command line.
 *
 */
public class HstOcmTestClass {

    protected HstConstraintManager fOcm;

    protected HstExposureConstraintContext fExposureContext;

    public HstConstraintManager getOcm() {
        return fOcm;
    }

    public HstOcmTestClass() {
        // Obtains the shared HstConstraintManager instance.
        fOcm = HstConstraintManager.getInstance();
    }

    private void simpleNicTest() {
        // Make an exposure context. This context keeps track of the
        // state of the exposure context fields.
        fExposureContext = new HstExposureConstraintContext(fOcm);
        // The STIS test below sets no availability. Only this NIC context is restricted.
        fExposureContext.setAvailability(Availability.RESTRICTED);

        // This contains the state the context is set to.
        HashMap lAttribs = new HashMap();
        lAttribs.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "NIC1");
        lAttribs.put(HstExposureConstraintContext.MODE_ATTRIBUTE, "ACQ");
        lAttribs.put(HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE, "DARK");
        lAttribs.put(HstExposureConstraintContext.APERTURE_ATTRIBUTE, "NIC2-ACQ");
        HashMap lSpecs = new HashMap();
        // Spectral elements are keyed by an Integer position, starting at 1.
        lSpecs.put(new Integer(1), "F150W");
        lAttribs.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, lSpecs);

        // The calibration target "DARK" is not overwritten below, so the second setSelf still
        // carries it.
        fExposureContext.setSelf(lAttribs);

        // Print the context and its errors.
        Describe.describe(fExposureContext);
        fExposureContext.printErrors();
        System.out.println("===================");

        lAttribs.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "NIC1");
        lAttribs.put(HstExposureConstraintContext.MODE_ATTRIBUTE, "MULTIACCUM");
        lAttribs.put(HstExposureConstraintContext.APERTURE_ATTRIBUTE, "NIC2-ACQ");
        // A fresh map is used so the map already handed to the context is not mutated.
        lSpecs = new HashMap();
        lSpecs.put(new Integer(1), "G230LB");
        lAttribs.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, lSpecs);

        // Set the context from the new attributes,
        // then print it again.
        fExposureContext.setSelf(lAttribs);

        Describe.describe(fExposureContext);
        fExposureContext.printErrors();
    }

    private void simpleStisTest() {
        fExposureContext = new HstExposureConstraintContext(fOcm);
        HashMap lAttribs = new HashMap();

        lAttribs.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "STIS/CCD");
        lAttribs.put(HstExposureConstraintContext.MODE_ATTRIBUTE, "ACCUM");
        lAttribs.put(HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE, "NONE");
        lAttribs.put(HstExposureConstraintContext.APERTURE_ATTRIBUTE, "52X2");
        HashMap lSpecs = new HashMap();
        lSpecs.put(new Integer(1), "G230LB");
        lAttribs.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, lSpecs);

        fExposureContext.setSelf(lAttribs);

        Describe.describe(fExposureContext);
        fExposureContext.printErrors();
        System.out.println("===================");

        // Only the aperture changes. Config, mode, calibration target and spectral element from
        // the first call are passed again.
        lAttribs.put(HstExposureConstraintContext.APERTURE_ATTRIBUTE, "0.1X0.03");

        fExposureContext.setSelf(lAttribs);
        Describe.describe(fExposureContext);
        fExposureContext.printErrors();
        System.out.println("===================");
    }

    /**
     *
     * This method simply creates and modifies an exposure using a set of attributes that
     * causes a non-trivial configuration of the constraint context model that manages
     * an exposure.
     *
     */
    @SuppressWarnings("unchecked")
    public void testCoronography() {
        // This local shadows nothing. The field fExposureContext is left untouched by this test.
        HstExposureConstraintContext fModel = new HstExposureConstraintContext(fOcm);

        // Availability is looked up by its lowercase name here, unlike the constant used in the
        // NIC test.
        fModel.setAvailability(Availability.getAvailability("restricted"));

        HashMap attributes = new HashMap();

        attributes.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, "ACS");
        attributes.put(HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE, "Imaging");
        attributes.put(HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE, "Yes");

        fModel.setSelf(attributes);

        // Now get a list of inferred elements using a query method.
        // The argument should be one of the attribute names
        // defined on the HstExposureConstraintContext, such as
        // the instrument config attribute,
        // HstExposureConstraintContext.CONFIG_ATTRIBUTE.

        HashSet results = fModel.getInferredElements(HstExposureConstraintContext.CONFIG_ATTRIBUTE);

        // Prints the whole set first, then each allowed config on its own line.
        System.out.println(results);

        for (Iterator iter = results.iterator(); iter.hasNext();) {
            Object element = iter.next();

            System.out.println(
                "[ConstraintContextModelTest.testCoronography] Allowed config is: " + element);
        }
    }

    public static void main(String[] args) throws Exception {
        // Shows the ocm.debug system property, or an empty string when it is unset.
        System.out.println("Debug Output (ocm.debug) = " + System.getProperty("ocm.debug", ""));

        HstOcmTestClass Test = new HstOcmTestClass();

        // Only the coronography test runs from the command line.
        Test.testCoronography();
    }

}
