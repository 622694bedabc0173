/*
 * Tests starting the program through HstAptController and through AptController, with the document
 * model either built in or loaded from a plug-in jar. Each test first calls newHome from
 * ProgramTestSupport, then builds a controller and finds its main window with browserOf. Windows
 * are disposed at the end so later lookups by title do not find them. The plug-in test sets the
 * tina.plugins property and always clears it in finally. The no-model start runs WithoutModel
 * through runMain, whose result holds the exit status in slot 0 and the output text in slot 1.
 */
package edu.belsavel.hst.apt.controller;

import static edu.belsavel.tina.controller.ProgramTestSupport.*;
import static org.junit.Assert.*;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HSTProposalSpecification;
import edu.belsavel.tina.controller.DefaultTinaController;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The program's starts.
 */
public class HstAptControllerTest {

    /**
     * Returns the showing frame with exactly this title, or null if there is none. The array is
     * scanned from its end, so when several showing frames match, the one latest in the array
     * wins. iTitle must not be null.
     */
    protected static JFrame browserOf(String iTitle) {
        Frame[] lFrames = Frame.getFrames();
        for (int i = lFrames.length - 1; i >= 0; i--) {
            if (iTitle.equals(lFrames[i].getTitle()) && lFrames[i].isShowing()) {
                return (JFrame) lFrames[i];
            }
        }
        return null;
    }

    @Test
    public void startsWithTheHstModelAndGivesADocument() throws Exception {
        newHome();
        DefaultTinaController lController = new HstAptController();

        // A non-empty instrument list shows that the HST model's instrument data loaded during
        // construction.
        assertTrue(HstAptController.OCM.getAllInstruments().size() > 0);
        JFrame lBrowser = browserOf("Astronomers Proposal Tools");
        assertNotNull(lBrowser);
        // The order is checked too, because the index-based menu lookups in other tests rely on
        // it.
        assertEquals(java.util.Arrays.asList("Spreadsheet Editor", "Form Editor"),
                     menuItems(lBrowser.getJMenuBar(), "Tools"));
        assertEquals(java.util.Arrays.asList("About"), menuItems(lBrowser.getJMenuBar(), "Help"));

        // The action is run directly, with no event.
        lController.NewDocumentAction.actionPerformed(null);
        assertTrue(lController.getContext().getCurrentDocument() instanceof HSTProposalSpecification);
        // Nothing has edited the new proposal, so it closes without asking to save it.
        assertFalse(((HSTProposalSpecification) lController.getContext().getCurrentDocument()).isChanged());
        // Disposed so that a later browserOf call cannot return this window.
        lBrowser.dispose();
    }

    @Test
    public void aptControllerTakesItsDocumentModelFromAPlugIn() throws Exception {
        File lFolder = new File(newHome(), "Plug-Ins");
        // The jar is registered under the key TinaDocumentModel and names the HST proposal class,
        // which the controller then uses for new documents.
        plugInJar(lFolder, "TinaDocumentModel", HSTProposalSpecification.class.getName());
        System.setProperty("tina.plugins", lFolder.getPath());
        try {
            DefaultTinaController lController = new AptController();
            lController.NewDocumentAction.actionPerformed(null);
            assertTrue(lController.getContext().getCurrentDocument() instanceof HSTProposalSpecification);
            browserOf("Astronomers Proposal Tools").dispose();
        } finally {
            // Cleared in finally, even if an assertion fails, so that later starts in the same JVM
            // do not pick up this folder.
            System.clearProperty("tina.plugins");
        }
    }

    /**
     * Starts AptController with no plug-ins and dismisses the message it shows.
     */
    public static class WithoutModel {
        public static void main(String[] iArgs) throws Exception {
            // Queued before main runs, so the "no model" message is answered and main goes on to
            // exit.
            answer("OK");
            AptController.main(iArgs);
        }
    }

    @Test
    public void aptControllerWithoutADocumentModelSaysSoAndExits() throws Exception {
        File lHome = newHome();
        File lSession = new File(lHome, "APT.session");
        Files.write(lSession.toPath(), "kept".getBytes());
        // The plug-in folder is the new home itself, which holds only the session file, so no
        // model can load.
        Object[] lRun = runMain(WithoutModel.class, "-Duser.home=" + lHome, "-Dtina.plugins=" + lHome);
        assertEquals(1, lRun[0]);
        assertTrue((String) lRun[1], ((String) lRun[1]).contains("No Document Model was loaded"));
        assertFalse((String) lRun[1], ((String) lRun[1]).contains("Exception"));
        // The session file keeps its bytes, so exiting without a model does not write the session.
        assertEquals("kept", new String(Files.readAllBytes(lSession.toPath())));
    }
}
