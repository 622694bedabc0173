/*
 * A borderless text field that reads and writes an Integer using the default locale's number
 * format, limited to integers and without grouping. setValue remembers the value it shows.
 * getValue gives null for empty text, and for text with no leading number it queues an error
 * dialog, restores the remembered value's text and returns that value.
 */
package edu.belsavel.tina.table;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A JTextField that lets you work with Integers without casting them into an String.
 *
 */
public class IntegerField extends JTextField {
    protected Toolkit
        fToolkit;
    protected NumberFormat
        fFormatter;
    protected Integer
        fOriginalValue = null;
    
    public IntegerField() { 
        super();
        fToolkit = Toolkit.getDefaultToolkit();
        fFormatter = NumberFormat.getNumberInstance();
        // Integer-only parsing stops at the decimal separator, so with a point separator "12.9"
        // reads as 12.
        this.fFormatter.setParseIntegerOnly(true);
        // Without grouping, setValue(12345) shows "12345" rather than a grouped form such as
        // 12,345, which keeps the shown text readable by parse.
        fFormatter.setGroupingUsed(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }
    
    public IntegerField(Integer anInt) { 
        this();
        setValue(anInt);
    }

    public Integer getValue() {
        try {
            String text = getText();
            if ("".equals(text))
                return null;
            // Numbers outside the int range are narrowed by intValue, not rejected.
            return Integer.valueOf(fFormatter.parse(text).intValue());
        } catch (ParseException pe) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "Value must be an integer.", "Error - Not an integer", JOptionPane.ERROR_MESSAGE);
                }
            });
            setText("" + fOriginalValue);
            return fOriginalValue;
        }
    }
    public void setValue(Integer anInteger) { fOriginalValue = anInteger; setText(anInteger == null ? "" : fFormatter.format(anInteger)); }
    
}
