package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * An operating mode of an instrument, such as "ACCUM" or "ACQ".
 * @userinterface
 */
public class InstrumentMode extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentModes. */
    protected static String fAttributeName = "Mode".intern();

    /**
     * Returns the name attribute used by all InstrumentModes.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all InstrumentMode.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
