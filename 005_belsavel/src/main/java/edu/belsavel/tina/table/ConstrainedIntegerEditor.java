/*
 * Edits a ConstrainedInt through an IntegerField; update copies the bound value and editable flag
 * into the field. With a null table the editor stands alone: Enter moves focus on, and a permanent
 * focus loss parses the text and stores it in the bound ConstrainedInt. Inside a table, the table
 * pulls getCellEditorValue instead.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.ConstrainedInt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * A table cell editor for Constrained Integers.
 *
 */
public class ConstrainedIntegerEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected IntegerField
        fIntegerField;
    protected ConstrainedInt
        fConstrainedInt;
    
    public ConstrainedIntegerEditor() {
        super();
        fIntegerField = new IntegerField();
        fIntegerField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ConstrainedInt) {
            fConstrainedInt = (ConstrainedInt)value;
            update();
            
            if (table == null) {    // Don't add listeners if we are in the table cell
                fIntegerField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fIntegerField.transferFocus();
                    }
                });

                fIntegerField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        // Temporary focus losses are ignored. If the text fails to parse,
                        // IntegerField shows an error, restores the last set value and returns it,
                        // so the stored value stays unchanged.
                        if (!e.isTemporary()) {
                            fConstrainedInt.setValue(getCellEditorValue());
                        }
                    }
                });
            }
        }
        return fIntegerField;
    }
    public Object getCellEditorValue() { return fIntegerField.getValue(); }

    /**
     * Must follow binding through getTableCellEditorComponent. The bound value must be an Integer
     * or null, and the object an AbstractTinaField, or the casts throw.
     */
    public void update() {
        Integer value = (Integer)fConstrainedInt.getValue();
        fIntegerField.setEditable(((AbstractTinaField)fConstrainedInt).isEditable());
        fIntegerField.setValue(value);
    }
}
