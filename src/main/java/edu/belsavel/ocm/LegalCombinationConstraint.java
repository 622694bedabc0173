package edu.belsavel.ocm;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A single legal combination constraint.
**/

public class LegalCombinationConstraint extends CombinationConstraint
{

	public LegalCombinationConstraint()
	{
		super();
	}

	public LegalCombinationConstraint(HashMap iConds, HashMap iResults, String iMessage)
	{
		super(iConds, iResults, iMessage);
	}


	/**
	 * builds the Jess rule form looking for combinations
	 */
	public String getRulebaseForms(ObservatoryConstraintManager iOcm)
	{
		String lConditions = "";
		String lResults = "";

		// Unlike the illegal form, availability is matched positively here.
		if(!(fAvailability.equals(Availability.SUPPORTED))) {
			//add in translation of availability rule here
			lConditions += " (availability " + fAvailability.toString() + ")";
		}

		//There should always be an instrument anyway
		lConditions += " (Instrument " + getInstrumentName() + ")";

		//conditions are expanded for comparison with actual item
		Iterator lIter = fCondition.iterator();
		while (lIter.hasNext()) {
			CombinationClause lClause = (CombinationClause)lIter.next();
			lConditions += convertClauseToInferenceCondition(lClause);
		}

		//results need to be uninverted for combination rule
		lIter = fResult.iterator();
		while (lIter.hasNext()) {
			CombinationClause lClause = (CombinationClause)lIter.next();
			lResults += convertClauseToInferenceResult(lClause, iOcm, "legal");
		}

		// A legal combination yields a single forward rule, with no inverse rules.
		return constructRulebaseForm(lConditions, lResults);

	}

	protected String generateRuleName()
	{
		return "LegalRule" + nextCounter();
	}

}
