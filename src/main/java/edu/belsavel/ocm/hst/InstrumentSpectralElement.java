/*
 * Holds a spectral element's filter wheel, its wavelength limits and its set of discrete
 * wavelengths, read from a JDOM element. It then turns them into wavelength constraints registered
 * with an HstConstraintManager. initFromDom must run before createWavelengthRules: until then both
 * limits are 0 and the wavelength set is null, so no rule would be registered. Each rule keys on
 * this element's attribute name and its own name, and has its instrument name copied onto it.
 */
package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.IllegalCombinationConstraint;
import edu.belsavel.ocm.InstrumentBasedObject;
import edu.belsavel.ocm.LegalCombinationConstraint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * @userinterface
 */
public class InstrumentSpectralElement extends InstrumentBasedObject {
    /** The name attribute for all SpectralElements. */
    protected static String fAttributeName = "Spectral_Element".intern();

    public InstrumentConfig fConfig;
    /**
     * A value of 0 means no limit. A real limit of exactly 0 would therefore produce no rule.
     */
    public float fMaxWavelength = 0;
    public float fMinWavelength = 0;
    /**
     * Null until initFromDom, which always replaces it with a set of strings, possibly an empty
     * one.
     */
    public HashSet fLegalWavelengthList = null;
    public Object[] fWaveList;
    public String fFilterWheel;

    public InstrumentConfig getConfig() {
        return (fConfig);
    }

    public String getFilterWheel() {
        return (fFilterWheel);
    }

    public float getMinWavelength() {
        return (fMinWavelength);
    }

    public float getMaxWavelength() {
        return (fMaxWavelength);
    }

    /**
     * Returns the name attribute used by all SpectralElements.
     */
    public static final String getAttributeName() {
        return (fAttributeName);
    }

    /**
     * @return Returns the name attribute used by all InstrumentSpectralElement.
     */
    public String getObjectAttributeName() {
        return (fAttributeName);
    }

    @SuppressWarnings("unchecked")
    public void initFromDom(Element iElement) {
        super.initFromDom(iElement);
        String lText = iElement.getChildText("Wheel");
        if (lText != null)
            fFilterWheel = lText;
        lText = iElement.getChildText("Min_Wave");
        // Parsed with Float, so non-numeric text throws NumberFormatException.
        if (lText != null)
            fMinWavelength = new Float(lText).floatValue();
        lText = iElement.getChildText("Max_Wave");
        if (lText != null)
            fMaxWavelength = new Float(lText).floatValue();
        // Created even when no Wave_List child exists, so after initFromDom it is never null.
        fLegalWavelengthList = new HashSet();
        Element lElement = iElement.getChild("Wave_List");
        if (lElement != null) {
            List lValues = lElement.getChildren();
            Iterator iter = lValues.iterator();
            while (iter.hasNext())
                fLegalWavelengthList.add(((Element)iter.next()).getText());
        }
    }

    /**
     * The rules are registered in the order max, min, list. A limit of 0 skips its rule, while the
     * list rule depends only on the set being non-null.
     */
    public void createWavelengthRules(HstConstraintManager iOcm) {
        createMaxWaveRule(iOcm);
        createMinWaveRule(iOcm);
        createWaveListRule(iOcm);
    }

    private void createMaxWaveRule(HstConstraintManager iOcm) {
        // Skipped when the maximum was never parsed or was parsed as 0.
        if (fMaxWavelength != 0) {
            HashMap lConds = new HashMap();
            HashSet lCondValues = new HashSet();
            lCondValues.add(this.getName());
            // Uses the static name "Spectral_Element", so the condition is: this attribute equals
            // this element's name.
            lConds.put(this.getAttributeName(), lCondValues);
            HashMap lResults = new HashMap();
            HashSet lResultValues = new HashSet();
            lResultValues.add(">");
            // The result set pairs the operator with the limit as text. For example, a max of 1000
            // gives {">", "1000.0"}, because Float.toString always prints a decimal point.
            lResultValues.add(new Float(fMaxWavelength).toString());
            lResults.put("Wavelength".intern(), lResultValues);
            IllegalCombinationConstraint lWaveRule = new IllegalCombinationConstraint(lConds, lResults,
                    "Wavelength cannot be greater than the Max Wavelength of the element.".intern());
            lWaveRule.setInstrumentName(this.getInstrumentName());
            iOcm.register(lWaveRule);
        }
    }

    private void createMinWaveRule(HstConstraintManager iOcm) {
        if (fMinWavelength != 0) {
            HashMap lConds = new HashMap();
            HashSet lCondValues = new HashSet();
            lCondValues.add(this.getName());
            lConds.put(this.getAttributeName(), lCondValues);
            HashMap lResults = new HashMap();
            HashSet lResultValues = new HashSet();
            lResultValues.add("<");
            // Mirrors the max rule with "<". A min of 200.5 gives {"<", "200.5"}.
            lResultValues.add(new Float(fMinWavelength).toString());
            lResults.put("Wavelength".intern(), lResultValues);
            IllegalCombinationConstraint lWaveRule = new IllegalCombinationConstraint(lConds, lResults,
                    "Wavelength cannot be less than the Min Wavelength of the element.".intern());
            lWaveRule.setInstrumentName(this.getInstrumentName());
            iOcm.register(lWaveRule);
        }
    }

    private void createWaveListRule(HstConstraintManager iOcm) {
        // After initFromDom this check always passes. An element with no Wave_List therefore
        // registers a legal-combination rule whose allowed Wavelength set is empty.
        if (fLegalWavelengthList != null) {
            HashMap lConds = new HashMap();
            HashSet lCondValues = new HashSet();
            lCondValues.add(this.getName());
            lConds.put(this.getAttributeName(), lCondValues);
            HashMap lResults = new HashMap();
            HashSet lResultValues = new HashSet();
            // The values are copied, so later changes to fLegalWavelengthList do not alter the
            // registered rule.
            lResultValues.addAll(fLegalWavelengthList);
            lResults.put("Wavelength".intern(), lResultValues);
            LegalCombinationConstraint lWaveRule = new LegalCombinationConstraint(lConds, lResults,
                    "Wavelength must be one of a set of discrete values.".intern());
            lWaveRule.setInstrumentName(this.getInstrumentName());
            iOcm.register(lWaveRule);
        }
    }
}
