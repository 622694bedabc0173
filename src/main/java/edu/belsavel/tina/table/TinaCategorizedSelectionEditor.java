package edu.belsavel.tina.table;

import edu.belsavel.tina.model.CategorizedSelection;
import edu.belsavel.tina.model.ConstrainedSelection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JTable;

/** A component that lets you choose between a set of constraints that are
    part of any ConstrainedSelection, or a set of possible categories from
    which the constraints come
*/
public class TinaCategorizedSelectionEditor extends AbstractCellEditor
        implements TinaTableCellEditor {
    protected JComboBox fCategory;
    protected JComboBox fSelection;
    protected CategorizedSelection fField;
    protected boolean fUpdating = false;
    protected JTable fJTable;

    /** Returns a cell editor for use in a JTable
        @param anJTable The table this cell is in, or null outside a table.
        @param aValue   Value that the user is currently getting to edit.
        @param isSelected  Ignored
        @param row      Ignored
        @param column   Ignored
    */
    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aValue,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (aValue instanceof CategorizedSelection) {
            fJTable = anJTable;
            fField = (CategorizedSelection)aValue;

            fCategory = new JComboBox();
            fSelection = new JComboBox();
            fCategory.setMaximumSize(new Dimension(200, 80));
            fSelection.setMaximumSize(new Dimension(200, 80));

            update();
            // Picking a category stores it in the field, then update() rebuilds the selection list
            // from that category's legal values.
            fCategory.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!fUpdating) {
                        fField.setSelectedCategory((String)fCategory.getSelectedItem());

                        update();
                    }
                }
            });

            fSelection.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only a choice in the selection list ends editing; category changes never do.
                    // In a table, only a mouse choice does, not moving through the items by key.
                    if (!fUpdating && (fJTable == null || (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)) {
                        stopCellEditing();
                    }
                }
            });

        }

        // A new box is built on each call around the combos from the most recent
        // CategorizedSelection value.
        Container lContainer = Box.createHorizontalBox();
        lContainer.add(fCategory);
        lContainer.add(fSelection);

        return lContainer;
    }

    /**
     * Outside a table the selection is written into the field directly and focus moves on. Inside
     * one, the table's listeners are notified instead.
     */
    public boolean stopCellEditing() {
        if (fJTable == null) {
            ((ConstrainedSelection)fField).setValue(getCellEditorValue());
            fSelection.transferFocus();
            return true;
        } else {
            return super.stopCellEditing();
        }
    }

    public Object getCellEditorValue() {
        return fSelection.getSelectedItem();
    }

    public void update() {
        try {
            // While set, both listeners ignore the action events fired by removeAllItems, addItem
            // and setSelectedItem during the rebuild. The finally clears the flag even if the
            // model throws.
            fUpdating = true;
            // Update the menu for the categories.
            fCategory.removeAllItems();
            Vector lLegalValues = fField.getCategoryValues();
            // With one category or none there is nothing to choose, so the menu is disabled.
            fCategory.setEnabled(lLegalValues.size() > 1);
            Iterator lIt = lLegalValues.iterator();
            while (lIt.hasNext()) {
                fCategory.addItem(lIt.next());
            }
            fCategory.setSelectedItem(fField.getSelectedCategory());


            // Update the menu for the contents of the category.
            fSelection.removeAllItems();
            lLegalValues = ((ConstrainedSelection)fField).getLegalValues();
            // With null legal values the selection menu is left empty and keeps its previous
            // enabled state.
            if (lLegalValues != null) {
                fSelection.setEnabled(lLegalValues.size() > 1);
                lIt = lLegalValues.iterator();
                while (lIt.hasNext()) {
                    fSelection.addItem(lIt.next());
                }
                fSelection.setSelectedItem(((ConstrainedSelection)fField).getSelectedValue());
            }
        } finally {
            fUpdating = false;
        }
    }
}
