package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * The kind of observation an instrument makes, such as "Imaging" or "Spectroscopy".
 * @userinterface
 */
public class InstrumentScienceMode extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentScienceModes. */
    protected static String fAttributeName = "Science_Mode".intern();

    /**
     * Returns the name attribute used by all InstrumentScienceModes.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all InstrumentScienceMode.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
