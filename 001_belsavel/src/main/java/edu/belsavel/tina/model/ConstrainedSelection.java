package edu.belsavel.tina.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ConstrainedSelection
          extends AbstractTinaField
      implements TinaConstrainedSelection
{

    public final static String NOSELECTION = "No Selection";
    public final static String LEGALVALUES = "Legal Values";

    protected Vector fLegalValues = new Vector();

    protected Object fValue;
    protected Object fSelectionUID = null;

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName )
    {
	this(iContainer, iName, false);
    }

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName, Object iValue )
    {
	this(iContainer, iName, iValue, false);
    }

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName, Object iValue, Collection iList )
    {
	this(iContainer, iName, iValue, iList, false);
    }

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName, boolean iIsRequired )
    {
	super(iContainer, iName, iIsRequired);
    }

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName, Object iValue, boolean iIsRequired )
    {
	super(iContainer, iName, iIsRequired);
	fValue = iValue;
    }

    public ConstrainedSelection( TinaDocumentElement iContainer, String iName, Object iValue, Collection iList, boolean iIsRequired )
    {
	this(iContainer, iName, iValue, iIsRequired);
	// The list is copied as given, and NOSELECTION is not prepended here, unlike in
	// setLegalValues.
	fLegalValues = new Vector(iList);
    }


    public void setSelectionUID(String iUID)
    {
      fSelectionUID = iUID;
    }

    /**
      If we are setting our selection from a UID, we just return the UID
      if one was set and we haven't resolved it to a value & selection
      yet.
    */
    public Object getSelectionUID()
    {
      // If a value is resolved its text wins; otherwise the UID still waiting to be resolved is
      // returned.
      if (fValue != null)
        return fValue.toString();
      else
        return fSelectionUID;
    }

    protected boolean checkValidity()
    {
      // An optional field with a null or "" value keeps its previous fIsValid. Otherwise validity
      // means the value is in the legal list, and a null value is checked against the list too.
      if (isRequired() || ((fValue != null) && !"".equals(fValue)))
      {
	fIsValid = fLegalValues.contains(fValue);
      }

      return fIsValid;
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
/**
 * @param iNewValue java.lang.Object
 */
public void setValue(Object iNewValue)
{
  setValue(iNewValue, true);
}

public void setValue(Object iNewValue, boolean iPostEdit)
{
  // The value is compared by reference, so only the NOSELECTION constant itself, or an interned
  // equal literal, becomes null.
  if (iNewValue == NOSELECTION)
  {
    iNewValue = null;
  }
  Object  lOldValue = fValue;

  // Any value is stored, legal or not; checkValidity only records whether it is legal.
  fValue = iNewValue;

  checkValidity();

  super.setValue(iNewValue, lOldValue);

  if (iPostEdit)
  {
    postEdit(iNewValue, lOldValue);
  }
}
/**
 * @return java.lang.Object
  */
public Object getValue()
{
  // Reading the value may change it: a pending UID is resolved here first, which posts an edit.
  setSelectionFromUID();
  return fValue;
}


  // Give a chance for sub class to resolve a String referenced value to
  // an object from the legal values list.
  protected void setSelectionFromUID()
  {
    if (fSelectionUID != null)
    {
      // Need check properids of all the legal values to find
      // and object with a matching id for value
      Iterator lIter = fLegalValues.iterator();
      while (lIter.hasNext())
      {
        Object  lObject = lIter.next();
        // A match is found by equals against each legal value. If nothing matches, the UID stays
        // pending and the lookup runs again on every getValue.
        if (fSelectionUID.equals(lObject))
        {
          setValue(lObject);
          // fSelectionUID is cleared only after setValue, so it stays pending if setValue throws.
          fSelectionUID = null;
          break;
        }
      }
    }
  }



/**
 * @return java.util.Vector
  */
public Vector getLegalValues()
{
	// A copy is returned, so callers cannot alter the stored list through it.
	return new Vector(fLegalValues);
}
/**
 * @param iLegals java.util.Vector
 */
public void setLegalValues(Vector iLegals)
{
	if (!isRequired())
	{
		// This inserts into the caller's Vector, which is then kept as is. Passing the same Vector
		// again adds NOSELECTION a second time.
		iLegals.insertElementAt(NOSELECTION, 0);
	}

	fLegalValues = iLegals;

	if (!checkValidity())
	{
		// The tooltip is only set when the selection is invalid, never reset when it is valid.
		fToolTipText = fName + ": Invalid selection";
	}

	fireStatusChange(LEGALVALUES, null, null);
}
}
