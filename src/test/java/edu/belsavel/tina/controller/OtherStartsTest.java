/*
 * Tests the entry points other than the main program. These are the About boxes and the
 * preferences window, each started from its own main, and DefaultTinaController started with a
 * plug-in model in a separate run. shownFrames collects and disposes what those starts left
 * showing.
 */
package edu.belsavel.tina.controller;

import static edu.belsavel.tina.controller.ProgramTestSupport.*;
import static org.junit.Assert.*;

import edu.belsavel.apt.tools.AptAboutBox;
import edu.belsavel.hst.apt.model.HSTProposalSpecification;
import edu.belsavel.tina.tools.TinaAboutBox;
import edu.belsavel.tina.view.TinaPreferences;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The starts besides the program's own.
 */
public class OtherStartsTest {

    /**
     * Gathers the titles of frames that are showing and have a nonzero size, disposing each one so
     * that no later test sees it.
     */
    protected static List<String> shownFrames() {
        List<String> lTitles = new ArrayList<String>();
        for (Frame lFrame : Frame.getFrames()) {
            if (lFrame.isShowing() && lFrame.getWidth() > 0 && lFrame.getHeight() > 0) {
                lTitles.add(lFrame.getTitle());
                lFrame.dispose();
            }
        }
        return lTitles;
    }

    @Test
    public void aboutBoxesAndPreferencesOpenTheirWindows() throws Exception {
        TinaAboutBox.main(new String[0]);
        AptAboutBox.main(new String[0]);
        TinaPreferences.main(new String[0]);
        List<String> lTitles = shownFrames();
        assertTrue(lTitles.toString(), lTitles.contains("About Tina"));
        assertTrue(lTitles.toString(), lTitles.contains("Preferences"));
        // Exactly three frames: two About boxes and the preferences window. Only two of the titles
        // are checked by name.
        assertEquals(lTitles.toString(), 3, lTitles.size());
    }

    /**
     * Starts DefaultTinaController with a plug-in model, then quits.
     */
    public static class StartAndQuit {
        public static void main(String[] iArgs) throws Exception {
            DefaultTinaController.main(iArgs);
            // Takes the first frame as the main window, and clicks the last item of its File menu,
            // which is expected to quit the program.
            javax.swing.JMenu lFile = ((javax.swing.JFrame) Frame.getFrames()[0]).getJMenuBar().getMenu(0);
            lFile.getItem(lFile.getItemCount() - 1).doClick();
        }
    }

    @Test
    public void defaultTinaControllerStartsAndQuits() throws Exception {
        File lHome = newHome();
        // The home folder doubles as the plug-in folder, so the HST model loads from the jar
        // written there.
        plugInJar(lHome, "TinaDocumentModel", HSTProposalSpecification.class.getName());
        Object[] lRun = runMain(StartAndQuit.class, "-Duser.home=" + lHome, "-Dtina.plugins=" + lHome);
        assertEquals(lRun[1].toString(), 0, lRun[0]);
        // The quit wrote the session file into the home folder.
        assertTrue(new File(lHome, "APT.session").exists());
    }
}
