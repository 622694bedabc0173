/*
 * Edits a sky coordinate cell with a CoordinatesPanel and keeps a TinaCoordinatesField in step
 * with it. Each call to getTableCellEditorComponent builds a fresh panel with the equinox shown
 * and loads the field's value through update. When no table is passed, it also hooks the panel's
 * combo boxes and text fields so that accepting or leaving a value writes the panel's coordinates
 * back into the field. getCellEditorValue and update both use the current panel, so
 * getTableCellEditorComponent must have run first.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaCoordinatesField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import jsky.science.Coordinates;
import jsky.util.gui.CoordinatesPanel;

public class TinaCoordinatesEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected CoordinatesPanel fCoordPanel;
    protected TinaCoordinatesField fTinaCoordinates;
    protected JTable fJTable;

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof TinaCoordinatesField) {

            fCoordPanel = new CoordinatesPanel();
            fCoordPanel.setEquinoxShown(true);

            fTinaCoordinates = (TinaCoordinatesField) value;
            update();
            // Listeners are attached only on this branch; with a non-null table the panel shows
            // the value, but nothing here copies edits back to the field.
            if (table == null) {
                for (int componentIndex = 0; componentIndex < fCoordPanel.getComponents().length; ++componentIndex) {
                    final Component component = fCoordPanel.getComponent(componentIndex);
                    if (component instanceof JComboBox) {
                        ((JComboBox) component).addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // A combo box change, such as the equinox, commits at once.
                                stopCellEditing(component);
                            }
                        });
                    } else if (component instanceof JTextField) {
                        ((JTextField) component).addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Only the accept command ends the edit and moves focus on; every
                                // other action still copies the panel value into the field below.
                                if (e.getActionCommand().equals("notify-field-accept")) {
                                    stopCellEditing(component);
                                }
                                fTinaCoordinates.setValue(getCellEditorValue());
                            }
                        });
                        ((JTextField) component).addFocusListener(new FocusAdapter() {
                            public void focusLost(FocusEvent e) {
                                // A null reading from the panel leaves the field unchanged when
                                // focus is lost.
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
     * Copies the panel's coordinates into the field and hands focus to the next component; the
     * argument is the component that triggered the commit, and the method always returns true.
     */
    public boolean stopCellEditing(Component component) {
        fTinaCoordinates.setValue(getCellEditorValue());
        component.transferFocus();
        return true;
    }

    public Object getCellEditorValue() {
        return fCoordPanel.getCoordinates();
    }

    /**
     * Casts the field value to Coordinates, so the field must hold that type or null.
     */
    public void update() {
        fCoordPanel.setCoordinates((Coordinates) fTinaCoordinates.getValue());
    }
}
