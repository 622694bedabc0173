/*
 * Acts as the application's central controller. It builds the main browser window, creates the
 * form and spreadsheet tools plus any tools and document model found in plug-in jars, and owns the
 * Swing actions behind the menus. Documents are read from XML with JDOM, bound to model objects
 * and placed under a root element whose tree model feeds the browser. They are also tracked by
 * file in a map used to spot duplicates, save the session and fill the recent-files menu. The
 * shared context reports current-document, lead-element and selection changes back here, and those
 * callbacks enable or disable the actions. Quit listeners are told before and after shutdown,
 * batch runs hand matching elements to every batch-capable tool in tool-name order, and system
 * properties carry the file list, batch mode and forced-save switches.
 */
package edu.belsavel.tina.controller;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJQuitHandler;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentListener;
import edu.belsavel.tina.model.TinaDocumentTreeNode;
import edu.belsavel.tina.tools.FormEditor;
import edu.belsavel.tina.tools.TinaAboutBox;
import edu.belsavel.tina.tools.TinaSpreadsheetEditor;
import edu.belsavel.tina.view.DiagnosticBrowser;
import edu.belsavel.tina.view.TinaBrowser;
import edu.belsavel.tina.view.TinaFindDialog;
import edu.belsavel.tina.view.TinaPreferences;
import edu.belsavel.util.ArrayUtils;
import edu.belsavel.util.HelpManager;
import edu.belsavel.util.HelpSets;
import edu.belsavel.util.PropertyChangeDispatcher;
import edu.belsavel.util.RefreshUndoManager;
import edu.belsavel.util.jdombinding.JdomBindingFactory;
import edu.belsavel.util.tasks.TaskManager;
import edu.belsavel.util.threadmon.ThreadMon;

