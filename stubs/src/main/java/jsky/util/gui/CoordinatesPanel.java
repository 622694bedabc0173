/*
 * Stand-in for jsky.util.gui.CoordinatesPanel of the JSky library, which no registry serves.
 * Written for this project from its callers: text fields for right ascension and declination and
 * an equinox chooser, read into and filled from jsky.science.Coordinates.
 */
package jsky.util.gui;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jsky.science.Coordinates;

public class CoordinatesPanel extends JPanel {

    protected JTextField fRa = new JTextField(10);
    protected JTextField fDec = new JTextField(10);
    protected JComboBox fEquinox = new JComboBox(new String[] {"J2000", "B1950"});

    public CoordinatesPanel() {
        // Enter in a field reports JTextField's accept command, not the text typed.
        fRa.setActionCommand(JTextField.notifyAction);
        fDec.setActionCommand(JTextField.notifyAction);
        fEquinox.setVisible(false);
        add(new JLabel("RA:"));
        add(fRa);
        add(new JLabel("Dec:"));
        add(fDec);
        add(fEquinox);
    }

    public void setEquinoxShown(boolean iShown) {
        fEquinox.setVisible(iShown);
    }

    /**
     * Null empties both fields.
     */
    public void setCoordinates(Coordinates iCoordinates) {
        fRa.setText(iCoordinates == null ? "" : Coordinates.formatRa(iCoordinates.getRa()));
        fDec.setText(iCoordinates == null ? "" : Coordinates.formatDec(iCoordinates.getDec()));
        if (iCoordinates != null && iCoordinates.getEquinox() != null) {
            fEquinox.setSelectedItem(iCoordinates.getEquinox());
        }
    }

    /**
     * The coordinates in the fields, or null when either field is empty or cannot be read.
     */
    public Coordinates getCoordinates() {
        try {
            return new Coordinates(Coordinates.parseRa(fRa.getText()), Coordinates.parseDec(fDec.getText()),
                                   (String) fEquinox.getSelectedItem());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
