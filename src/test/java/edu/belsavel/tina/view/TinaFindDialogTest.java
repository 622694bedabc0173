/*
 * Tests find and replace over several documents of a running program. It also runs the main
 * methods of two tools in a separate process, because that run ends in System.exit. Matching is by
 * substring, replacing sets the whole field value, and one replace-all is undone as a single step.
 */
package edu.belsavel.tina.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.ProgramTestSupport;
import edu.belsavel.tina.model.FieldsDocument;
import edu.belsavel.tina.table.TinaConstrainedMultiSelectionEditor;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

public class TinaFindDialogTest {

    @AfterClass
    public static void closeWindows() {
        for (Frame lFrame : Frame.getFrames()) {
            lFrame.dispose();
        }
    }

    /**
     * Each call adds one more document. The result is cast because startProgram registers
     * FieldsDocument as the model.
     */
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

        // rget matches inside Target 1 in the first two documents but not inside Vega. The map
        // pairs each matching document with its matching field.
        Map lFound = lController.findAll("rget");
        assertEquals(2, lFound.size());
        assertSame(lFirst.fName, lFound.get(lFirst));
        assertSame(lSecond.fName, lFound.get(lSecond));

        TinaFindDialog lDialog = new TinaFindDialog(lController);
        lDialog.fFind.setText("Target");
        lDialog.findFields();
        lDialog.fReplace.setText("Star");
        lDialog.replaceAll();
        // The whole value becomes Star, not Star 1, so replace all sets the field rather than
        // substituting only the found text.
        assertEquals("Star", lFirst.fName.getValue());
        assertEquals("Star", lSecond.fName.getValue());
        assertEquals("Vega", lOther.fName.getValue());

        // One undo restores both documents, so the replace-all was recorded as a single edit.
        lController.fUndoManager.undo();
        assertEquals("Target 1", lFirst.fName.getValue());
        assertEquals("Target 1", lSecond.fName.getValue());
    }

    /**
     * Runs two tools on their own, with no controller: ticks a box of "CMS Test", then types a
     * replacement and presses Replace All in the find dialog. Exits with 0 when both worked and
     * Replace All is enabled again.
     */
    public static class WithoutAController {
        /**
         * Set inside the Runnable on Swing's thread and read afterwards by main to choose the exit
         * code.
         */
        static boolean sReplaceAllEnabled;

        /**
         * The two main calls open their windows, and invokeAndWait then acts on those frames on
         * Swing's thread. Any exception there is printed, and the test checks the printed output
         * for it.
         */
        public static void main(String[] iArgs) throws Exception {
            TinaConstrainedMultiSelectionEditor.main(iArgs);
            TinaFindDialog.main(iArgs);
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        for (Frame lFrame : Frame.getFrames()) {
                            // The find dialog is a Frame, so it is found among the frames. The
                            // other tool's frame is recognised by its title.
                            if (lFrame instanceof TinaFindDialog) {
                                ((TinaFindDialog) lFrame).fReplace.setText("Star");
                                ((TinaFindDialog) lFrame).fReplaceAllButton.doClick();
                                sReplaceAllEnabled = ((TinaFindDialog) lFrame).fReplaceAllButton.isEnabled();
                            } else if ("CMS Test".equals(lFrame.getTitle())) {
                                JScrollPane lScroll = (JScrollPane) ((JFrame) lFrame).getContentPane().getComponent(0);
                                ((JCheckBox) ((Container) lScroll.getViewport().getView()).getComponent(0)).doClick();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Exit code 1 means the Replace All button was disabled after the click, or the
            // Runnable failed before it set the flag.
            System.exit(sReplaceAllEnabled ? 0 : 1);
        }
    }

    @Test
    public void toolsRunOnTheirOwnEditWithoutAController() throws Exception {
        Object[] lRun = ProgramTestSupport.runMain(WithoutAController.class);
        assertEquals(lRun[1].toString(), 0, lRun[0]);
        // An exception printed on another thread would not change the exit code, so the output is
        // searched for one as well.
        assertFalse(lRun[1].toString(), lRun[1].toString().contains("Exception"));
    }
}
