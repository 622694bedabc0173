/*
 * Reads one optional parameter's limits, grouping and allowed values from a JDOM element and
 * exposes them through getters. initFromDom fills every field except fConfig, fMode and fRange;
 * the mode and config arrive only as name text, and the matching objects are attached later
 * through setConfig and setMode. getRange prefers a stored Range and otherwise builds one from the
 * parsed minimum, maximum and increment.
 */
package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;
import edu.belsavel.util.Range;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * An instance of InstrumentOptionalParameter represents a parameter that is generally not auto-filled by SPT, but may nontheless use
 * some information that SPT or the ProposalCode has, and whose values are constrained by current science mode, config, and other OPs
 * present.
 * 
 */
public class InstrumentOptionalParameter extends InstrumentBasedObject {

    /** The name attribute for all InstrumentOptionalParameters. */
    protected static String fAttributeName = "Optional_Parameter".intern();

    /**
     * Holds the text of each child of the Config element. It stays null when that element is
     * absent or has no children.
     */
    private LinkedList fConfigList;

    /**
     * Set only when the Config element exists but has no child elements; it then holds that
     * element's own text.
     */
    private String fConfigName;

    /**
     * Never set by initFromDom; only setConfig assigns it.
     */
    private InstrumentConfig fConfig;

    /**
     * Same scheme as fConfigList, but for the Mode element: a list of child texts, or null.
     */
    private LinkedList fModeList;

    private String fModeName;

    private InstrumentMode fMode;

    private String fGroup;

    /**
     * Stays 0 when no GroupSequence child is present.
     */
    private int fGroupSequence;

    private Double fIncrement;

    private Double fMaxValue;

    private Double fMinValue;

    private Boolean fOpenInterval;

    private Range fRange;

    /**
     * After initFromDom this is never null: it holds one entry per String_Values child, or is an
     * empty array when that element is absent.
     */
    private String[] StringValues;

    private String fType;

    public List getConfigList() {
        return (fConfigList);
    }

    public String getConfigName() {
        return (fConfigName);
    }

    public InstrumentConfig getConfig() {
        return (fConfig);
    }

    public void setConfig(InstrumentConfig iConfig) {
        fConfig = iConfig;
    }

    public List getModeList() {
        return (fModeList);
    }

    public String getModeName() {
        return (fModeName);
    }

    public InstrumentMode getMode() {
        return (fMode);
    }

    public void setMode(InstrumentMode iMode) {
        fMode = iMode;
    }

    /**
     * Returns the name attribute used by all InstrumentOptionalParameters.
     */
    public static final String getAttributeName() {
        return (fAttributeName);
    }

    /**
     * @return Returns the name attribute used by all InstrumentOptionalParameter.
     */
    public String getObjectAttributeName() {
        return (fAttributeName);
    }

    public String[] getStringValues() {
        return StringValues;
    }

    public Range getRange() {
        // A non-null stored range wins, even if min and max were also parsed.
        Range lReturn = fRange;
        // Both bounds are needed, so a lone Min_Val or Max_Val gives null. For example, Min_Val 1,
        // Max_Val 10 and Increment 0.5 give Range(1.0, 10.0, 0.5); without Increment it is
        // Range(1.0, 10.0).
        if (lReturn == null && fMinValue != null && fMaxValue != null) {
            if (fIncrement != null)
                lReturn = new Range(fMinValue.doubleValue(), fMaxValue.doubleValue(), fIncrement.doubleValue());
            else
                lReturn = new Range(fMinValue.doubleValue(), fMaxValue.doubleValue());
        }
        return (lReturn);
    }

    @SuppressWarnings("unchecked")
    public void initFromDom(Element iElement) {
        super.initFromDom(iElement);
        // Text that is not a number makes new Double throw NumberFormatException, and parsing
        // stops there. Fields already set keep their values.
        String lText = iElement.getChildText("Min_Val");
        if (lText != null)
            fMinValue = new Double(lText);
        lText = iElement.getChildText("Max_Val");
        if (lText != null)
            fMaxValue = new Double(lText);
        lText = iElement.getChildText("Increment");
        if (lText != null)
            fIncrement = new Double(lText);
        Element lElement = iElement.getChild("Mode");
        if (lElement != null) {
            List lModes = lElement.getChildren();
            // A Mode with children fills the list; a childless Mode gives a single name. The two
            // never both come from one element.
            if (!lModes.isEmpty()) {
                fModeList = new LinkedList();
                Iterator iter = lModes.iterator();
                while (iter.hasNext())
                    fModeList.add(((Element)iter.next()).getText());
            }
            else
                fModeName = lElement.getText();
        }
        lElement = iElement.getChild("Config");
        if (lElement != null) {
            List lconfigs = lElement.getChildren();
            if (!lconfigs.isEmpty()) {
                fConfigList = new LinkedList();
                Iterator iter = lconfigs.iterator();
                while (iter.hasNext())
                    fConfigList.add(((Element)iter.next()).getText());
            }
            else
                fConfigName = lElement.getText();
        }
        lText = iElement.getChildText("Type");
        if (lText != null)
            fType = lText;
        lText = iElement.getChildText("Group");
        if (lText != null)
            fGroup = lText;
        lText = iElement.getChildText("GroupSequence");
        // Non-integer text throws NumberFormatException.
        if (lText != null)
            fGroupSequence = new Integer(lText).intValue();
        lElement = iElement.getChild("String_Values");
        if (lElement != null) {
            List lValues = lElement.getChildren();
            // Only direct children count, read in document order.
            StringValues = new String[lValues.size()];
            for (int i = 0; i < lValues.size(); i++)
                StringValues[i] = ((Element)lValues.get(i)).getText();
        }
        else
            StringValues = new String[0];
    }

}
