/*
 * Drives the coordinates and offset editors through the text fields of their panels. It checks the
 * text shown for a default value, parsing of sexagesimal, degree and unit-marked input, and a null
 * value for anything out of range or malformed.
 */
package edu.belsavel.tina.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.belsavel.tina.model.FieldsDocument;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import jsky.science.Coordinates;
import jsky.science.CoordinatesOffset;

import org.junit.Test;

public class CoordinateEditorsTest {

    /** The text fields of an editor's panel, in order. */
    private static List<JTextField> texts(Component iPanel) {
        List<JTextField> lTexts = new ArrayList<JTextField>();
        // Only direct children are searched. The tests take the first field as right ascension and
        // the second as declination.
        for (Component lComponent : ((Container) iPanel).getComponents()) {
            if (lComponent instanceof JTextField) {
                lTexts.add((JTextField) lComponent);
            }
        }
        return lTexts;
    }

    @Test
    public void theFormShowsAndReadsSexagesimalCoordinates() {
        TinaCoordinatesEditor lEditor = new TinaCoordinatesEditor();
        List<JTextField> lTexts = texts(lEditor.getTableCellEditorComponent(null, new FieldsDocument().fPosition, false, 0, 0));
        assertEquals("12:30:00.000", lTexts.get(0).getText());
        assertEquals("-30:15:00.00", lTexts.get(1).getText());

        // 10 30 00 is 10.5 hours, and 10.5 times 15 gives 157.5 degrees. -0:30:36 is minus (30/60
        // + 36/3600), that is -0.51 degrees, so the sign on the first part covers the whole value.
        lTexts.get(0).setText("10 30 00");
        lTexts.get(1).setText("-0:30:36");
        Coordinates lCoordinates = (Coordinates) lEditor.getCellEditorValue();
        assertEquals(157.5, lCoordinates.getRa(), 1e-9);
        assertEquals(-0.51, lCoordinates.getDec(), 1e-9);
        // Right ascension without separators is in degrees.
        lTexts.get(0).setText("157.5");
        assertEquals(157.5, ((Coordinates) lEditor.getCellEditorValue()).getRa(), 1e-9);
    }

    @Test
    public void coordinatesOutOfRangeOrMalformedGiveNoValue() {
        TinaCoordinatesEditor lEditor = new TinaCoordinatesEditor();
        List<JTextField> lTexts = texts(lEditor.getTableCellEditorComponent(null, new FieldsDocument().fPosition, false, 0, 0));
        // Each pair fails for one reason: 24 hours of right ascension, 60 minutes, a declination
        // past +90, a sign inside a later part, and an empty right ascension.
        String[][] lBad = {{"24:00:00", "0"}, {"10:60:00", "0"}, {"10", "+90:00:01"}, {"10", "-5:+3"}, {"", "0"}};
        for (String[] lCase : lBad) {
            lTexts.get(0).setText(lCase[0]);
            lTexts.get(1).setText(lCase[1]);
            assertNull(lCase[0] + " " + lCase[1], lEditor.getCellEditorValue());
        }
    }

    @Test
    public void offsetsAreReadInArcsecondsFromAnyUnit() {
        TinaCoordOffsetEditor lEditor = new TinaCoordOffsetEditor();
        List<JTextField> lTexts = texts(lEditor.getTableCellEditorComponent(null, new FieldsDocument().fOffset, false, 0, 0));
        // A plain number is read as arcseconds and a trailing ' as arcminutes, so -2' gives -120.
        // A trailing d means degrees, so 0.001d gives 0.001 × 3600 = 3.6, and an unknown suffix
        // such as x gives null.
        lTexts.get(0).setText("1.5");
        lTexts.get(1).setText("-2'");
        CoordinatesOffset lOffset = (CoordinatesOffset) lEditor.getCellEditorValue();
        assertEquals(1.5, lOffset.getRa(), 1e-9);
        assertEquals(-120.0, lOffset.getDec(), 1e-9);
        lTexts.get(0).setText("0.001d");
        assertEquals(3.6, ((CoordinatesOffset) lEditor.getCellEditorValue()).getRa(), 1e-9);
        lTexts.get(0).setText("1.5x");
        assertNull(lEditor.getCellEditorValue());
    }
}
