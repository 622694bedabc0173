/*
 * Inserts two documents under a new one in a running program. It then checks that each insert and
 * removal goes through the controller's undo manager one step at a time, undone in reverse order.
 */
package edu.belsavel.tina.model;

import static org.junit.Assert.assertEquals;

import edu.belsavel.tina.controller.DefaultTinaController;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;

public class ElementUndoTest {

    @AfterClass
    public static void closeWindows() {
        // Disposes the frames the started program opened, so they do not remain for later test
        // classes in the same JVM.
        for (Frame lFrame : Frame.getFrames()) {
            lFrame.dispose();
        }
    }

    @Test
    public void insertingAndRemovingChildrenAreUndoneAndRedone() {
        DefaultTinaController lController = FieldsDocument.startProgram();
        lController.newDocument();
        TinaDocumentElement lParent = (TinaDocumentElement) lController.getContext().getCurrentDocument();
        FieldsDocument lFirst = new FieldsDocument();
        FieldsDocument lSecond = new FieldsDocument();
        // Inserting at index 0 puts each new child first, so the second insert ends up before the
        // first.
        lParent.insert(lFirst, 0, true);
        lParent.insert(lSecond, 0, true);
        assertEquals(Arrays.asList(lSecond, lFirst), lParent.getChildren());
        // The program knows the new elements, as the spreadsheet and find do.
        assertEquals(3, lController.getContext().getAllDocumentElements().size());

        lParent.remove(lSecond);
        // The first undo restores the removed child, and the second undoes that child's insert.
        // The two redos replay the same steps forward, ending with the removal again.
        lController.fUndoManager.undo();
        assertEquals(Arrays.asList(lSecond, lFirst), lParent.getChildren());
        lController.fUndoManager.undo();
        assertEquals(Arrays.asList(lFirst), lParent.getChildren());
        lController.fUndoManager.redo();
        assertEquals(Arrays.asList(lSecond, lFirst), lParent.getChildren());
        lController.fUndoManager.redo();
        assertEquals(Arrays.asList(lFirst), lParent.getChildren());
    }
}
