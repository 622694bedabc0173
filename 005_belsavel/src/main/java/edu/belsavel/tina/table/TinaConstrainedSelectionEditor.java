/*
 * Edits a field whose value is picked from a list of legal values, using a new combo box for each
 * edit. update fills the box from the field while fUpdating mutes the box's listener. A pick then
 * ends editing: outside a table it is written straight into the field, and inside one it is handed
 * to the table through the standard stop notification. Picking the Other... entry instead switches
 * the box to typed input.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaConstrainedSelection;
import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TinaConstrainedSelectionEditor extends AbstractCellEditor
        implements TinaTableCellEditor {
    protected JComboBox fComboBox;
    protected TinaConstrainedSelection fField;
    protected boolean fIsEditable = false;
    /**
     * Set while update refills the box, because removing and adding items fires action events that
     * would otherwise end editing.
     */
    protected boolean fUpdating = false;
    protected JTable fJTable;

    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aValue,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (aValue instanceof TinaConstrainedSelection) {
            fJTable = anJTable;
            fField = (TinaConstrainedSelection)aValue;
            fComboBox = new JComboBox();
            fComboBox.setEditable(fIsEditable);
            update();
            fComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!fUpdating && (e.getID() & 8) != 0) { //ignore unintended events
                        // Compares the selected item by reference with the "Other..." literal. On
                        // a match, the box becomes editable, its text is cleared and focus moves
                        // to the text editor, and editing stays open so the user can type.
                        if (getCellEditorValue() == "Other...") {
                            fComboBox.setEditable(true);
                            fComboBox.setSelectedItem("");
      fComboBox.getEditor().getEditorComponent().requestFocus();
                        } else {
                            stopCellEditing();
                        }
                    }
                }
            });
        }
        return fComboBox;
    }

    public boolean stopCellEditing() {
        if (fJTable == null) {
            ((TinaField)fField).setValue(getCellEditorValue());
            fComboBox.transferFocus();
            return true;
        } else {
            return super.stopCellEditing();
        }
    }

    public Object getCellEditorValue() {
        return fComboBox.getSelectedItem();
    }

    public void update() {
        try {
            fUpdating = true;
            fComboBox.removeAllItems();

            Vector lLegalValues = fField.getLegalValues();
            // When the field has no legal value list, the box stays empty and its enabled state is
            // left as it was.
            if (lLegalValues != null) {
                // Enabled only with more than one legal value on an editable field, so a list
                // holding one value is shown but cannot be changed.
                fComboBox.setEnabled(lLegalValues.size() > 1 && ((TinaField)fField).isEditable());
                Iterator lIt = lLegalValues.iterator();
                while (lIt.hasNext()) {
                    fComboBox.addItem(lIt.next());
                }
                // Let the user type a value when other values are allowed and
                // the current one is not a legal value or nothing is selected
                fComboBox.setEditable(fField.getAllowsOther() && (!fField.getLegalValues().contains(fField.getSelectedValue()) || ((TinaField)fField).getValue() == "None Selected"));
                fComboBox.setSelectedItem(fField.getSelectedValue());
                fComboBox.setToolTipText( ((TinaField)fField).getToolTipText());
            }
        } finally {
            fUpdating = false;
        }
    }

}
