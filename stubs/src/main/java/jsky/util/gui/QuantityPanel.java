/*
 * Stand-in for jsky.util.gui.QuantityPanel of the JSky library, which no registry serves. Written
 * for this project from its callers: a text field for the value and a chooser of its units, for
 * one kind of jsky.science.Quantity. Choosing units makes them the kind's units in every panel
 * still listening.
 */
package jsky.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jsky.science.Quantity;

public class QuantityPanel extends JPanel implements PropertyChangeListener {

    protected final Class fClass;
    protected final Quantity fZero;
    protected JTextField fValue = new JTextField(8);
    protected JComboBox fUnits;
    /** The units the field's text is in. */
    protected String fShownUnits;
    protected int fDecs = 2;

    /**
     * iClass must have a public constructor taking the value, as a double, in its first unit.
     */
    public QuantityPanel(Class iClass) {
        fClass = iClass;
        fZero = newQuantity(0.0);
        fUnits = new JComboBox(fZero.getUnits());
        fShownUnits = Quantity.getDefaultUnits(fClass, fZero);
        fUnits.setSelectedItem(fShownUnits);
        fUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The value typed is kept and shown again in the chosen units.
                Quantity lQuantity = getQuantity();
                fShownUnits = (String) fUnits.getSelectedItem();
                Quantity.setDefaultUnits(fClass, fShownUnits);
                setQuantity(lQuantity);
            }
        });
        Quantity.addDefaultUnitsChangeListener(fClass, this);
        add(fValue);
        add(fUnits);
    }

    protected Quantity newQuantity(double iValue) {
        try {
            return (Quantity) fClass.getConstructor(new Class[] {double.class}).newInstance(new Object[] {iValue});
        } catch (Exception ex) {
            throw new IllegalArgumentException("Not a quantity: " + fClass, ex);
        }
    }

    /** Decimals shown. */
    public void setDecs(int iDecs) {
        fDecs = iDecs;
    }

    /** Null empties the field. */
    public void setQuantity(Quantity iQuantity) {
        fValue.setText(iQuantity == null ? "" :
                       String.format(Locale.ROOT, "%." + fDecs + "f", iQuantity.getValue(fShownUnits)));
    }

    /** The value in the field in the chosen units, or null when it is empty or not a number. */
    public Quantity getQuantity() {
        try {
            // One of the first unit is getValue(units) of the units shown.
            return newQuantity(Double.parseDouble(fValue.getText().trim()) / newQuantity(1.0).getValue(fShownUnits));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Another panel chose new units for this kind of quantity. */
    public void propertyChange(PropertyChangeEvent iEvent) {
        if (!iEvent.getNewValue().equals(fUnits.getSelectedItem())) {
            fUnits.setSelectedItem(iEvent.getNewValue());
        }
    }
}
