package edu.belsavel.tina.table;

import edu.belsavel.tina.model.ConstrainedFloat;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

/**
 * This table cell editor should be used with the <code>ConstrainedFloat</code>
 * value object, which can only take on values within a specified range.
 * The routine allowed for editing constrained float values in cells of a table. 
 * @see edu.belsavel.tina.model.ConstrainedFloat
 **/

public class ConstrainedFloatEditor extends AbstractCellEditor implements TinaTableCellEditor
{
    protected ConstrainedFloatField fFloatField  = new ConstrainedFloatField();
    protected ConstrainedFloat      fConstrainedFloat;

    public ConstrainedFloatEditor()
    {
        fFloatField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    /**
     * Listeners are attached only when there is no table, i.e. when the editor is used outside a
     * JTable. Enter commits only a legal value and moves focus on. Losing focus always commits,
     * and an illegal entry then falls back to the original value with a beep.
     */
    public Component getTableCellEditorComponent(JTable iTable, Object iValue, boolean isSelected, int iRow, int iColumn)
    {
        if (iValue instanceof ConstrainedFloat) {
            fConstrainedFloat = (ConstrainedFloat)iValue;
            update();
            if (iTable == null) {
                fFloatField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent iEvent)
                    {
                        // Reading the value first means illegal input has already beeped and been
                        // replaced before the legality check.
                        Object lValue = getCellEditorValue();
                        if (fFloatField.isLegalValue()) {
                              fConstrainedFloat.setValue(lValue);
                              fFloatField.transferFocus();
                        }
                    }
                });
                fFloatField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent iEvent)
                    {
                        fConstrainedFloat.setValue(getCellEditorValue());
                        // The field then shows the value held, not a rejected entry.
                        update();
                    }
                });                    
            }
        }
        return fFloatField;
    }

    public Object getCellEditorValue()
    {
        // An out-of-range entry yields the field's original value, not the typed one.
        return new Float(fFloatField.getValue());
    }

    public void update()
    {
        // A null value is shown as 0.0. The bounds are reloaded on every call, so changes to the
        // ConstrainedFloat's range take effect.
        Float lFloat = (Float)fConstrainedFloat.getValue();
        fFloatField.setValue(lFloat == null ? 0.0f : lFloat.floatValue());
        fFloatField.setMinValue(fConstrainedFloat.getMin());
        fFloatField.setMaxValue(fConstrainedFloat.getMax());
    }
}
