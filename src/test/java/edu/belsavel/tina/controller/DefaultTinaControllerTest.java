/*
 * Tests the main window's jobs on a fresh home and a new HstAptController per test, created in
 * start and disposed in close. Actions are run directly, or menu items are clicked by index.
 * Dialogs and file choosers are answered ahead of time through ProgramTestSupport.answer, in the
 * order in which they appear. findAll and find locate Swing components inside a container.
 * CloseWindow runs in a separate start through runMain to check that the program exits and writes
 * its session.
 */
package edu.belsavel.tina.controller;

import static edu.belsavel.ocm.hst.HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE;
import static edu.belsavel.tina.controller.ProgramTestSupport.*;
import static org.junit.Assert.*;

import edu.belsavel.apt.tools.AptAboutBox;
import edu.belsavel.hst.apt.controller.HstAptController;
import edu.belsavel.hst.apt.model.Exposure;
import edu.belsavel.hst.apt.model.HSTProposalSpecification;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentTreeNode;
import edu.belsavel.tina.tools.TinaSpreadsheetEditor;
import edu.belsavel.util.DnDTree.DnDTreeList;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the main window, from the program's start.
 */
public class DefaultTinaControllerTest {

    /**
     * Home folder made by newHome for this test, where files are saved and the session is written.
     */
    protected File fHome;
    protected DefaultTinaController fController;

    @Before
    public void start() throws Exception {
        fHome = newHome();
        fController = new HstAptController();
    }

    @After
    public void close() {
        // Disposes the current window. A test that replaces fController leaves only the newest
        // window for this call to dispose.
        fController.fBrowser.dispose();
    }

    /**
     * Adds a new proposal through the controller and returns it as the current document.
     */
    protected HSTProposalSpecification newProposal() {
        fController.NewDocumentAction.actionPerformed(null);
        return (HSTProposalSpecification) fController.getContext().getCurrentDocument();
    }

    /**
     * Depth-first search in component order. A matching component is added, but its own children
     * are not searched. A non-matching container is searched recursively.
     */
    protected static List<Component> findAll(Container iContainer, Class iClass) {
        List<Component> lFound = new ArrayList<Component>();
        for (Component lComponent : iContainer.getComponents()) {
            if (iClass.isInstance(lComponent)) {
                lFound.add(lComponent);
            } else if (lComponent instanceof Container) {
                lFound.addAll(findAll((Container) lComponent, iClass));
            }
        }
        return lFound;
    }

    protected static Component find(Container iContainer, Class iClass) {
        List<Component> lFound = findAll(iContainer, iClass);
        // The first match in that depth-first order, or null if there is none.
        return lFound.isEmpty() ? null : lFound.get(0);
    }

    @Test
    public void newDocumentTemplateAndElementsFromTheNewMenu() {
        HSTProposalSpecification lProposal = newProposal();
        fController.NewTemplateAction.actionPerformed(null);
        // The new document and the new template each go under their own tree root.
        assertEquals(1, ((TinaDocumentTreeNode) fController.fDocuments.getRoot()).getChildCount());
        assertEquals(1, ((TinaDocumentTreeNode) fController.fTemplates.getRoot()).getChildCount());

        // Selecting the proposal in the tree makes it the lead, and File > New offers its exposures.
        JTree lTree = (JTree) find(fController.fBrowser.getContentPane(), DnDTreeList.class);
        lTree.setSelectionPath(new TreePath(lProposal.getTreeNode().getPath()));
        // Menu 0 is File, and its first component is the New submenu. With the proposal as the
        // lead, the fourth item is Exposure.
        JMenu lNew = (JMenu) fController.fBrowser.getJMenuBar().getMenu(0).getMenuComponent(0);
        assertEquals("Exposure", lNew.getItem(3).getText());
        lNew.getItem(3).doClick();
        assertEquals(1, lProposal.getChildren().size());
    }

