package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.BaseRelativeConstraintObject;

/**
 * A special requirement on a whole visit. It belongs to no instrument.
 * The tables name it with the class edu.belsavel.ocm.hst.SpecialRequirement and its Level.
 * @userinterface
 */
public class VisitSpecialRequirement extends BaseRelativeConstraintObject
    {

    /** The name attribute for all VisitSpecialRequirements. */
    protected static String fAttributeName = "Visit_Special_Requirement".intern();

    /**
     * Returns the name attribute used by all VisitSpecialRequirements.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * @return Returns the name attribute used by all VisitSpecialRequirement.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    }
