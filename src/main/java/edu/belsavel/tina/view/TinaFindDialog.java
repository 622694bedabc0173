/*
 * Provides a find-and-replace frame over the fields of a TinaController. Each caret move in the
 * Find box reruns findFields, which asks the controller for a map from document element to
 * matching field. It copies that map into fFindResults as rows of element, field name and field,
 * and installs a new table model that reads the array. Replace writes the Replace text into the
 * selected row's field and moves the selection down. Replace All writes it into every row inside
 * one begin/end update on the active undo manager. The Replace buttons are switched on only while
 * the Replace box holds text.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.DefaultTinaTableModel;
import edu.belsavel.tina.table.JSortedTinaTable;
import edu.belsavel.util.RefreshUndoManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class TinaFindDialog extends JFrame {

    protected TinaController fController  = null;
    /**
     * Starts empty so the table model made during field initialisation reports zero rows. Each row
     * is {element, field name, TinaField}.
     */
    protected Object[][]     fFindResults = new Object[0][];
    protected FindResultsTableModel fModel;

    protected Action fReplaceAction = new AbstractAction("Replace") {
        public void actionPerformed(ActionEvent e) {
            replace();
        }
    };

    protected Action fReplaceAllAction = new AbstractAction("Replace All") {
        public void actionPerformed(ActionEvent e) {
            replaceAll();
        }
    };

    protected Action fCloseAction = new AbstractAction("Close") {
        public void actionPerformed(ActionEvent e) {
            close();
        }
    };

    protected JPanel        fPanel        = new JPanel();
    protected JLabel        fFindLabel    = new JLabel("Find:", SwingConstants.RIGHT);
    protected JTextField    fFind         = new JTextField(30);
    protected JLabel        fReplaceLabel = new JLabel("Replace With:", SwingConstants.RIGHT);
    protected JTextField    fReplace      = new JTextField(30);
    protected JButton       fReplaceButton= new JButton(fReplaceAction);
    protected JButton       fReplaceAllButton= new JButton(fReplaceAllAction);
    protected JButton       fCloseButton  = new JButton(fCloseAction);
    /**
     * Field initialisers run in textual order, so fFindResults is already assigned when this first
     * model reads it.
     */
    protected JSortedTinaTable fTable     = new JSortedTinaTable(new FindResultsTableModel(this));
    protected JScrollPane   fScrollPane   = new JScrollPane(fTable);

    protected GridBagLayout fLayout       = new GridBagLayout();
    protected GridBagConstraints fLabelConstraints   = new GridBagConstraints();
    protected GridBagConstraints fControlConstraints = new GridBagConstraints();
    protected GridBagConstraints fTableConstraints   = new GridBagConstraints();

    /**
     * Table model over the find results: the matched object, the property name and the field.
     * Only the field column is editable.
     */
    private static class FindResultsTableModel extends DefaultTinaTableModel {
        private final TinaFindDialog dialog;

        public FindResultsTableModel(TinaFindDialog dialog) {
            this.dialog = dialog;
        }

        public int getColumnCount() {
            // Fixed at three columns to match the three-slot rows in fFindResults.
            return 3;
        }

        public Object getValueAt(int row, int col) {
            return dialog.fFindResults[row][col];
        }

        public int getRowCount() {
            return dialog.fFindResults.length;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:  return "Object";
                case 1:  return "Property";
                default: return "Value";
            }
        }

        /**
         * The cast holds because only column 2, which holds the TinaField, is editable.
         */
        public void setValueAt(Object object, int row, int col) {
            ((TinaField) dialog.fFindResults[row][col]).setValue(object);
        }

        public boolean isCellEditable(int row, int col) {
            return col == 2;
        }
    }

    /**
     * Builds the find and replace frame.
     *
     * @param pController the controller searched for matching fields; may be null
     */
    public TinaFindDialog(TinaController pController) {
        fController = pController;
        this.setTitle("Find and Replace");
        this.setSize(400,220);

        // Both stay disabled until the Replace box has text.
        fReplaceAction   .setEnabled(false);
        fReplaceAllAction.setEnabled(false);

        fPanel.setLayout(fLayout);
        fLabelConstraints.anchor = GridBagConstraints.EAST;
        fLabelConstraints.weightx = 0;
        fLabelConstraints.insets = new Insets(2,10,2,5);
        fControlConstraints.anchor = GridBagConstraints.WEST;
        // REMAINDER ends the grid row after each control, so every label and its control share one
        // row.
        fControlConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fControlConstraints.fill = GridBagConstraints.HORIZONTAL;
        fControlConstraints.weightx = 1.0;
        fControlConstraints.insets = new Insets(2,5,2,10);

        fLayout.setConstraints(fFindLabel, fLabelConstraints);
        fPanel.add(fFindLabel);
        fLayout.setConstraints(fFind, fControlConstraints);
        fPanel.add(fFind);

        fLayout.setConstraints(fReplaceLabel, fLabelConstraints);
        fPanel.add(fReplaceLabel);
        fLayout.setConstraints(fReplace, fControlConstraints);
        fPanel.add(fReplace);
        // Both Replace buttons take the label constraints and share a row, which the Close button
        // then ends with REMAINDER.
        fLayout.setConstraints(fReplaceButton, fLabelConstraints);
        fPanel.add(fReplaceButton);
        fLayout.setConstraints(fReplaceAllButton, fLabelConstraints);
        fPanel.add(fReplaceAllButton);
        // GridBagLayout stores a copy of the constraints, so changing fill here affects only the
        // Close button, not the text fields added before it.
        fControlConstraints.fill = GridBagConstraints.NONE;
        fLayout.setConstraints(fCloseButton, fControlConstraints);
        fPanel.add(fCloseButton);

        fTableConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fTableConstraints.fill = GridBagConstraints.BOTH;
        fTableConstraints.weightx = 1.0;
        fTableConstraints.weighty = 1.0;
        fLayout.setConstraints(fScrollPane, fTableConstraints);
        fPanel.add(fScrollPane);

        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        fFind.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                // Fires on every edit or caret move, so the search reruns live while typing.
                findFields();
            }
        });
        fReplace.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                // For example, an empty Replace box disables both actions, and typing "x" enables
                // them.
                fReplaceAction   .setEnabled(!fReplace.getText().equals(""));
                fReplaceAllAction.setEnabled(!fReplace.getText().equals(""));
            }
        });
        this.getContentPane().add(fPanel);
        // With the Find box still empty, this fills the table with no rows.
        this.findFields();
    }

    /**
     * Searches the controller for fields matching the find text and shows them in the table.
     */
    public void findFields() {
        // Without a controller the table keeps its current results.
        if (fController != null) {
            Map lMatchedObjects;
            if (fFind.getText().length() == 0) {
                // Empty find text gives an empty result instead of asking the controller to match
                // everything.
                lMatchedObjects = new TreeMap();
            } else {
                lMatchedObjects = fController.findAll(fFind.getText());
            }
            // One row per map key, so each element shows one field, in the map's key order.
            fFindResults = new Object[lMatchedObjects.size()][3];
            int i = 0;
            for (Iterator lIter = lMatchedObjects.keySet().iterator();lIter.hasNext();) {
                TinaDocumentElement lTarget = (TinaDocumentElement)lIter.next();
                TinaField            lField = (TinaField)lMatchedObjects.get(lTarget);
                fFindResults[i][0] = lTarget;
                fFindResults[i][1] = lField.getName();
                fFindResults[i][2] = lField;
                i++;
            }
            // A new model makes the table pick up the new array and its row count.
            fModel = new FindResultsTableModel(this);
            fTable.setModel(fModel);
            // The first row is selected so that Replace can act at once.
            if (fModel.getRowCount() > 0)
                fTable.addRowSelectionInterval(0,0);
        }
    }

    /**
     * Replaces the value of the selected field and moves the selection to the next row.
     */
    public void replace() {
        if (fTable.getSelectedRow() == -1) {
            return;
        }
        fReplaceAction   .setEnabled(false);
        fReplaceAllAction.setEnabled(false);
        // The row is captured before the selection moves. With single selection, adding the next
        // row replaces the current selection; on the last row the selection stays put.
        final int lRow = fTable.getSelectedRow();
        int lNext = lRow + 1;
        TinaField lField = (TinaField)fFindResults[lRow][2];
        if (lNext < fFindResults.length)
            fTable.addRowSelectionInterval(lNext,lNext);
        try {
            lField.setValue(fReplace.getText());
            fModel.fireTableCellUpdated(lRow, 2);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the selection goes back to the failed row, and the error is shown.
            fTable.setRowSelectionInterval(lRow, lRow);
            JOptionPane.showMessageDialog(this, "Could not replace the value: " + e.getMessage(),
                    "Replace", JOptionPane.ERROR_MESSAGE);
        }
        fReplaceAction   .setEnabled(true);
        fReplaceAllAction.setEnabled(true);
    }

    /**
     * Replaces the value of every found field as a single undoable update.
     */
    public void replaceAll() {
        fReplaceAction   .setEnabled(false);
        fReplaceAllAction.setEnabled(false);
        TinaField lField;
        int lFailed = 0;
        // Each failure is caught inside the loop, so endUpdate is always reached and the update is
        // closed.
        RefreshUndoManager.getActiveUndoManager().beginUpdate();
        for (int i = 0; i < fFindResults.length; i++) {
            lField = (TinaField)fFindResults[i][2];
            try {
                lField.setValue(fReplace.getText());
                fModel.fireTableCellUpdated(i, 2);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are only counted so the loop can finish; one summary dialog reports
                // them, for example "2 of 5".
                lFailed++;
            }
        }
        RefreshUndoManager.getActiveUndoManager().endUpdate();
        if (lFailed > 0)
            JOptionPane.showMessageDialog(this, lFailed + " of " + fFindResults.length
                    + " values could not be replaced.", "Replace All", JOptionPane.ERROR_MESSAGE);
        fReplaceAction   .setEnabled(true);
        fReplaceAllAction.setEnabled(true);
    }

    /**
     * Hides the frame.
     */
    public void close() {
        // Only hides the frame; the controller and last results remain for the next time it is
        // shown.
        this.setVisible(false);
    }

    /**
     * Shows the frame without a controller.
     *
     * @param argv unused
     */
    public static void main(String[] argv) {
        (new TinaFindDialog(null)).setVisible(true);
    }

}