    @Test
    public void spreadsheetTablesSortEditAndLead() {
        HSTProposalSpecification lProposal = newProposal();
        lProposal.getCreationActions()[0].actionPerformed(null);
        lProposal.getCreationActions()[0].actionPerformed(null);
        Exposure lB = (Exposure) lProposal.getChildren().get(0);
        Exposure lA = (Exposure) lProposal.getChildren().get(1);
        lB.setNamedProperty(Exposure.NAME, "B");
        lA.setNamedProperty(Exposure.NAME, "A");
        // Menu 2 is Tools, and its item 0 is the Spreadsheet Editor.
        fController.fBrowser.getJMenuBar().getMenu(2).getItem(0).doClick();

        // The tool's own view shows every element, one table per type, the exposures' first.
        JCheckBox lAll = null;
        for (Component lBox : findAll(fController.fBrowser.getContentPane(), JCheckBox.class)) {
            // Keeps the last selected check box found, which is taken to be the "all objects" box
            // of the spreadsheet view.
            lAll = ((JCheckBox) lBox).isSelected() ? (JCheckBox) lBox : lAll;
        }
        Container lView = SwingUtilities.getAncestorOfClass(TinaSpreadsheetEditor.SpreadsheetView.class, lAll);
        JTable lTable = (JTable) find(lView, JTable.class);
        assertEquals(2, lTable.getRowCount());
        // Sorting on column 1, the names, puts A before B, even though B was added first. Cells in
        // column 0 hold the elements themselves.
        lTable.getRowSorter().toggleSortOrder(1);
        assertSame(lA, lTable.getValueAt(0, 0));

        lTable.setRowSelectionInterval(0, 0);
        assertSame(lA, fController.getContext().getLeadDocumentElement());
        // Column 2 edits the instrument, and the edit reaches the exposure.
        lTable.setValueAt("ACS", 0, 2);
        assertEquals("ACS", lA.getSelection(INSTRUMENT_ATTRIBUTE).getValue());
        // Exposure times sort as numbers.
        lA.getExposureTime().setValue("1000");
        lB.getExposureTime().setValue("200");
        // Column 10 sorts the exposure times as numbers, so 200 comes before 1000. A text sort
        // would put "1000" first.
        lTable.getRowSorter().toggleSortOrder(10);
        assertSame(lB, lTable.getValueAt(0, 0));

        // Without all objects only the elements selected in the tree are shown, here none.
        lAll.doClick();
        // After unchecking, the view has no table at all, because the tree selection is empty.
        assertNull(find(lView, JTable.class));
    }

    @Test
    public void saveRevertCloseAndOpen() throws Exception {
        HSTProposalSpecification lProposal = newProposal();
        File lFile = new File(fHome, "p.apt");
        // The file chooser opened by Save is answered with this file.
        answer(lFile);
        fController.SaveAction.actionPerformed(null);
        assertTrue(lFile.exists());
        // Once saved, the document is unchanged, so Save is disabled.
        assertFalse(fController.SaveAction.isEnabled());

        lProposal.getCreationActions()[0].actionPerformed(null);
        assertTrue(fController.RevertAction.isEnabled());
        fController.RevertAction.actionPerformed(null);
        TinaDocument lReverted = fController.getContext().getCurrentDocument();
        // Revert reloads the file into a new document object, so the exposure added since the save
        // is gone.
        assertNotSame(lProposal, lReverted);
        assertEquals(0, lReverted.getChildren().size());

        // A changed document asks before closing; closing the question keeps it open, "No"
        // closes it without saving.
        ((HSTProposalSpecification) lReverted).getCreationActions()[0].actionPerformed(null);
        answer(CLOSE);
        fController.CloseAction.actionPerformed(null);
        // Closing the question leaves the same document current.
        assertSame(lReverted, fController.getContext().getCurrentDocument());
        answer("No");
        fController.CloseAction.actionPerformed(null);
        assertNull(fController.getContext().getCurrentDocument());
        assertEquals(0, fController.fTheDocuments.size());

        answer(lFile);
        fController.OpenAction.actionPerformed(null);
        assertEquals(0, fController.getContext().getCurrentDocument().getChildren().size());
        // Opening puts the file on the recent-files list.
        assertEquals(Arrays.asList(lFile), fController.fRecentFiles);
        // Opening it again reuses the open document, which Close All then closes.
        fController.openFile(lFile);
        // The file is already open, so the count stays at one.
        assertEquals(1, fController.fTheDocuments.size());
        fController.CloseAllAction.actionPerformed(null);
        assertEquals(0, fController.fTheDocuments.size());
        fController.openFile(lFile);
        TinaDocument lOpened = fController.getContext().getCurrentDocument();
        ((HSTProposalSpecification) lOpened).getCreationActions()[0].actionPerformed(null);

        File lExport = new File(fHome, "p.rps2");
        answer(lExport);
        // Export writes p.rps2 through its own file chooser answer.
        fController.ExportRps2Action.actionPerformed(null);
        assertTrue(lExport.length() > 0);
        // The export does not write the document's own file, so the document is still changed.
        assertTrue(((HSTProposalSpecification) lOpened).isChanged());
        // Closed, neither its file nor its export is left to reopen at the next start.
        answer("No");
        fController.CloseAction.actionPerformed(null);
        // Closing removes the document's file mapping, so nothing is left to reopen.
        assertTrue(fController.fFile2DocumentMap.isEmpty());
    }

