/*
 * Table cell editor for BigString values that edits the text in a separate dialog. The cell itself
 * only shows a label while the dialog's text area holds the content, and closing the dialog ends
 * the edit so the table reads back the text.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.BigString;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class BigStringDialogEditor extends AbstractCellEditor implements
		TableCellEditor {
	protected JLabel fLabel = new JLabel();

	protected JTextArea fTextArea = new JTextArea(5, 50);

	protected JScrollPane fScrollPane = new JScrollPane(fTextArea);

	protected JDialog fDialog = new JDialog();

	public BigStringDialogEditor() {
		fDialog.getContentPane().add(fScrollPane);
	}

	@Override
	public Component getTableCellEditorComponent(JTable iTable, Object iValue,
			boolean isSelected, int iRow, int iColumn) {
		// Any other value opens no dialog and just returns the label.
		if (iValue instanceof BigString) {
			fTextArea.setText(((BigString) iValue).toString());
			fDialog.setTitle("Editing " + ((BigString) iValue).getName());
			fDialog.setSize(500, 300);
			fDialog.show();
			fDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent iEvent) {
					fDialog.dispose();
					// Stopping the edit makes the table ask getCellEditorValue for the new value,
					// which comes back as a plain String.
					stopCellEditing();
				}
			});
			fLabel.setText("Editing...");
		}
		return fLabel;
	}

	@Override
	public Object getCellEditorValue() {
		return fTextArea.getText();
	}
}
