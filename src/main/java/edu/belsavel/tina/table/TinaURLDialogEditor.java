/*
 * Lets a cell pick a file through a JFileChooser that offers a PDF filter. When editing starts, it
 * records the TinaURL, shows a prompt label and schedules the chooser dialog on the event dispatch
 * thread. Approving the dialog stops editing and any other outcome cancels it. The chosen file is
 * then the editor's value.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaURL;

import java.awt.Component;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class TinaURLDialogEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected JFileChooser fChooser = new JFileChooser();
    protected JLabel fLabel = new JLabel();
    protected TinaURL fTinaURL;

    public TinaURLDialogEditor() {
        fChooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories stay listed so the user can navigate; plain files pass only when
                // their name ends in "pdf".
                return f.isDirectory() || f.getName().endsWith("pdf");
            }

            public String getDescription() {
                return "PDF Files (*.pdf)";
            }
        });
    }

    //Implementation of javax.swing.TableCellEditor
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof TinaURL) {
            fTinaURL = (TinaURL) value;
            // The dialog is opened later on the event dispatch thread so this method can return the
            // label at once; the choice later stops or cancels the edit.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (activateDialog()) {
                        stopCellEditing();
                    } else {
                        cancelCellEditing();
                    }
                }
            });
            fLabel.setText("Please select a file...");
        }
        return fLabel;
    }

    public boolean activateDialog() {
        // showDialog is modal and its approve button reads "Choose"; only APPROVE_OPTION counts,
        // so closing or cancelling the dialog returns false.
        return (fChooser.showDialog(fLabel, "Choose") == JFileChooser.APPROVE_OPTION);
    }

    public Object getCellEditorValue() {
        // The chooser's selected File, which is null when nothing has been chosen.
        return fChooser.getSelectedFile();
    }

    public void update() {
        // There is nothing that needs updating
    }
}
