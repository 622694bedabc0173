// A small stand-in for the Jess rule engine, written for this project (not Jess's own code):
// the variable bindings that a pattern match or a function call sees.
package jess;

import java.util.HashMap;

public class Context
{
	Context()
	{
	}

	Context(Context iOther)
	{
		fBindings.putAll(iOther.fBindings);
	}

	Value get(String iVariable)
	{
		return (Value)fBindings.get(iVariable);
	}

	void set(String iVariable, Value iValue)
	{
		fBindings.put(iVariable, iValue);
	}

	void setAll(Context iOther)
	{
		fBindings.putAll(iOther.fBindings);
	}

	//variable name (without ?) => bound value
	private HashMap fBindings = new HashMap();
}
