// A small stand-in for the Jess rule engine, written for this project (not Jess's own code):
// one value of the rule language: a symbol, a string, a number, a variable, or a Java object.
package jess;

import java.util.regex.Pattern;

public class Value
{
	static final int SYMBOL = 0;
	static final int STRING = 1;
	static final int INTEGER = 2;
	static final int FLOAT = 3;
	static final int VARIABLE = 4;
	static final int EXTERNAL = 5;

	static final Value NIL = new Value(SYMBOL, "nil");
	static final Value TRUE = new Value(SYMBOL, "TRUE");
	static final Value FALSE = new Value(SYMBOL, "FALSE");

	Value(int iType, Object iObject)
	{
		fType = iType;
		fObject = iObject;
	}

	/**
	 * Makes the value of an atom read from source text: "12" an integer,
	 * "5500.0" a float, "?v" a variable ("?" alone is the anonymous one), and
	 * anything else a symbol.
	 */
	static Value parse(String iText)
	{
		if (INTEGER_PATTERN.matcher(iText).matches())
			return new Value(INTEGER, Long.valueOf(iText));
		if (FLOAT_PATTERN.matcher(iText).matches())
			return new Value(FLOAT, Double.valueOf(iText));
		if (iText.startsWith("?"))
			return new Value(VARIABLE, iText.substring(1));
		return new Value(SYMBOL, iText);
	}

	boolean isNumber()
	{
		return fType == INTEGER || fType == FLOAT;
	}

	boolean isVariable()
	{
		return fType == VARIABLE;
	}

	public String stringValue(Context iContext) throws JessException
	{
		if (fType == EXTERNAL)
			throw new JessException("Not a string: " + this);
		return fObject.toString();
	}

	public double numericValue(Context iContext) throws JessException
	{
		if (!isNumber())
			throw new JessException("Not a number: " + this);
		return ((Number)fObject).doubleValue();
	}

	public int intValue(Context iContext) throws JessException
	{
		return (int)numericValue(iContext);
	}

	public Object externalAddressValue(Context iContext) throws JessException
	{
		if (fType != EXTERNAL)
			throw new JessException("Not an external address: " + this);
		return fObject;
	}

	/**
	 * Numbers are equal by value (5 equals 5.0); other values by type and text.
	 */
	public boolean equals(Object iOther)
	{
		if (!(iOther instanceof Value))
			return false;
		Value lOther = (Value)iOther;
		if (isNumber() && lOther.isNumber())
			return ((Number)fObject).doubleValue() == ((Number)lOther.fObject).doubleValue();
		return fType == lOther.fType && fObject.equals(lOther.fObject);
	}

	public int hashCode()
	{
		return isNumber() ? Double.hashCode(((Number)fObject).doubleValue()) : fObject.hashCode();
	}

	public String toString()
	{
		if (fType == STRING)
			return "\"" + fObject + "\"";
		if (fType == VARIABLE)
			return "?" + fObject;
		return String.valueOf(fObject);
	}

	private static final Pattern INTEGER_PATTERN = Pattern.compile("[-+]?\\d+");
	private static final Pattern FLOAT_PATTERN =
		Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+(?=[eE]))([eE][-+]?\\d+)?");

	int fType;
	Object fObject;
}
