/*
 * Table model over a list of TableRow objects. Column 0 shows the row object itself and each later
 * column n shows the row's field at n - 1. Headers, column classes and the column count come from
 * the row with the most columns, which is tracked as rows are added, removed or report a structure
 * change. The model listens to each row it holds and fires a header-row event whenever that widest
 * row may have changed, so that a JTable rebuilds its columns.
 */
package edu.belsavel.tina.table;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * A table model representing a collection of <code>TableRow</code> objects.
 *
 **/

public class DefaultTinaTableModel extends AbstractTableModel implements TinaTableModel, TableRowListener
{
    protected ArrayList fTableRows   = new ArrayList();
    /**
     * Row with the most columns, the earliest one on ties; null when the table is empty.
     */
    protected TableRow  fLongestRow;

    public DefaultTinaTableModel()
    {
        super();
    }

    /**
     * Inserts the table row at the end of the table.
     **/

    public void addTableRow(TableRow iRow)
    {
        fTableRows.add(iRow);
        iRow.addTableRowListener(this);
        // For example, with a widest row of 3 columns, adding a 5-column row makes it the widest
        // and the table 6 columns wide.
        if (fLongestRow == null || iRow.getColumnCount() > fLongestRow.getColumnCount()) {
            fLongestRow = iRow;
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        } else {
            fireTableChanged(new TableModelEvent(this));
        }
    }

    public void removeTableRow(TableRow iRow)
    {
        // A row not in the list fires no event; a row added twice is removed once per call.
        if (fTableRows.remove(iRow)) {
            iRow.removeTableRowListener(this);
            // Only losing the widest row can shrink the columns, so only then is the list
            // rescanned.
            if (iRow == fLongestRow) {
                findLongestRow();
                fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
            } else {
                fireTableChanged(new TableModelEvent(this));
            }
        }
    }

    private void findLongestRow()
    {
        fLongestRow = null;
        for (int i = 0; i < fTableRows.size(); i++) {
            TableRow lRow = (TableRow)fTableRows.get(i);
            if (fLongestRow == null || lRow.getColumnCount() > fLongestRow.getColumnCount()) {
                fLongestRow = lRow;
            }
        }
    }

    public TableRow getTableRowAtIndex(int iIndex)
    {
        return (TableRow)fTableRows.get(iIndex);
    }

    public int getIndexOfTableRow(TableRow iTableRow)
    {
        return fTableRows.indexOf(iTableRow);
    }

    //
    //   Tina table row listener interface.
    //

    public void tableRowChanged(TableRowEvent iEvent)
    {
        if (iEvent.getChangedColumn() == TableRowEvent.STRUCTURECHANGED) {
            findLongestRow();
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        } else {
            fireTableChanged(new TableModelEvent(this));
        }
    }

    //   
    //   Implementation of the table model interface.
    //

    public int getRowCount()
    {
        return fTableRows.size();
    }

    public int getColumnCount()
    {
        // One extra column holds the row object: a widest row of 4 fields gives 5 columns, and an
        // empty table still has 1.
        return getRowCount() == 0 ? 1 : fLongestRow.getColumnCount() + 1;
    }

    public String getColumnName(int iIndex)
    {
        if (getRowCount() == 0) {
            return "";
        }
        else {
            if (iIndex == 0) {
                return "Object";
            }
            else {
                return fLongestRow.getColumnName(iIndex - 1);
            }
        }
    }

    static Class objectClass;
    
    public Class getColumnClass(int iIndex)
    {
        Class lClass;
        if (iIndex == 0) {
            if (objectClass == null) {
                lClass = loadClass("java.lang.Object");
                objectClass = lClass;
            } else {
                lClass = objectClass;
            }
        } else {
            lClass = fLongestRow.getColumnClass(iIndex - 1);
        }
        return lClass;
    }

    public Object getValueAt(int iRow, int iColumn)
    {
        if (iColumn == 0) {
            return (TableRow)fTableRows.get(iRow);
        } else {
            return ((TableRow)fTableRows.get(iRow)).getTinaFieldAt(iColumn - 1);
        }
    }

    public void setValueAt(Object iValue, int iRow, int iColumn)
    {
        ((TableRow)fTableRows.get(iRow)).setValueAt(iColumn - 1, iValue);
    }

    public boolean isCellEditable(int iRow, int iColumn)
    {
        // Column 0 is never editable, which keeps setValueAt from being called with a field index
        // of -1.
        return iColumn == 0 ? false : ((TableRow)fTableRows.get(iRow)).isCellEditable(iColumn - 1);
    }

    static Class loadClass(String iClassName)
    {
        try {
            return Class.forName(iClassName);
          }
          catch (ClassNotFoundException e) {
            // Rethrown as an error because getColumnClass declares no checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
