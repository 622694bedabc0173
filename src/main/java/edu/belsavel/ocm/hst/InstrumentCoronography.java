package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * Whether an exposure uses the instrument's coronagraph, such as "Yes" or "No".
 * @userinterface
 */
public class InstrumentCoronography extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentCoronographys. */
    protected static String fAttributeName = "Coronography".intern();

    /**
     * Returns the name attribute used by all InstrumentCoronographys.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all InstrumentCoronography.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
