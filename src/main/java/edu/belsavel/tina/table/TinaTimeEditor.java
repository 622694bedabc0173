/*
 * Edits a time cell with a QuantityPanel bound to the jsky.science.Time class and writes each
 * change back into a TinaTimeField. Every call to getTableCellEditorComponent builds a new panel
 * showing three decimals, removes it as a default-units listener through cleanUp, and loads the
 * field's quantity. It then wires each text field so that Enter or loss of focus copies the
 * panel's quantity into the field and fires editing stopped. Focus given to the panel is forwarded
 * to its text fields. The Time class is looked up by name once and cached in the static timeClass
 * field.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaTimeField;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import jsky.science.Quantity;
import jsky.util.gui.QuantityPanel;

public class TinaTimeEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected QuantityPanel fPanel = null;
    protected TinaTimeField fTinaTime = null;

    /**
     * @see edu.belsavel.tina.table.TinaTableCellEditor#update()
     */
    public void update() {
        fPanel.setQuantity((Quantity) fTinaTime.getValue());
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof TinaTimeField) {

            // The conditional caches the Class object on first use; later calls reuse timeClass
            // instead of looking it up again.
            fPanel = new QuantityPanel((timeClass == null) ? (timeClass = classForName("jsky.science.Time")) : timeClass);
            fPanel.setDecs(3);
            // Needs fPanel already set, since cleanUp passes the new panel to
            // Quantity.removeDefaultUnitsChangeListener.
            cleanUp();
            fTinaTime = (TinaTimeField) value;
            fPanel.setQuantity((Quantity) fTinaTime.getValue());

            for (int i = 0; i < fPanel.getComponents().length; i++) {
                Component c = fPanel.getComponent(i);
                if (c instanceof JTextField) {
                    JTextField f = (JTextField) c;
                    f.addKeyListener(new KeyListener() {
                        public void keyPressed(KeyEvent e) {
                        }

                        public void keyTyped(KeyEvent e) {
                        }

                        public void keyReleased(KeyEvent e) {
                            // Enter produces the newline character, whose value equals VK_ENTER,
                            // so comparing the key char with the key code works here.
                            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                                stopCellEditing(e.getComponent());
                                // The model is written first, so table listeners notified here
                                // read the new quantity.
                                TinaTimeEditor.super.fireEditingStopped();
                            }
                        }
                    });
                    f.addFocusListener(new FocusAdapter() {
                        public void focusLost(FocusEvent e) {
                            stopCellEditing(e.getComponent());
                            fireEditingStopped();
                        }
                    });
                }
            }
            fPanel.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // Focus is handed on to each text field of the panel, so keyboard input lands
                    // where the Enter and focus listeners are attached.
                    for (int i = 0; i < fPanel.getComponents().length; i++) {
                        Component c = fPanel.getComponent(i);
                        if (c instanceof JTextField) {
                            JTextField textField = (JTextField) c;
                            textField.requestFocus();
                        }
                    }
                }
            });
        }
        return fPanel;
    }

    static Class timeClass;

    protected void cleanUp() {
        Quantity.removeDefaultUnitsChangeListener((timeClass == null) ? (timeClass = classForName("jsky.science.Time")) : timeClass, fPanel);
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // Reading the value also writes it into the model, so every call updates the TinaTimeField
        // as a side effect.
        fTinaTime.setValue(fPanel.getQuantity());
        return fPanel.getQuantity();
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#shouldSelectCell(java.util.EventObject)
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * The component argument is unused; this only copies the quantity into the field, and unlike
     * the listeners above it fires no event itself.
     */
    public boolean stopCellEditing(Component component) {
        fTinaTime.setValue(fPanel.getQuantity());
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#cancelCellEditing()
     */
    public void cancelCellEditing() {
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers such as the
     * timeClass initialisers need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
