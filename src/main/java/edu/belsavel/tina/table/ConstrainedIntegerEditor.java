package edu.belsavel.tina.table;

import edu.belsavel.tina.model.ConstrainedInt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * This table cell editor should be used with the <code>ConstrainedInt</code>
 * value object, which can only take on values within a specified range.
 * The routine allowed for editing constrained integer values in cells of a table. 
 * @see edu.belsavel.tina.model.ConstrainedInt
 **/

public class ConstrainedIntegerEditor extends AbstractCellEditor implements TinaTableCellEditor
{
    protected ConstrainedIntegerField fIntegerField  = new ConstrainedIntegerField();
    protected ConstrainedInt          fConstrainedInt;

    public ConstrainedIntegerEditor()
    {
        fIntegerField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    /**
     * Listeners are added only when the table is null, as for a standalone field. Enter commits
     * only in-range values and moves focus on. Focus loss always commits, and an illegal entry
     * then becomes the original value with a beep.
     */
    public Component getTableCellEditorComponent(JTable iTable, Object iValue, boolean isSelected, int iRow, int iColumn)
    {
        if (iValue instanceof ConstrainedInt) {
            fConstrainedInt = (ConstrainedInt)iValue;
            update();
            if (iTable == null) {
                fIntegerField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent iEvent)
                    {
                        // Read before the check, so for illegal input this is already the original
                        // value, and a beep has sounded.
                        Object lValue = getCellEditorValue();
                        if (fIntegerField.isLegalValue()) {
                              fConstrainedInt.setValue(lValue);
                              fIntegerField.transferFocus();
                        }
                    }
                });
                fIntegerField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent iEvent)
                    {
                        fConstrainedInt.setValue(getCellEditorValue());
                        // The field then shows the value held, not a rejected entry.
                        update();
                    }
                });                    
            }
        }
        return fIntegerField;
    }

    public Object getCellEditorValue()
    {
        // An illegal entry returns the original value instead of the typed one.
        return new Integer(fIntegerField.getValue());
    }

    public void update()
    {
        // A null value shows as 0. The limits are reread from the ConstrainedInt on every call, so
        // they follow changes to its range.
        Integer lInt = (Integer)fConstrainedInt.getValue();
        fIntegerField.setValue(lInt == null ? 0 : lInt.intValue());
        fIntegerField.setMinValue(fConstrainedInt.min());
        fIntegerField.setMaxValue(fConstrainedInt.max());
    }
}
