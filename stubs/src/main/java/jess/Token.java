// A small stand-in for the Jess rule engine, written for this project (not Jess's own code):
// the facts that one match of a rule or query is made of.
package jess;

public class Token
{
	Token(Fact[] iFacts)
	{
		fFacts = iFacts;
	}

	/**
	 * For a query, fact 0 is the query's trigger fact and the facts of its
	 * patterns follow in order; (not ...) patterns hold no fact.
	 */
	public Fact fact(int iIndex)
	{
		return fFacts[iIndex];
	}

	public String toString()
	{
		String lText = "[Token:";
		for (int i = 0; i < fFacts.length; i++)
			lText += " " + fFacts[i];
		return lText + "]";
	}

	private Fact[] fFacts;
}
