package edu.belsavel.tina.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * What the program's tests share: a home folder of their own, answering the dialogs the program
 * shows, plug-in jars, and running a start in a process of its own where it ends in System.exit.
 */
public class ProgramTestSupport {

    /**
     * A new, empty home folder, so the session file of one test does not reach another.
     */
    public static File newHome() throws Exception {
        File lHome = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", lHome.getPath());
        return lHome;
    }

    /**
     * The answer that closes a dialog with the window's close button.
     */
    public static final Object CLOSE = new Object();

    /**
     * Waits in the background for the next dialogs, then answers them in turn: a file chooser with
     * the file, an option pane by pressing the button with that text, or CLOSE.
     */
    public static Thread answer(final Object... iAnswers) {
        Thread lThread = new Thread() {
            int fAnswered = 0;

            public void run() {
                for (int i = 0; i < 200 && fAnswered < iAnswers.length; i++) {
                    try {
                        Thread.sleep(50);
                        // Swing's own thread answers, so the dialog is never changed while it is
                        // being laid out.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window lWindow : Window.getWindows()) {
                                    if (fAnswered < iAnswers.length && lWindow instanceof JDialog && lWindow.isShowing()
                                        && answer((Container) lWindow, iAnswers[fAnswered])) {
                                        fAnswered++;
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        };
        lThread.start();
        return lThread;
    }

    protected static boolean answer(Container iContainer, Object iAnswer) {
        if (iAnswer == CLOSE && iContainer instanceof Window) {
            iContainer.dispatchEvent(new WindowEvent((Window) iContainer, WindowEvent.WINDOW_CLOSING));
            return true;
        }
        for (Component lComponent : iContainer.getComponents()) {
            if (lComponent instanceof JFileChooser && iAnswer instanceof File) {
                ((JFileChooser) lComponent).setSelectedFile((File) iAnswer);
                ((JFileChooser) lComponent).approveSelection();
                return true;
            }
            if (lComponent instanceof AbstractButton && iAnswer.equals(((AbstractButton) lComponent).getText())) {
                ((AbstractButton) lComponent).doClick();
                return true;
            }
            if (lComponent instanceof Container && answer((Container) lComponent, iAnswer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The names of the items of a menu of the menu bar.
     */
    public static List<String> menuItems(JMenuBar iMenuBar, String iMenu) {
        List<String> lNames = new ArrayList<String>();
        for (int i = 0; i < iMenuBar.getMenuCount(); i++) {
            JMenu lMenu = iMenuBar.getMenu(i);
            for (int j = 0; iMenu.equals(lMenu.getText()) && j < lMenu.getItemCount(); j++) {
                lNames.add(lMenu.getItem(j) == null ? null : lMenu.getItem(j).getText());
            }
        }
        return lNames;
    }

    /**
     * A plug-in jar whose manifest has a section with the attribute set to true for each class.
     */
    public static File plugInJar(File iFolder, String iAttribute, String... iClasses) throws Exception {
        Manifest lManifest = new Manifest();
        lManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (String lClass : iClasses) {
            Attributes lAttributes = new Attributes();
            lAttributes.putValue(iAttribute, "true");
            lManifest.getEntries().put(lClass, lAttributes);
        }
        iFolder.mkdirs();
        File lJar = new File(iFolder, "plugin.jar");
        new JarOutputStream(new FileOutputStream(lJar), lManifest).close();
        return lJar;
    }

    /**
     * Runs the class's main in a new process under this one's display, and returns its exit code
     * and what it printed.
     */
    public static Object[] runMain(Class iMain, String... iProperties) throws Exception {
        List<String> lCommand = new ArrayList<String>();
        lCommand.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        lCommand.addAll(Arrays.asList(iProperties));
        lCommand.add("-cp");
        lCommand.add(System.getProperty("java.class.path"));
        lCommand.add(iMain.getName());
        File lOutput = File.createTempFile("run", ".out");
        Process lProcess = new ProcessBuilder(lCommand).redirectErrorStream(true).redirectOutput(lOutput).start();
        // A start that does not end in time is stopped, and gives -1.
        boolean lEnded = lProcess.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
        if (!lEnded) {
            lProcess.destroyForcibly().waitFor();
        }
        return new Object[] { lEnded ? lProcess.exitValue() : -1, new String(Files.readAllBytes(lOutput.toPath())) };
    }
}
