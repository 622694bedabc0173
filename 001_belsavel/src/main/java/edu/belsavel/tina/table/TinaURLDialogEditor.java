/*
 * Edits a TinaURL cell by showing a file chooser. The table first gets a label reading
 * "Editing...", and the chooser opens on the event thread once the current event has finished.
 * Approving the dialog ends the edit with the chosen file's absolute path as the value, and any
 * other choice cancels it. One chooser is kept for the editor's lifetime, so each dialog reopens
 * in the directory of the previous choice.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaURL;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TinaURLDialogEditor extends AbstractCellEditor implements TinaTableCellEditor {

    protected JFileChooser fChooser = new JFileChooser();
    protected JLabel fLabel = new JLabel();
    protected TinaURL fTinaURL;
    public TinaURLDialogEditor() {
    }

    public Component getTableCellEditorComponent(JTable iTable,
            Object iValue,
            boolean isSelected,
            int iRow,
            int iColumn) {
        if (iValue instanceof TinaURL) {
            fTinaURL = (TinaURL) iValue;
            // The chooser is deferred on the event thread so the label is returned at once. stopCellEditing
            // and cancelCellEditing are then called from that thread.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    int lChoice = fChooser.showDialog(fLabel, "Choose");
                    if (lChoice == JFileChooser.APPROVE_OPTION) {
                        stopCellEditing();
                    } else {
                        cancelCellEditing();
                    }
                }
            });
            fLabel.setText("Editing...");
        }
        // For a value that is not a TinaURL, no dialog is scheduled and the label is returned with
        // whatever text it last had.
        return fLabel;
    }

    /**
     * Returns a String path, not a TinaURL; JTable passes this to the model's setValueAt when
     * stopCellEditing fires editingStopped.
     */
    public Object getCellEditorValue() {
        return fChooser.getSelectedFile().getAbsolutePath();
    }

    public void update() {
    }
}
