/*
 * Holds a Boolean field value that may be given as a Boolean or a String. Strings become Booleans
 * through new Boolean(String), and a change reaches the inherited setValue and, when requested,
 * postEdit.
 */
package edu.belsavel.tina.model;

/**
 * TinaBooleanField.java
 *
 */


public class TinaBooleanField
    extends AbstractTinaField
{
    Boolean fValue;


    public TinaBooleanField( TinaDocumentElement iContainer, String iName, Boolean iValue )
    {
        super(iContainer, iName);

	fValue = iValue;
    }

    public TinaBooleanField( TinaDocumentElement iContainer, String iName )
    {
	this(iContainer, iName, new Boolean(false));
    }

    public TinaBooleanField( TinaDocumentElement iContainer, String iName, String iValue )
    {
        // new Boolean(String) is true only for "true" in any letter case: "yes" or null gives
        // false.
        this(iContainer, iName, new Boolean(iValue));
    }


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

    public Object getValue()
    {
        return fValue;
    }

    public boolean getBooleanValue()
    {
	// Throws NullPointerException when fValue is null.
	return fValue.booleanValue();
    }

    public void setValue(Object iNewValue)
    {
	setValue(iNewValue, true);
    }

    public void setValue(String iNewValue)
    {
	// The Boolean argument dispatches to setValue(Object), so an edit is always posted.
	setValue(new Boolean(iNewValue));
    }

    public void setValue( Object iNewValue, boolean iPostEdit )
    {
	if (iNewValue instanceof Boolean)
	{
		//nothing to do here...
	}
	else if (iNewValue instanceof String)
	{
		iNewValue = new Boolean((String)iNewValue);
	}
	else
	{
		// A null input reaches here, and getClass() throws NullPointerException.
		throw new UnsupportedOperationException("An unexpected data type was sent to this field: " + iNewValue.getClass());
	}

	// A String input always makes a new Boolean object, so this check compares truth values
	// rather than references.
	if (fValue == null || !fValue.equals(iNewValue))
	{
		Boolean	lOldValue = fValue;

		fValue = (Boolean)iNewValue;

		super.setValue(iNewValue, lOldValue);
		if (iPostEdit)
		{
			postEdit(iNewValue, lOldValue);
		}
	}
    }

    public String toString()
    {
      if (fValue == null)
      {
        return null;
      }
      else
      {
        return fValue.toString();
      }
    }



}
