package edu.belsavel.ocm;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A single illegal combination constraint.
**/

public class IllegalCombinationConstraint extends CombinationConstraint
{

	public IllegalCombinationConstraint()
	{
		super();
	}

	public IllegalCombinationConstraint(HashMap iConds, HashMap iResults, String iMessage)
	{
		super(iConds, iResults, iMessage);
	}

	public boolean isLegalCombination()
	{
		return false;
	}

	/**
	 * builds the Jess rule forms looking for combinations
	 */
	public String getRulebaseForms(ObservatoryConstraintManager iOcm)
	{
		String lConditions = "";
		String lResults = "";

		lConditions += getCommonConditions();

		//conditions are expanded for comparison with actual item
		Iterator lIter = fCondition.iterator();
		while (lIter.hasNext()) {
			CombinationClause iClause = (CombinationClause)lIter.next();
			lConditions += convertClauseToInferenceCondition(iClause);
		}

		//results need to be uninverted for combination rule
		lIter = fResult.iterator();
		while (lIter.hasNext()) {
			CombinationClause iClause = (CombinationClause)lIter.next();
			lResults += convertClauseToInferenceResult(iClause, iOcm, "illegal");
		}

		// This gives one forward rule plus one inverse rule per condition clause. For example,
		// conditions A and B with result R give three rules: A B => R illegal, R B => A illegal,
		// and R A => B illegal.
		return constructRulebaseForm(lConditions, lResults) + getInverseRulebaseForms(iOcm);

	}

	private String getInverseRulebaseForms(ObservatoryConstraintManager iOcm)
	{
		String lForm = "";

		Iterator lIter = fCondition.iterator();
		while (lIter.hasNext()) {
			CombinationClause lClause = (CombinationClause)lIter.next();
			lForm += getInverseRulebaseFormForCondition(lClause, iOcm);
		}
		return lForm;
	}

	private String getCommonConditions()
	{
		String lConditions = "";

		// Unlike the legal form, a non-SUPPORTED availability is added here as a negated
		// condition.
		if(!(fAvailability.equals(Availability.SUPPORTED))) {
			//add in translation of availability rule here
			lConditions += " (not (availability " + fAvailability + ")) ";
		}

		//dto with instrument name
		lConditions += " (Instrument " + getInstrumentName() + ") ";
		return lConditions;
	}

	private String getInverseRulebaseFormForCondition(CombinationClause iClause, ObservatoryConstraintManager iOcm)
	{
		//strategy is to assume that result is string produced from string as condition
		String lConditions = getCommonConditions() + getResultsAsCondition();

		// The condition swapped out of the condition list becomes the result, and it is marked
		// illegal.
		String lResults = convertClauseToInferenceResult(iClause, iOcm, "illegal");

		//add in the other conditions,
		//except the condition that was used above as the result

		Iterator lIter = fCondition.iterator();
		while (lIter.hasNext()) {
			CombinationClause lClause = (CombinationClause)lIter.next();
			// This is an identity test. Only this exact clause object is skipped, so an equal but
			// distinct clause would still be added.
			if(lClause != iClause)
				lConditions += convertClauseToInferenceCondition(lClause);
		}

		return constructRulebaseForm(lConditions, lResults);
	}

	protected String getResultsAsCondition()
	{
		String lForm =  "";
		Iterator lIter = fResult.iterator();
		while (lIter.hasNext()) {
			CombinationClause lClause = (CombinationClause)lIter.next();
			lForm += convertClauseToInferenceCondition(lClause);
		}
		return lForm;
	}

	protected String generateRuleName()
	{
		return "IllegalRule" + nextCounter();
	}

}
