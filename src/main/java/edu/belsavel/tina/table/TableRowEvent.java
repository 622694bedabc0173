package edu.belsavel.tina.table;

import java.util.EventObject;

/**
 * Describes a change to a table row: one column, all of its values, or its structure.
 */
public class TableRowEvent extends EventObject {

    /** Every value of the row may have changed. */
    public static final int ALLCHANGED = -1;

    /** The row's columns themselves have changed. */
    public static final int STRUCTURECHANGED = -2;

    protected int fChangedColumn;

    public TableRowEvent(TableRow iSource, int iChangedColumn) {
        super(iSource);
        fChangedColumn = iChangedColumn;
    }

    /**
     * The index of the changed column, or ALLCHANGED or STRUCTURECHANGED.
     */
    public int getChangedColumn() {
        return fChangedColumn;
    }
}
