// A small stand-in for the Jess rule engine, written for this project (not Jess's own code).
// It interprets the part of the rule language that edu.belsavel.ocm generates: deftemplate,
// deffacts, defrule and defquery with patterns, field constraints and (not ...), assert, reset,
// run and run-query, and the comparison functions < <= > >= = != in predicate constraints.
// Rules are matched against working memory afresh on each step, not through a Rete network.
package jess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class Rete
{

	public Rete()
	{
	}

	public Context getGlobalContext()
	{
		return fGlobalContext;
	}

	/**
	 * Reads and evaluates each form in iCommand, returning the value of the last one.
	 */
	public Value executeCommand(String iCommand) throws JessException
	{
		Value lResult = Value.NIL;
		for (Iterator lIter = read(iCommand).iterator(); lIter.hasNext();)
			lResult = evaluate(lIter.next(), fGlobalContext);
		return lResult;
	}

	/**
	 * Asserts one fact given as text, e.g. "(Config ACS/VIS)".
	 */
	public Fact assertString(String iFact) throws JessException
	{
		List lForms = read(iFact);
		if (lForms.size() != 1)
			throw new JessException("Expected one fact: " + iFact);
		return assertFact(makeFact(asList(lForms.get(0)), fGlobalContext));
	}

	/**
	 * Empties working memory and asserts the facts of every deffacts.
	 */
	public void reset() throws JessException
	{
		fFacts.clear();
		fFactsByHead.clear();
		fFired.clear();
		fNextFactId = 0;
		for (Iterator lIter = fDeffacts.values().iterator(); lIter.hasNext();) {
			for (Iterator lFacts = ((List)lIter.next()).iterator(); lFacts.hasNext();)
				assertFact((Fact)lFacts.next());
		}
	}

	/**
	 * Fires rules until none has a match it has not fired for. Each rule fires once
	 * per set of facts it matched; after each firing all rules are matched again, in
	 * the order they were defined.
	 *
	 * @return the number of rules fired
	 */
	public int run() throws JessException
	{
		int lFired = 0;
		boolean lFiring = true;
		while (lFiring) {
			lFiring = false;
			for (Iterator lRules = fRules.values().iterator(); lRules.hasNext() && !lFiring;) {
				Rule lRule = (Rule)lRules.next();
				if (lRule.fQuery)
					continue;
				List lMatches = new ArrayList();
				match(lRule.fPatterns, 0, new Context(), new ArrayList(), lMatches);
				for (Iterator lIter = lMatches.iterator(); lIter.hasNext() && !lFiring;) {
					Activation lMatch = (Activation)lIter.next();
					if (fFired.add(lRule.fName + lMatch.getKey())) {
						for (Iterator lActions = lRule.fActions.iterator(); lActions.hasNext();)
							evaluate(lActions.next(), lMatch.fContext);
						lFired++;
						lFiring = true;
					}
				}
			}
		}
		return lFired;
	}

	public Enumeration listDefrules()
	{
		return Collections.enumeration(fRules.values());
	}

	public String ppFacts()
	{
		String lText = "";
		for (Iterator lIter = fFacts.keySet().iterator(); lIter.hasNext();) {
			Fact lFact = (Fact)lIter.next();
			lText += "f-" + lFact.fId + "   " + lFact + "\n";
		}
		return lText + "For a total of " + fFacts.size() + " facts.";
	}

	/*********************************************
	 * Evaluation
	 **/

	private Value evaluate(Object iForm, Context iContext) throws JessException
	{
		if (iForm instanceof Value) {
			Value lValue = (Value)iForm;
			if (!lValue.isVariable())
				return lValue;
			Value lBound = iContext.get((String)lValue.fObject);
			if (lBound == null)
				throw new JessException("Unbound variable " + lValue);
			return lBound;
		}
		List lForm = asList(iForm);
		String lFunction = symbol(lForm, 0);
		if (lFunction.equals("deftemplate"))
			return defineTemplate(lForm);
		if (lFunction.equals("deffacts"))
			return defineFacts(lForm);
		if (lFunction.equals("defrule") || lFunction.equals("defquery"))
			return defineRule(lForm, lFunction.equals("defquery"));
		if (lFunction.equals("run-query"))
			return runQuery(lForm, iContext);
		if (lFunction.equals("assert")) {
			Fact lFact = null;
			for (int i = 1; i < lForm.size(); i++)
				lFact = assertFact(makeFact(asList(lForm.get(i)), iContext));
			return new Value(Value.EXTERNAL, lFact);
		}
		if (lFunction.equals("reset")) {
			reset();
			return Value.TRUE;
		}
		if (lFunction.equals("run"))
			return new Value(Value.INTEGER, Long.valueOf(run()));
		if (COMPARISONS.contains(lFunction) && lForm.size() == 3)
			return compare(lFunction, evaluate(lForm.get(1), iContext), evaluate(lForm.get(2), iContext));
		throw new JessException("Undefined function or wrong arguments: " + print(lForm));
	}

	/**
	 * Numbers compare by value; other values only by = and !=, as equal or not.
	 */
	private Value compare(String iOperator, Value iLeft, Value iRight) throws JessException
	{
		int lOrder;
		if (iLeft.isNumber() && iRight.isNumber()) {
			double lLeft = iLeft.numericValue(null);
			double lRight = iRight.numericValue(null);
			lOrder = (lLeft < lRight) ? -1 : ((lLeft > lRight) ? 1 : 0);
		} else if (iOperator.equals("=") || iOperator.equals("!=")) {
			lOrder = iLeft.equals(iRight) ? 0 : 1;
		} else {
			return Value.FALSE;
		}
		boolean lResult;
		if (iOperator.equals("<"))
			lResult = lOrder < 0;
		else if (iOperator.equals("<="))
			lResult = lOrder <= 0;
		else if (iOperator.equals(">"))
			lResult = lOrder > 0;
		else if (iOperator.equals(">="))
			lResult = lOrder >= 0;
		else if (iOperator.equals("="))
			lResult = lOrder == 0;
		else
			lResult = lOrder != 0;
		return lResult ? Value.TRUE : Value.FALSE;
	}

	// (deftemplate name ["doc"] (slot A) (slot B) ...)
	private Value defineTemplate(List iForm) throws JessException
	{
		List lSlots = new ArrayList();
		for (int i = 2; i < iForm.size(); i++) {
			if (isString(iForm.get(i)))
				continue;
			List lSlot = asList(iForm.get(i));
			if (!symbol(lSlot, 0).equals("slot") || lSlot.size() != 2)
				throw new JessException("Bad slot in deftemplate: " + print(lSlot));
			lSlots.add(symbol(lSlot, 1));
		}
		fTemplates.put(symbol(iForm, 1), lSlots.toArray(new String[lSlots.size()]));
		return Value.TRUE;
	}

	// (deffacts name ["doc"] fact ...)
	private Value defineFacts(List iForm) throws JessException
	{
		List lFacts = new ArrayList();
		for (int i = 2; i < iForm.size(); i++) {
			if (!isString(iForm.get(i)))
				lFacts.add(makeFact(asList(iForm.get(i)), fGlobalContext));
		}
		fDeffacts.put(symbol(iForm, 1), lFacts);
		return Value.TRUE;
	}

	// (defrule name ["doc"] pattern ... => action ...)
	// (defquery name ["doc"] (declare (variables ?a ?b)) pattern ...)
	private Value defineRule(List iForm, boolean iQuery) throws JessException
	{
		Rule lRule = new Rule(symbol(iForm, 1), iQuery, iForm);
		int i = 2;
		for (; i < iForm.size() && !isSymbol(iForm.get(i), "=>"); i++) {
			Object lItem = iForm.get(i);
			if (isString(lItem))
				continue;
			List lElement = asList(lItem);
			if (symbol(lElement, 0).equals("declare")) {
				for (int j = 1; j < lElement.size(); j++) {
					List lDeclaration = asList(lElement.get(j));
					if (symbol(lDeclaration, 0).equals("variables")) {
						lRule.fVariables = new String[lDeclaration.size() - 1];
						for (int k = 1; k < lDeclaration.size(); k++)
							lRule.fVariables[k - 1] = (String)asVariable(lDeclaration.get(k)).fObject;
					}
				}
			} else {
				lRule.fPatterns.add(makePattern(lElement));
			}
		}
		if (iQuery == (i < iForm.size()))
			throw new JessException((iQuery ? "Unexpected" : "Missing") + " => in " + symbol(iForm, 1));
		for (i++; i < iForm.size(); i++)
			lRule.fActions.add(asList(iForm.get(i)));
		fRules.put(lRule.fName, lRule);
		return Value.TRUE;
	}

	// (run-query name arg ...): an Enumeration of Tokens, each the trigger fact then the
	// facts that the query's patterns matched.
	private Value runQuery(List iForm, Context iContext) throws JessException
	{
		Rule lQuery = (Rule)fRules.get(symbol(iForm, 1));
		if (lQuery == null || !lQuery.fQuery || lQuery.fVariables.length != iForm.size() - 2)
			throw new JessException("No query with these arguments: " + print(iForm));
		Value[] lArgs = new Value[lQuery.fVariables.length];
		Context lContext = new Context();
		for (int i = 0; i < lArgs.length; i++) {
			lArgs[i] = evaluate(iForm.get(i + 2), iContext);
			lContext.set(lQuery.fVariables[i], lArgs[i]);
		}
		List lFacts = new ArrayList();
		lFacts.add(new Fact("__query-trigger-" + lQuery.fName, null, lArgs));
		List lMatches = new ArrayList();
		match(lQuery.fPatterns, 0, lContext, lFacts, lMatches);
		Vector lTokens = new Vector();
		for (Iterator lIter = lMatches.iterator(); lIter.hasNext();)
			lTokens.add(new Token(((Activation)lIter.next()).fFacts));
		return new Value(Value.EXTERNAL, lTokens.elements());
	}

	/*********************************************
	 * Working memory and matching
	 **/

	// a fact equal to one already in working memory is not asserted again
	private Fact assertFact(Fact iFact)
	{
		Fact lFact = (Fact)fFacts.get(iFact);
		if (lFact == null) {
			lFact = new Fact(iFact.fHead, iFact.fSlotNames, iFact.fValues);
			lFact.fId = fNextFactId++;
			fFacts.put(lFact, lFact);
			List lSameHead = (List)fFactsByHead.get(lFact.fHead);
			if (lSameHead == null)
				fFactsByHead.put(lFact.fHead, lSameHead = new ArrayList());
			lSameHead.add(lFact);
		}
		return lFact;
	}

	/**
	 * Adds to oMatches an Activation for each way that iPatterns, from iIndex on, match
	 * working memory under the bindings in iContext. A (not ...) element matches when its
	 * patterns have no match; its variables not bound before stay local to it.
	 */
	private void match(List iPatterns, int iIndex, Context iContext, List iFacts, List oMatches)
		throws JessException
	{
		if (iIndex == iPatterns.size()) {
			oMatches.add(new Activation(iFacts, iContext));
			return;
		}
		Pattern lPattern = (Pattern)iPatterns.get(iIndex);
		if (lPattern.fNegated != null) {
			List lFound = new ArrayList();
			match(lPattern.fNegated, 0, new Context(iContext), new ArrayList(), lFound);
			if (lFound.isEmpty())
				match(iPatterns, iIndex + 1, iContext, iFacts, oMatches);
			return;
		}
		List lCandidates = (List)fFactsByHead.get(lPattern.fHead);
		if (lCandidates == null)
			return;
		for (Iterator lIter = lCandidates.iterator(); lIter.hasNext();) {
			Fact lFact = (Fact)lIter.next();
			Context lContext = new Context(iContext);
			if (lPattern.matches(lFact, lContext)) {
				List lFacts = new ArrayList(iFacts);
				lFacts.add(lFact);
				match(iPatterns, iIndex + 1, lContext, lFacts, oMatches);
			}
		}
	}

	// (not pattern ...), (head constraint ...) or (template (slot constraint) ...)
	private Pattern makePattern(List iForm) throws JessException
	{
		Pattern lPattern = new Pattern();
		String lHead = symbol(iForm, 0);
		if (lHead.equals("not")) {
			lPattern.fNegated = new ArrayList();
			for (int i = 1; i < iForm.size(); i++)
				lPattern.fNegated.add(makePattern(asList(iForm.get(i))));
			return lPattern;
		}
		lPattern.fHead = lHead;
		String[] lSlotNames = (String[])fTemplates.get(lHead);
		List lSlots = new ArrayList();
		List lConstraints = new ArrayList();
		if (lSlotNames == null) {
			int[] lPos = {1};
			while (lPos[0] < iForm.size()) {
				lSlots.add(Integer.valueOf(lSlots.size()));
				lConstraints.add(makeConstraint(iForm, lPos));
			}
		} else {
			for (int i = 1; i < iForm.size(); i++) {
				List lSlot = asList(iForm.get(i));
				int[] lPos = {1};
				lSlots.add(Integer.valueOf(slotIndex(lSlotNames, symbol(lSlot, 0))));
				lConstraints.add(makeConstraint(lSlot, lPos));
				if (lPos[0] != lSlot.size())
					throw new JessException("One constraint per slot: " + print(lSlot));
			}
		}
		lPattern.fOrdered = (lSlotNames == null);
		lPattern.fSlots = new int[lSlots.size()];
		for (int i = 0; i < lPattern.fSlots.length; i++)
			lPattern.fSlots[i] = ((Integer)lSlots.get(i)).intValue();
		lPattern.fConstraints = (Constraint[])lConstraints.toArray(new Constraint[lConstraints.size()]);
		return lPattern;
	}

	/**
	 * Reads one field constraint from iItems at iPos[0], e.g. A|B, ~A&~B, ? or
	 * ?v&:(> ?v 7200.0), and leaves iPos[0] past it. & binds tighter than |.
	 */
	private Constraint makeConstraint(List iItems, int[] iPos) throws JessException
	{
		Constraint lConstraint = new Constraint();
		List lTerms = new ArrayList();
		lConstraint.fAlternatives.add(lTerms);
		while (true) {
			Term lTerm = new Term();
			if ("~".equals(item(iItems, iPos[0]))) {
				lTerm.fNot = true;
				iPos[0]++;
			}
			if (":".equals(item(iItems, iPos[0]))) {
				lTerm.fPredicate = asList(item(iItems, iPos[0] + 1));
				iPos[0] += 2;
			} else if (item(iItems, iPos[0]) instanceof Value) {
				lTerm.fValue = (Value)iItems.get(iPos[0]++);
			} else {
				throw new JessException("Bad field constraint in " + print(iItems));
			}
			lTerms.add(lTerm);
			if (iPos[0] < iItems.size() && "|".equals(iItems.get(iPos[0]))) {
				lTerms = new ArrayList();
				lConstraint.fAlternatives.add(lTerms);
			} else if (iPos[0] >= iItems.size() || !"&".equals(iItems.get(iPos[0]))) {
				return lConstraint;
			}
			iPos[0]++;
		}
	}

	// (head value ...) or (template (slot value) ...); slots not given are nil
	private Fact makeFact(List iForm, Context iContext) throws JessException
	{
		String lHead = symbol(iForm, 0);
		String[] lSlotNames = (String[])fTemplates.get(lHead);
		Value[] lValues;
		if (lSlotNames == null) {
			lValues = new Value[iForm.size() - 1];
			for (int i = 1; i < iForm.size(); i++)
				lValues[i - 1] = evaluate(iForm.get(i), iContext);
		} else {
			lValues = new Value[lSlotNames.length];
			Arrays.fill(lValues, Value.NIL);
			for (int i = 1; i < iForm.size(); i++) {
				List lSlot = asList(iForm.get(i));
				if (lSlot.size() > 2)
					throw new JessException("One value per slot: " + print(lSlot));
				if (lSlot.size() == 2)
					lValues[slotIndex(lSlotNames, symbol(lSlot, 0))] = evaluate(lSlot.get(1), iContext);
			}
		}
		return new Fact(lHead, lSlotNames, lValues);
	}

	/*********************************************
	 * Reading
	 **/

	/**
	 * Splits iText into its top-level forms: a List for each (...), a Value for each
	 * atom, and the Strings "&", "|", "~" and ":" for the connectors of field constraints.
	 */
	private List read(String iText) throws JessException
	{
		List lStack = new ArrayList();
		List lCurrent = new ArrayList();
		int i = 0;
		while (i < iText.length()) {
			char c = iText.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == ';') {
				while (i < iText.length() && iText.charAt(i) != '\n')
					i++;
			} else if (c == '(') {
				List lNew = new ArrayList();
				lCurrent.add(lNew);
				lStack.add(lCurrent);
				lCurrent = lNew;
				i++;
			} else if (c == ')') {
				if (lStack.isEmpty())
					throw new JessException("Unbalanced ) in " + iText);
				lCurrent = (List)lStack.remove(lStack.size() - 1);
				i++;
			} else if (c == '"') {
				StringBuffer lString = new StringBuffer();
				for (i++; i < iText.length() && iText.charAt(i) != '"'; i++) {
					if (iText.charAt(i) == '\\')
						i++;
					lString.append(iText.charAt(i));
				}
				if (i++ >= iText.length())
					throw new JessException("Unterminated string in " + iText);
				lCurrent.add(new Value(Value.STRING, lString.toString()));
			} else if (c == '&' || c == '|' || c == '~'
				|| (c == ':' && i + 1 < iText.length() && iText.charAt(i + 1) == '(')) {
				lCurrent.add(String.valueOf(c));
				i++;
			} else {
				int lStart = i;
				while (i < iText.length() && !Character.isWhitespace(iText.charAt(i))
					&& "()\";&|".indexOf(iText.charAt(i)) < 0)
					i++;
				lCurrent.add(Value.parse(iText.substring(lStart, i)));
			}
		}
		if (!lStack.isEmpty())
			throw new JessException("Missing ) in " + iText);
		return lCurrent;
	}

	private static String print(Object iForm)
	{
		if (!(iForm instanceof List))
			return iForm.toString();
		String lText = "(";
		Object lLast = null;
		for (Iterator lIter = ((List)iForm).iterator(); lIter.hasNext();) {
			Object lItem = lIter.next();
			if (lLast != null && !(lLast instanceof String) && !(lItem instanceof String))
				lText += " ";
			lText += print(lItem);
			lLast = lItem;
		}
		return lText + ")";
	}

	private static Object item(List iItems, int iIndex) throws JessException
	{
		if (iIndex >= iItems.size())
			throw new JessException("Incomplete field constraint in " + print(iItems));
		return iItems.get(iIndex);
	}

	private static List asList(Object iForm) throws JessException
	{
		if (!(iForm instanceof List) || ((List)iForm).isEmpty())
			throw new JessException("Expected a non-empty list: " + print(iForm));
		return (List)iForm;
	}

	private static String symbol(List iForm, int iIndex) throws JessException
	{
		Object lItem = (iIndex < iForm.size()) ? iForm.get(iIndex) : null;
		if (!(lItem instanceof Value) || ((Value)lItem).fType != Value.SYMBOL)
			throw new JessException("Expected a symbol at " + iIndex + " in " + print(iForm));
		return (String)((Value)lItem).fObject;
	}

	private static Value asVariable(Object iItem) throws JessException
	{
		if (!(iItem instanceof Value) || !((Value)iItem).isVariable())
			throw new JessException("Expected a variable: " + iItem);
		return (Value)iItem;
	}

	private static boolean isSymbol(Object iItem, String iName)
	{
		return (iItem instanceof Value) && ((Value)iItem).fType == Value.SYMBOL
			&& ((Value)iItem).fObject.equals(iName);
	}

	private static boolean isString(Object iItem)
	{
		return (iItem instanceof Value) && ((Value)iItem).fType == Value.STRING;
	}

	private static int slotIndex(String[] iSlotNames, String iSlot) throws JessException
	{
		for (int i = 0; i < iSlotNames.length; i++) {
			if (iSlotNames[i].equals(iSlot))
				return i;
		}
		throw new JessException("No such slot: " + iSlot);
	}

	/*********************************************
	 * Rules, patterns and constraints
	 **/

	private class Rule
	{
		Rule(String iName, boolean iQuery, List iSource)
		{
			fName = iName;
			fQuery = iQuery;
			fSource = iSource;
		}

		public String toString()
		{
			return print(fSource);
		}

		String fName;
		boolean fQuery;
		List fSource;
		List fPatterns = new ArrayList();
		List fActions = new ArrayList();
		String[] fVariables = new String[0];
	}

	private class Pattern
	{
		// field or slot positions with the constraint on each
		boolean matches(Fact iFact, Context iContext) throws JessException
		{
			if (fOrdered != (iFact.fSlotNames == null) || (fOrdered && iFact.fValues.length != fSlots.length))
				return false;
			for (int i = 0; i < fSlots.length; i++) {
				if (!fConstraints[i].test(iFact.fValues[fSlots[i]], iContext))
					return false;
			}
			return true;
		}

		String fHead;
		boolean fOrdered;
		int[] fSlots;
		Constraint[] fConstraints;
		List fNegated; //the patterns of a (not ...) element, else null
	}

	private class Constraint
	{
		// true if all terms of one alternative hold; that alternative's bindings are kept
		boolean test(Value iValue, Context iContext) throws JessException
		{
			for (Iterator lIter = fAlternatives.iterator(); lIter.hasNext();) {
				Context lContext = new Context(iContext);
				boolean lHolds = true;
				for (Iterator lTerms = ((List)lIter.next()).iterator(); lHolds && lTerms.hasNext();)
					lHolds = ((Term)lTerms.next()).test(iValue, lContext);
				if (lHolds) {
					iContext.setAll(lContext);
					return true;
				}
			}
			return false;
		}

		List fAlternatives = new ArrayList(); //of Lists of Terms, joined by &
	}

	private class Term
	{
		boolean test(Value iValue, Context iContext) throws JessException
		{
			boolean lHolds;
			if (fPredicate != null) {
				lHolds = !evaluate(fPredicate, iContext).equals(Value.FALSE);
			} else if (fValue.isVariable()) {
				String lName = (String)fValue.fObject;
				Value lBound = iContext.get(lName);
				if (lBound != null) {
					lHolds = lBound.equals(iValue);
				} else {
					//? matches anything; a new variable is bound, except under ~
					if (lName.length() > 0 && !fNot)
						iContext.set(lName, iValue);
					lHolds = true;
				}
			} else {
				lHolds = fValue.equals(iValue);
			}
			return lHolds != fNot;
		}

		boolean fNot;
		Value fValue;
		List fPredicate;
	}

	private class Activation
	{
		Activation(List iFacts, Context iContext)
		{
			fFacts = (Fact[])iFacts.toArray(new Fact[iFacts.size()]);
			fContext = iContext;
		}

		// the fact ids, which tell one match of a rule from another
		String getKey()
		{
			String lKey = "";
			for (int i = 0; i < fFacts.length; i++)
				lKey += ":" + fFacts[i].fId;
			return lKey;
		}

		Fact[] fFacts;
		Context fContext;
	}

	/**************************
	 * Member variables
	 ***********************************/

	private static final HashSet COMPARISONS = new HashSet(Arrays.asList(
		new String[] {"<", "<=", ">", ">=", "=", "!="}));

	private Context fGlobalContext = new Context();
	//template name => slot names
	private HashMap fTemplates = new HashMap();
	//deffacts name => Facts
	private LinkedHashMap fDeffacts = new LinkedHashMap();
	//rule or query name => Rule, in the order defined
	private LinkedHashMap fRules = new LinkedHashMap();
	//working memory: Fact => the same Fact, in the order asserted
	private LinkedHashMap fFacts = new LinkedHashMap();
	//fact head => Facts
	private HashMap fFactsByHead = new HashMap();
	//rule name and fact ids of each match fired since reset
	private HashSet fFired = new HashSet();
	private int fNextFactId = 0;
}
