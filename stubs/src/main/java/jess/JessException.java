// A small stand-in for the Jess rule engine, written for this project (not Jess's own code):
// the error that the interpreter in Rete reports.
package jess;

public class JessException extends Exception
{
	JessException(String iMessage)
	{
		super(iMessage);
	}
}
