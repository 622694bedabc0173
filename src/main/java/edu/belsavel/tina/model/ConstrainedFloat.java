/*
 * Holds one Float value kept inside an inclusive minimum and maximum. Each setValue accepts a
 * Float or a parsable String, rejects values outside the range with IndexOutOfBoundsException, and
 * hands accepted changes to the inherited setValue and, when asked, to postEdit. Constructors and
 * range setters store bounds without checking the current value against them. compareTo and
 * toString both read the stored value, so it must not be null.
 */
package edu.belsavel.tina.model;

/**
 * ConstrainedFloat
 *
 */
public class ConstrainedFloat extends AbstractTinaField
	implements
		TinaConstrainedEntry, Comparable
{
	/**
	 * The default bounds span every finite float. Infinity and NaN both compare above
	 * Float.MAX_VALUE, so they are rejected unless fMax is widened.
	 */
	private	Float	fMin = new Float(-Float.MAX_VALUE);
	private	Float	fMax = new Float(Float.MAX_VALUE);
	protected	Float	fValue;

/**
 * Starts at 0 with the default bounds.
 */
public ConstrainedFloat(TinaDocumentElement iContainer, String iName)
{
	this(iContainer, iName, new Float(0));
}

public ConstrainedFloat(TinaDocumentElement iContainer, String iName, Float iFloat)
{
	super(iContainer, iName);

	fValue = iFloat;
}

/**
 * The initial value is stored as given, even if it lies outside iMin to iMax.
 */
public ConstrainedFloat(TinaDocumentElement iContainer, String iName, Float iFloat, Float iMin, Float iMax)
{
	this(iContainer, iName, iFloat);
	fMin = iMin;
	fMax = iMax;
}

public ConstrainedFloat(TinaDocumentElement iContainer, String iName, float iFloat)
{
	this(iContainer, iName, new Float(iFloat));
}

public ConstrainedFloat(TinaDocumentElement iContainer, String iName, double iFloat, double iMin, double iMax)
{
	this(iContainer, iName, new Float(iFloat));
	fMin = new Float(iMin);
	fMax = new Float(iMax);
}

public ConstrainedFloat(TinaDocumentElement iContainer, String iName, float iFloat, double iMin, double iMax)
{
	this(iContainer, iName, new Float(iFloat));
	fMin = new Float(iMin);
	fMax = new Float(iMax);
}

public ConstrainedFloat(TinaDocumentElement iContainer, String iName, String iValue) throws NumberFormatException
{
	this(iContainer, iName, new Float(iValue));
}
/**
 * @return java.lang.Object
 */
public Object clone()
{
	try
	{
		return super.clone();
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
		return null;
	}
}

public void setValue(Object iNewValue) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException
{
	setValue(iNewValue, true);
}

public void setValue(Object iNewValue, boolean iPostUndo) throws NumberFormatException, IndexOutOfBoundsException, UnsupportedOperationException
{
	if ((iNewValue instanceof Float)) ; //Nothing to do here
	else if ((iNewValue instanceof String))
	{
		iNewValue = new Float((String)iNewValue);
	}
	else
	{
		// A null input also lands here, where getClass() throws NullPointerException.
		throw new UnsupportedOperationException("An unexpected data type was sent to this field: " + iNewValue.getClass());
	}

	// An equal Float is no change: it is neither checked, stored nor posted.
	if (!iNewValue.equals(fValue))
	{
	  // Example: with bounds 0 to 10, "12" parses to 12.0 and fails with the message "12.0 is out
	  // of range of 0.0-10.0". 10 itself passes because both ends are inclusive.
	  if (contains((Float)iNewValue))
	  {
	  	Float	lOldValue = fValue;
		  fValue = (Float)iNewValue;


		  super.setValue(iNewValue, lOldValue);
		  if (iPostUndo)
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
	// A Float argument dispatches to setValue(Object), so this path always posts an edit.
	setValue(new Float(iValue));
}

public void min(Float iMin)
{
	fMin = iMin;
}

public void max(Float iMax)
{
	fMax = iMax;
}

/**
 * Only later setValue calls are checked against the new bounds.
 */
public void setRange(Float iMin, Float iMax)
{
	fMin = iMin;
	fMax = iMax;
}
/**
 Return the smallest value this float can be set to
 */
public Float getMin()
{
  return fMin;
}
/**
 Return the largest value this float can be set to
 */
public Float getMax()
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
 * @param iValue java.lang.Float
 * @return boolean
 */
public boolean contains(Float iValue)
{
	return ((fMin.compareTo(iValue) <= 0) && (iValue.compareTo(fMax) <= 0));
}

/**
 * Fields compare by their values, so a spreadsheet column of them sorts by number.
 */
public int compareTo(Object iOther)
{
	// Throws ClassCastException when the other object is not a ConstrainedFloat.
	return fValue.compareTo(((ConstrainedFloat)iOther).fValue);
}

public String toString()
{
  return fValue.toString();
}

}
