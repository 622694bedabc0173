/*
 * Holds one Integer value kept inside an inclusive minimum and maximum, with an optional required
 * flag passed to the base class. setValue takes an Integer or a parsable String, throws
 * IndexOutOfBoundsException for out-of-range input, and sends accepted changes to the inherited
 * setValue and, when requested, to postEdit. Bounds set through constructors or setters are not
 * checked against the current value. compareTo and toString read the stored value.
 */
package edu.belsavel.tina.model;

public class ConstrainedInt extends AbstractTinaField
	implements
		TinaConstrainedEntry, Comparable
{
	/**
	 * -Integer.MAX_VALUE is -2147483647, so Integer.MIN_VALUE lies below the default range and is
	 * rejected.
	 */
	private	Integer	fMin = new Integer(-Integer.MAX_VALUE);
	private	Integer	fMax = new Integer(Integer.MAX_VALUE);
	protected	Integer	fValue;

public ConstrainedInt(TinaDocumentElement iContainer, String iName)
{
	this(iContainer, iName, 0);
}

public ConstrainedInt(TinaDocumentElement iContainer, String iName, int iInt)
{
	super(iContainer, iName);

	fValue = new Integer(iInt);
}

public ConstrainedInt(TinaDocumentElement iContainer, String iName, int iInt, int iMin, int iMax)
{
	this(iContainer, iName, iInt);
	fMin = new Integer(iMin);
	fMax = new Integer(iMax);
}

/**
 * A required field with no value given starts at 0.
 */
public ConstrainedInt(TinaDocumentElement iContainer, String iName, boolean iRequired)
{
	this(iContainer, iName, 0, iRequired);
}

public ConstrainedInt(TinaDocumentElement iContainer, String iName, int iInt, boolean iRequired)
{
	super(iContainer, iName, iRequired);

	fValue = new Integer(iInt);
}

public ConstrainedInt(TinaDocumentElement iContainer, String iName, int iInt, int iMin, int iMax, boolean iRequired)
{
	this(iContainer, iName, iInt, iRequired);
	fMin = new Integer(iMin);
	fMax = new Integer(iMax);
}
/**
 * @return java.lang.Object
 */
public Object clone()
{
	try
	{
		ConstrainedInt	lNew = (ConstrainedInt)super.clone();

		return lNew;
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
		return null;
	}
}
/**
 * @param iNewValue java.lang.Object
 */
public void setValue(Object iNewValue) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException
{
	setValue(iNewValue, true);
}

public void setValue(Object iNewValue, boolean iPostEdit) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException {
	if (iNewValue instanceof Integer)
	{
		// Nothing to do here
	} else if (iNewValue instanceof String) {
		// Only whole numbers parse: "3.5" throws NumberFormatException before any range check.
		iNewValue = new Integer((String)iNewValue);
	} else {
		throw new UnsupportedOperationException("An unexpected data type was sent to this field: " + iNewValue.getClass());
	}

	// An equal Integer is no change: it is neither checked, stored nor posted.
	if (!iNewValue.equals(fValue))
	{
	  // Example: with bounds 1 to 5, "5" is stored and "6" throws "6 is out of range of 1-5".
	  // Setting the current value again skips this check entirely.
	  if (contains((Integer)iNewValue))
	  {
	  	Integer	lOldValue = fValue;
		  fValue = (Integer)iNewValue;
		  super.setValue(fValue, lOldValue);
		  if (iPostEdit)
		  {
			  postEdit(iNewValue, lOldValue);
		  }
	  }
	  else
	  {
	        throw new IndexOutOfBoundsException(iNewValue + " is out of range of " + fMin + "-" + fMax);
	  }
	}
}

public void setValue(String iValue) throws NumberFormatException, IndexOutOfBoundsException
{
	// The Integer dispatches to setValue(Object), so an edit is always posted.
	setValue(new Integer(iValue));
}

public void min(Integer iMin)
{
	fMin = iMin;
}

public void max(Integer iMax)
{
	fMax = iMax;
}

/**
 * Only later setValue calls are checked against the new bounds.
 */
public void setRange(Integer iMin, Integer iMax)
{
	fMin = iMin;
	fMax = iMax;
}
/**
 Return the smallest value this int can be set to
 */
public Integer min()
{
  return fMin;
}
/**
 Return the largest value this int can be set to
 */
public Integer max()
{
  return fMax;
}
/**
 * @return java.lang.Object
  */
public Object getValue()
{
	return fValue;
}
/**
 * @param iValue java.lang.Integer
 * @return boolean
 */
public boolean contains(Integer iValue)
{
	return ((fMin.compareTo(iValue) <= 0) && (iValue.compareTo(fMax) <= 0));
}

/**
 * Fields compare by their values, so a spreadsheet column of them sorts by number.
 */
public int compareTo(Object iOther)
{
	// Throws ClassCastException unless the other object is a ConstrainedInt.
	return fValue.compareTo(((ConstrainedInt)iOther).fValue);
}

public String toString()
{
  return fValue.toString();
}

}
