/*
 * Edits a boolean field with a checkbox, building a new checkbox for each edit and ending the edit
 * when it is clicked. Outside a table, the click writes the value straight into the field. Inside
 * a table, the standard stop notification lets the table collect getCellEditorValue.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.TinaBooleanField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class TinaBooleanEditor extends AbstractCellEditor
        implements TinaTableCellEditor {
    protected JCheckBox fCheckBox;
    protected TinaBooleanField fTinaBoolean;
    protected JTable fJTable;

    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aObj,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        fJTable = anJTable;
        if (aObj instanceof TinaBooleanField) {
            fCheckBox = new JCheckBox();
            fTinaBoolean = (TinaBooleanField)aObj;
            update();
            fCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stopCellEditing();
                }
            });
        }
        // When the value is not a boolean field, the checkbox from the previous call is returned,
        // or null if none was built.
        return fCheckBox;
    }

    public boolean stopCellEditing() {
        if (fJTable == null) {
            fTinaBoolean.setValue(getCellEditorValue());
            fCheckBox.transferFocus();
            return true;
        } else {
            return super.stopCellEditing();
        }
    }

    public Object getCellEditorValue() {
        return new Boolean(fCheckBox.isSelected());
    }

    public void update() {
        fCheckBox.setSelected(fTinaBoolean.getBooleanValue());
        // The field must also be an AbstractTinaField. A read-only field leaves the checkbox
        // disabled.
        fCheckBox.setEnabled(((AbstractTinaField)fTinaBoolean).isEditable());
    }
}
