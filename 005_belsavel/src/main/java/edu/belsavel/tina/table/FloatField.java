/*
 * A text field that reads and writes its content as a Float, parsed with the default locale's
 * number format. setValue stores the value it displays. getValue returns null for empty text. When
 * no number can be read, getValue queues an error dialog on the event thread, puts the stored
 * value's text back and returns that value.
 */
package edu.belsavel.tina.table;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A JTextField that lets you work with Floats without casting them into an String.
 *
 */
public class FloatField extends JTextField {
    protected Toolkit
        fToolkit = Toolkit.getDefaultToolkit();
    protected NumberFormat
        fFormatter = NumberFormat.getNumberInstance();
    protected Float
        fOriginalValue;
    
    public FloatField() { fFormatter.setParseIntegerOnly(false); }
    public FloatField(Float aFloat) { this(); setValue(aFloat); }


    public Float getValue() {
        try {
            String text = getText();
            if ("".equals(text))
                return null;
            // NumberFormat.parse reads the longest leading number, so "2.5abc" yields 2.5 without
            // an error.
            return Float.valueOf(fFormatter.parse(text).floatValue());
        } catch (ParseException pe) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "Value must be an number.", "Error - Not a number", JOptionPane.ERROR_MESSAGE);
                }
            });
            setText("" + fOriginalValue);
            return fOriginalValue;
        }
    }
    public void setValue(Float aFloat) { fOriginalValue = aFloat; setText(aFloat == null ? "" : aFloat.toString()); }
}
