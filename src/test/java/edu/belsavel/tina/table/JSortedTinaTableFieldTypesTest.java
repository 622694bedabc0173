/*
 * Builds a one-row spreadsheet from a FieldsDocument and checks which cell editor each field
 * column gets. It also checks that a multi-selection cell can start and stop editing.
 */
package edu.belsavel.tina.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.belsavel.tina.model.FieldsDocument;

import org.junit.Test;

public class JSortedTinaTableFieldTypesTest {

    @Test
    public void theSpreadsheetGivesEachNewFieldTypeItsEditor() {
        DefaultTinaTableModel lModel = new DefaultTinaTableModel();
        lModel.addTableRow(new FieldsDocument());
        JSortedTinaTable lTable = new JSortedTinaTable(lModel);

        // Column 0 is the element; the fields follow in the document's order.
        assertTrue(lTable.getCellEditor(0, 2) instanceof ConstrainedDoubleEditor);
        assertTrue(lTable.getCellEditor(0, 3) instanceof TinaConstrainedMultiSelectionEditor);
        assertTrue(lTable.getCellEditor(0, 4) instanceof TinaCategorizedSelectionEditor);
        // Coordinates and offsets get dialog editors in the spreadsheet, while the form uses the
        // in-place editors for the same fields.
        assertTrue(lTable.getCellEditor(0, 5) instanceof TinaCoordinatesDialogEditor);
        assertTrue(lTable.getCellEditor(0, 6) instanceof TinaCoordOffsetDialogEditor);
        // Column 7 is the Date field, which has no editor of its own and gets the default one.
        assertTrue(lTable.getCellEditor(0, 7) instanceof DefaultTinaFieldEditor);
        assertTrue(lTable.getCellEditor(0, 8) instanceof TinaTimeEditor);
    }

    @Test
    public void aMultiSelectionCellEndsItsEdit() {
        DefaultTinaTableModel lModel = new DefaultTinaTableModel();
        lModel.addTableRow(new FieldsDocument());
        JSortedTinaTable lTable = new JSortedTinaTable(lModel);
        // Column 3 holds the Filters multi-selection. stopCellEditing must return true and leave
        // the table out of editing.
        assertTrue(lTable.editCellAt(0, 3));
        assertTrue(lTable.getCellEditor().stopCellEditing());
        assertFalse(lTable.isEditing());
    }
}
