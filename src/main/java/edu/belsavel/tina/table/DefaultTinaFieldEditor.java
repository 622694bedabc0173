/*
 * Edits any TinaField as plain text in a bevelled text field. Inside a table the value is
 * committed by the table's own editing. With a null table, as when used in a form, Enter and focus
 * loss write the text straight back into the field.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class DefaultTinaFieldEditor extends AbstractCellEditor implements
		TinaTableCellEditor {
	protected JTextField fTextField = new JTextField();

	protected TinaField fField;

	public DefaultTinaFieldEditor() {
		fTextField.setBorder(new BevelBorder(BevelBorder.LOWERED));
	}

	@Override
	public Component getTableCellEditorComponent(JTable iTable, Object iValue,
			boolean isSelected, int iRow, int iColumn) {
		// Any TinaField is loaded, as text; any other value leaves the text field showing its
		// previous field's content.
		if (iValue instanceof TinaField) {
			fField = (TinaField) iValue;
			update();
			// A null table marks use outside a JTable, where no table will call setValueAt, so
			// these listeners commit the edit themselves.
			if (iTable == null) {
				fTextField.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent iEvent) {
						fField.setValue(getCellEditorValue());
						fTextField.transferFocus();
					}
				});
				fTextField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent iEvent) {
						fField.setValue(getCellEditorValue());
					}
				});
			}
		}
		return fTextField;
	}

	/**
	 * Needs fField to be set first; a null value shows as an empty string.
	 */
	public void update() {
		Object lValue = fField.getValue();
		fTextField.setText(lValue == null ? "" : lValue.toString());
	}

	@Override
	public Object getCellEditorValue() {
		return fTextField.getText();
	}
}
