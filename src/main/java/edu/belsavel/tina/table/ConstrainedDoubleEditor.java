/*
 * Edits a ConstrainedDouble through a DoubleField; update loads the bound number and editable
 * flag. A null table means standalone use: Enter passes focus on, and a permanent focus loss
 * stores both the parsed number and the field's text in the bound ConstrainedDouble. Inside a
 * table, the table reads getCellEditorValue.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.ConstrainedDouble;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * A table cell editor for Constrained Doubles.
 *
 */
public class ConstrainedDoubleEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected DoubleField
        fDoubleField;
    protected ConstrainedDouble
        fConstrainedDouble;
    
    public ConstrainedDoubleEditor() {
        super();
        fDoubleField = new DoubleField();
        fDoubleField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ConstrainedDouble) {
            fConstrainedDouble = (ConstrainedDouble)value;
            update();

            if (table == null) {    // Don't add listeners if we are in the table cell
                fDoubleField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fDoubleField.transferFocus();
                    }
                });

                fDoubleField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        if (!e.isTemporary()) {
                            fConstrainedDouble.setValue(getCellEditorValue());
                            // This runs after getCellEditorValue, so on a failed parse DoubleField
                            // has already put back the last set value's text, and that restored
                            // text is what gets stored. For example, typing "abc" over 1.5 stores
                            // 1.5 and "1.5".
                            fConstrainedDouble.setStringValue(fDoubleField.getText());
                        }
                    }
                });
            }
        }
        return fDoubleField;
    }

    public Object getCellEditorValue() {
        return fDoubleField.getValue();
    }
    
    /**
     * Requires a bound ConstrainedDouble whose value is a Double or null and which is also an
     * AbstractTinaField; otherwise the casts throw.
     */
    public void update() {
        Double value = (Double)fConstrainedDouble.getValue();
        fDoubleField.setEditable(((AbstractTinaField)fConstrainedDouble).isEditable());
        fDoubleField.setValue(value);
    }
}
