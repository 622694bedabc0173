/*
 * Builds and holds column models in which every column is a DocumentElementColumn, and keeps each
 * column's model index equal to its current position. The factories add columns in a fixed order:
 * leading columns built from the SpecialColumn enum, then one FieldColumn per name, then any extra
 * columns. addColumn rejects every other column type and renumbers after each add. A real column
 * move renumbers before listeners are told. getColumnList copies the columns in order and fails if
 * it meets a column of another type.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class DocumentElementColumnModel extends DefaultTableColumnModel {

    /**
     * Extra columns are added after the field columns.
     */
    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] leadingColumns,
            DocumentElementColumn[] extraColumns,
            String... colNames) {
        // Example: leading {DIAGNOSTICS}, names "A" and "B", and one extra column give four
        // columns. Their model indexes are 0 diagnostics, 1 A, 2 B, 3 extra.
        final DocumentElementColumnModel result = new DocumentElementColumnModel();

        for (SpecialColumn column : leadingColumns) {
            result.addColumn(column.makeColumn());
        }

        for (String colName : colNames) {
            result.addColumn(new FieldColumn(colName));
        }

        for (DocumentElementColumn column : extraColumns) {
            result.addColumn(column);
        }

        return result;
    }

    /**
     * Same order as the array version, but with exactly one extra column appended after the field
     * columns.
     */
    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] leadingColumns, DocumentElementColumn extraColumn,
            String... colNames) {
        final DocumentElementColumnModel result = new DocumentElementColumnModel();

        for (SpecialColumn column : leadingColumns) {
            result.addColumn(column.makeColumn());
        }

        for (String colName : colNames) {
            result.addColumn(new FieldColumn(colName));
        }

        result.addColumn(extraColumn);

        return result;
    }

    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] leadingColumns, String... colNames) {
        final DocumentElementColumnModel result = new DocumentElementColumnModel();

        for (SpecialColumn column : leadingColumns) {
            result.addColumn(column.makeColumn());
        }

        for (String colName : colNames) {
            result.addColumn(new FieldColumn(colName));
        }

        return result;
    }

    /**
     * The default layout puts only the diagnostics icon column in front of the field columns, with
     * no extra columns.
     */
    public static DocumentElementColumnModel makeDefaultDocumentElementColumnModel(String... colNames) {
        return makeDocumentElementColumnModel(new SpecialColumn[]{SpecialColumn.DIAGNOSTICS}, colNames);
    }

    /**
     * Every makeColumn call builds a new column object, so two models built from the same constant
     * never share a leading column.
     */
    public enum SpecialColumn {

        DIAGNOSTICS {
                    @Override
                    DocumentElementColumn<TinaDocumentElement> makeColumn() {
                        return new DiagnosticColumn();
                    }
                },
        ROW_NUMBER {
                    @Override
                    DocumentElementColumn<TinaDocumentElement> makeColumn() {
                        return new RowNumberColumn();
                    }
                },
        /**
         * Shows the row number of the row's parent element rather than of the row itself, so the
         * row must have a parent.
         */
        MULTI_ROW_NUMBER {
                    @Override
                    DocumentElementColumn<TinaDocumentElement> makeColumn() {
                        return new RowNumberColumn() {
                            @Override
                            public Integer get(TinaDocumentElement doc) {
                                return super.get(doc.getParent());
                            }
                        };
                    }
                },
        /**
         * Goes two levels up, to the parent's parent, so the row needs both.
         */
        MULTI_SHADOW_ROW_NUMBER {
                    @Override
                    DocumentElementColumn<TinaDocumentElement> makeColumn() {
                        return new RowNumberColumn() {
                            @Override
                            public Integer get(TinaDocumentElement doc) {
                                return super.get(doc.getParent().getParent());
                            }
                        };
                    }
                },
        SHADOW_TABLE_ROW_NUMBER {
                    @Override
                    DocumentElementColumn<TinaDocumentElement> makeColumn() {
                        return new ShadowTableRowNumberColumn();
                    }
                };

        abstract DocumentElementColumn<TinaDocumentElement> makeColumn();
    }

    /**
     * The cast holds because addColumn lets nothing but DocumentElementColumn into the model.
     */
    @Override
    public DocumentElementColumn getColumn(int row) {
        return (DocumentElementColumn) super.getColumn(row);
    }

    /**
     * tableColumns is the column vector inherited from DefaultTableColumnModel; its capacity is
     * only used as the list's starting size.
     */
    public List<DocumentElementColumn> getColumnList() {
        @SuppressWarnings("unchecked")
        final List<DocumentElementColumn> list = new ArrayList(tableColumns.capacity());

        for (TableColumn column : tableColumns) {
            if (column instanceof DocumentElementColumn) {
                list.add((DocumentElementColumn) column);
            } else {
                // Only reachable if a column got into tableColumns without passing through the
                // overridden addColumn.
                throw new IllegalStateException("Found " + column + " class = " + column.getClass()
                        + " but can only hold subclasses of " + DocumentElementColumn.class);
            }
        }

        return list;
    }

    @Override
    public void addColumn(TableColumn column) {
        // Rejecting other types here is what keeps the casts in getColumn and getColumnList valid.
        if (!(column instanceof DocumentElementColumn)) {
            throw new IllegalArgumentException(column.getClass() + " is an illegal column type.");
        }
        super.addColumn(column);
        // Renumbering after each add makes the new column's model index its position; a third
        // added column gets model index 2.
        renumberColumns();
    }

    /**
     * Sets each column's model index to its present position in the list, from 0 upward.
     */
    private void renumberColumns() {
        int count = 0;
        for (DocumentElementColumn column : getColumnList()) {
            column.setModelIndex(count++);
        }
    }

    @Override
    protected void fireColumnMoved(TableColumnModelEvent e) {
        // DefaultTableColumnModel also reports a move whose from and to indexes are the same;
        // renumbering is skipped then because no position changed.
        if (e.getFromIndex() != e.getToIndex()) {
            renumberColumns();
        }
        // Renumbering happens before the event is passed on, so listeners already see the new
        // model indexes.
        super.fireColumnMoved(e);
    }
}
