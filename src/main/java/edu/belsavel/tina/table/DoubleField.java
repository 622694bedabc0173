/*
 * A text field that reads and writes a Double using the default locale's number format. setValue
 * remembers the value it displays. getValue returns null for empty text; if no number can be read,
 * it queues an error dialog on the event thread, restores the remembered value's text and returns
 * that value.
 */
package edu.belsavel.tina.table;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A JTextField that lets you work with Doubles without casting them into an String.
 *
 */
public class DoubleField extends JTextField {
    protected Toolkit
        fToolkit = Toolkit.getDefaultToolkit();
    protected NumberFormat
        fFormatter = NumberFormat.getNumberInstance();
    protected Double
        fOriginalValue;
    
    public DoubleField() { fFormatter.setParseIntegerOnly(false); }
    public DoubleField(Double aDouble) { this(); setValue(aDouble); }


    public Double getValue() {
        try {
            String text = getText();
            if ("".equals(text))
                return null;
            // parse reads only a leading number, so "3.5kg" yields 3.5.
            return Double.valueOf(fFormatter.parse(text).doubleValue());
        } catch (ParseException pe) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "Value must be an number.", "Error - Not a number", JOptionPane.ERROR_MESSAGE);
                }
            });
            // A null stored value restores an empty field instead of the text "null".
            setText(fOriginalValue == null ? "" : fOriginalValue.toString());
            return fOriginalValue;
        }
    }
    public void setValue(Double aDouble) { fOriginalValue = aDouble; setText(aDouble == null ? "" : aDouble.toString()); }
}
