package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.BaseRelativeConstraintObject;

/**
 * A special requirement on one exposure, such as "PARALLEL". It belongs to no instrument.
 * The tables name it with the class edu.belsavel.ocm.hst.SpecialRequirement and its Level.
 * @userinterface
 */
public class ExposureSpecialRequirement extends BaseRelativeConstraintObject
    {

    /** The name attribute for all ExposureSpecialRequirements. */
    protected static String fAttributeName = "Special_Requirement".intern();

    /**
     * Returns the name attribute used by all ExposureSpecialRequirements.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all ExposureSpecialRequirement.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
