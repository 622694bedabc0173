/*
 * Edits a ConstrainedFloat through a FloatField; binding a value copies its number and editable
 * flag into the field via update. With a null table the editor works standalone: pressing Enter
 * moves focus on, and a permanent focus loss parses the text and writes it into the bound
 * ConstrainedFloat. Inside a table no listeners are added, and the table reads getCellEditorValue
 * itself.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.ConstrainedFloat;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * A table cell editor for Constrained Floats.
 *
 */
public class ConstrainedFloatEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected FloatField
        fFloatField;
    protected ConstrainedFloat
        fConstrainedFloat;

    public ConstrainedFloatEditor() {
        super();
        fFloatField = new FloatField();
        fFloatField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ConstrainedFloat) {
            fConstrainedFloat = (ConstrainedFloat)value;
            update();

            if (table == null) {    // Don't add listeners if we are in the table cell
                fFloatField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fFloatField.transferFocus();
                    }
                });

                fFloatField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        // Temporary losses, such as focus moving to another window, are skipped.
                        // If the text does not parse, getValue restores and returns the last value
                        // set, so that value is what gets written back.
                        if (!e.isTemporary()) {
                            fConstrainedFloat.setValue(getCellEditorValue());
                        }
                    }
                });
            }
        }
        return fFloatField;
    }

    public Object getCellEditorValue() {
        return fFloatField.getValue();
    }
    
    /**
     * Needs a bound ConstrainedFloat whose value is a Float or null and which is also an
     * AbstractTinaField; otherwise the casts fail.
     */
    public void update() {
        Float value = (Float)fConstrainedFloat.getValue();
        fFloatField.setEditable(((AbstractTinaField)fConstrainedFloat).isEditable());
        fFloatField.setValue(value);
    }
}
