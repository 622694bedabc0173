package edu.belsavel.ocm;

import org.jdom.Element;

public abstract class InstrumentBasedObject extends BaseRelativeConstraintObject
{

	public InstrumentBasedObject()
	{
		super();
	}

	public InstrumentBasedObject(String iName, Instrument iInstrument)
	{
		super(iName);
		fInstrument = iInstrument;
		// iInstrument must not be null here. Its name is cached in a separate field.
		fInstrumentName = iInstrument.getName();
	}

	public InstrumentBasedObject(String iName, Instrument iInstrument, Availability iAvailability)
	{
		super(iName, iAvailability);
		fInstrument = iInstrument;
		fInstrumentName = iInstrument.getName();
	}

	/*
	 * Used to access the instrument objects
	 */
	public Instrument getInstrument()
	{
		return fInstrument;
	}

	public String getInstrumentName()
	{
		return fInstrumentName;
	}

	public void setInstrument(Instrument iInstrument)
	{
		// This does not update fInstrumentName. The object and the name are set independently.
		fInstrument = iInstrument;
	}

	public void setInstrumentName(String iInstrName)
	{
		fInstrumentName = iInstrName;
	}

	/**
	 * Initializes the current domElement from a DOM element object.
	 * This code gets called when a particular constraint gets read
	 * in from an XML file or URL.
	 *
	 * @param iElement The DOM Element
	 */
	public void initFromDom(Element iElement)
	{
		super.initFromDom(iElement);
		String lInstr = iElement.getChildText("Instrument");
		// A missing Instrument child keeps the current name. Reading from DOM sets only the name,
		// never fInstrument.
		if (lInstr != null) {
			fInstrumentName = lInstr;
		}
	}

	/**
	 * Returns true for current availability.
	 * @return true if the entry or its instrument is currently available.
	 */
	public boolean isAvailable()
	{
		boolean lTempResult = super.isAvailable();
		if (!lTempResult) {
			// The object counts as available if either it or its instrument is. When its own check
			// fails, fInstrument must not be null.
			lTempResult = fInstrument.isAvailable();
		}
		return lTempResult;
	}

	/**
	 * Returns true for object contained only in advanced or
	 * restricted mode.
	 * @return true if not in normal list.
	 */
	public boolean isRestricted()
	{
		boolean lTempResult = super.isRestricted();
		if (!lTempResult) {
			// Restricted if either the object or its instrument is restricted. The same non-null
			// rule on fInstrument applies.
			lTempResult = fInstrument.isRestricted();
		}
		return lTempResult;
	}

	public Instrument fInstrument;
	protected String fInstrumentName;

}
