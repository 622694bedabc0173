package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

/**
 * One table row whose columns are addressed by index. Changes reach registered listeners through
 * fireTableRowChange.
 */
public interface TableRow {
    int getColumnCount();

    String getColumnName(int i);

    Class  getColumnClass(int i);

    Object getValueAt(int i);

    TinaField getTinaFieldAt(int i);

    void setValueAt(int i, Object v);

    boolean isCellEditable(int i);

    void addTableRowListener(TableRowListener iListener);
    void removeTableRowListener(TableRowListener iListener);
    /**
     * Notify the listeners that the data in this row has changed.
     *
     * @param iTableRowEvent  describes the change.
     */
    void fireTableRowChange(TableRowEvent iTableRowEvent);
}
