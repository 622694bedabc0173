/*
 * Edits a TinaConstrainedSelection with a combo box of the field's legal values and ends the edit
 * whenever the user picks an item. A new combo box is built for each edit and pre-selected with
 * the field's current value. getCellEditorValue returns the selected item object itself. update
 * refills the box from the field while fUpdating is set, and that flag makes the action listener
 * ignore the events those changes fire.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaConstrainedSelection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TinaConstrainedSelectionEditor extends AbstractCellEditor implements TinaTableCellEditor {

    protected JComboBox fComboBox;
    protected TinaConstrainedSelection fField;
    protected boolean fUpdating = false;
    protected JTable fJTable;

    public TinaConstrainedSelectionEditor() {
    }

    public Component getTableCellEditorComponent(JTable iTable,
            Object iValue,
            boolean isSelected,
            int iRow,
            int iColumn) {
        if (iValue instanceof TinaConstrainedSelection) {
            fJTable = iTable;
            fField = (TinaConstrainedSelection) iValue;
            fComboBox = new JComboBox<>(fField.getLegalValues());
            fComboBox.setSelectedItem(fField.getValue());
            // The listener is attached after the initial selection, so setSelectedItem cannot end
            // the edit before the user acts.
            fComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent iEvent) {
                    if (!fUpdating) {
                        stopCellEditing();
                    }
                }
            });
        }
        return fComboBox;
    }   
    
    public boolean stopCellEditing() {
		if (fJTable == null) {
			fField.setValue(getCellEditorValue());
			// Without a JTable the value is committed directly and
			// focus is moved on from the combo box.
			fComboBox.transferFocus();
			return true;
		} else {
			return super.stopCellEditing();
		}
	}

    public Object getCellEditorValue() {
        Object lSelection = fComboBox.getSelectedItem();
        return lSelection;
    }

    public void update() {
        try {
            // Without this flag, removeAllItems and setSelectedItem would fire action events that
            // stop editing in the middle of the refill.
            fUpdating = true;
            fComboBox.removeAllItems();
            Iterator iter = fField.getLegalValues().iterator();
            while (iter.hasNext()) {
                fComboBox.addItem(iter.next());
            }
            fComboBox.setSelectedItem(fField.getValue());
        } finally {
            // Cleared in finally so that user picks still end the edit even if reading the field
            // throws.
            fUpdating = false;
        }
    }
}
