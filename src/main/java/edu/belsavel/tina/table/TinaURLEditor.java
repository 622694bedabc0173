/*
 * Edits a file reference cell with a text field and a Browse button, writing straight into the
 * TinaURL. Typing a path and leaving the field stores it as a File, or null when the text is
 * empty. The button opens the chooser of an inner TinaURLDialogEditor and stores the approved
 * file. Either path refreshes the text through update and then stops editing, while a dismissed
 * chooser cancels the edit.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.DefaultTinaField;
import edu.belsavel.tina.model.TinaURL;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TinaURLEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected JTextField fName = new JTextField(20);
    protected JButton fButton = new JButton("Browse...");
    protected Box fBox = Box.createHorizontalBox();
    protected TinaURLDialogEditor fDialog = new TinaURLDialogEditor();
    protected TinaURL fTinaURL;

    public TinaURLEditor() {
        fBox.add(fName);
        fBox.add(fButton);
        fName.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Enter only moves focus on; the focus-lost handler below then does the commit.
                fName.transferFocus();
            }
        });
        fName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // A temporary focus loss, such as switching windows, leaves the edit open.
                if (!e.isTemporary()) {
                    String name = fName.getText();
                    if (name != null && !name.equals("")) {
                        fTinaURL.setValue(new File(name));
                    } else {
                        fTinaURL.setValue(null);
                    }
                    update();
                    stopCellEditing();
                }
            }
        });
        fButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (fDialog.activateDialog()) {
                    ((DefaultTinaField) fTinaURL).setValue(fDialog.getCellEditorValue());
                    update();
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            }
        });
    }

    //Implementation of javax.swing.TableCellEditor
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast throws ClassCastException for any value that is not a TinaURL.
        fTinaURL = (TinaURL) value;
        update();
        return fBox;
    }

    public Object getCellEditorValue() {
        // Returns the chooser's last selection, not a name typed into the text field.
        return fDialog.getCellEditorValue();
    }

    public void update() {
        // Reads the field as a File; a null file shows as an empty string.
        File file = (File) ((DefaultTinaField) fTinaURL).getValue();
        fName.setText(file == null ? "" : file.toString());
    }
}
