/*
 * Edits any TinaField as plain text in a JTextField. Binding a field loads its value, editable
 * flag and tooltip through update. Standalone use, signalled by a null table, attaches listeners
 * once: Enter moves focus, and a permanent focus loss stores the typed text back into whichever
 * field is bound at that moment.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * A table cell editor for Strings.
 *
 */
public class DefaultTinaFieldEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected JTextField
        fTextField;
    protected TinaField
        fField;
    private boolean
        fListenersAdded;

    public DefaultTinaFieldEditor() {
        super();
        fTextField = new JTextField();
        fTextField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }
    
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof TinaField) {
            fField = (TinaField)value;
            update();
            
            // fListenersAdded keeps repeated binding calls from stacking duplicate listeners.
            // Later calls only rebind fField, which the listeners read when they fire.
            if (table == null && !fListenersAdded) {    // Don't add listeners if we are in the table cell
                fListenersAdded = true;
                fTextField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fTextField.transferFocus();
                    }
                });

                fTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        if (!e.isTemporary()) {
                            // The raw text is passed to setValue whatever type the field held
                            // before.
                            fField.setValue(getCellEditorValue());
                        }
                    }
                });
            }
        }
        
        return fTextField;
    }
    public Object getCellEditorValue() { return fTextField.getText(); }
    
    public void update() {
        Object value = fField.getValue();
        // A null value shows as an empty field rather than the text "null".
        fTextField.setText(value == null ? "" : value.toString());
        fTextField.setEditable(fField.isEditable());
        fTextField.setToolTipText(fField.getToolTipText());
    }
}
