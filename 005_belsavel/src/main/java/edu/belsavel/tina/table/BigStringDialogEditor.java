/*
 * Edits a BigString table cell in a separate dialog: the cell shows only a label reading
 * "Editing...", while a word-wrapped text area in the dialog holds the string. Closing the dialog
 * disposes it and calls stopCellEditing, so the table then reads the area's text through
 * getCellEditorValue.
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

public class BigStringDialogEditor extends AbstractCellEditor implements TableCellEditor {
	protected JLabel fLabel;
	protected JTextArea fTextArea;
	protected JScrollPane fScrollPane;
	protected JDialog fDialog;
	
	public BigStringDialogEditor() {
		super();
		fLabel = new JLabel();
		fTextArea = new JTextArea(5,50);
		fTextArea.setLineWrap(true);
		fTextArea.setWrapStyleWord(true);
		fScrollPane = new JScrollPane(fTextArea);
		fDialog = new JDialog();
		fDialog.getContentPane().add(fScrollPane);
	}	

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (value instanceof BigString) {
			fTextArea.setText(((BigString)value).toString());
			fDialog.setTitle("Editing " + ((BigString)value).getName());
			fDialog.setSize(500, 300);
			// JDialog() is modeless by default, so show returns at once and the method goes on to
			// return the label while the dialog stays open.
			fDialog.show();
			fDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					fDialog.dispose();
					stopCellEditing();
				}
			});
			fLabel.setText("Editing...");
		}
		return fLabel;
	}
	/**
	 * Returns a plain String taken from the text area, not a BigString.
	 */
	public Object getCellEditorValue() { return fTextArea.getText(); }
}
