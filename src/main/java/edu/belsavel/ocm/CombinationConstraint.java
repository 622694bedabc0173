/*
 * Holds a rule that ties conditions on instrument attributes to results, and turns it into
 * rule-engine text: deftemplate, defrule and assert forms. Conditions and results are lists of
 * CombinationClause objects. They are built either from HashMaps or from the Condition and Result
 * children of a JDOM element. expandObjectSets replaces set names with member names through the
 * manager. convertClauseToInferenceCondition then renders each condition as a pattern,
 * convertClauseToInferenceResult renders each result as assert forms, and constructRulebaseForm
 * wraps both in a defrule. Two static counters, shared by all instances, number the combinations
 * and the generated names.
 */
package edu.belsavel.ocm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public abstract class CombinationConstraint extends InstrumentBasedObject {


    /**
     * Each element is a CombinationClause. The whole vector is replaced by the HashMap constructor
     * and by initFromDom.
     */
    public Vector fCondition;
    
    /**
     * Static, so every instance draws from one sequence: the first constraint created gets 0, the
     * next 1, and so on.
     */
    private static int fCombinationCounter = 0;
    /**
     * Feeds both rule names (Rule0, Rule1…) and the ?valueN test variables, so within one run a
     * number is never used by both.
     */
    private static int fGenericCounter = 0;

    public static String DEFAULT_EXPLANATION = "This information comes from the default tables.".intern();
    protected String fExplanation = DEFAULT_EXPLANATION;
        
    public static String DEFAULT_MESSAGE = "The combination of attributes chosen is illegal.".intern();
    protected String fIllegalMessage = DEFAULT_MESSAGE;

    protected int fCombinationNumber;
    protected String fSeverity = "E";

    public Vector fResult;

    //this set defines valid operators
    public static HashSet OPERATORS = new HashSet(6);
    static {
        OPERATORS.add("=");
        OPERATORS.add("!=");
        OPERATORS.add("<");
        OPERATORS.add("<=");
        OPERATORS.add(">");
        OPERATORS.add(">=");
    }

    public CombinationConstraint() {
        fCombinationNumber = nextCombinationNumber();
    }

    /**
     * Each map key becomes a clause attribute, and its value, cast to HashSet, becomes the value
     * set. The name set is left null, so generated forms carry no Name slot.
     */
    public CombinationConstraint(HashMap iConds, HashMap iResults, String iMessage) {

        // this() runs first so the constraint still receives a combination number.
        this();

        fIllegalMessage = iMessage;

        fCondition = new Vector();
        fResult = new Vector();
        
        Iterator iter = iConds.keySet().iterator();
        
        while( iter.hasNext() ) {
            String lAttribute = (String)iter.next();
            CombinationClause lCondClause = new CombinationClause(lAttribute, null, (HashSet)iConds.get(lAttribute));
            fCondition.add(lCondClause);
        }

        iter = iResults.keySet().iterator();
        while( iter.hasNext() ) {
            String lAttribute = (String)iter.next();
            CombinationClause lResultClause = new CombinationClause(lAttribute, null, (HashSet)iResults.get(lAttribute));
            fResult.add(lResultClause);
        }
    }     

    protected int nextCombinationNumber() {
        return this.fCombinationCounter++;
    }
    
    protected int nextCounter() {
        return this.fGenericCounter++;
    }

    public String getIllegalMessage() {
        return this.fIllegalMessage;
    }

    /**
     * Both clause lists are replaced, so clauses from the constructor are dropped. An absent
     * Condition or Result leaves the matching list empty.
     */
    public void initFromDom(Element iElement) {
        super.initFromDom(iElement);
        
        fCondition = new Vector();
        fResult = new Vector();
        
        Element lClauseElem;

        lClauseElem = iElement.getChild("Condition");
        if( lClauseElem != null ) populateConditionOrResult(lClauseElem, fCondition);
        
        lClauseElem = iElement.getChild("Result");
        if( lClauseElem != null ) populateConditionOrResult(lClauseElem, fResult);

        String lMessage = iElement.getChildText("Message");
        if (lMessage != null) {
            this.fIllegalMessage = lMessage;
        }

        String lExplanation = iElement.getChildText("Explanation");
        if (lExplanation != null) {
            this.fExplanation = lExplanation;
        } 

    } //initFromDom        
        
    /**
     * Each item child describes one clause: optional Type text, a required Name child and an
     * optional Value child. A missing Name throws NullPointerException.
     */
    private void populateConditionOrResult(Element iCondition, Vector iClause) {

        Iterator iter = iCondition.getChildren("item").iterator();
        while (iter.hasNext()) {

            Element element = (Element)iter.next();

            String lType = element.getChildText("Type");
            List lNames = element.getChild("Name").getChildren("item");
            List lValues = new LinkedList();
            Element lValueElement = element.getChild("Value"); //Value may be absent
            if (lValueElement != null) {
                lValues = lValueElement.getChildren("item");
            }

            populateTypeNameAndValue(iClause, lType, lNames, lValues);
        } //while iter
    }

    /**
     * With no Type, the first Name item's text becomes the attribute ("nil" if that text is null)
     * and the clause has no name set. With a Type, Type is the attribute and every Name item joins
     * the name set. For example, no Type, Name items [Filter] and Value items [r, i] give
     * attribute Filter, names null and values {r, i}.
     */
    private void populateTypeNameAndValue(Vector iClause, String iType, List iNames, List iValues) {

        String lType;
        HashSet lNames;        
        if (iType == null) { 
            lType = ((Element)iNames.get(0)).getText();
            if (lType == null) {
                lType = "nil";
            }
            lNames = null;
        } else {
            lType = iType;
            lNames = addElementTextToHash(iNames);
        }
        HashSet lValues = addElementTextToHash(iValues);

        CombinationClause lValue = new CombinationClause(lType.intern(), lNames, lValues);
        iClause.add(lValue);

    }

    /**
     * Null and empty texts are skipped, so a blank item adds nothing to the set.
     */
    private HashSet addElementTextToHash(List iElements){
        HashSet lHash = new HashSet();
        Iterator iter = iElements.iterator();
        while (iter.hasNext() ) {
            String lText = ((Element)iter.next()).getText();
            if (lText != null && !lText.equals("")) {
                lHash.add(lText); //no interning
            }
        }  
        return lHash;
    }
    
    public boolean isLegalCombination() {
        return true;
    }
    
    public String getRulebaseForms(ObservatoryConstraintManager iOcm) {
        return "You got the dumb super!!!";
    }
    
    /**
     * Both fact templates share the same seven slots, which are the slots written by
     * convertClauseToInferenceResult.
     */
    public static String getTemplateDefinitions() {
        return("(deftemplate legal "+
               "(slot Instrument) (slot Attribute) (slot Name) (slot Value) (slot Not) (slot Test) (slot RuleNumber))" +
               "(deftemplate illegal " +
               "(slot Instrument) (slot Attribute) (slot Name) (slot Value) (slot Not) (slot Test) (slot RuleNumber))");
    }
    
    /**
     * For example, conditions " (Filter r)" and results "(assert …)" give (defrule RuleN "Auto
     * Rule"  (Filter r) => (assert …) ).
     */
    protected String constructRulebaseForm(String iConditions, String iResults) {        
        return "(defrule " + generateRuleName() + " \"Auto Rule\" " + 
               iConditions + " => " +
               iResults + " )";
    }
    
    protected String generateRuleName() {
        return "Rule" + nextCounter();
    }
    
    //used in Legal and Illegal rules
    protected String convertClauseToInferenceCondition(CombinationClause iClause) { 
        String lAttribute = iClause.getAttribute();
        HashSet lNames = iClause.getNames();
        HashSet lValues = iClause.getValues();
        
        String lForm = " (" + lAttribute + " ";
        
        //split Values into operators and legal values
        String lOperator = null;
        String lValue = null;
        Iterator lValueIter = lValues.iterator();
        while (lValueIter.hasNext()) {
           String lCurrentValue = (String)lValueIter.next();
           
           if (OPERATORS.contains(lCurrentValue)) {
                lOperator = lCurrentValue;
           } else {
                lValue = lCurrentValue;
           }               
        }            
        
        if (System.getProperty("ocm.debug","").equals("yes"))
            System.out.println("Attribute: " + lAttribute +
            		           " Names: " + lNames + 
            		           " Values: " + lValues);
        //build condition string
        if (lNames != null) lForm += convertClauseToInferenceClause(lNames) + " ";
        
        if (lOperator != null) {
           lForm += convertClauseToInferenceTest(lOperator, lValue);
        } else {
           // Without an operator the whole value set, including any "!" and "*", is passed on.
           lForm += convertClauseToInferenceClause(lValues);
        }
        
        lForm += ")";
        return lForm;
    }
    
    /**
     * A "!" anywhere in the set negates the whole clause: values get a "~" prefix and are joined
     * with "&"; otherwise they are joined with "|". For example, {"r","i"} gives "r|i" in HashSet
     * order, and {"!","r","i"} gives "~r&~i". "*" becomes "?", or "nil" when negated.
     */
    private String convertClauseToInferenceClause(HashSet iValues) {
        String lForm = "";
        boolean lNotCondition = iValues.contains("!");
        boolean lNeedSeparator = false;
        
        Iterator lValueIter = iValues.iterator();
        while (lValueIter.hasNext()) {
                String lValue = (String)lValueIter.next();
                if (lValue.equals("*")) {
                    if (lNotCondition) {
                        lForm += "nil";
                    } else {
                        lForm += "?";
                    }
                } else if (!lValue.equals("!")) {
                    //not-conditions are joined with &, others with |
                    if (lNeedSeparator) {
                        if (lNotCondition) {
                            lForm += "&";
                        } else {
                            lForm += "|";
                        }
                    }                    
                    if (lNotCondition) lForm += "~";
                    lForm += lValue;
                    lNeedSeparator = true;
                }                
        } //while
        return lForm;
    } //convertClauseToInferenceClause
    
    /**
     * For example, operator "<=", value 5 and the counter at 7 give "?value7&:(<= ?value7 5)".
     * Each call uses up a number from the counter that also names rules.
     */
    private String convertClauseToInferenceTest(String iOperator, String iValue) {
        //return the form
        //?value0&:(iOperator ?value0 iValue)
        int lNumber = nextCounter();
        String lTest = "?value" + lNumber + "&:(" + iOperator + " ?value" + 
                       + lNumber + " " + iValue + ")";
        return lTest;
    }
    
    /**
     * For each value, emits one assert per name (names equal to "!" are skipped), or a single
     * assert without a Name slot when names is null. iLegal selects the fact template, "legal" or
     * "illegal".
     */
    protected String convertClauseToInferenceResult(CombinationClause iClause, ObservatoryConstraintManager iOcm,
            String iLegal) {
        //builds one assert form per value (and name); does expansion of '*' here...
        String lForm = "";
        
        String lAttribute = iClause.getAttribute();
        HashSet lNames = iClause.getNames();
        HashSet lValues = iClause.getValues();

        //handle NOT
        boolean lNotValue = lValues.contains("!") || lValues.contains("!=");
        boolean lNotStar = lValues.contains("*") && lNotValue;
        
        // Only the last operator found is kept and written into every Test slot. With no operator,
        // string concatenation writes "null".
        String lOperator = null;        
        String lAssertBaseForm = "(assert (" + iLegal + " (Instrument " + this.getInstrumentName() + ")" +
                                 " (Attribute " + lAttribute +  ")" +
                                 " (Not " + (lNotValue && !lNotStar) + ")" +
                                 " (RuleNumber " + this.fCombinationNumber + ") ";
               
        //pull out operators
        Iterator lValueIter = lValues.iterator();
        while (lValueIter.hasNext()) {
            String lCurrentValue = (String)lValueIter.next();
            
            if (OPERATORS.contains(lCurrentValue)) {
                lOperator = lCurrentValue;
            }            
        }

        lValueIter = lValues.iterator();
        // A do-while, so an empty value set still runs once and takes the lValue == null branch.
        do {
            Object lValueObj = null;
            String lValue = null;
            if (lValueIter.hasNext()) {
                lValueObj = lValueIter.next();
                if (lValueObj instanceof String) {
                    lValue = (String)lValueObj;
                } else if (lValueObj instanceof edu.belsavel.ocm.InstrumentBasedObject) {
                    // Objects appear here only after a "*" in a legal clause has swapped the
                    // iterator for the manager's object list.
                    lValue = ((InstrumentBasedObject)lValueObj).getName();
                }
            }
            
            //expansion of lValues here: * NOTs, IndexOf
            if (lValue == null) { //empty value set
                if (lNames != null) {
                    Iterator lNameIter = lNames.iterator();
                    while (lNameIter.hasNext()) {
                        String lName = (String)lNameIter.next();
                        if (!lName.equals("!")) {
                            lForm += lAssertBaseForm + "(Name " + lName + ") " +
                                    "(Value *)" + " (Test " + lOperator + ")" + ")) ";
                        }
                    } //while        
                } // if lNames not null  
                else {
                    lForm += lAssertBaseForm + "(Value nil)" + ")) ";
                }
            }
            else if (lValue.equals("*")){
                if (lNotValue) {
                    if (lNames != null) {
                        Iterator lNameIter = lNames.iterator();
                        while (lNameIter.hasNext()) {
                            String lName = (String)lNameIter.next();
                            if (!lName.equals("!")) {
                                lForm += lAssertBaseForm + "(Name " + lName + ") " +
                                        "(Value nil)" + " (Test " + lOperator + ")" + ")) ";
                            }
                        } //while        
                    } // if lNames not null  
                    else {
                        lForm += lAssertBaseForm + "(Value nil)" + ")) ";
                    }                
                }
                else if (iLegal.equals("legal")) {
                    //expand '*' to all objects of this attribute
                    Vector lAllObjects = iOcm.getInstrumentBasedObjects(new HashSet(), lAttribute, 
                                      getInstrument(), Availability.RESTRICTED);
                    lValueIter = lAllObjects.iterator();
                } else {
                    if (lNames != null) {
                        Iterator lNameIter = lNames.iterator();
                        while (lNameIter.hasNext()) {
                            String lName = (String)lNameIter.next();
                            if (!lName.equals("!")) {
                                lForm += lAssertBaseForm + "(Name " + lName + ") " +
                                        "(Value *)" + " (Test " + lOperator + ")" + ")) ";
                            }
                        } //while        
                    } // if lNames not null  
                    else {
                        lForm += lAssertBaseForm + "(Value *)" + ")) ";
                    }
                } //else
            }
            else if (!lValue.equals("!") && !OPERATORS.contains(lValue)) { //don't write the operators!!!
                if (lNames != null) {
                    Iterator lNameIter = lNames.iterator();
                    while (lNameIter.hasNext()) {
                        String lName = (String)lNameIter.next();
                        if (!lName.equals("!")) {
                            lForm += lAssertBaseForm + "(Name " + lName + ") " +
                                    "(Value " + lValue + ")" + " (Test " + lOperator + ")" + ")) ";
                        }
                    } //while        
                } // if lNames not null  
                else {
                    lForm += lAssertBaseForm + "(Value " + lValue + ")" + " (Test " + lOperator + ")" + ")) ";
                }
            } //else to NameValue
        } while (lValueIter.hasNext());
            
        return lForm;
    } //convertClauseToInferenceResult
    
    /**
     * Must run before the rule forms are built, so that set names in values have already become
     * member names.
     */
    protected void expandObjectSets(ObservatoryConstraintManager iOcm) {
        //expand the Sets in fCondition & fResult
        
        expandObjectSets(iOcm, fCondition);
        expandObjectSets(iOcm, fResult);
    }
    
    /**
     * Each clause's own value set is changed in place. Set names are removed through the iterator
     * during the scan, and members are added only after it, because adding to a HashSet while
     * iterating it throws ConcurrentModificationException. For example, values {"BroadBand","r"},
     * where BroadBand is a set of {"u","g"}, become {"r","u","g"}. Only the first set returned by
     * getObjectSet is used.
     */
    private void expandObjectSets(ObservatoryConstraintManager iOcm, Vector iCombinationClauses) {
        //replace each set value with the set's elements
        Iterator lIter = iCombinationClauses.iterator();
        while (lIter.hasNext()) {
            CombinationClause iClause = (CombinationClause)lIter.next();
            String lAttribute = iClause.getAttribute();
            HashSet lValues = iClause.getValues();
            HashSet lNewValues = new HashSet();
            
            Iterator lValueIter = lValues.iterator();
            while (lValueIter.hasNext()) {
                String lValue = (String)lValueIter.next();
                Vector lObjectSets = iOcm.getObjectSet(lValue, lAttribute);
                if (!lObjectSets.isEmpty()) { //lValue is indeed containing set
                    //have to extract the set values from element
                    HashSet lNewElements = ((ConstraintObjectSet)lObjectSets.firstElement()).getSetElementNames();
                    lNewValues.addAll(lNewElements);
                    //delete the Set element
                    lValueIter.remove();
                    if (System.getProperty("ocm.debug","").equals("yes"))
                        System.out.println("Replacing Set: " + lValue + " with " + lNewElements);
                }
            }
            //add the expanded vals to this clause
            lValues.addAll(lNewValues);
        }
    }//expandObjectSet
    
    /* ********************************************
       Class to represent the logical ANDing together of collections of conditions.  The collection of
       conditions for which the clause is true is created by taking all combinations of the contents
       of fValues and fNames. */
    protected class CombinationClause {
       private String fAttribute;
       /**
        * Null when the clause came from a HashMap or had no Type, which leaves Name out of the
        * generated forms.
        */
       private HashSet fNames;
       private HashSet fValues;
       
       public CombinationClause() {
       
       }
       public CombinationClause(String iAttribute, HashSet iNames, HashSet iValues) {
          fAttribute = iAttribute;
          fNames = iNames;
          fValues = iValues;
       }
       
       protected String getAttribute() {
          return fAttribute;
       }
    
       protected HashSet getNames() {
          return fNames;
       }
    
       protected HashSet getValues() {
          return fValues;
       }
    
       public String toString() {
          return "Combination Clause: " + fAttribute + " " + fNames + " " + fValues;
       }   
    }

}
