/*
 * Stores any Object as a field value, treating an equal value, or a repeated null, as no change. A
 * real change goes to the inherited setValue and, when requested, to postEdit. Only the
 * constructor that takes both a value and a required flag calls checkRequiredValue.
 */
package edu.belsavel.tina.model;

/**
 * DefaultTinaField.java
 *
 */


public class DefaultTinaField
    extends AbstractTinaField
{
    protected Object fValue;


    public DefaultTinaField( TinaDocumentElement iContainer, String iName )
    {
	super(iContainer, iName);
    }

    public DefaultTinaField( TinaDocumentElement iContainer, String iName, Object iValue )
    {
	super(iContainer, iName);
	fValue = iValue;
    }


    public DefaultTinaField( TinaDocumentElement iContainer, String iName, boolean iIsRequired )
    {
	super(iContainer, iName, iIsRequired);
    }

    public DefaultTinaField( TinaDocumentElement iContainer, String iName, Object iValue, boolean iIsRequired )
    {
	super(iContainer, iName, iIsRequired);
	fValue = iValue;
	checkRequiredValue(fValue);
    }


    public Object getValue()
    {
	return fValue;
    }

    public void setValue( Object iNewValue )
    {
	setValue(iNewValue, true);
    }

    public void setValue( Object iNewValue, boolean iPostEdit )
    {
	// An equal value, or null again, is no change: nothing is stored or posted.
	if (iNewValue == null ? fValue != null : !iNewValue.equals(fValue))
	{
		Object	lOldValue = fValue;
		fValue = iNewValue;
		super.setValue(iNewValue, lOldValue);
		if (iPostEdit)
		{
			postEdit(iNewValue, lOldValue);
		}
	}
    }

    public String toString()
    {
      // A field with no value returns null, not the text "null".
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
