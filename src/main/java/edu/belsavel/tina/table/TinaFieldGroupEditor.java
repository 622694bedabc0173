/*
 * Edits a group of fields in one cell by laying out one sub-editor per field, side by side in a
 * horizontal box. For each field of the TinaFieldGroup it asks the field for its own editor and
 * puts the group's separator text in front of that editor's component. If the group has labels, it
 * stacks a label above each editor. The sub-editors are kept in fEditors so update can refresh all
 * of them, while the group itself yields no single value.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.TinaFieldGroup;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTable;

public class TinaFieldGroupEditor extends AbstractCellEditor implements TinaTableCellEditor {
    protected Box fBox = Box.createHorizontalBox();
    /** The fFieldGroup that the editor will edit values for. */
    protected TinaFieldGroup fFieldGroup;
    protected Vector fEditors = new Vector();

    public TinaFieldGroupEditor() {
        super();
    }

    //Implementation of javax.swing.TableCellEditor
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof TinaFieldGroup) {
            fFieldGroup = (TinaFieldGroup) value;
            // The box and editor list are reused across calls, so both are emptied before the new
            // group is laid out.
            fBox.removeAll();
            fEditors.clear();
            for (Iterator fieldIterator = fFieldGroup.getTinaFields().iterator(); fieldIterator.hasNext();) {
                TinaField field = (TinaField) fieldIterator.next();
                TinaTableCellEditor editor = (TinaTableCellEditor) field.getCellEditor(1);
                Container box = Box.createVerticalBox();
                Container labeledField = Box.createHorizontalBox();
                fEditors.add(editor);
                labeledField.add(new JLabel(fFieldGroup.getSeparator(field)));
                // The field itself, not the group, is the value passed down, so each sub-editor
                // binds to its own field.
                labeledField.add(editor.getTableCellEditorComponent(table, field, isSelected, row, column));
                if (fFieldGroup.hasLabels()) {
                    String labelString = fFieldGroup.getLabel(field);
                    if (labelString == null) {
                        // A blank label keeps this column the same height as the labelled ones.
                        labelString = " ";
                    }
                    box.add(new JLabel(labelString));
                }
                box.add(labeledField);
                fBox.add(box);
            }
            update();
        }
        return fBox;
    }

    public void update() {
        for (Iterator editorIterator = fEditors.iterator(); editorIterator.hasNext();) {
            ((TinaTableCellEditor) editorIterator.next()).update();
        }
    }

    /**
     * Always null; the values are held by the fields the sub-editors edit.
     */
    public Object getCellEditorValue() {
        return null;
    }
}
