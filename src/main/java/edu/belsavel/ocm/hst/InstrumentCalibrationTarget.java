package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * @userinterface
 */
public class InstrumentCalibrationTarget extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentCalibrationTargets. */
    protected static String fAttributeName = "Calibration_Target".intern();
    /**
     * Defaults to false, so a target reports itself as internal unless this flag is changed.
     */
    private boolean fExternal = false;

    /**
     * isExternal and isInternal are exact opposites, so a target is always exactly one of the two.
     */
    public boolean isExternal() { return fExternal; }
    public boolean isInternal() { return !fExternal; }

    /**
     * Returns the name attribute used by all InstrumentCalibrationTargets.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all InstrumentCalibrationTarget.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
