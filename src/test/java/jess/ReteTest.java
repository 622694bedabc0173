package jess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/**
 * The matching rules of the rule engine stand-in that the constraint checker rests on.
 */
public class ReteTest {

    /**
     * Defines one rule with the conditions iConditions, asserts iFacts after a reset, and tells
     * whether the rule fired.
     */
    private boolean fires(String iConditions, String[] iFacts) throws JessException {
        Rete lRete = new Rete();
        lRete.executeCommand("(defrule r \"test\" " + iConditions + " => (assert (fired)))");
        lRete.reset();
        for (int i = 0; i < iFacts.length; i++) {
            lRete.assertString(iFacts[i]);
        }
        return lRete.run() > 0;
    }

    private boolean fires(String iConditions, String iFact) throws JessException {
        return fires(iConditions, new String[] {iFact});
    }

    /*********************************************
     * Field constraints
     **/

    @Test
    public void literalsAndAlternatives() throws JessException {
        assertTrue(fires("(Config ACS/VIS)", "(Config ACS/VIS)"));
        assertFalse(fires("(Config ACS/VIS)", "(Config ACS/UVD)"));
        assertFalse(fires("(Config ACS/VIS)", "(Config ACS/VIS extra)"));
        assertTrue(fires("(Config  A|B)", "(Config B)"));
        assertFalse(fires("(Config A|B)", "(Config C)"));
    }

    @Test
    public void negatedLiterals() throws JessException {
        assertTrue(fires("(Mode ~A&~B)", "(Mode C)"));
        assertFalse(fires("(Mode ~A&~B)", "(Mode A)"));
        assertFalse(fires("(Mode ~A&~B)", "(Mode B)"));
    }

    @Test
    public void wildcardsAndVariables() throws JessException {
        assertTrue(fires("(Special_Requirement PARALLEL ?)", "(Special_Requirement PARALLEL <BLANK>)"));
        assertTrue(fires("(a ?v) (b ?v)", new String[] {"(a 1)", "(b 1)"}));
        assertFalse(fires("(a ?v) (b ?v)", new String[] {"(a 1)", "(b 2)"}));
    }

    @Test
    public void predicateTests() throws JessException {
        String[] lOperators = {"<", "<=", ">", ">=", "=", "!="};
        String[] lValues = {"7000", "7200.0", "9000.5"};
        // for each operator, whether each value passes (OP value 7200.0)
        boolean[][] lExpected = {
            {true, false, false}, {true, true, false}, {false, false, true},
            {false, true, true}, {false, true, false}, {true, false, true}};
        for (int i = 0; i < lOperators.length; i++) {
            for (int j = 0; j < lValues.length; j++) {
                String lPattern = "(ExposureTime ?value3&:(" + lOperators[i] + " ?value3 7200.0))";
                assertEquals(lPattern + " " + lValues[j], lExpected[i][j], fires(lPattern, "(ExposureTime " + lValues[j] + ")"));
            }
        }
        assertFalse(fires("(Optional_Parameter SPLITS ?v&:(> ?v 1))", "(Optional_Parameter SPLITS <BLANK>)"));
    }

    /*********************************************
     * Conditional elements, firing, queries
     **/

    @Test
    public void notMatchesWhenNoFactDoes() throws JessException {
        assertTrue(fires("(Instrument ACS) (not (availability AVAILABLE))", "(Instrument ACS)"));
        assertFalse(fires("(Instrument ACS) (not (availability AVAILABLE))", new String[] {"(Instrument ACS)", "(availability AVAILABLE)"}));
        assertTrue(fires("(a ?v) (not (b ?v))", new String[] {"(a 1)", "(b 2)"}));
        assertFalse(fires("(a ?v) (not (b ?v))", new String[] {"(a 1)", "(b 1)"}));
    }

    @Test
    public void eachMatchFiresOnceAndResetRestoresTheDeffacts() throws JessException {
        Rete lRete = new Rete();
        lRete.executeCommand("(deffacts modes \"\" (Mode ACCUM) (Mode ACQ) (Mode ACQ))"
            + "(defrule copy (Mode ?m) => (assert (seen ?m)))");
        lRete.reset();
        assertEquals(2, lRete.run());
        assertEquals(0, lRete.run());
        lRete.reset();
        assertEquals(2, lRete.run());
    }

    @Test
    public void queryReturnsTheTriggerThenTheMatchedFact() throws JessException {
        Rete lRete = new Rete();
        lRete.executeCommand("(deftemplate legal (slot Instrument) (slot Attribute) (slot Name) (slot Value) (slot Not))"
            + "(deftemplate illegal (slot Instrument) (slot Attribute) (slot Name) (slot Value) (slot Not))"
            + "(deffacts f \"\" (legal (Instrument ACS) (Attribute Config) (Value ACS/VIS))"
            + " (legal (Instrument ACS) (Attribute Config) (Value ACS/UVD)))"
            + "(defrule r (Coronography Yes) => (assert (illegal (Instrument ACS) (Attribute Config) (Value ACS/UVD) (Not false))))"
            + "(defquery legal-values \"\" (declare (variables ?instrument ?attribute))"
            + " (legal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value))"
            + " (not (illegal (Instrument ?instrument) (Attribute ?attribute) (Name ?name) (Value ?value) (Not false))))");
        lRete.reset();
        lRete.assertString("(Coronography Yes)");
        lRete.run();
        Value lResult = lRete.executeCommand("(run-query legal-values ACS Config)");
        Enumeration lTokens = (Enumeration)lResult.externalAddressValue(lRete.getGlobalContext());
        Token lToken = (Token)lTokens.nextElement();
        assertFalse(lTokens.hasMoreElements());
        assertEquals("Config", lToken.fact(0).get(1).stringValue(null));
        assertEquals("ACS/VIS", lToken.fact(1).get(3).stringValue(null));
        assertEquals("nil", lToken.fact(1).get(2).stringValue(null));
    }
}
