package edu.belsavel.tina.table;

import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.ConstrainedMultiSelection;
import edu.belsavel.tina.model.ConstrainedSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor that allows for editing of lists of legal values.
 */
public class TinaConstrainedMultiSelectionEditor extends AbstractCellEditor implements TinaTableCellEditor {
	protected ConstrainedMultiSelection fField;
	protected JTable fJTable;
	protected boolean fUpdating = false;
	protected Box fBox;
	protected JScrollPane fScroll;
	protected Map fCheckBoxes;

	/**
	 * One box and scroll pane serve every edit; only their contents are rebuilt. Sizes are 200x20
	 * minimum, 400x80 preferred and 600x120 maximum.
	 */
	public TinaConstrainedMultiSelectionEditor() {
		fBox = Box.createVerticalBox();
		fScroll = new JScrollPane(fBox);
		fCheckBoxes = new HashMap(2);
		fScroll.setMinimumSize(new Dimension(200, 20));
		fScroll.setPreferredSize(new Dimension(400, 80));
		fScroll.setMaximumSize(new Dimension(600, 120));
	}

	/**
	 * Returns a cell editor for use in a JTable
	 * 
	 * @param anJTable
	 *            The table this cell is in, or null outside a table.
	 * @param aValue
	 *            Value that the user is currently getting to edit.
	 * @param isSelected
	 *            Ignored
	 * @param row
	 *            Ignored
	 * @param column
	 *            Ignored
	 */
	public Component getTableCellEditorComponent(JTable anJTable, Object aValue, boolean isSelected, int row, int column) {
		if (aValue instanceof ConstrainedMultiSelection) {
			fJTable = anJTable;
			fField = (ConstrainedMultiSelection) aValue;
			update();
		}

		return fScroll;
	}

	/**
	 * Always accepts and tells the listeners, so a table ends the edit. Each checkbox has already
	 * written its change into the field when clicked, so nothing is left to commit.
	 */
	public boolean stopCellEditing() {
		return super.stopCellEditing();
	}

	public Object getCellEditorValue() {
		return ((ConstrainedSelection) fField).getValue();
	}

	public void update() {
		// A call arriving during a rebuild or a checkbox change is dropped, so the box is not
		// cleared while one of its own checkboxes is still handling a click.
		if (!fUpdating) { // Deal with reentrancy...
			try {
				fUpdating = true;
				fBox.removeAll();
				// Get the list of values from the model.
				List lLegalValues = fField.getLegalValues();
				// The selected value must be a non-null List; each checkbox starts checked when
				// this list contains its value.
				List lSelectedValues = (List) ((ConstrainedSelection) fField).getSelectedValue();
				Iterator lIt = lLegalValues.iterator();
				while (lIt.hasNext()) {
					final Object lObj = lIt.next();
					// The label is the value's toString(). Duplicate legal values each get their
					// own checkbox.
					final JCheckBox lCheck = new JCheckBox(lObj.toString(), lSelectedValues.contains(lObj));
					lCheck.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent aEvent) {
							fUpdating = true; // in case the notification gets
												// thrown before things are
												// done filtering back through.
							if (lCheck.isSelected()) {
								fField.addValue(lObj);
							} else {
								fField.removeValue(lObj);
							}
							fUpdating = false;
						}
					});
					fBox.add(lCheck);
				}
				fScroll.setToolTipText(((AbstractTinaField) fField).getToolTipText());
			} finally {
				fUpdating = false;
			}
		}
	}

	/**
	 * Shows the editor alone in a frame with twelve legal values, passing a null table as when
	 * used outside one.
	 */
	public static void main(String[] args) {
		// Test...
		ConstrainedMultiSelection field1 = new ConstrainedMultiSelection(null, "Hi!!");
		Vector v = new Vector();
		v.add("Foo 1");
		v.add("Bar 1");
		v.add("Baz 1");
		v.add("Foo 2");
		v.add("Bar 2");
		v.add("Baz 2");
		v.add("Foo 3");
		v.add("Bar 3");
		v.add("Baz 3");
		v.add("Foo 4");
		v.add("Bar 4");
		v.add("Baz 4");
		((ConstrainedSelection) field1).setLegalValues(v);
		JFrame lFrame = new JFrame("CMS Test");
		TableCellEditor lEdit = field1.getCellEditor(1);
		lFrame.getContentPane().add(lEdit.getTableCellEditorComponent(null, field1, false, 0, 0));
		lFrame.pack();
		lFrame.setVisible(true);
	}
}
