/*
 * Edits a TinaBooleanField with a check box that ends the edit as soon as it is clicked, so each
 * toggle is committed at once. getTableCellEditorComponent builds a new check box for each edit
 * and loads it from the field through update. getCellEditorValue then reports the box state as a
 * Boolean.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaBooleanField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class TinaBooleanEditor extends AbstractCellEditor implements TinaTableCellEditor {

    protected JCheckBox fCheckBox;
    protected TinaBooleanField fTinaBoolean;
    protected JTable fJTable;

    public TinaBooleanEditor() {
    }

    public Component getTableCellEditorComponent(JTable iTable,
            Object iValue,
            boolean isSelected,
            int iRow,
            int iColumn) {
         if (iValue instanceof TinaBooleanField) {
            fJTable = iTable;
            fCheckBox = new JCheckBox();
            fTinaBoolean = (TinaBooleanField) iValue;
            // update needs fCheckBox and fTinaBoolean, so both are assigned first.
            update();
            fCheckBox.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent iEvent) {
                  stopCellEditing();
               }
            });
         }
         return fCheckBox;   
    }

    public boolean stopCellEditing() {
		// fJTable is set when the editor component is requested by a table.
		if (fJTable == null) {
			fTinaBoolean.setValue(getCellEditorValue());
			// Without a JTable the value is committed directly and
			// focus is moved on from the check box.
			fCheckBox.transferFocus();
			return true;
		} else {
			// Inside a table this fires editingStopped, and JTable then reads getCellEditorValue
			// and stores it through the model's setValueAt.
			return super.stopCellEditing();
		}
	}

    public Object getCellEditorValue() {
        return new Boolean(fCheckBox.isSelected());
    }

    public void update() {
        fCheckBox.setSelected(fTinaBoolean.getBooleanValue());
    }
}
