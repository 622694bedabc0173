package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * An aperture of an instrument: the part of its field, or the slit, that an exposure uses.
 * @userinterface
 */
public class InstrumentAperture extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentApertures. */
    protected static String fAttributeName = "Aperture".intern();

    /**
     * Returns the name attribute used by all InstrumentApertures.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all InstrumentAperture.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
