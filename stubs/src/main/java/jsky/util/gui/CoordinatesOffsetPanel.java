/*
 * Stand-in for jsky.util.gui.CoordinatesOffsetPanel of the JSky library, which no registry serves.
 * Written for this project from its callers: text fields for the offsets in right ascension and
 * declination, read into and filled from jsky.science.CoordinatesOffset.
 */
package jsky.util.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jsky.science.CoordinatesOffset;

public class CoordinatesOffsetPanel extends JPanel {

    protected JTextField fRa = new JTextField(8);
    protected JTextField fDec = new JTextField(8);

    public CoordinatesOffsetPanel() {
        add(new JLabel("RA offset:"));
        add(fRa);
        add(new JLabel("Dec offset:"));
        add(fDec);
    }

    /**
     * Null empties both fields.
     */
    public void setCoordinatesOffset(CoordinatesOffset iOffset) {
        fRa.setText(iOffset == null ? "" : CoordinatesOffset.formatOffset(iOffset.getRa()));
        fDec.setText(iOffset == null ? "" : CoordinatesOffset.formatOffset(iOffset.getDec()));
    }

    /**
     * The offset in the fields, or null when either field is empty or cannot be read.
     */
    public CoordinatesOffset getCoordinatesOffset() {
        try {
            return new CoordinatesOffset(CoordinatesOffset.parseOffset(fRa.getText()),
                                         CoordinatesOffset.parseOffset(fDec.getText()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
