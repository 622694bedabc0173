/*
 * Table that chooses renderers and editors per cell from the TinaField object stored in that cell,
 * rather than per column class. For rendering, boolean fields get a check-box renderer, and other
 * fields get a label showing the field's value, coloured with the invalid colour when the field
 * reports itself invalid. getCellEditor maps the field's type to an editor from this package or
 * asks the field for one. Renderers are built anew on every call, so no colour or text carries
 * over between cells.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.model.BigString;
import edu.belsavel.tina.model.CategorizedSelection;
import edu.belsavel.tina.model.ConstrainedFloat;
import edu.belsavel.tina.model.ConstrainedInt;
import edu.belsavel.tina.model.ConstrainedMultiSelection;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaConstrainedSelection;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.TinaURL;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JSortedTinaTable extends JTable {

    public JSortedTinaTable(DefaultTinaTableModel iModel) {
        super(iModel);
    }

    public TableCellRenderer getCellRenderer(int iRow, int iColumn) {
        // Cells hold the field objects themselves, so the renderer is chosen from the runtime type
        // of the value rather than from the column.
        Object lField = getValueAt(iRow, iColumn);
        if (lField instanceof TinaBooleanField) {
            return new CheckBoxRenderer(this);
        }

        if (lField instanceof TinaField) {
            return new DefaultTableCellRenderer() {

                // A new renderer starts with empty text, so a field whose value is null renders
                // blank.
                public void setValue(Object value) {
                    TinaField lTinaField = (TinaField) value;
                    Object lValue = lTinaField.getValue();
                    if (lValue != null) {
                        setText(lValue.toString());
                    }

                    // Set after DefaultTableCellRenderer has applied its own colours, so the
                    // invalid colour wins for this cell.
                    if (!lTinaField.isValid()) {
                        setBackground(TinaConstants.INVALIDCOLOR);
                    }
                }
            };
        }
        return new DefaultTableCellRenderer();
    }

    //This is the way to make sure you have all the cellEditors specified
    public TableCellEditor getCellEditor(int iRow, int iColumn) {

        TableCellEditor lEditor;
        // The instanceof chain is checked in order, so the multi and categorized selections are
        // tested before TinaConstrainedSelection and keep their own editor if they also match it.
        TinaField lField = (TinaField) getValueAt(iRow, iColumn);
        //Fill in with default
        lEditor = getDefaultEditor(String.class);
        //Then override them
        // These two selections, and the field types without a branch here, name their editor.
        if (lField instanceof ConstrainedMultiSelection || lField instanceof CategorizedSelection) {
            lEditor = lField.getCellEditor(2);
        } else if (lField instanceof TinaConstrainedSelection) {
            lEditor = new TinaConstrainedSelectionEditor();
        } else if (lField instanceof TinaURL) {
            lEditor = new TinaURLDialogEditor();
        } else if (lField instanceof TinaBooleanField) {
            lEditor = new TinaBooleanEditor();
        } else if (lField instanceof BigString) {
            lEditor = new BigStringDialogEditor();
        } else if (lField instanceof ConstrainedInt) {
            lEditor = new ConstrainedIntegerEditor();
        } else if (lField instanceof ConstrainedFloat) {
            lEditor = new ConstrainedFloatEditor();
        } else if (lField != null) {
            // Any other non-null field supplies its own editor.
            lEditor = lField.getCellEditor(2);
        } else {
            // Reached only when the cell is null.
            lEditor = new DefaultTinaFieldEditor();
        }

        return lEditor;
    }

    /**
     * Shows a boolean field or a raw Boolean as a check box, using the table's selection colours
     * when the row is selected.
     */
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        private final JSortedTinaTable fTable;

        private CheckBoxRenderer(JSortedTinaTable iTable) {
            fTable = iTable;
        }

        public Component getTableCellRendererComponent(
                JTable iTable, Object iValue,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            if (iValue instanceof TinaField) {
                iValue = ((TinaField) iValue).getValue();
            }

            if (isSelected) {
                setForeground(iTable.getSelectionForeground());
                super.setBackground(iTable.getSelectionBackground());
            } else {
                setForeground(iTable.getForeground());
                setBackground(iTable.getBackground());
            }
            // A null value shows unchecked; for example, a field whose value is Boolean.TRUE shows
            // checked.
            setSelected((iValue != null && ((Boolean) iValue).booleanValue()));
            setHorizontalAlignment(JCheckBox.LEFT);
            return this;
        }
    }

///////////////////////////
// BigString Renderer
///////////////////////////
    private static class BigStringRenderer extends JScrollPane
            implements TableCellRenderer {

        private BigString fBigString;
        private final JSortedTinaTable fTable;

        public BigStringRenderer(JSortedTinaTable iTable, BigString iBigString) {
            fTable = iTable;
            fBigString = iBigString;
        }

        public Component getTableCellRendererComponent(
                JTable iTable, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The text comes from the BigString given to the constructor, and the cell value
            // argument is not read.
            JTextArea lTextArea = new JTextArea(fBigString.toString());

            if (isSelected) {
                setForeground(iTable.getSelectionForeground());
                super.setBackground(iTable.getSelectionBackground());
            } else {
                setForeground(iTable.getForeground());
                setBackground(iTable.getBackground());
            }
            // A new scroll pane is returned around the text area, so the colours set above apply
            // to this pane, not to the returned component.
            return new JScrollPane(lTextArea);
        }
    }
}
