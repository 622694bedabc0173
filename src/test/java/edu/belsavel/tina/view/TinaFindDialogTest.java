package edu.belsavel.tina.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.model.FieldsDocument;

import java.awt.Frame;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

public class TinaFindDialogTest {

    @AfterClass
    public static void closeWindows() {
        for (Frame lFrame : Frame.getFrames()) {
            lFrame.dispose();
        }
    }

    private static FieldsDocument newDocument(DefaultTinaController iController) {
        iController.newDocument();
        return (FieldsDocument) iController.getContext().getCurrentDocument();
    }

    @Test
    public void replaceAllChangesTheFoundFieldsAndIsUndoneAsOneEdit() {
        DefaultTinaController lController = FieldsDocument.startProgram();
        FieldsDocument lFirst = newDocument(lController);
        FieldsDocument lSecond = newDocument(lController);
        FieldsDocument lOther = newDocument(lController);
        lOther.fName.setValue("Vega", false);

        Map lFound = lController.findAll("rget");
        assertEquals(2, lFound.size());
        assertSame(lFirst.fName, lFound.get(lFirst));
        assertSame(lSecond.fName, lFound.get(lSecond));

        TinaFindDialog lDialog = new TinaFindDialog(lController);
        lDialog.fFind.setText("Target");
        lDialog.findFields();
        lDialog.fReplace.setText("Star");
        lDialog.replaceAll();
        assertEquals("Star", lFirst.fName.getValue());
        assertEquals("Star", lSecond.fName.getValue());
        assertEquals("Vega", lOther.fName.getValue());

        lController.fUndoManager.undo();
        assertEquals("Target 1", lFirst.fName.getValue());
        assertEquals("Target 1", lSecond.fName.getValue());
    }
}
