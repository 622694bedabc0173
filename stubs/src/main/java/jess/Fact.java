// A small stand-in for the Jess rule engine, written for this project (not Jess's own code):
// a fact in working memory, either ordered, (Config ACS/VIS), or of a deftemplate,
// (legal (Instrument ACS) (Value W450)).
package jess;

import java.util.Arrays;

public class Fact
{
	/**
	 * @param iSlotNames the template's slot names, or null for an ordered fact
	 */
	Fact(String iHead, String[] iSlotNames, Value[] iValues)
	{
		fHead = iHead;
		fSlotNames = iSlotNames;
		fValues = iValues;
	}

	/**
	 * Returns slot iIndex of a template fact (in deftemplate order), or field
	 * iIndex of an ordered fact.
	 */
	public Value get(int iIndex)
	{
		return fValues[iIndex];
	}

	public boolean equals(Object iOther)
	{
		return (iOther instanceof Fact) && fHead.equals(((Fact)iOther).fHead)
			&& Arrays.equals(fValues, ((Fact)iOther).fValues);
	}

	public int hashCode()
	{
		return fHead.hashCode() + Arrays.hashCode(fValues);
	}

	public String toString()
	{
		String lText = "(" + fHead;
		for (int i = 0; i < fValues.length; i++) {
			if (fSlotNames == null)
				lText += " " + fValues[i];
			else
				lText += " (" + fSlotNames[i] + " " + fValues[i] + ")";
		}
		return lText + ")";
	}

	String fHead;
	String[] fSlotNames;
	Value[] fValues;
	int fId = -1;
}
