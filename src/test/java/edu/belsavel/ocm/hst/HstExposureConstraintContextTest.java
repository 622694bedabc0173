/*
 * Drives HstExposureConstraintContext with maps of attribute values and checks what it infers and
 * which errors it reports. setContext builds a context from name/value pairs, and hasError
 * searches the reported errors by substring. Compound attributes, such as spectral elements and
 * optional parameters, are given as nested maps, set on the context with setSelf.
 */
package edu.belsavel.ocm.hst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.belsavel.util.Range;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

/**
 * The constraint checker's jobs, through the tables in /resources: a context set from an
 * exposure's values infers what stays legal and reports what is not.
 */
public class HstExposureConstraintContextTest {

    /**
     * Takes alternating names and values. For example, {"Instrument", "ACS", "Mode", "ACQ"}
     * becomes the map {Instrument=ACS, Mode=ACQ}. An odd-length array throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    private HstExposureConstraintContext setContext(String[] iAttributes) {
        HstExposureConstraintContext lContext = new HstExposureConstraintContext(HstConstraintManager.getInstance());
        HashMap lValues = new HashMap();
        for (int i = 0; i < iAttributes.length; i += 2) {
            lValues.put(iAttributes[i], iAttributes[i + 1]);
        }
        lContext.setSelf(lValues);
        return lContext;
    }

    /**
     * True if any reported error contains iText. Errors are cast to String, and matching is by
     * substring, not equality.
     */
    private boolean hasError(HstExposureConstraintContext iContext, String iText) {
        for (Iterator lIter = iContext.getErrors().iterator(); lIter.hasNext();) {
            if (((String)lIter.next()).indexOf(iText) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void inferenceNarrowsTheConfigs() {
        String lConfig = HstExposureConstraintContext.CONFIG_ATTRIBUTE;
        HstExposureConstraintContext lContext = setContext(new String[] {"Instrument", "ACS"});
        // ACS alone leaves exactly its two configs, ACS/VIS and ACS/UVD.
        assertEquals(new HashSet(Arrays.asList(new String[] {"ACS/VIS", "ACS/UVD"})), lContext.getInferredElements(lConfig));

        lContext = setContext(new String[] {"Instrument", "ACS", "Science_Mode", "Imaging", "Coronography", "Yes"});
        // Adding imaging with coronography leaves only ACS/VIS, and that narrowing is not itself
        // an error.
        assertEquals(Collections.singleton("ACS/VIS"), lContext.getInferredElements(lConfig));
        assertTrue(lContext.getErrors().isEmpty());

        // A target acquisition is not offered a parallel special requirement.
        String lRequirement = HstExposureConstraintContext.EXP_SR_ATTRIBUTE;
        assertTrue(setContext(new String[] {"Instrument", "ACS"}).getInferredElements(lRequirement).contains("PARALLEL"));
        lContext = setContext(new String[] {"Instrument", "ACS", "Mode", "ACQ"});
        assertFalse(lContext.getInferredElements(lRequirement).contains("PARALLEL"));
        // The illegal value keeps a message explaining why. The check looks for "parallel" after
        // the message's first character.
        assertTrue(lContext.getInferenceResults(lRequirement).getIllegalMessage("PARALLEL").indexOf("parallel") > 0);
    }

    @Test
    public void illegalCombinationIsReportedWithItsMessage() {
        HstExposureConstraintContext lContext = setContext(new String[] {"Instrument", "ACS", "Config", "ACS/UVD", "Coronography", "Yes"});
        String lMessage = "The coronagraph is in the visible channel only.";
        assertEquals(lMessage, lContext.getInferenceResults(HstExposureConstraintContext.CONFIG_ATTRIBUTE).getIllegalMessage("ACS/UVD"));
        // The same message is reported once for each attribute in the illegal combination, each
        // time prefixed by that attribute's "name=value" and a newline.
        assertTrue(hasError(lContext, "Config=ACS/UVD\n" + lMessage));
        assertTrue(hasError(lContext, "Coronography=Yes\n" + lMessage));
        assertTrue(lContext.getErrorAttributes().contains(HstExposureConstraintContext.CONFIG_ATTRIBUTE));

        // An element that uses all wheels goes with no other, whichever comes first.
        for (int i = 0; i < 2; i++) {
            lContext = new HstExposureConstraintContext(HstConstraintManager.getInstance());
            HashMap lValues = new HashMap();
            lValues.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "ACS/VIS");
            HashMap lElements = new HashMap();
            // With i = 0, wheel 1 holds W600 and wheel 2 holds PRISM. With i = 1 they swap, so the
            // error must not depend on which wheel is filled first.
            lElements.put(new Integer(1 + i), "W600");
            lElements.put(new Integer(2 - i), "PRISM");
            lValues.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, lElements);
            lContext.setSelf(lValues);
            assertTrue(hasError(lContext, "one that uses all wheels"));
        }
    }

    @Test
    public void optionalParameterValueIsCheckedAgainstItsRange() {
        HstExposureConstraintContext lContext = new HstExposureConstraintContext(HstConstraintManager.getInstance());
        HashMap lValues = new HashMap();
        lValues.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "ACS/VIS");
        lValues.put(HstExposureConstraintContext.MODE_ATTRIBUTE, "ACCUM");
        // Optional parameters are a nested map from parameter name to value text.
        HashMap lParameters = new HashMap();
        lParameters.put("SUBSIZE", "2000");
        lValues.put(HstExposureConstraintContext.OP_PARAM_ATTRIBUTE, lParameters);
        lContext.setSelf(lValues);

        Range lRange = lContext.getInferenceResults(HstExposureConstraintContext.OP_PARAM_ATTRIBUTE)
            .getLegalSubInferenceResult("SUBSIZE").getLegalRange();
        // 512 is 8 × 64 and inside the range, so it is valid. 500 is inside the range but not a
        // step of 64, so it is invalid. The given 2000 is above 1024, which is what produces the
        // error below.
        assertEquals("[64.0, 1024.0] in steps of 64.0", lRange.toString());
        assertTrue(lRange.isValid(512));
        assertFalse(lRange.isValid(500));
        assertTrue(hasError(lContext, "Optional_Parameter=SUBSIZE=2000\nThe value chosen is outside the legal range"));
    }
}