    /**
     * Fails after 30 seconds rather than waiting without end.
     */
    @Test(timeout = 30000)
    public void closeAllSavesEachDocumentUnderTheFileChosenForIt() throws Exception {
        newProposal().getCreationActions()[0].actionPerformed(null);
        // Yes, then cancelling the file chooser, keeps the document open.
        answer("Yes", "Cancel");
        fController.CloseAction.actionPerformed(null);
        assertEquals(1, fController.fTheDocuments.size());
        HSTProposalSpecification lCurrent = newProposal();
        lCurrent.getCreationActions()[0].actionPerformed(null);
        lCurrent.getCreationActions()[0].actionPerformed(null);
        File lFirst = new File(fHome, "first.apt");
        File lSecond = new File(fHome, "second.apt");
        // Close All asks about the documents in the order they were opened. The one-exposure
        // document goes to first.apt, and the two-exposure document goes to second.apt.
        answer("Yes", lFirst, "Yes", lSecond);
        fController.CloseAllAction.actionPerformed(null);
        // Counts the tags as the number of split pieces minus one. For example,
        // "a<Exposure>b<Exposure>c" splits into 3 pieces, giving 2 tags.
        assertEquals(1, new String(Files.readAllBytes(lFirst.toPath())).split("<Exposure>").length - 1);
        assertEquals(2, new String(Files.readAllBytes(lSecond.toPath())).split("<Exposure>").length - 1);
    }

    @Test
    public void aFileThatIsNotADocumentOpensNothing() throws Exception {
        File lText = new File(fHome, "notes.txt");
        FileWriter lWriter = new FileWriter(lText);
        lWriter.write("not xml");
        lWriter.close();
        File lOther = new File(fHome, "other.xml");
        lWriter = new FileWriter(lOther);
        lWriter.write("<Unknown/>");
        lWriter.close();
        // Text that is not XML, and XML whose root names no known document type, both open
        // nothing.
        fController.openFile(lText);
        fController.openFile(lOther);
        assertEquals(0, fController.fTheDocuments.size());
        assertNull(fController.getContext().getCurrentDocument());
    }

    @Test
    public void undoAndRedoFieldEditsAndAdditions() {
        HSTProposalSpecification lProposal = newProposal();
        lProposal.getCreationActions()[0].actionPerformed(null);
        Exposure lExposure = (Exposure) lProposal.getChildren().get(0);
        lExposure.getSelection(INSTRUMENT_ATTRIBUTE).setValue("ACS");

        // Each undo reverses one step. Here that is the instrument edit, so its value returns to
        // null.
        fController.UndoAction.actionPerformed(null);
        assertNull(lExposure.getSelection(INSTRUMENT_ATTRIBUTE).getValue());
        fController.RedoAction.actionPerformed(null);
        assertEquals("ACS", lExposure.getSelection(INSTRUMENT_ATTRIBUTE).getValue());
        fController.UndoAction.actionPerformed(null);
        // Two undos reverse the instrument edit and then the addition, leaving no children. Redo
        // adds the exposure back.
        fController.UndoAction.actionPerformed(null);
        assertEquals(0, lProposal.getChildren().size());
        fController.RedoAction.actionPerformed(null);
        assertEquals(1, lProposal.getChildren().size());
    }

