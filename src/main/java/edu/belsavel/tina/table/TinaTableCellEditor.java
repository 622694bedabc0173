/*
 * Table cell editor that can reload its component from its field.
 */
package edu.belsavel.tina.table;

import javax.swing.table.TableCellEditor;

public interface TinaTableCellEditor extends TableCellEditor {
    public void update();
}
