/*
 * Checks the validity rules of constrained and required fields. A value outside its range or its
 * legal set is still stored, but it marks the field invalid, and the tool tip then gives the
 * reason.
 */
package edu.belsavel.tina.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ConstrainedFieldRulesTest {

    @Test
    public void aDoubleOutsideItsRangeIsKeptAndMarkedInvalid() {
        ConstrainedDouble lField = new FieldsDocument().fExposure;
        // 1000.5 lies above the upper bound 1000.0 of the field FieldsDocument declares, yet
        // getValue returns it unchanged. Only isValid and the tool tip report the problem.
        lField.setValue("1000.5", false);
        assertEquals(1000.5, ((Double) lField.getValue()).doubleValue(), 0.0);
        assertFalse(lField.isValid());
        assertEquals("1000.5 is not within the legal range of 0.0 to 1000.0", lField.getToolTipText());
        // The bounds are inclusive.
        lField.setValue("1000", false);
        assertTrue(lField.isValid());

        // Without bounds every finite double passes, and only an overflow fails.
        ConstrainedDouble lUnbounded = new ConstrainedDouble(null, "Flux");
        lUnbounded.setValue("-1.7e308", false);
        assertTrue(lUnbounded.isValid());
        // 1e309 is beyond the largest finite double, about 1.8e308, while -1.7e308 is not.
        lUnbounded.setValue("1e309", false);
        assertFalse(lUnbounded.isValid());
    }

    @Test
    public void aRequiredFieldIsInvalidOnlyWithoutAValue() {
        assertTrue(new BigString(null, "Notes", "Text", true).isValid());
        assertTrue(new DefaultTinaField(null, "Name", "Target 1", true).isValid());
        // This BigString is built without text, so with the required flag set it is the one
        // invalid case here, and the tool tip names the field.
        BigString lEmpty = new BigString(null, "Notes", true);
        assertFalse(lEmpty.isValid());
        assertEquals("Notes is a required property", lEmpty.getToolTipText());
    }

    @Test
    public void aMultiSelectionWithAnIllegalValueIsInvalid() {
        ConstrainedMultiSelection lField = new FieldsDocument().fFilters;
        // Only F1 to F3 are legal, so the single illegal member F4 makes the whole selection
        // invalid, and the tool tip prints the vector as a list. The order of the members does not
        // matter, as F3 before F1 passes.
        lField.setValue(new Vector(Arrays.asList("F3", "F4")), false);
        assertFalse(lField.isValid());
        assertEquals("[F3, F4] is not a valid selection", lField.getToolTipText());
        lField.setValue(new Vector(Arrays.asList("F3", "F1")), false);
        assertTrue(lField.isValid());
    }
}