    /**
     * Opens the Edit menu, as a click on it does, and chooses the item while the menu is open.
     */
    protected void chooseFromEditMenu(final int iItem) throws Exception {
        final JMenu lEdit = fController.fBrowser.getJMenuBar().getMenu(1);
        // Clicked on the event thread and waited for, so the menu is open before the focus is
        // checked.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { lEdit.doClick(); } });
        // The open menu takes the temporary focus.
        for (int i = 0; i < 50 && lEdit.getRootPane() != KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { lEdit.getItem(iItem).doClick(); } });
    }

    @Test
    public void cutCopyAndPasteInTheTree() throws Exception {
        HSTProposalSpecification lProposal = newProposal();
        lProposal.getCreationActions()[0].actionPerformed(null);
        Exposure lExposure = (Exposure) lProposal.getChildren().get(0);
        lExposure.getSelection(INSTRUMENT_ATTRIBUTE).setValue("ACS");
        DnDTreeList lTree = (DnDTreeList) find(fController.fBrowser.getContentPane(), DnDTreeList.class);
        // Reset so that the later isChanged check proves the paste itself marked the document.
        lProposal.setChanged(false);

        lTree.setSelectionPath(new TreePath(lExposure.getTreeNode().getPath()));
        // Waits up to 5 seconds for the tree to hold the focus, which Copy and Paste then act on.
        for (int i = 0; i < 50 && !lTree.isFocusOwner(); i++) {
            lTree.requestFocusInWindow();
            Thread.sleep(100);
        }
        // Edit > Copy and Edit > Paste act on the tree that the open menu took the focus from.
        chooseFromEditMenu(4);
        chooseFromEditMenu(5);
        assertEquals(2, lProposal.getChildren().size());
        assertEquals("ACS", ((Exposure) lProposal.getChildren().get(1)).getSelection(INSTRUMENT_ATTRIBUTE).getValue());
        assertTrue(lProposal.isChanged());

        lProposal.setChanged(false);
        lTree.setSelectionPath(new TreePath(lExposure.getTreeNode().getPath()));
        lTree.cutSelected();
        assertEquals(1, lProposal.getChildren().size());
        assertTrue(lProposal.isChanged());
        // The cut removes the original exposure, so the remaining child is the pasted copy.
        assertNotSame(lExposure, lProposal.getChildren().get(0));
        fController.UndoAction.actionPerformed(null);
        // Undo puts back the very same exposure object, not a copy of it.
        assertSame(lExposure, lProposal.getChildren().get(0));
    }

    @Test
    public void preferencesAndTheSessionReachTheNextStart() throws Exception {
        newProposal();
        File lFile = new File(fHome, "kept.apt");
        answer(lFile);
        fController.SaveAsAction.actionPerformed(null);
        fController.PreferencesAction.actionPerformed(null);
        // Takes the newest window to be the preferences dialog that was just opened.
        Window lPreferences = Window.getWindows()[Window.getWindows().length - 1];
        ((JCheckBox) find((Container) lPreferences, JCheckBox.class)).doClick();
        lPreferences.dispose();
        // Written before disposal. The new controller then reopens the saved document from the
        // session and starts its chooser in the home folder.
        fController.saveSession();
        fController.fBrowser.dispose();

        fController = new HstAptController();
        assertEquals(lFile, fController.getContext().getCurrentDocument().getFile());
        assertEquals(fHome, fController.fFileChooser.getCurrentDirectory());
    }

    @Test
    public void aboutToolsAndModes() throws Exception {
        newProposal();
        // The proposal's Mode menu offers only Phase II.
        assertEquals(Arrays.asList("Phase II"), menuItems(fController.fBrowser.getJMenuBar(), "Mode"));

        JMenu lTools = fController.fBrowser.getJMenuBar().getMenu(2);
        // Tools item 1 is the Form Editor, which becomes the current tool.
        lTools.getItem(1).doClick();
        assertSame(fController.fCurrentTinaTool.getClass(), edu.belsavel.tina.tools.FormEditor.class);
        // Passed a real event, unlike the other actions, and the About box becomes the current
        // tool.
        fController.AboutAction.actionPerformed(new ActionEvent(this, 0, ""));
        assertTrue(fController.fCurrentTinaTool instanceof AptAboutBox);
        JEditorPane lPage = (JEditorPane) find(fController.fBrowser.getContentPane(), JEditorPane.class);
        assertTrue(lPage.getPage().toString().endsWith("/resources/AboutAPT.html"));
    }

    /**
     * A tool that a plug-in jar names.
     */
    public static class PlugInTool extends AbstractTinaToolController {
        public PlugInTool() {
            // This name becomes the tool's entry in the Tools menu.
            fToolName = "Plug-In Tool";
        }

        public JComponent getNewView(int iViewIndex) {
            return new javax.swing.JLabel(fToolName);
        }
    }

    @Test
    public void aPlugInJarAddsItsTool() throws Exception {
        // The jar names the tool class under the key TinaTool. Loading it adds the tool to the
        // Tools menu.
        fController.loadPlugIn(plugInJar(new File(fHome, "Plug-Ins"), "TinaTool", PlugInTool.class.getName()));
        assertTrue(menuItems(fController.fBrowser.getJMenuBar(), "Tools").contains("Plug-In Tool"));
    }

    /**
     * Starts the program, changes a new document, and closes the window: the program asks to save,
     * is told not to, saves its session and exits.
     */
    public static class CloseWindow {
        public static void main(String[] iArgs) throws Exception {
            DefaultTinaController lController = new HstAptController();
            lController.NewDocumentAction.actionPerformed(null);
            ((HSTProposalSpecification) lController.getContext().getCurrentDocument()).getCreationActions()[0].actionPerformed(null);
            // Queued before the window closes, so the save question is answered No.
            answer("No");
            lController.fBrowser.dispatchEvent(new java.awt.event.WindowEvent(lController.fBrowser, java.awt.event.WindowEvent.WINDOW_CLOSING));
        }
    }

    @Test
    public void closingTheWindowQuits() throws Exception {
        Object[] lRun = runMain(CloseWindow.class, "-Duser.home=" + fHome);
        // Exit status 0, with the run's output as the failure message. The session file shows that
        // the program saved its session before exiting.
        assertEquals(lRun[1].toString(), 0, lRun[0]);
        assertTrue(new File(fHome, "APT.session").exists());
    }
}
