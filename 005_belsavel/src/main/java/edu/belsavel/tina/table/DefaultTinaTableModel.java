/*
 * Presents a list of TableRows as a Swing table model. Column 0 holds each row object itself, and
 * the remaining columns are that row's fields, shifted right by one. Column count, names and
 * classes follow the row with the most columns. When that row may change, the model fires a
 * HEADER_ROW event so JTable rebuilds its columns; otherwise it fires a plain event covering all
 * rows.
 */
package edu.belsavel.tina.table;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class DefaultTinaTableModel extends AbstractTableModel implements TinaTableModel, TableRowListener {
    protected ArrayList
        fTableRows = new ArrayList();
    protected TableRow
        fLongestRow;
    
    public void addTableRow(TableRow aTableRow) {
        fTableRows.add(aTableRow);
        aTableRow.addTableRowListener(this);
        // Strict greater-than keeps the earlier row on ties. For example, adding rows of 3, 5 and
        // 5 columns leaves the first 5-column row as the longest.
        if ((fLongestRow == null) || (aTableRow.getColumnCount() > fLongestRow.getColumnCount())) {
            fLongestRow = aTableRow;
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        }
        else
            fireTableChanged(new TableModelEvent(this));
    }
    
    public void removeTableRow(TableRow aTableRow) {
        if (fTableRows.remove(aTableRow)) {
            aTableRow.removeTableRowListener(this);
            if (aTableRow == fLongestRow) {
                recomputeLongestRow();
                fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
            }
            else
                fireTableChanged(new TableModelEvent(this));
        }
    }
    
    /**
     * Leaves fLongestRow null when no rows remain, a case that getColumnCount and getColumnName
     * guard with getRowCount().
     */
    private void recomputeLongestRow() {
        fLongestRow = null;
        for (int i = 0; i < fTableRows.size(); i++) {
            TableRow row = (TableRow)fTableRows.get(i);
            if ((fLongestRow == null) || (row.getColumnCount() > fLongestRow.getColumnCount()))
                fLongestRow = row;
        }
    }
    
    public TableRow getTableRowAtIndex(int i) { return (TableRow)fTableRows.get(i); }
    
    public int getIndexOfTableRow(TableRow aRow) { return fTableRows.indexOf(aRow); }
	
	public void tableRowChanged(TableRowEvent e) {
		if (e.getChangedColumn() == TableRowEvent.STRUCTURECHANGED) {
			recomputeLongestRow();
			fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		}
		else
			fireTableChanged(new TableModelEvent(this));
	}

    public int getRowCount() { return fTableRows.size(); }

    /**
     * One extra column holds the row object: a longest row of 4 fields gives 5 columns, and an
     * empty model still reports 1.
     */
    public int getColumnCount() { return getRowCount() == 0 ? 1 : fLongestRow.getColumnCount() + 1; }
    

    public String getColumnName(int column) { return getRowCount() == 0 ? "" : (column == 0) ? fLongestRow.getColumnName() : fLongestRow.getColumnName(column - 1); }

    public Class getColumnClass(int column) { return (column == 0) ? Object.class : fLongestRow.getColumnClass(column - 1); }

    public Object getValueAt(int rowIndex, int columnIndex) { 
        return (columnIndex == 0) ?
            (Object)fTableRows.get(rowIndex) : (Object)((TableRow)fTableRows.get(rowIndex)).getTinaFieldAt(columnIndex - 1); 
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ((TableRow)fTableRows.get(rowIndex)).setValueAt(columnIndex - 1, aValue);
    }

    /**
     * Column 0 is never editable, so JTable does not call setValueAt for it, and the field index
     * columnIndex - 1 stays at 0 or above.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) { return (columnIndex == 0) ?
            false : ((TableRow)fTableRows.get(rowIndex)).isCellEditable(columnIndex - 1); }
}
