/*
 * Builds the form for a FieldsDocument and checks that each added field kind gets its own editor
 * class. The check goes through the view's map from field name to editor.
 */
package edu.belsavel.tina.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.belsavel.tina.controller.DefaultTinaContext;
import edu.belsavel.tina.model.FieldsDocument;
import edu.belsavel.tina.table.ConstrainedDoubleEditor;
import edu.belsavel.tina.table.DefaultTinaFieldEditor;
import edu.belsavel.tina.table.TinaCategorizedSelectionEditor;
import edu.belsavel.tina.table.TinaConstrainedMultiSelectionEditor;
import edu.belsavel.tina.table.TinaCoordOffsetEditor;
import edu.belsavel.tina.table.TinaCoordinatesEditor;
import edu.belsavel.tina.table.TinaTimeEditor;

import java.util.Map;

import org.junit.Test;

public class FormEditorFieldTypesTest {

    @Test
    public void theFormGivesEachNewFieldTypeItsEditor() {
        FieldsDocument lDocument = new FieldsDocument();
        DefaultTinaContext lContext = new DefaultTinaContext();
        // getNewToolView builds its editors for the context's lead element, which is the
        // FieldsDocument set here.
        lContext.setLeadDocumentElement(lDocument);
        FormEditor lForm = new FormEditor();
        lForm.setContext(lContext);
        // fEditors is keyed by the field names given in FieldsDocument, such as Exposure and
        // Position.
        Map lEditors = ((FormEditor.FormView) lForm.getNewToolView(0)).fEditors;

        assertTrue(lEditors.get("Exposure") instanceof ConstrainedDoubleEditor);
        assertTrue(lEditors.get("Filters") instanceof TinaConstrainedMultiSelectionEditor);
        assertTrue(lEditors.get("Element") instanceof TinaCategorizedSelectionEditor);
        // The spreadsheet uses dialog editors for Position and Offset, but the form gets the
        // in-place coordinate editors.
        assertTrue(lEditors.get("Position") instanceof TinaCoordinatesEditor);
        assertTrue(lEditors.get("Offset") instanceof TinaCoordOffsetEditor);
        assertTrue(lEditors.get("Duration") instanceof TinaTimeEditor);
        // A date has no editor of its own: it is edited as its text.
        assertEquals(lDocument.fDate.getValue().toString(),
                     ((DefaultTinaFieldEditor) lEditors.get("Date")).getCellEditorValue());
    }
}
