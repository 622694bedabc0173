package edu.belsavel.ocm;

public class Instrument extends BaseRelativeConstraintObject
{

	/****************
	 * Constructors
	 */
			   
	public Instrument()
	{
		super();
	}


		/**
		 * Constructor for default instruments.
		 */
	public Instrument(ObservatoryConstraintManager iOcm,
					  String iName)
	{
		super(iName);
		// Only these constructors register the instrument. The no-argument one does not, and it is
		// the one reflection-based creation uses.
		iOcm.register(this);
	}


		/**
		 * Constructor for instruments with a given availability.
		 */
	public Instrument(ObservatoryConstraintManager iOcm,
					  String iName,
					  Availability iAvailability)
	{
		super(iName, iAvailability);
		iOcm.register(this);
	}


	/************************
  	 * OCM implementation
	 ****************************/
	
	/* Returns the attribute name used to access an instrument.
	 */

	public static final String getAttributeName() { return fAttributeName; }
	

	/* the attribute name to access an instrument (interned).
	 */
	protected static String fAttributeName = "Instrument".intern();


}
