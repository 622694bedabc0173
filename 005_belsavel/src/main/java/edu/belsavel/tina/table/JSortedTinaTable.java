/*
 * Renders and edits table cells holding Tina model fields in a sortable table. For each cell,
 * getCellRenderer looks at the cell's value: boolean fields get a checkbox renderer, other fields
 * get a text renderer that highlights high-severity diagnostics, and anything else gets the plain
 * default. getCellEditor asks the field itself for its editor, and editCellAt moves keyboard focus
 * into whichever editor starts.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.model.BigString;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaField;

import gov.nasa.gsfc.util.gui.SortedJTable;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JSortedTinaTable extends SortedJTable {
    public JSortedTinaTable(DefaultTinaTableModel aModel) {
        super(aModel);
    }

    /**
     * A new renderer object is built on every call, so a highlight set for one cell cannot carry
     * over to the next.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        Object lObj = getValueAt(row, column);

        if (lObj instanceof TinaBooleanField) {
            return new CheckBoxRenderer(this);
        } else if (lObj instanceof TinaField) {
            return new DefaultTableCellRenderer() {
                public void setValue(Object aValue) {
                    TinaField lField = (TinaField)aValue;

                    setText(lField.toString());
                    // Highlight fields whose diagnostics reach severity 3 or above
                    if (lField.getMaximumDiagnosticSeverity() >= 3) {
                        // This runs inside setValue, which the default renderer calls after
                        // choosing its normal colors, so this background wins for that cell.
                        setBackground(TinaConstants.INVALIDCOLOR);
                    }
                }
            };
        }
        else {
            return new DefaultTableCellRenderer();
        }
    }

    public TableCellEditor getCellEditor(int aRow, int aColumn) {
        Object lObj = getValueAt(aRow, aColumn);
        // Every cell being edited must hold a TinaField, since the cast is unchecked. The field
        // supplies its own editor, and a field without one falls back to the table's default
        // String editor.
        TableCellEditor lEditor = ((TinaField)lObj).getCellEditor(2);

        if (lEditor == null) {
            lEditor = this.getDefaultEditor(String.class);
        }
        return lEditor;
    }

    public boolean editCellAt(int row, int column, EventObject ev) {
        if (super.editCellAt(row, column, ev)) {
            // Moves keyboard focus into the editor component as soon as editing starts, so typing
            // goes to the editor rather than the table.
            this.getEditorComponent().requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Shows a boolean cell as a checkbox, using the table's selection colors or its normal colors.
     */
    private static class CheckBoxRenderer extends JCheckBox
            implements TableCellRenderer {
        private JSortedTinaTable owner;

        private CheckBoxRenderer(JSortedTinaTable aTable) {
            owner = aTable;
        }

        public Component getTableCellRendererComponent(JTable aTable,
                                                       Object aValue,
                                                       boolean aIsSelected,
                                                       boolean aHasFocus,
                                                       int aRow,
                                                       int aColumn) {
            // A TinaField is unwrapped to its value. A null value shows unchecked, and any other
            // value must be a Boolean or the cast fails.
            if (aValue instanceof TinaField) {
                aValue = ((TinaField)aValue).getValue();
            }

            if (aIsSelected) {
                setForeground(aTable.getSelectionForeground());
                super.setBackground(aTable.getSelectionBackground());
            } else {
                setForeground(aTable.getForeground());
                setBackground(aTable.getBackground());
            }
            setSelected(aValue != null && ((Boolean)aValue).booleanValue());
            setHorizontalAlignment(SwingConstants.LEFT);

            return this;
        }
    }

    /**
     * Shows the text of the BigString given at construction, whatever value the table passes, in a
     * text area inside a new scroll pane built on each call.
     */
    private static class BigStringRenderer extends JScrollPane
            implements TableCellRenderer {
        private JSortedTinaTable owner;
        private BigString fBigString;

        public BigStringRenderer(JSortedTinaTable aTable, BigString aBigString) {
            owner = aTable;
            fBigString = aBigString;
        }

        public Component getTableCellRendererComponent(JTable aTable,
                                                       Object aValue,
                                                       boolean aIsSelected,
                                                       boolean aHasFocus,
                                                       int aRow,
                                                       int aColumn) {

            JTextArea lTextArea = new JTextArea(fBigString.toString());

            if (aIsSelected) {
                setForeground(aTable.getSelectionForeground());
                super.setBackground(aTable.getSelectionBackground());
            } else {
                setForeground(aTable.getForeground());
                setBackground(aTable.getBackground());
            }
            JScrollPane lPane = new JScrollPane(lTextArea);

            return lPane;
        }
    }
}
