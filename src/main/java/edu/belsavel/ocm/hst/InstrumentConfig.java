package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.InstrumentBasedObject;

/**
 * This class represents a SI instrument COnfiguration, such as "ACS SBC".  When a particular InstrumentMode is selected, it places
 * constraints on the specific InstrumentConfigurations that are allowed to be associated with it.
 * @userinterface
 */
public class InstrumentConfig
    extends InstrumentBasedObject
    {

    /** The name attribute for all InstrumentConfiguration objects. */
    protected static String fAttributeName = "Config".intern();
    
	/**
	 * Explicit no argument constructor.
	 */
	public InstrumentConfig()
		{
		super();
		}

    /**
     * Looks up the instrument by name through the manager and registers the new config with that
     * same manager, so creating one has that side effect.
     */
    public InstrumentConfig(HstConstraintManager iOcm, String iName, String iInstrument)
        {
        super(iName, iOcm.getInstrumentObject(iInstrument));
        iOcm.register(this);
        }

    /**
     * Same as the constructor above, with an explicit availability.
     */
    public InstrumentConfig(HstConstraintManager iOcm, String iName, String iInstrument,
        Availability iAvailability)
        {
        super(iName, iOcm.getInstrumentObject(iInstrument), iAvailability);
        iOcm.register(this);
        }

    /**
     * Returns the name attribute used by all InstrumentConfiguration objects.
     */
    public static final String getAttributeName()
        {
        return(fAttributeName);
        }

    /**
     * Returns the name attribute for this InstrumentObject.
     */
    public String getObjectAttributeName()
        {
        return(fAttributeName);
        }

    
    
   /**
    * Derives the detector name from the config name.
    * <BR>For example, for a config name of "ACS/SBC",
    * <BR>this method will return "SBC".
    * @return String
    */
   public String getDetectorName()
        {

            // Derive the detector name from the config name.
        String configName = this.getName();

        String detectorName = configName;

        // Splits only at the first slash: "ACS/SBC" gives "SBC", "A/B/C" gives "B/C", and "A/"
        // gives "".
        int slashPosition = configName.indexOf('/');

        // With no slash the whole config name is returned unchanged.
        if (slashPosition != -1)
            {
            detectorName = configName.substring(slashPosition + 1);
            }
	    return detectorName;
        }

    
    }
