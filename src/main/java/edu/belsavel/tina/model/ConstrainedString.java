/*
 * Keeps a selection as a comma-separated String, built up one item per setValue call, with
 * fMaxSelect capping how many items it may hold. Legal values go through the inherited
 * setLegalValues, which puts NOSELECTION first when the field is not required. With fMaxSelect at
 * 1 a new value replaces the old one, and with a larger cap values are appended until the cap is
 * reached. getCombo turns the legal values into a Swing combo box.
 */
package edu.belsavel.tina.model;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;

public class ConstrainedString
          extends ConstrainedSelection
	  implements TinaConstrainedEntry
{
    /**
     * Number of comma-separated items in fValue. It is recounted at the start of every setValue.
     */
    private int fCurrentCount;
    private boolean fIsEditable = false;
    private int fMaxSelect = 1;

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue )
    {
	super(iContainer, iName);
	fValue = iValue;

	// Example: "a, b" counts 2 and "" counts 0. A null iValue throws NullPointerException here.
	StringTokenizer lST = new StringTokenizer(iValue,",");
	fCurrentCount = lST.countTokens();

    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Object[] iList )
    {
	this(iContainer, iName, iValue);

	// A fresh Vector is built because setLegalValues inserts into, and keeps, the vector it
	// receives, so the caller's array is never touched.
	Vector	lLegalValues = new Vector(iList.length);
	for (int i=0; i < iList.length; i++)
	{
		lLegalValues.addElement(iList[i]);
	}

	setLegalValues(lLegalValues);
    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Collection iList )
    {
	this(iContainer, iName, iValue);
	// Copying the Collection likewise keeps setLegalValues from changing the caller's list.
	setLegalValues(new Vector(iList));
    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Object[] iList, boolean iEdit)
    {
	this(iContainer, iName, iValue, iList);

	fIsEditable = iEdit;
    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Collection iList, boolean iEdit )
    {
	this(iContainer, iName, iValue, iList);

	fIsEditable = iEdit;
    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Object[] iList, int iMaxSelect, boolean iEdit )
    {
	this(iContainer, iName, iValue, iList, iEdit);

	fMaxSelect = iMaxSelect;
    }

    public ConstrainedString( TinaDocumentElement iContainer, String iName, String iValue, Collection iList, int iMaxSelect, boolean iEdit )
    {
	this(iContainer, iName, iValue, iList, iEdit);

        fMaxSelect = iMaxSelect;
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

    public void setValue(String iValue) throws IndexOutOfBoundsException
    {
        setValue(iValue, true);
    }

    public void setValue(String iValue, boolean iPostEdit) throws IndexOutOfBoundsException
    {
	StringTokenizer lST = new StringTokenizer((String)fValue,",");
	fCurrentCount = lST.countTokens();

        // This is a reference comparison, so only the NOSELECTION constant itself is cleared, not
        // an equal String.
        if (iValue == NOSELECTION)
        {
          iValue = "";
        }
        // Any value starting with "clear", or a blank one, empties the selection. This branch
        // neither calls the inherited setValue nor posts an edit.
        if (iValue.startsWith("clear") || iValue.trim().length() == 0)
        {
            fCurrentCount = 0;
            fValue = "";
        }
	else if (fMaxSelect == 1)
	{
          if (!iValue.equals(fValue))
          {
            String	lOldValue = (String)fValue;
            fValue = iValue;

                        super.setValue(fValue, lOldValue);
                        if (iPostEdit)
                        {
                                postEdit(fValue, lOldValue);
                        }
          }
	}
	else
	{
          String	lOldValue = (String)fValue;

            // An empty selection simply takes the new item as its first one.
            if (fCurrentCount == 0)
            {
                fValue = iValue;
                ++fCurrentCount;
            }
            else if (((String)fValue).startsWith("select"))
            {
                fValue = iValue;
                fCurrentCount = 1;
            }
            else
            {
                // The cap is checked before duplicates. Example: with fMaxSelect 2 and value "a,
                // b", adding "c" throws "A maximum of 2 items are allowed", and so does adding "a"
                // again.
                if (fCurrentCount >= fMaxSelect)
                {
                    throw new IndexOutOfBoundsException("A maximum of " + fMaxSelect + " items are allowed");
                }
                else if (!isSelected(iValue))
                {
                    fValue = fValue + ", " + iValue;
                    ++fCurrentCount;
                }
            }

            super.setValue(fValue,lOldValue);
            if (iPostEdit)
            {
		postEdit(fValue,lOldValue);
            }

        }
    }


    public void setValue(Object iNewValue)
    {
        try
        {
            if (iNewValue != null)
            {
	      // Delegates to setValue(String), so an edit is always posted. A null value is ignored.
	      setValue(iNewValue.toString());
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            throw new UnsupportedOperationException("An unexpected data type was sent to this field: " + iNewValue.getClass());
        }
    }

    public JComboBox getCombo()
    {
        // Each call builds a new combo from a copy of the legal values, so later changes to the
        // list do not reach an existing combo.
        JComboBox lCombo = new JComboBox(getLegalValues());
		lCombo.setEditable(fIsEditable);

        return lCombo;
    }

    public void setEditable(boolean iEditable)
    {
	fIsEditable = iEditable;
    }

    public boolean getEditable()
    {
	return fIsEditable;
    }

    public int getMaxSelect()
    {
        return fMaxSelect;
    }

    public int getCurrentCount()
    {
        return fCurrentCount;
    }

    private boolean isSelected(String iValue)
    {
        // Tokens are trimmed before comparing: in "a, b" the token " b" matches "b".
        StringTokenizer lST = new StringTokenizer((String)fValue, ",");
        while (lST.hasMoreTokens())
        {
            if (lST.nextToken().trim().equals(iValue.trim()))
            {
                return true;
            }
        }
        return false;
    }

}
