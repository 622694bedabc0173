/*
 * Edits a coordinate offset field with an offset panel shown directly as the editor component,
 * with a new panel for each edit. update loads the field's offset into the panel. Inside a table,
 * editing ends through the inherited stop mechanism; outside one, listeners on the panel's direct
 * children push the panel's value back into the field as the user works.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaCoordOffsetField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import jsky.science.CoordinatesOffset;
import jsky.util.gui.CoordinatesOffsetPanel;

public class TinaCoordOffsetEditor extends AbstractCellEditor
        implements TinaTableCellEditor {
    protected CoordinatesOffsetPanel fCoordPanel;
    protected TinaCoordOffsetField fTinaCoordinates;
    protected JTable fJTable;

    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aObj,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (aObj instanceof TinaCoordOffsetField) {
            fCoordPanel = new CoordinatesOffsetPanel();
            fTinaCoordinates = (TinaCoordOffsetField)aObj;
            update();
                // Outside a table, commit the value whenever a sub-component
                // of the panel changes or loses focus
                if (anJTable == null) {
                    // Only the panel's direct children get listeners. Combo boxes commit on each
                    // selection and pass focus on, while other children commit when they lose
                    // focus, skipping a null offset.
                    for (int i = 0; i < fCoordPanel.getComponents().length;
                         i++) {
                        final Component lComponent = fCoordPanel.getComponent(i);
                        if (lComponent instanceof JComboBox) {
                            ((JComboBox)lComponent).addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    stopCellEditing(lComponent);
                                }
                            });
                        } else {
                            lComponent.addFocusListener(new FocusAdapter() {
                                public void focusLost(FocusEvent e) {
                                    if (getCellEditorValue() != null) {
                                        fTinaCoordinates.setValue(getCellEditorValue());
                                    }
                                }
                            });
                        }
                    }
                }
        }
        return fCoordPanel;
    }


    /**
     * An overload taking the component that fired, not the CellEditor stopCellEditing method. It
     * always writes the panel's offset into the field and passes focus to the next component.
     */
    public boolean stopCellEditing(Component aComponent) {
        fTinaCoordinates.setValue(getCellEditorValue());
        aComponent.transferFocus();
        return true;
    }

    public Object getCellEditorValue() {
        return fCoordPanel.getCoordinatesOffset();
    }


    public void update() {
        // The field's value must be a CoordinatesOffset, since the cast is unchecked.
        fCoordPanel.setCoordinatesOffset((CoordinatesOffset)(fTinaCoordinates.getValue()));
    }
}