import gov.nasa.gsfc.util.MemoryMonitor;
import gov.nasa.gsfc.util.MessageLogger;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.UndoableEditSupport;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DefaultTinaController
        implements TinaController, TinaContextListener, TinaCurrentDocumentListener, TinaLeadElementListener, TinaDocumentListener {

    /**
     * System property names read by the static helpers near the end: a semicolon-separated list of
     * files to open, the batch-mode switch and the forced-save switch.
     */
    static String PROPOSALS_PROPERTY = "apt.proposals";
    static String BATCH_PROPERTY = "apt.batch";
    static String FORCESAVES_PROPERTY = "apt.forcesaves";

    /**
     * Shared menu and toolbar icons, filled once by the static block; any that fails to load stays
     * null, and the action using it shows only its text.
     */
    static Icon sNewDocumentIcon = null;
    static Icon sNewMenuIcon = null;
    static Icon sNewTemplateIcon = null;
    static Icon sBatchIcon = null;
    static Icon sStopIcon = null;
    static Icon sPrintIcon = null;
    static Icon sHelpIcon = null;
    /**
     * Upper bound on the recent-files menu; addRecentFile trims the list back to 10 entries.
     */
    static final int MAX_RECENT_ITEMS = 10;

    /*
    *   Bootstrap the Icons
    */
    static {
        // getResource returns null for a missing image and ImageIcon's URL constructor then
        // throws; each load has its own try, so one missing image leaves the others intact.
        try {
            sNewDocumentIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/NewDocumentIcon.gif"));
        } catch (Exception e) {}
        try {
            sNewMenuIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/NewMenuIcon.gif"));
        } catch (Exception e) {}
        try {
            sNewTemplateIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/NewTemplateIcon.gif"));
        } catch (Exception e) {}
        try {
            sBatchIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/Start24.gif"));
        } catch (Exception e) {}
        try {
            sStopIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/Stop24.gif"));
        } catch (Exception e) {}
        try {
            sPrintIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/PrintIcon.gif"));
        } catch (Exception e) {}
        try {
            sHelpIcon = new ImageIcon(DefaultTinaController.class.getResource("/resources/images/HelpIcon.gif"));
        } catch (Exception e) {}
    }

    /*
    *   Tool Instance Variables
    */
    protected TinaToolController fAboutTool = null;
    /**
     * Form editor and spreadsheet editor created in the constructor; the top one becomes current
     * when the first new document replaces the about screen.
     */
    protected TinaToolController fTopTool = null;
    protected TinaToolController fBottomTool = null;
    /**
     * fPlugInTools holds only tools loaded from jars, in load order. fAllTools holds every
     * registered tool in registration order (top, bottom, then plug-ins by hint), and batch runs
     * and document-IO notices iterate it.
     */
    protected Vector fPlugInTools = new Vector();
    protected Vector fAllTools = new Vector();
    protected Vector fQuitListeners = new Vector();

    /*
    *   Document Models
    */
    protected TinaDocumentElement fTheDocuments = new AbstractTinaDocumentElement() {
        public Element getDomElement() {
            return null;
        }
    };

    protected TinaDocumentElement fTheTemplates = new AbstractTinaDocumentElement() {
        public Element getDomElement() {
            return null;
        }
    };
    /**
     * Field initializers and initializer blocks run in textual order, so both tree models exist by
     * the time the block below links each root node back to its model.
     */
    protected DefaultTreeModel fDocuments = new DefaultTreeModel(fTheDocuments.getTreeNode());
    protected DefaultTreeModel fTemplates = new DefaultTreeModel(fTheTemplates.getTreeNode());
    // Initializers for documents and templates.

    {
        fTheDocuments.getTreeNode().setTreeModel(fDocuments);
        fTheTemplates.getTreeNode().setTreeModel(fTemplates);
    }
    /**
     * Context shared with every tool; the constructor also makes it listen to the documents model
     * and the browser selection, and it drives the listener callbacks in this class.
     */
    protected DefaultTinaContext fContext = new DefaultTinaContext();
    protected TinaToolController fCurrentTinaTool = null;
    protected TinaBrowser fBrowser;
    /**
     * Built in the constructor from the Undo and Redo actions; openFile and newDocument switch it
     * to ignore edits while a document is being built.
     */
    public RefreshUndoManager fUndoManager;
    public static UndoableEditSupport sUndoSupport;
    protected TinaEditSupport fEditSupport = new TinaEditSupport();
    protected JFileChooser fFileChooser = null;
    protected TinaFindDialog fFindDialog = null;
    /**
     * Session file kept in the user's home directory; loadSession reads it and saveSession writes
     * it again at quit.
     */
    protected File fFile = new File(System.getProperty("user.home") + "/" + "APT.session");
    protected File fTempDir = new File(System.getProperty("java.io.tmpdir"));
    protected Class fDocumentClass;
    /**
     * Maps each open document's File to its document; untitled documents have no entry, and File
     * keys compare by path.
     */
    protected HashMap fFile2DocumentMap = new HashMap();
    protected Vector fRecentFiles = new Vector();
    protected final TinaSession fSession = new TinaSession();
    /**
     * Set by the MRJ quit handler so repeated system quit requests queue at most one quit(0) at a
     * time.
     */
    private boolean fAlreadyQuiting = false;
    protected PrinterJob fPrinterJob = PrinterJob.getPrinterJob();
    /**
     * One printer job and page format are reused by Page Setup and Print, so settings chosen in
     * the dialog carry over to later prints.
     */
    protected PageFormat fPageFormat = fPrinterJob.defaultPage();

    {
        // Printing starts in landscape until the user changes it through Page Setup.
        fPageFormat.setOrientation(PageFormat.LANDSCAPE);
    }

    /*
      Listeners
    */
    protected PropertyChangeListener fDocumentListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent ev) {
            // Registered on the current document for its IsChanged property, so each change of the
            // modified flag re-evaluates Save, Revert and the window-modified marker.
            refreshDocumentChanged();
        }
    };

    protected ThreadMon fThreadMonitor = null;

    protected PropertyChangeListener fTaskManagerListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent ev) {
            // The task manager publishes the whole task list as the new value; Stop is enabled
            // exactly while at least one task is registered, e.g. during openFile or newDocument.
            Vector taskList = (Vector) ev.getNewValue();
            boolean enableStopAction = true;

            if (taskList.isEmpty()) {
                enableStopAction = false;
            }

            DefaultTinaController.this.StopAction.setEnabled(enableStopAction);
        }
    };

    /************************************************************************************

                                        @ A C T I O N S

     ***********************************************************************************/
    // File menu actions
    public Action NewDocumentAction =
            new AbstractAction("New Document", sNewDocumentIcon) {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            this.putValue(Action.SHORT_DESCRIPTION, "Create a new document");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Creates a document of the loaded model class and makes it current.
            newDocument();
        }
    };

    public Action OpenAction =
            new AbstractAction("Open...") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Shows the chooser and opens the chosen file through openFile.
            openDocument();
        }
    };

    public Action CloseAction =
            new AbstractAction("Close") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Prompts before closing a modified document; a cancelled prompt leaves it open.
            closeCurrentDocument(true);
        }
    };

    public Action CloseAllAction =
            new AbstractAction("Close All") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            // Adding 1 to the action mask adds the value of InputEvent.SHIFT_MASK, so when the
            // mask lacks that bit the shortcut is the action key plus Shift; Save As, Page Setup
            // and Redo use the same pattern.
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,
                    TinaConstants.ACTIONKEYMASK + 1));
        }

        public void actionPerformed(ActionEvent e) {
            // Stops at the first document whose save prompt is cancelled.
            closeAllDocuments();
        }
    };

    public Action SaveAction =
            new AbstractAction("Save") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            saveDocument();
        }
    };

    public Action SaveAsAction =
            new AbstractAction("Save As...") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    TinaConstants.ACTIONKEYMASK + 1));
        }

        public void actionPerformed(ActionEvent e) {
            // Passes true, so the document's non-cloneable data is removed before it is written
            // under the new name.
            saveAsDocument(true);
        }
    };

    public Action SaveAllAction =
            new AbstractAction("Save All") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
        }

        public void actionPerformed(ActionEvent e) {
            // Saves every open document in tree order; each untitled one opens its own Save As
            // dialog.
            saveAllDocuments();
        }
    };

    public Action RevertAction =
            new AbstractAction("Revert") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Reloads the current document from its file, dropping unsaved edits.
            revert();
        }
    };

    public Action PageSetupAction =
            new AbstractAction("Page Setup...", sPrintIcon) {

        {
            this.putValue(Action.SHORT_DESCRIPTION, "Configure printing");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    TinaConstants.ACTIONKEYMASK + 1));
        }

        public void actionPerformed(ActionEvent e) {
            // pageDialog hands back the original format when the user cancels, so the field keeps
            // its previous value in that case.
            fPageFormat = fPrinterJob.pageDialog(fPageFormat);
        }
    };

    public Action PrintAction =
            new AbstractAction("Print", sPrintIcon) {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            this.putValue(Action.SHORT_DESCRIPTION, "Print the output from the current tool");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            print();
        }
    };

    public Action StopAction =
            new AbstractAction("Stop", sStopIcon) {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            this.putValue(Action.SHORT_DESCRIPTION, "Stop all background tasks");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T,
                    TinaConstants.ACTIONKEYMASK));
            // Disabled until the task-manager listener sees a non-empty task list.
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            TaskManager.getInstance().interruptAllTasks();
        }
    };

    public Action BatchAction =
            new AbstractAction("Run All Tools", sBatchIcon) {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            this.putValue(Action.SHORT_DESCRIPTION, "Run all tools on the selected parts of the proposal");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    TinaConstants.ACTIONKEYMASK));
            // Stays disabled until contextChanged sees a non-empty selection.
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            batchRun();
        }
    };

    public Action QuitAction =
            new AbstractAction("Quit") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_Q));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Exits with status 0 only if every open document closes; a cancelled save prompt
            // keeps the application running.
            quit(0);
        }
    };

    // Edit menu actions
    public Action UndoAction =
            new AbstractAction("Undo") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            fUndoManager.undo();
        }
    };

    public Action RedoAction =
            new AbstractAction("Redo") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                    TinaConstants.ACTIONKEYMASK + 1));
        }

        public void actionPerformed(ActionEvent e) {
            fUndoManager.redo();
        }
    };
    /**
     * These five come from the edit support declared earlier, which textual initialization order
     * has already created when these fields are set.
     */
    public Action CutAction = fEditSupport.CUTACTION;
    public Action CopyAction = fEditSupport.COPYACTION;
    public Action PasteAction = fEditSupport.PASTEACTION;
    public Action DuplicateAction = fEditSupport.DUPLICATEACTION;
    public Action DeleteAction = fEditSupport.DELETEACTION;
    public Action FindAction =
            new AbstractAction("Find...") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            this.putValue(Action.SHORT_DESCRIPTION, "Find fields, and optionally replace their value");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                    TinaConstants.ACTIONKEYMASK));
        }

        public void actionPerformed(ActionEvent e) {
            find();
        }
    };
    public Action PreferencesAction =
            new AbstractAction("Preferences...") {

        {
            this.putValue(this.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
        }

        public void actionPerformed(ActionEvent e) {
            // A new preferences dialog is built on each use over the shared session object, so
            // preference changes land in the state that saveSession writes.
            new TinaPreferences(fBrowser.getContentPane(), fSession).setVisible(true);
        }
    };

    // Help menu actions
    public Action AboutAction =
            new AbstractAction("About") {

        public void actionPerformed(ActionEvent e) {
            // The about tool becomes the current tool; newDocument later swaps it for the top
            // tool.
            setActiveTool(fAboutTool);
        }
    };
    public Action MemMonAction =
            new AbstractAction("Show Memory Monitor") {

        public void actionPerformed(ActionEvent e) {
            MemoryMonitor.showWindow();
        }
    };
    public Action ToolHelpAction =
            new AbstractAction("APT General Help") {

        public void actionPerformed(ActionEvent e) {
            HelpManager help = HelpManager.getInstance();
            HelpSets.getInstance();
            help.DisplayTopic("General Help", "Astronomers Proposal Tools Help");
        }
    };
    public Action Phase1HelpAction =
            new AbstractAction("APT Phase I Help") {

        public void actionPerformed(ActionEvent e) {
            HelpManager help = HelpManager.getInstance();
            HelpSets.getInstance();
            help.DisplayTopic("Phase I Help", "Astronomers Proposal Tools Help");
        }
    };

    public Action CPHelpAction =
            new AbstractAction("Phase I Call for Proposals") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().CP);
        }
    };
    public Action PrimerHelpAction =
            new AbstractAction("HST Primer") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().PRIMER);
        }
    };
    public Action PIIINSTRHelpAction =
            new AbstractAction("Phase II Instructions") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().PII_INSTR);
        }
    };
    public Action ACSHelpAction =
            new AbstractAction("ACS") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().IHB_ACS);
        }
    };
    public Action FGSHelpAction =
            new AbstractAction("FGS") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().IHB_FGS);
        }
    };
    public Action NICMOSHelpAction =
            new AbstractAction("NICMOS") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().IHB_NICMOS);
        }
    };
    public Action STISHelpAction =
            new AbstractAction("STIS") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().IHB_STIS);
        }
    };
    public Action WFPC2HelpAction =
            new AbstractAction("WFPC2") {

        public void actionPerformed(ActionEvent e) {
            HelpManager.getInstance().Display(HelpSets.getInstance().IHB_WFPC2);
        }
    };

    /**
    * Toggles the visibility of the thread monitor window.
    */
    public Action fThreadMonitorAction = new AbstractAction("Show Thread Monitor") {

        // The label names what the next click will do: after showing the monitor it offers Hide,
        // after hiding it offers Show.
        private final static String VISIBLE_NAME = "Hide Thread Monitor";

        private final static String NOT_VISIBLE_NAME = "Show Thread Monitor";

        private boolean fVisible = false;

        {
            this.putValue(this.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_M));
            this.putValue(Action.SHORT_DESCRIPTION, "Toggle whether or not the Thread Monitor Window is visible.");
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, TinaConstants.ACTIONKEYMASK));
            this.setEnabled(true);
        }

        private void toggle() {
            fVisible = !fVisible;
            putValue(Action.NAME, fVisible ? VISIBLE_NAME : NOT_VISIBLE_NAME);
        }

        public void actionPerformed(ActionEvent e) {

            // The flag flips first, so the controller receives the new state: the first click
            // passes true and creates the monitor, the second passes false and shuts it down.
            toggle();

            DefaultTinaController.this.setThreadMonitorVisible(fVisible);
        }
    };
    protected boolean fDebug = true;

    /**
     * Instantiate an instance of this class.
     */
    public DefaultTinaController() {
        // Runs first so the menu-bar and about-name properties are in place before any window or
        // menu bar exists.
        configureMRJToolkit();

        // Needs the Undo and Redo actions, which field initialization has already built.
        fUndoManager = new RefreshUndoManager(UndoAction, RedoAction);

        fBrowser = new TinaBrowser(this);
        fBrowser.setDocumentModel(fDocuments);

        // Tell the browser what tools to use
        fAboutTool = getAboutTool();
        fTopTool = (TinaToolController) getDefaultTopTool();
        fBottomTool = getDefaultBottomTool();
        // The about screen is shown first; at this point there is no previous tool to deactivate.
        setActiveTool(fAboutTool);

        // Initialize tools by giving them access to the current context
        fTopTool.setContext(fContext);
        fBottomTool.setContext(fContext);

        // Give the bottom tool an instance of the controller
        fBottomTool.setTinaController(this);
        // Activated directly rather than through setActiveTool, so the bottom tool stays live
        // beside whichever tool is current.
        fBottomTool.activate();

        JComponent comp = fBottomTool.getNewView(3);
        fBrowser.setBottomToolView(comp);

        // Register the tools
        addTool(fTopTool);
        addTool(fBottomTool);
        loadPlugIns(true);

        // Without a model class no document or template can be created, so startup stops with
        // status 1; no documents are open yet, so closeAllDocuments succeeds and quit reaches
        // System.exit.
        if (fDocumentClass == null) {
            MessageLogger.getInstance().writeError(this, "No Document Model was loaded", true);
            this.quit(1);
        }

        // Create a button in the status bar for working with DiagnosticElements
        DiagnosticBrowser browser = new DiagnosticBrowser();
        browser.setTinaContext(fContext);
        fBrowser.addStatusBarComponent(browser.getDiagnosticsButton());

        // Run once by hand so Close, Save and the related actions start disabled while no document
        // is current.
        currentDocumentChanged();

        // Listeners are wired only after the browser and tools are ready; then the window is
        // shown.
        fContext.addContextListener(this);
        fDocuments.addTreeModelListener(fContext);
        fBrowser.addTreeSelectionListener(fContext);
        fBrowser.setVisible(true);

        // Keeps Stop in step with the task list.
        TaskManager.getInstance().addPropertyChangeListener(TaskManager.TASK_LIST_PROPERTY,
                this.fTaskManagerListener);
    }

    protected void configureMRJToolkit() {
        // Only when the MRJ toolkit is present; otherwise Quit, About and opening files come only
        // from the menus.
        if (MRJApplicationUtils.isMRJToolkitAvailable()) {
            // Use the macintosh screen menu bar
            java.lang.System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            java.lang.System.setProperty("com.apple.mrj.application.apple.menu.about.name", "APT");

            MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {

                public void handleQuit() {
                    if (!DefaultTinaController.this.fAlreadyQuiting) {
                        DefaultTinaController.this.fAlreadyQuiting = true;

                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                quit(0);

                                // Reached only when quit(0) returns, i.e. a close was cancelled;
                                // clearing the flag lets a later quit request try again.
                                DefaultTinaController.this.fAlreadyQuiting = false;
                            }
                        });
                    }

                    // Thrown on every call, also while a quit is already queued, so the toolkit
                    // does not end the process by itself; quit(0), run later on the event thread,
                    // does the exit once all documents close.
                    throw new IllegalStateException("Quit Pending User Confirmation");
                }
            });
            MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {

                public void handleAbout() {
                    // Reuses the About menu action so both paths show the same tool.
                    DefaultTinaController.this.AboutAction.actionPerformed(new ActionEvent(this, 0, ""));
                }
            });
            MRJApplicationUtils.registerOpenDocumentHandler(new MRJOpenDocumentHandler() {

                public void handleOpenFile(File file) {
                    // Files opened from the desktop follow the same path as the Open menu.
                    DefaultTinaController.this.openFile(file);
                }
            });
        }
    }

    /****************************************************************
    *  TinaController interface methods
    *****************************************************************
    */

    /**
     * Returns the application name. "TINA" in the current implementation
     */
    public String getApplicationName() {
        return "TINA";
    }

    /**
     * Returns the application version. The value returned by
     * TinaConstants.VERSION in the current implementation
     */
    public String getApplicationVersion() {
        return TinaConstants.VERSION;
    }

    /**
     * Passing false shows a wait message and cursor and disables the browser; passing true clears
     * the text, and the null cursor lets the browser inherit its parent's cursor again.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            setStatusText("");
            this.fBrowser.setCursor(null);
        } else {
            setStatusText("Please wait...");
            this.fBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        this.fBrowser.setEnabled(enabled);
    }

    /**
    *  Method used to set the text of the status bar
    *  @param message the text to show
    */
    public void setStatusText(String message) {
        fBrowser.setStatusText(message);
    }

    /**
    *  Shows or hides the browser's task management
    *  @param visible whether task management is shown
    */
    public void setTaskManagementVisible(boolean visible) {
        // Tolerates a null browser field.
        if (this.fBrowser != null) {
            this.fBrowser.setTaskManagementVisible(visible);
        }
    }

    /**
    *  This method is used by tools to get the TinaContext
    *  @return TinaContext
    */
    public TinaContext getContext() {
        return fContext;
    }

    /**
    *  Returns a File object pointing to TINA's temporary directory.
    *  @return the temporary directory
    */
    public File getTemporaryDirectory() {
        return fTempDir;
    }

    /**
    *  Returns the edit support
    */
    public TinaEditSupport getEditSupport() {
        return fEditSupport;
    }

    /**
    *  Adds the target component to the status bar
    */
    public void addStatusBarComponent(TinaToolController tool, JComponent statusBarComponent) {
        fBrowser.addStatusBarComponent(tool, statusBarComponent);
    }

    /**
    *  Removes the target component from the status bar
    */
    public void removeStatusBarComponent(TinaToolController tool,
            JComponent statusBarComponent) {
        fBrowser.removeStatusBarComponent(tool, statusBarComponent);
    }

    /**
    *  Returns the plug-ins folder.
    */
    protected File getPlugInsFolder() {
        // The tina.plugins property wins; unset or empty falls back to a folder named Plug-Ins,
        // resolved against the working directory.
        String plug_ins_loc = System.getProperty("tina.plugins");
        if ((plug_ins_loc == null) || ("".equals(plug_ins_loc))) {
            plug_ins_loc = "Plug-Ins";
        }
        return new File(plug_ins_loc);
    }

    /**
    *  Loads the session file.
    */
    protected void loadSession() {
        AbstractList files = null;

        // Null when apt.proposals is unset; a set but empty value gives an empty list, which still
        // counts as user-specified below and blocks reopening the session's files.
        files = getUserSpecifiedFiles();
        if (files != null) {
            for (Iterator e = files.iterator(); e.hasNext();) {
                openFile((File) e.next());
            }
        }

        // Set before reading, even when the session file does not exist yet.
        fSession.setFile(fFile);

        if (fFile.exists()) {
            try {
                Document doc = this.loadDomDocument(fFile);

                // Fills the session from the root element; its getters below supply the reopen
                // preference, the open-file list and the recent-file list.
                fSession.initializeFromDom(doc.getRootElement());

                // Session files are reopened only when no files came from the property and the
                // stored preference asks for it.
                if (files == null && fSession.getReloadOpenFiles()) {
                    for (Iterator e = fSession.getOpenFiles().iterator(); e.hasNext();) {
                        openFile((File) e.next());
                    }
                }

                for (Iterator e = fSession.getRecentFiles().iterator(); e.hasNext();) {
                    addRecentFile((File) e.next());
                }
                return;
            } catch (Exception e) {
                // An unreadable or malformed session file is printed to the console and startup
                // carries on with whatever was applied before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
    *  Saves the session file.
    */
    protected void saveSession() {
        // Rebuilds the session from scratch; untitled documents are not in the file map, so they
        // are not recorded.
        fSession.clear();

        for (Iterator e = this.fFile2DocumentMap.keySet().iterator(); e.hasNext();) {
            fSession.addOpenFile((File) e.next());
        }

        // Creates the chooser if it was never opened, so the stored directory is at least the one
        // it started in.
        fSession.setFileChooserCurrentDirectory(getFileChooser().getCurrentDirectory());

        for (Iterator e = this.fRecentFiles.iterator(); e.hasNext(); fSession.addRecentFile((File) e.next())) {
        }

        // Written like a document, so the previous session file is kept as a .backup copy.
        writeDocument(fSession);
    }

    /****************************************************************
    * Quit listener methods
    *****************************************************************
    */
    public void addTinaQuitListener(TinaQuitListener l) {
        // quit calls the listeners in registration order.
        fQuitListeners.add(l);
    }

    public void removeTinaQuitListener(TinaQuitListener l) {
        fQuitListeners.remove(l);
    }

    /************************************************************************************

                                        @ T O O L S

     ***********************************************************************************/
    // Tool getters.  Currently, tool initialization happens here.
    protected TinaToolController getAboutTool() {
        AbstractTinaToolController tool = new TinaAboutBox();
        tool.setTinaController(this);

        return tool;
    }

    protected TinaToolController getDefaultTopTool() {
        return new FormEditor();
    }

    protected TinaToolController getDefaultBottomTool() {
        return new TinaSpreadsheetEditor();
    }

    /************************************************************************************

                                        @ O P E N   /   S A V E

     ***********************************************************************************/
    protected JFileChooser getFileChooser() {
        // Created lazily so it starts in the directory remembered by the session, which
        // loadSession must have read first.
        if (fFileChooser == null) {
            fFileChooser = new JFileChooser(fSession.getFileChooserCurrentDirectory());
        }

        return fFileChooser;
    }

    /**
     * Adds the provided file to the 'Most Recent Files' Menu
     * @param file The file we would like to add to our 'Most Recent Files'
     * @return void
     */
    protected void addRecentFile(File file) {
        // Identity test, not a path comparison: it skips only the File object the session was
        // given, keeping the session file out of the menu.
        if (file == fFile) {
            return;
        }

        // Removal compares by path, so a file already listed moves to the front instead of
        // appearing twice. Example: with 10 entries, reopening the fifth keeps 10; adding a new
        // file makes 11, and the oldest, now at index 10, is dropped.
        fRecentFiles.remove(file);
        fRecentFiles.insertElementAt(file, 0);

        if (fRecentFiles.size() > 10) {
            fRecentFiles.remove(10);
        }

        // The menu actions are rebuilt on every call; each captures its own final File, so a click
        // reopens that file through openFile.
        Vector actions = new Vector();

        for (Iterator e = fRecentFiles.iterator(); e.hasNext(); ) {
            final File file_local = (File) e.next();
            actions.add(new AbstractAction(file_local.toString()) {

                public void actionPerformed(ActionEvent event) {
                    openFile(file_local);
                }
            });
        }

        this.fBrowser.setRecentFileActions(actions);
    }

    /**
     * Opens the specified file
     * @param file The file we would like to open
     * @return void
     */
    public synchronized void openFile(File file) {
        // Start time for the debug timing print at the end.
        long start = System.currentTimeMillis();
        // An unreadable file only logs a warning; nothing else changes.
        if (file.canRead()) {
            Document doc = loadDomDocument(file);

            // loadDomDocument has already reported a parse failure, so a null document just falls
            // through to the timing print.
            if (doc != null) {
                try {
                    fBrowser.setStatusText("Opening " + file);
                    TaskManager.getInstance().registerTask(this, "Opening " + file);

                    TinaDocument currentDocument = fContext.getCurrentDocument();

                    // Building the model runs many setters; ignoring edits keeps them out of the
                    // undo history until the finally block turns tracking back on.
                    fUndoManager.setIgnoreEdits(true);

                    // An untitled, unmodified current document is closed so the opened file
                    // replaces it rather than sitting beside it.
                    if ((currentDocument != null) && (currentDocument.getFile() == null) && (!currentDocument.isChanged())) {
                        closeCurrentDocument(false);
                    }

                    // Map keys are Files compared by path. Opening a file that is already open
                    // therefore closes the old copy first, prompting to save if it was changed,
                    // and loads a fresh one unless that close is cancelled.
                    TinaDocument alreadyOpen = (TinaDocument) fFile2DocumentMap.get(file);

                    if (alreadyOpen != null) {
                        if (!closeDocument(alreadyOpen, true)) {
                            // The early return still runs the finally block, so undo tracking, the
                            // task registration and the status text are restored.
                            return;
                        }

                        alreadyOpen = null;
                    }

                    // The binding factory builds the model from the root element; the document
                    // then gets its file and is linked to itself as owning document before
                    // listeners and the tree see it.
                    TinaDocument d = (TinaDocument) JdomBindingFactory.createObject(doc.getRootElement());
                    d.setFile(file);
                    ((TinaDocumentElement) d).setTinaDocument(d);
                    d.addTinaDocumentListener(this);
                    // Becomes current before joining the tree, so context listeners already see it
                    // as the current document.
                    fContext.setCurrentDocument(d);
                    fTheDocuments.add(d, true);
                    // Cleared last so the setup calls above leave the freshly loaded document
                    // unmodified.
                    d.setChanged(false);

                    // Only the first child triggers a full reload of the documents model.
                    if (((TinaDocumentTreeNode) fDocuments.getRoot()).getChildCount() == 1) {
                        fDocuments.reload();
                    }

                    // Registered before the recent-files update and the tool notice, which passes
                    // operation 0 here; writeDocument passes 2 and 1 instead.
                    fFile2DocumentMap.put(file, d);

                    addRecentFile(file);

                    notifyToolsAboutDocumentIo(d, 0);
                } catch (Exception e) {
                    MessageLogger.getInstance().writeError(this, "Could not load file: " + file + "\n" + e, true);
                    e.printStackTrace();
                } finally {
                    fUndoManager.setIgnoreEdits(false);

                    TaskManager.getInstance().unregisterTask(this);
                    fBrowser.setStatusText(null);

                    System.gc();
                }
            }
        } else {
            MessageLogger.getInstance().writeWarning(this, "File is not readable: " + file, true);
        }

        long end = System.currentTimeMillis();
        // fDebug starts true, so each open prints its duration in seconds, e.g. 1500 ms prints
        // 1.5.
        if (fDebug == true) {
            System.out.println("DefaultTinaController::openFile() time (secs) = " + ((float) (end - start) / 1000.0));
        }
    }

    /**
     * Load the requested File, parse, and return the Document Object
     * @param file File we want to open and parse
     * @return DOM Document object of the requested file
     * @exception none
     * @see DefaultTinaController.openFile(File) (The Method that calls this one)
     */
    protected Document loadDomDocument(File file) {
        /*
        * load the new dom doc
        */
        SAXBuilder jdomBuilder = new SAXBuilder();
        // Do not resolve external entities
        jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Stays null on any parse or read failure, which openFile treats as nothing to open.
        Document doc = null;

        try {
            doc = jdomBuilder.build(file);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Could not load file: " + file + "\n" + e, true);
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Close and Unload the specified document
     * @param d The document to close
     * @param promptToSave Save changes if set to TRUE
     * @return false if the user cancelled
     * @exception none
     * @see DefaultTinaController.openFile(File) (A Method that calls this one)
     */
    protected boolean closeDocument(TinaDocument d, boolean promptToSave) {
        try {
            setStatusText("Closing " + d);

            // An unmodified document closes at once without any prompt or save.
            if (d.isChanged()) {
                if (promptToSave) {
                    // Forced-save mode saves without asking; batch mode without forced saves skips
                    // the dialog, so the changes are dropped.
                    if (isForcingSaves()) {
                        saveDocument(d);
                    } else if (isBatchMode() == false) {
                        int option = JOptionPane.showConfirmDialog(null, d + " has been modified\n" + "The changes may be in data generated by tools.\n" + "Save changes?", "Save Changes?", JOptionPane.YES_NO_CANCEL_OPTION);

                        // Closing the dialog without choosing a button counts as CANCEL.
                        if (option == JOptionPane.YES_OPTION) {
                            saveDocument(d);
                            // Still changed after saving means no save happened, e.g. an untitled
                            // document whose Save As dialog was cancelled, so the close is
                            // cancelled too.
                            if (d.isChanged()) {
                                return false;
                            }
                        }
                        // NO falls through, and the document closes without saving.
                        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return false;
                        }
                    }
                }
            }

            // Removed from the tree model first so browser listeners hear of it, then from the
            // root element, the file map and the current-document slot; an untitled document's
            // null file is simply absent from the map.
            fDocuments.removeNodeFromParent(((TinaDocumentElement) d).getTreeNode());
            fTheDocuments.remove(d);
            fFile2DocumentMap.remove(d.getFile());
            fContext.setCurrentDocument(null);
        } finally {
            // Also runs on the early returns, so the Closing text never stays in the status bar.
            setStatusText(null);
        }

        return true;
    }

    /**
     * Close the current document
     * @param promptToSave Save changes if set to TRUE
     * @exception none
     * @see DefaultTinaController.openFile(File) (A Method that calls this one)
     */
    protected boolean closeCurrentDocument(boolean promptToSave) {
        TinaDocument d = fContext.getCurrentDocument();

        if (d != null) {
            return closeDocument(d, promptToSave);
        }

        // No current document counts as a successful close.
        return true;
    }

    /**
     * Close all open documents
     * @return false if closing a document was cancelled
     * @exception none
     */
    protected boolean closeAllDocuments() {
        // Iterates a copy because each close removes the document from the root's children;
        // documents before a cancelled one are already closed when false comes back.
        for (Iterator e = new Vector(fTheDocuments.getChildren()).iterator(); e.hasNext();) {
            TinaDocument child = (TinaDocument) e.next();

            if (!closeDocument(child, true)) {
                return false;
            }
        }

        return true;
    }

    public void setBrowser(TinaBrowser browser) {
        fBrowser = browser;
    }

    protected void loadPlugIns(boolean loadDocumentModels) {
        // Only names ending in .jar, case sensitive, are considered.
        FilenameFilter jar_filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        };

        // listFiles returns null when the folder is missing, which just means no plug-ins.
        File[] archive_files = getPlugInsFolder().listFiles(jar_filter);

        if (archive_files != null) {
            for (int i = 0; i < archive_files.length; ++i) {
                try {
                    // Each jar loads on its own; a failing jar is logged and the rest still load.
                    loadPlugIn(archive_files[i], loadDocumentModels);
                } catch (Exception e) {
                    MessageLogger.getInstance().writeError(this, "Failed loading plug-in: " + archive_files[i].getAbsolutePath());
                    e.printStackTrace();
                }
            }
        }

        // Add all plug-in tools in the order given by ToolOrderHint.HINTORDER;
        // tools without a hint are added with hint 3
        for (int i = 0; i < ToolOrderHint.HINTORDER.length; i++) {
            // Within one hint slot, tools are added in the order their jars loaded. A hinted tool
            // is registered only on the pass whose slot equals its hint, and unhinted tools only
            // on the pass for value 3.
            for (Iterator e = fPlugInTools.iterator(); e.hasNext();) {
                TinaToolController tool = (TinaToolController) e.next();

                if (tool instanceof ToolOrderHint) {
                    if (((ToolOrderHint) tool).getOrderHint() == ToolOrderHint.HINTORDER[i]) {
                        addTool(tool);
                    }
                } else if (ToolOrderHint.HINTORDER[i] == 3) {
                    addTool(tool);
                }
            }
        }
    }

    /**
     * Reads one jar's manifest and instantiates the classes it marks; tools are only collected
     * here and registered later by loadPlugIns.
     */
    protected void loadPlugIn(File file, boolean loadDocumentModels) throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException {
        URL url = new URL("file",   //protocol
                "",   // host
                file.getAbsolutePath()  // file name
                );
        // One class loader per jar, built from a file URL of the absolute path, with the system
        // class loader as parent.
        URLClassLoader loader = new URLClassLoader(new URL[] {url});
        // The jar is opened only to read its manifest and is closed even if that read fails; a jar
        // without a manifest makes the getEntries call throw, which loadPlugIns reports.
        JarFile jar_file = new JarFile(file);
        Map manifest_entries;
        try {
            manifest_entries = jar_file.getManifest().getEntries();
        } finally {
            jar_file.close();
        }
        // Each named manifest section is taken as a class name; its TinaTool or TinaDocumentModel
        // attribute set to true says what to load.
        Set class_names = manifest_entries.keySet();
        Iterator name_iter = class_names.iterator();

        while (name_iter.hasNext()) {
            String class_name = (String) name_iter.next();
            Attributes class_attributes = (Attributes) manifest_entries.get(class_name);
            String class_is_tool = class_attributes.getValue("TinaTool");
            String class_is_document_model = class_attributes.getValue("TinaDocumentModel");

            // A class marked as both is loaded only as a tool.
            if ((class_is_tool != null) && (class_is_tool.equals("true"))) {
                MessageLogger.getInstance().writeDebug(this, "Loading Tool: " + class_name + " from Jar file: " + file.getAbsolutePath());

                // Initializes the class and creates it through its no-argument constructor.
                Class tool_class = Class.forName(class_name, true, loader);
                TinaToolController tool = (TinaToolController) tool_class.newInstance();

                fPlugInTools.add(tool);
            } else if ((loadDocumentModels) && (class_is_document_model != null) && (class_is_document_model.equals("true"))) {
                MessageLogger.getInstance().writeDebug(this, "Loading Document Model: " + class_name + " from Jar file: " + file.getAbsolutePath());

                Class document_model = Class.forName(class_name, true, loader);
                // addDocumentModel replaces any earlier model, so when several jars declare one,
                // the last loaded wins.
                addDocumentModel(document_model);
            }
        }
    }

    public Collection getLoadedPlugIns() {
        // Returns the live vector itself.
        return fPlugInTools;
    }

    public Collection getAllTools() {
        return fAllTools;
    }

    public void addDocumentModel(Class documentModel) {
        MessageLogger.getInstance().writeDebug(this, "Setting Document Model To: " + documentModel);
        fDocumentClass = documentModel;
    }

    /**
     * Every tool gets the context; a failing setTinaController is logged at debug level and the
     * tool is kept. AnonymousTool instances get no browser entry but still take part in batch runs
     * and document-IO notices through fAllTools.
     */
    public void addTool(TinaToolController tool) {
        fAllTools.add(tool);

        tool.setContext(fContext);

        try {
            tool.setTinaController(this);
        } catch (Exception e) {
            MessageLogger.getInstance().writeDebug(this, "Tool " + tool + " does not implement setTinaController method.");
        }
        if (!(tool instanceof AnonymousTool)) {
            fBrowser.addTool(tool);
        }
    }

    public void setActiveTool(TinaToolController tool) {
        // A BackgroundTool is activated without becoming the current tool
        if (!(tool instanceof BackgroundTool)) {
            // The previous current tool is deactivated before the new one takes its place; this
            // also happens when the same tool is set again.
            if (fCurrentTinaTool != null) {
                fCurrentTinaTool.deactivate();
            }

            fCurrentTinaTool = tool;
            // The browser shows the new tool; Print is then enabled only when print() has a path
            // for this kind of tool.
            fBrowser.setActiveTool(tool);

            /*
              * Configure actions
            */
            PrintAction.setEnabled(tool instanceof Printable
                    || tool instanceof Pageable
                    || tool instanceof SimplePrintable);
        }

        // Runs for every tool, background or not.
        tool.activate();
    }

    /************************************************************************************

                                        @ N E W   (   D O C U M E N T   |   T E M P L A T E   )

     ***********************************************************************************/
    /**
     * Create a new document and add to the list of open documents.
     * The document class comes from the loaded document model.
     * @return the new document, or null if it could not be created
     */
    public synchronized TinaDocument newDocument() {
        // Stays null on any failure, for example when no document model was loaded and
        // fDocumentClass is null.
        TinaDocument d = null;

        try {
            setStatusText("Creating New Document...");
            TaskManager.getInstance().registerTask(this, "Creating New Document.");

            fUndoManager.setIgnoreEdits(true);
            // Requires a public no-argument constructor on the model class.
            d = (TinaDocument) fDocumentClass.newInstance();
            fContext.setCurrentDocument(d);
            fTheDocuments.add(d, true);

            ((TinaDocumentElement) d).setVisible(true);
            ((TinaDocumentElement) d).setTinaDocument(d);

            if (((TinaDocumentTreeNode) this.fDocuments.getRoot()).getChildCount() == 1) {
                fDocuments.reload();
            }

            d.addTinaDocumentListener(this);
            // Marked changed at once, so Save is enabled, closing it prompts, and openFile never
            // treats it as a disposable empty document.
            d.setChanged(true);

            // The first new document replaces the about screen with the form editor; any other
            // current tool is left alone.
            if (fCurrentTinaTool == fAboutTool) {
                setActiveTool(fTopTool);
            }
        } catch (Exception e) {
            e.printStackTrace();
            d = null;
        } finally {
            fUndoManager.setIgnoreEdits(false);
            TaskManager.getInstance().unregisterTask(this);

            setStatusText(null);
        }

        return d;
    }

    public void newTemplate() {
        try {
            // Templates are built like documents but attach straight to the template root node,
            // without becoming current, gaining listeners or getting a file.
            TinaDocument d = (TinaDocument) fDocumentClass.newInstance();
            ((TinaDocumentElement) d).setTinaDocument(d);

            TinaDocumentTreeNode root = (TinaDocumentTreeNode) this.fTemplates.getRoot();
            root.add(((TinaDocumentElement) d).getTreeNode());

            if (root.getChildCount() == 1) {
                this.fTemplates.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************************************************

                                        @ O P E N   |   S A V E   /   A S   |   C L O S E   /   I N   >   F I L E

     ***********************************************************************************/
    public void openDocument() {
        getFileChooser().setDialogTitle("Open");

        // A throwaway frame parents the dialog and is disposed right after.
        JFrame fr = new JFrame();

        int result = getFileChooser().showOpenDialog(fr);
        fr.dispose();

        if (result == JFileChooser.APPROVE_OPTION) {
            openFile(getFileChooser().getSelectedFile());
        }
    }

    protected void writeDocument(TinaDocument d) {
        try {
            fBrowser.setStatusText("Saving " + d);
            File file = d.getFile();

            // Keeps one backup: the old backup is deleted and the current file renamed to
            // name.backup before writing. Callers must set the file first, which saveDocument does
            // by sending untitled documents through saveAsDocument.
            if (file.exists()) {
                File backup =
                        new File(file.getPath() + ".backup");
                backup.delete();
                file.renameTo(backup);
            }

            OutputStreamWriter writer = null;
            try {
                // The writer and the XML declaration both use ISO-8859-1, so the bytes match the
                // declared encoding.
                writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");

                // Tools hear operation 2 before the DOM is built and operation 1 only after a
                // successful write.
                notifyToolsAboutDocumentIo(d, 2);

                Document doc = d.getDom();

                // Two-space indent with new lines between elements.
                XMLOutputter outputter = new XMLOutputter("  ", true);
                outputter.setEncoding("ISO-8859-1");
                outputter.output(doc, writer);
                writer.close();
                d.setChanged(false);
                // Re-registers the file, which Save As needs after removing the old key.
                fFile2DocumentMap.put(file, d);
                addRecentFile(file);

                notifyToolsAboutDocumentIo(d, 1);
            } catch (Exception e) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ce) {
                    }
                }
                // The partial file is deleted and the backup made above stays in place.
                file.delete();
                MessageLogger.getInstance().writeError(this, "Error writing proposal: \n" + e + "\n" + "A backup of the previous save is available.", true);
                e.printStackTrace();
            }
        } finally {
            fBrowser.setStatusText(null);

            System.gc();
        }
    }

    public void saveDocument(TinaDocument d) {
        // Untitled documents go through Save As without the batch cleanup.
        if (d.getFile() == null) {
            saveAsDocument(d, false);
        } else {
            writeDocument(d);
        }
    }

    public void saveDocument() {
        saveDocument(fContext.getCurrentDocument());
    }

    public void saveAsDocument(boolean batch) {
        saveAsDocument(fContext.getCurrentDocument(), batch);
    }

    public void saveAsDocument(TinaDocument d, boolean batch) {
        getFileChooser().setDialogTitle("Save " + d + " As");

        JFrame fr = new JFrame();

        int result = getFileChooser().showSaveDialog(fr);
        fr.dispose();

        if (result == JFileChooser.APPROVE_OPTION) {
            // The old key is removed up front and put back if the user declines to replace an
            // existing file.
            File f = d.getFile();

            if (f != null) {
                fFile2DocumentMap.remove(f);
            }

            File selected_dir = getFileChooser().getSelectedFile();
            String name = selected_dir.getName();
            File parent_dir;

            // With folder-as-proposal on, the chosen name becomes a directory, created if needed,
            // and the file goes inside it under the same name. Example: choosing /work/m31 with
            // extension .x saves /work/m31/m31.x; otherwise it saves /work/m31.x.
            if (fSession.getFolderAsProposal()) {
                parent_dir = selected_dir;

                if (!parent_dir.exists()) {
                    parent_dir.mkdir();
                }
            } else {
                parent_dir = selected_dir.getParentFile();
            }

            String defaultExt = d.getFilenameExtension();

            // The extension is appended only when missing, so m31.x stays m31.x.
            if (!name.endsWith(defaultExt)) {
                name = name + defaultExt;
            }

            File toSave = new File(parent_dir, name);

            if (toSave.exists()) {
                int option = JOptionPane.showConfirmDialog(null, "Replace " + toSave + "?", "Replace File?", JOptionPane.YES_NO_OPTION);

                // Declining leaves the document's file unchanged and restores its old map entry.
                if (option != JOptionPane.YES_OPTION) {
                    if (f != null) {
                        fFile2DocumentMap.put(f, d);
                    }
                    return;
                }
            }

            // Drop data that must not be carried over into the new file
            if (batch) {
                d.removeNonCloneableData();
            }

            // The document takes its new file before writing, so writeDocument registers it under
            // that file.
            d.setFile(toSave);
            writeDocument(d);
        }
    }

    public void saveAllDocuments() {
        for (Iterator e = fTheDocuments.getChildren().iterator(); e.hasNext();) {
            TinaDocument d = (TinaDocument) e.next();
            this.saveDocument(d);
        }
    }

    public void revert() {
        TinaDocument d = fContext.getCurrentDocument();

        File f = d.getFile();

        // Closes without prompting, so unsaved edits are discarded, then reloads the same file
        // from disk; RevertAction is enabled only for a titled, changed document.
        if (closeCurrentDocument(false)) {
            openFile(f);
        }
    }

    protected void saveTemplates() {
        System.out.println("Not saving templates yet.");
    }

    /**
     * Quit listeners are told first, the session is saved outside batch mode, then every document
     * is closed. Only if all close are listeners told again and the process exits; a cancelled
     * close keeps the application running, and a later quit calls tinaWillQuit again.
     */
    public void quit(int errorLevel) {
        Iterator iter = fQuitListeners.iterator();
        TinaQuitListener listener = null;
        boolean batchmode = DefaultTinaController.isBatchMode();

        while (iter.hasNext()) {
            listener = (TinaQuitListener) iter.next();

            try {
                listener.tinaWillQuit();
            } catch (Exception e) {
                // The last argument is false in batch mode, matching the other error reports in
                // this method.
                MessageLogger.getInstance().writeError(listener, "Tool Error:" + e, !batchmode);
            }
        }

        if (!batchmode) {
            try {
                // Saved before documents close, so the session lists the files open when quit
                // began.
                saveSession();
            } catch (Exception e) {
                MessageLogger.getInstance().writeError(this, "Failed Saving APT Session:" + e, !batchmode);
            }
        }

        saveTemplates();
        boolean shouldExit = true;

        try {
            // If closing throws, shouldExit stays true and the application still exits.
            shouldExit = closeAllDocuments();
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Failed closing documents:" + e, !batchmode);
        }

        if (shouldExit) {
            iter = fQuitListeners.iterator();

            while (iter.hasNext()) {
                listener = (TinaQuitListener) iter.next();
                // Called only once every document has closed, just before System.exit.
                listener.tinaDidQuit();
            }

            System.exit(errorLevel);
        }
    }

    /**
    * Shows or hides the thread monitor window.
    *
    * @param visible the visibility of the thread monitor window.
    */
    protected void setThreadMonitorVisible(boolean visible) {
        // A fresh monitor is created on each show and shut down and dropped on each hide; the
        // action's toggle keeps the calls alternating.
        if (visible) {

            /**
            * Instantiate an instance of the Thread Monitor
            */
            fThreadMonitor = new ThreadMon();

            /**
            * Initialize and start the thread monitor
            */
            fThreadMonitor.init();
            ((Applet) fThreadMonitor).start();

        } else {
            /**
            * Shutdown the thread monitor and release its resources
            */
            fThreadMonitor.shutdown();
            fThreadMonitor = null;
        }
    }

    /**
    * Implements the TinaContextListener method
    */
    public void contextChanged() {
        // Batch runs need a selection, so BatchAction is enabled exactly when the context has
        // current document elements.
        boolean batchable = true;

        if (fContext.getCurrentDocumentElements().isEmpty()) {
            batchable = false;
        }

        if (!batchable) {
            BatchAction.setEnabled(false);
        } else {
            BatchAction.setEnabled(true);
        }
    }

    /**
    * Implements the TinaCurrentDocumentListener method. Configures the properties
    * of action objects in response to a new current document.
    */
    public void currentDocumentChanged() {
        TinaDocument current = fContext.getCurrentDocument();
        TinaDocument prev = fContext.getPreviousDocument();
        boolean currentNotNull = (current != null);

        // These four need only a current document; Save and Revert also depend on its modified
        // state and are set by refreshDocumentChanged.
        this.CloseAction.setEnabled(currentNotNull);
        this.CloseAllAction.setEnabled(currentNotNull);
        this.SaveAsAction.setEnabled(currentNotNull);
        this.SaveAllAction.setEnabled(currentNotNull);

        refreshDocumentChanged();

        // Moves the IsChanged listener from the previous document to the new one and refreshes the
        // previous document's tree node so its label redraws.
        if (prev != null) {
            ((PropertyChangeDispatcher) prev).removePropertyChangeListener(this.fDocumentListener);
            this.fDocuments.nodeChanged(((TinaDocumentElement) prev).getTreeNode());
        }

        if (current != null) {
            ((TinaDocumentElement) current).addPropertyChangeListener("IsChanged", this.fDocumentListener);
            // The export menu follows the current document; with none, an empty array clears it.
            fBrowser.setExportActions(current.getExportActions());
        } else {
            fBrowser.setExportActions(new Action[0]);
        }

        fBrowser.setCurrentDocument(current);
    }

    protected void refreshDocumentChanged() {
        TinaDocument current = fContext.getCurrentDocument();
        // Worked cases: a new untitled document enables Save only, a freshly opened file enables
        // neither, and once edited both are enabled.
        boolean save = (current != null) && ((current.isChanged()) || (current.getFile() == null));
        boolean revert = (current != null) && (current.getFile() != null) && (current.isChanged());

        SaveAction.setEnabled(save);
        RevertAction.setEnabled(revert);

        // The windowModified client property marks the window as holding unsaved changes under the
        // Mac look and feel; it follows the Save state.
        fBrowser.getRootPane().putClientProperty("windowModified", new Boolean(save));
    }

    /**
    * Implements the TinaLeadElementListener method. Configures the properties
    * of actions objects in response to a new LeadDocumentElement.
    */
    public void leadElementChanged() {
        TinaDocumentElement lead = fContext.getLeadDocumentElement();
        // Builds the New menu from the owning document's actions followed by the lead element's
        // own, and skips the second part when the lead is the document itself so nothing is listed
        // twice.
        Action[] newMenuActions = new Action[0];

        if ((lead != null) && (lead.getTinaDocument() != null)) {
            newMenuActions = (Action[]) ArrayUtils.addArrays(newMenuActions, ((TinaDocumentElement) lead.getTinaDocument()).getActions());
        }

        if ((lead != null) && (lead != lead.getTinaDocument())) {
            newMenuActions = (Action[]) ArrayUtils.addArrays(newMenuActions, lead.getActions());
        }

        fBrowser.setNewMenuActions(newMenuActions);
        fBrowser.setLeadSelection(lead);
    }

    /**
    * Called by tools to request a new lead element
    * @param d The document element to use as a new LeadDocumentElement
    */
    public void requestLeadElement(TinaDocumentElement d) {
        // The change comes back through the context as leadElementChanged.
        fContext.setLeadDocumentElement(d);
    }

    public void print() {
        // SimplePrintable tools handle printing entirely themselves; others go through the shared
        // job, with the current page format for Printable or the tool's own paging for Pageable.
        if (fCurrentTinaTool instanceof SimplePrintable) {
            ((SimplePrintable) fCurrentTinaTool).print();

            return;
        }

        if (fCurrentTinaTool instanceof Printable) {
            fPrinterJob.setPrintable((Printable) fCurrentTinaTool, fPageFormat);
        } else if (fCurrentTinaTool instanceof Pageable) {
            fPrinterJob.setPageable((Pageable) fCurrentTinaTool);
        }

        // Prints only if the user confirms the dialog; a printer failure is reported as a generic
        // error.
        if (fPrinterJob.printDialog()) {
            try {
                fPrinterJob.print();
            } catch (PrinterException e) {
                MessageLogger.getInstance().writeError(this, "Printer Error", true);
            }
        }
    }

    public void find() {
        // One dialog is created on first use and reused afterwards.
        if (fFindDialog == null) {
            fFindDialog = new TinaFindDialog(this);
        }

        fFindDialog.setVisible(true);
    }

    public Map findAll(String str) {
        List allElements = fContext.getAllDocumentElements();
        TreeMap results = new TreeMap();

        for (Iterator i = allElements.iterator(); i.hasNext();) {
            TinaDocumentElement element = (TinaDocumentElement) i.next();
            element.getProperties();
        }

        return results;
    }

//
//  BATCH PROCESSING
//
    protected void batchProcessSpecifiedFiles() {
        // Processes the files listed in apt.proposals one by one: each is opened, run through
        // every batch tool as a whole document, then closed.
        AbstractList files = getUserSpecifiedFiles();

        if (files != null) {
            for (Iterator iter = files.iterator(); iter.hasNext();) {
                File f = (File) iter.next();

                this.openFile(f);

                TinaDocument opened = fContext.getCurrentDocument();
                // Skips a file that failed to open, detected because there is no current document
                // or it belongs to another file; File.equals compares paths.
                if ((opened == null) || (!f.equals(opened.getFile()))) {
                    continue;
                }

                List elements = new Vector(1);
                elements.add(fContext.getCurrentDocument());
                batchRunElements(elements);

                // In batch mode this close does not prompt; with forced saves on it saves first,
                // otherwise the changes are dropped.
                this.closeCurrentDocument(true);
            }
        }
    }

    public void batchRun() {
        // Runs over the current selection.
        batchRunElements(fContext.getCurrentDocumentElements());
    }

    /**
     * Batch processes the specified list of document elements.
     * Every BatchTool is run, in order of tool name, over the
     * specified elements and their children.
     * @param elements The top level element or list of elements that will
     * be searched for matching element types
     */
    protected void batchRunElements(List elements) {
        setStatusText("Batch processing current selection");

        /**
        * First, get all tools that implement the BatchTool interface,
        * sorted by tool name
        */
        Map batchmap = new TreeMap();

        // Keyed by tool name in a TreeMap, so tools run in name order, and of two tools sharing a
        // name only the one registered later runs.
        Iterator iter = fAllTools.iterator();

        while (iter.hasNext()) {
            TinaToolController tool = (TinaToolController) iter.next();

            if (tool instanceof BatchTool) {
                batchmap.put(tool.getToolName(), tool);
            }
        }

        Iterator itit = batchmap.keySet().iterator();
        String toolname;
        BatchTool tool;
        Class[] classes;

        while (itit.hasNext()) {
            toolname = (String) itit.next();
            tool = (BatchTool) batchmap.get(toolname);
            setStatusText("Now running Batch Tool: " + toolname);

            // Each tool gets a start and an end call around its whole pass over the elements.
            tool.startingBatchProcess(elements);
            batchRun(tool, elements, tool.getBatchProcessingClasses());
            tool.endingBatchProcess(elements);
        }

        setStatusText(null);
    }

    /**
     * For each element in the list, call batchRun()
     * @param tool The tool that will process the specified elements
     * @param elements The list of elements that will be browsed
     * @param handledClasses A list of document element classes
     * that this tool acts upon
     */
    protected void batchRun(BatchTool tool, List elements, Class[] handledClasses) {
        Iterator iter = elements.iterator();

        while (iter.hasNext()) {
            batchRun(tool, (TinaDocumentElement) iter.next(), handledClasses);
        }
    }

    /**
     * If the element is an instance of the correct class(es),
     * then call tool.batchProcess(element), otherwise call
     * batchRun() on the element's children
     * @param tool The tool that will process the specified elements
     * @param element The element that will be run upon (if it is correct class)
     * @param handledClasses A list of document element classes
     * that this tool acts upon
     */
    protected void batchRun(BatchTool tool, TinaDocumentElement element, Class[] handledClasses) {
        // Descends until an element matches; a matching element is processed and its children are
        // not visited. Example: with handled class A, a document whose children are X (an A) and Y
        // (not) processes X and recurses into Y.
        if (isHandledClass(element, handledClasses)) {
            try {
                // An exception from one element is printed and the walk continues with the rest.
                tool.batchProcess(element);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            batchRun(tool, element.getChildren(), handledClasses);
        }
    }

    /**
     * Is the element an instance of any of the handledClasses
     * @param element The element that will be run upon (if it is correct class)
     * @param handledClasses A list of document element classes
     */
    private boolean isHandledClass(TinaDocumentElement element, Class[] handledClasses) {
        // An empty array matches nothing, so the walk reaches every leaf without processing
        // anything.
        int limit = handledClasses.length;

        for (int i = 0; i < limit; i++) {
            if (handledClasses[i].isInstance(element)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isBatchMode() {
        // Boolean.getBoolean is true only when the named property equals true ignoring case; unset
        // means false.
        return Boolean.getBoolean(BATCH_PROPERTY);
    }

    protected static void setBatchMode(boolean mode) {
        System.setProperty(BATCH_PROPERTY, String.valueOf(mode));
    }

    public static boolean isForcingSaves() {
        // Same rule: null or anything but true in any case gives false.
        return (new Boolean(System.getProperty(FORCESAVES_PROPERTY))).booleanValue();
    }

    public static void setForcesSaves(boolean mode) {
        System.setProperty(FORCESAVES_PROPERTY, String.valueOf(mode));
    }

    public static Vector getUserSpecifiedFiles() {
        // An unset property returns null rather than an empty list. Example: a.x;;b.x yields two
        // files, because StringTokenizer skips empty tokens.
        String props = System.getProperty(PROPOSALS_PROPERTY);
        Vector files = null;

        StringTokenizer tokenizer = null;

        if (props != null) {
            files = new Vector();
            tokenizer = new StringTokenizer(props, ";");

            while (tokenizer.hasMoreTokens()) {
                files.add(new File(tokenizer.nextToken()));
            }
        }

        return files;
    }

    protected static void setUserSpecifiedFiles(String files) {
        System.setProperty(PROPOSALS_PROPERTY, files);
    }

    protected void notifyToolsAboutDocumentIo(TinaDocument d, int operation) {
        // Every tool implementing DocumentIoMonitor is told, in registration order; one tool's
        // failure is logged and the others are still notified.
        for (Iterator i = fAllTools.iterator(); i.hasNext();) {
            Object listener = i.next();

            if (listener instanceof DocumentIoMonitor) {
                try {
                    ((DocumentIoMonitor) listener).documentIo(d, operation);
                } catch (Exception e) {
                    MessageLogger.getInstance().writeError(this, "Exception notifying " + listener + " about document IO: " + e, false);
                    e.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) {

        // Construction builds the tools, shows the browser and starts the application.
        new DefaultTinaController();
    }

}
