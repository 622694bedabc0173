package edu.belsavel.tina.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows are table rows that can be added and removed.
 */
public interface TinaTableModel extends TableModel {

    public void addTableRow(TableRow iRow);

    public void removeTableRow(TableRow iRow);
}
