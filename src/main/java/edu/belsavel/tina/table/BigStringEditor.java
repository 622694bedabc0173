package edu.belsavel.tina.table;

import edu.belsavel.tina.model.BigString;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Edits a BigString in place with a scrolling text area. Outside a table the text is committed
 * when the area loses focus.
 */
public class BigStringEditor extends AbstractCellEditor implements TinaTableCellEditor {

    protected JTextArea fTextArea = new JTextArea(5, 30);

    protected JScrollPane fScrollPane = new JScrollPane(fTextArea);

    protected BigString fField;

    private boolean fFocusListenerAdded;

    public BigStringEditor() {
        fTextArea.setLineWrap(true);
        fTextArea.setWrapStyleWord(true);
    }

    public Component getTableCellEditorComponent(JTable iTable, Object iValue,
            boolean isSelected, int iRow, int iColumn) {
        if (iValue instanceof BigString) {
            fField = (BigString) iValue;
            update();
            if (iTable == null && !fFocusListenerAdded) {
                fFocusListenerAdded = true;
                fTextArea.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent iEvent) {
                        // Commits only a real change, so leaving the area posts no empty edit.
                        if (!getCellEditorValue().equals(fField.toString())) {
                            fField.setValue(getCellEditorValue());
                        }
                    }
                });
            }
        }
        return fScrollPane;
    }

    public void update() {
        Object lValue = fField.getValue();
        fTextArea.setText(lValue == null ? "" : lValue.toString());
    }

    public Object getCellEditorValue() {
        return fTextArea.getText();
    }
}
