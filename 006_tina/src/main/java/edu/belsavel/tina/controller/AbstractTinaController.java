/*
 * Central controller for a document editor that runs either as a Swing application or as a
 * headless batch job. It owns the open documents, the tools, and the menu and toolbar actions.
 * Documents come in through openFile/openURL (XML parsed with JDOM, either plain or unpacked from
 * a jar), through new-document actions, or through importers. Each one is hung under a synthetic
 * root element, made current in the shared context, and registered by file so it can later be
 * saved, reverted and restored in the next session. Saves write a temporary file and copy it over
 * the target, and per-file backup managers take snapshots on open, save and close. Every tool is
 * notified of load, save and close events, and a DocumentIoMonitor can veto a close. The
 * constructor must be followed by initialize(), which loads preferences and document models,
 * builds the browser unless in batch mode, installs the tools, and then opens the requested or
 * previously open files.
 */
package edu.belsavel.tina.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.TinaViewConstants;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.form.actions.TinaActions;
import edu.belsavel.tina.form.actions.TinaDocumentActions;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.FileInterface;
import edu.belsavel.tina.model.SwitchAction;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentIoInterface;
import edu.belsavel.tina.model.TinaDocumentListener;
import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.model.TinaExportActionImproved;
import edu.belsavel.tina.model.TinaExportFileAction;
import edu.belsavel.tina.model.TinaImportAction;
import edu.belsavel.tina.queries.QueryManager;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.tina.tools.DiagnosticSummary;
import edu.belsavel.tina.tools.ExportTool;
import edu.belsavel.tina.tools.FormEditor;
import edu.belsavel.tina.tools.HierarchicalEditor;
import edu.belsavel.tina.tools.TinaAboutBox;
import edu.belsavel.tina.tools.TinaSpreadsheetEditor;
import edu.belsavel.tina.tree.TinaTreeRules;
import edu.belsavel.tina.undo.AbstractTinaUndoableEdit;
import edu.belsavel.tina.undo.ActionWrapper;
import edu.belsavel.tina.undo.ContextFocusEdit;
import edu.belsavel.tina.undo.GroupingAction;
import edu.belsavel.tina.undo.TinaUndoManager;
import edu.belsavel.tina.undo.UndoStackView;
import edu.belsavel.tina.util.TinaActionList;
import edu.belsavel.tina.util.TinaConstraintPriorities;
import edu.belsavel.tina.util.TinaMenuItem;
import edu.belsavel.tina.view.DefaultTinaPreferencePanel;
import edu.belsavel.tina.view.DiagnosticBrowser;
import edu.belsavel.tina.view.TinaBrowser;
import edu.belsavel.tina.view.findandreplace.TinaFindDialogController;
import edu.belsavel.utilities.ArrayUtils;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.backupmanager.BackupManager;
import edu.belsavel.utilities.backupmanager.SimpleDatesBackupManager;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.io.FileUtils;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.metrics.PerformanceMetricAction;
import edu.belsavel.utilities.metrics.PerformanceMetrics;
import edu.belsavel.utilities.progress.ProgressDialog;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.utilities.progress.ProgressText;
import edu.belsavel.utilities.tasks.TaskManager;
import edu.belsavel.utilities.threadmon.ThreadMon;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MemoryMonitor;
import gov.nasa.gsfc.util.MemoryMonitorPanel;
import gov.nasa.gsfc.util.MemoryNotificationEvent;
import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryUsage;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Listens to the context (current document and lead element), to each open document, to the undo
 * manager and to import-list changes, and refreshes actions and views in response. The static
 * fields (fController, sPreferences, sToolsToRun, sUserSpecifiedFiles) are shared by every
 * instance, and each constructor overwrites fController, so the most recently constructed
 * controller is the one getController returns.
 */
public abstract class AbstractTinaController
    implements TinaController,
    TinaCurrentDocumentListener,
    TinaLeadElementListener,
    TinaDocumentListener,
TinaUndoManager.UndoManagerListener, TinaDocumentActions.ImportListListener {

  public static final String AUTOADJUST_PROPERTY = "apt.autoadjust";
  private static final String BELSAVEL_EDIT_NUMBER_PROPERTY = "apt.editnumber";
  public static final String DG_PROPERTY = "apt.dg";
  protected static String sDocumentTypeName = "Document";
  private static String[] sUserSpecifiedFiles = new String[0];

  protected static TinaController fController = null;
  /**
   * Batch switches live in JVM system properties rather than fields, so the static setters and
   * getters below share them across the whole process. Boolean.getBoolean and Boolean.parseBoolean
   * both read a property as true only when its text is "true", ignoring case; an unset property
   * reads as false.
   */
  private static String BATCH_PROPERTY = "tina.batch";
  private static String FORCESAVES_PROPERTY = "tina.forcesaves";
  private static String IMPORT_TYPE_PROPERTY = "tina.importType";
  private static String EXPORT_TYPES_PROPERTY = "tina.exportTypes";
  private static String RUNALL_PROPERTY = "tina.runAll";
  private static String BACKUP_PROPERTY = "tina.backup";
  /**
   * Names the document to compare against in batch differencing. The special value ":new" asks
   * loadSpecifiedFiles to create a fresh document of the current document's class as the baseline
   * instead of opening a file.
   */
  protected static String DIFF_WITH_PROPERTY = "tina.diff.document";

  /**
   * Prefix for status text while the browser is disabled; initialize appends a phase description
   * to it.
   */
  private static String WAITSTRING = "PLEASE WAIT....";

  public static final String OPEN_ACTION_NAME = "Open...";
  public static final String PROPER_ENABLED = "proper.enabled";

  public static final String STATUS_ENABLED = "hst.status.checking";

  public static final String NOSUBEXPS_PROPERTY = "apt.hst.nosubexps";

  public static final String DB_UPDATE_PROPERTY = "apt.hst.dbupdate";
  public static final String SU_LOCK_PROPERTY = "apt.hst.sulock";
  public static final String APT_TEST_MODE = "apt.testmode";
  public static final String VISITS_PROPERTY = "apt.visits";
  public static final String ALL = "All";
  public static final String REPROCESS_MODE_PROPERTY = "apt.mode.reprocess";

  public static final String PLIB_FORCE_PROPERTY = "plib.force";

  /**
   * Each icon stays null if its resource cannot be loaded; the actions below pass these icons to
   * their constructors, which run after this static block.
   */
  static Icon sNewDocumentIcon = null;
  static Icon sNewTemplateIcon = null;
  static Icon sBatchIcon = null;
  static Icon sStopIcon = null;
  static Icon sPrintIcon = null;
  static Icon sHelpIcon = null;

  static {
    // Each icon is loaded in its own try so that a missing or unreadable resource leaves only that
    // one icon null and does not abort class initialization.
    try {
      sNewDocumentIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/NewDocumentIcon.gif"));
    } catch (Exception e) {
    }
    try {
      sNewTemplateIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/NewTemplateIcon.gif"));
    } catch (Exception e) {
    }
    try {
      sBatchIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/Start24.gif"));
    } catch (Exception e) {
    }
    try {
      sStopIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/Stop24.gif"));
    } catch (Exception e) {
    }
    try {
      sPrintIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/PrintIcon.gif"));
    } catch (Exception e) {
    }
    try {
      sHelpIcon = new ImageIcon(AbstractTinaController.class.getResource("/resources/images/HelpIcon.gif"));
    } catch (Exception e) {
    }
  }

  /**
   * One backup manager per document file, added when the file is opened or first saved and removed
   * when its document closes. closeDocument and writeDocument choose between an initial,
   * intermediate or final backup depending on whether an entry already exists.
   */
  private final Map<File, BackupManager> fBackupManagers = new HashMap<>();
  /**
   * Changed only through setDefaultExtension; the save dialog takes its extension from the
   * document itself, not from this field.
   */
  protected String fDefaultExtension = "tina";
  private String fBackupExtension = "tinabackup";

  private final QueryManager fQueryManager = new QueryManager();

  //ACTION AND TOOL MANAGEMENT
  protected TinaToolController fAboutTool = null;
  /**
   * Created in the constructor and never replaced. Selection requests (setSelections,
   * toggleSelection and the anchor methods) are all forwarded to it, and in batch mode it also
   * owns the edit support.
   */
  protected HierarchicalEditor fHETool = null;
  protected TinaToolController fTopTool = null;
  protected TinaToolController fBottomTool = null;
  protected DiagnosticSummary fDiagnosticsTool = null;
  protected DiagnosticBrowser fDiagnosticBrowser = null;
  /**
   * fPlugInTools lists only the plug-ins reported by getLoadedPlugIns, while fAllTools holds every
   * tool passed to addTool. Batch runs, IO notifications, tool lookups and updateTools all walk
   * fAllTools in insertion order, so the order of addTool calls is the order in which tools run
   * and are asked to veto closes.
   */
  protected List<TinaToolController> fPlugInTools = new Vector<TinaToolController>();
  protected List<TinaToolController> fAllTools = new Vector<TinaToolController>();
  /**
   * Document-independent importers created by addImporter; every getter returns a copy, so callers
   * cannot change this list.
   */
  protected final List<TinaImportAction> fImporters = new Vector<TinaImportAction>();
  protected Vector<TinaQuitListener> fQuitListeners = new Vector<TinaQuitListener>();
  protected TinaActionList fActionGroups = null;
  /**
   * Synthetic parent of every open document. It has no DOM element or type name, and its children
   * list is the authoritative set of open documents used by getTinaDocuments, closeAllDocuments
   * and saveAllDocuments.
   */
  protected final TinaDocumentElement fRootDocumentElement = new AbstractTinaDocumentElement() {
    public Element getDomElement() {
      return null;
    }

    public String getTypeName() {
      return null;
    }

    public String toString() {
      return "TinaControllers Documents";
    }
  };

  /**
   * Read-only baseline for differencing, set by loadSpecifiedFiles. runUserSpecifiedActions skips
   * it by identity so it is never exported, diffed against itself or force-saved.
   */
  protected TinaDocument fDiffWithProposal = null;

  //OBJECTS
  protected DefaultTinaContext fContext = new DefaultTinaContext(this);
  /**
   * Written only inside the Swing task queued by setActiveTool, so code running right after a
   * setActiveTool call may still see the previous tool.
   */
  protected TinaToolController fCurrentTinaTool = null;
  /**
   * Stays empty in batch mode, which is why nearly every browser call in this class is guarded by
   * a null check.
   */
  protected final CosiObject<TinaBrowser> fBrowser = new CosiObject<TinaBrowser>();
  public final TinaEditSupport fEditSupport = new TinaEditSupport();
  protected TinaFindDialogController fFindController = null;

  protected File fTempDir = new File(System.getProperty("java.io.tmpdir"));

  //MAPPINGS FOR FILE I/O
  protected Vector<PlugInHelper> fPlugInHelpers = new Vector<PlugInHelper>();
  protected Vector<DocumentModel> fDocumentModels = new Vector<DocumentModel>();
  /**
   * Maps each document's file to its document. Documents opened from a URL are not registered
   * here, so they are left out of the open-files list saved at quit and are not visited by
   * runUserSpecifiedActions.
   */
  protected HashMap<File, TinaDocument> fFile2DocumentMap = new HashMap<File, TinaDocument>();
  /**
   * Entries are removed on close and on Save As.
   */
  protected Map<URL, TinaDocument> fURL2DocumentMap = new HashMap<URL, TinaDocument>();


  //PREFERENCES
  protected static final CosiObject<TinaPreferences> sPreferences = new CosiObject<TinaPreferences>();
  //PRINTING
  protected PrinterJob fPrinterJob = PrinterJob.getPrinterJob();
  /**
   * Stays null until the first Page Setup or Printable print; initPageFormat then fills it with
   * the printer's default page in landscape orientation.
   */
  protected PageFormat fPageFormat = null;


  //BATCH PROCESSING
  protected static String[] sToolsToRun = null;

  /**
   * Moved to the new document on every current-document change (see currentDocumentChanged), so it
   * only ever watches one document at a time.
   */
  protected DocumentListener fDocumentListener = new DocumentListener();

  protected ThreadMon fThreadMonitor = null;

  protected PropertyChangeListener fTaskManagerListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent event) {
      // The task manager reports the whole task list as the new value, so Stop is enabled exactly
      // while at least one background task is registered.
      Vector taskList = (Vector) event.getNewValue();
      StopAction.setEnabled(!taskList.isEmpty());
    }
  };

  /**
   * Set while Run All Tools is executing so that updateBatchAction does not re-enable the button
   * during the run.
   */
  protected boolean fBatchToolRunning = false;

  /**
   * One entry per document model, appended by addDocumentModel. The File menu and the prominent
   * toolbar show one item when there is a single entry and a submenu when there are several.
   */
  public List<NewDocumentAction> fNewDocumentActions = new Vector<NewDocumentAction>();
  public boolean fFoundScriptingAction = false;

  /**
   * Each menu action subclasses PerformanceMetricAction and does its work in
   * actionPerformedMetrics. Accelerators are attached later by addActionAccelerators, only when
   * the GUI is built.
   */
  public Action OpenAction = new PerformanceMetricAction(OPEN_ACTION_NAME) {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_O);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.openDocument();
    }
  };

  public Action CloseAction = new PerformanceMetricAction("Close") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.closeCurrentDocument(true);
    }
  };

  public Action CloseAllAction = new PerformanceMetricAction("Close All") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.closeAllDocuments();
    }
  };

  public Action SaveAction = new PerformanceMetricAction("Save") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.saveDocument();
    }
  };

  public Action SaveAsAction = new PerformanceMetricAction("Save As...") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.saveAsDocument(true);
    }
  };

  public Action SaveAllAction = new PerformanceMetricAction("Save All") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_V);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.saveAllDocuments();
    }
  };

  public Action RevertAction = new PerformanceMetricAction("Revert") {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.revert();
    }
  };

  public Action RevealOnDesktopAction = new PerformanceMetricAction("Reveal on Desktop") {
    public void actionPerformedMetrics(ActionEvent event) {
      // Does nothing when there is no current document or the document has no file, for example
      // one opened from a URL, whose file is cleared after loading.
      Optional.ofNullable(AbstractTinaController.this.getContext().getCurrentDocument())
          .map(TinaDocumentIoInterface::getFile)
          .ifPresent(file -> Desktop.getDesktop().browseFileDirectory(file));
    }
  };

  public Action PageSetupAction = new PerformanceMetricAction("Page Setup...", sPrintIcon) {
    {
      putValue(Action.SHORT_DESCRIPTION, "Configure printing");
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.initPageFormat();
      // PrinterJob.pageDialog returns the format it was given when the user cancels, so cancelling
      // keeps the previous page setup.
      AbstractTinaController.this.fPageFormat = AbstractTinaController.this.fPrinterJob.pageDialog(AbstractTinaController.this.fPageFormat);
    }
  };

  public Action ExportPaneAction = new PerformanceMetricAction("Export...", null) {
    {
      putValue(Action.SHORT_DESCRIPTION, "Exports");
    }

    public void actionPerformedMetrics(ActionEvent event) {
      new TinaExportPane(AbstractTinaController.this.getTinaBrowser());
    }
  };

  public Action PrintAction = new PerformanceMetricAction("Print", sPrintIcon) {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
      putValue(Action.SHORT_DESCRIPTION, "Print the output from the current tool");
    }

    public void actionPerformedMetrics(ActionEvent event) {
      AbstractTinaController.this.print();
    }
  };

  /**
   * Starts disabled; fTaskManagerListener enables it once the task manager reports a non-empty
   * task list.
   */
  public Action StopAction = new PerformanceMetricAction("Stop", sStopIcon) {
    {
      putValue(Action.SHORT_DESCRIPTION, "Stop all background tasks");
      setEnabled(false);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      TaskManager.getInstance().interruptAllTasks();
    }
  };

  /**
   * Starts disabled until updateTools finds a current document whose getRunAllToolsSupported is
   * true.
   */
  public Action BatchAction = new PerformanceMetricAction("Run All Tools", sBatchIcon) {
    {
      putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
      setBackgrounded(true);
      setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      // The flag is raised and the button disabled before delegating, so the button cannot be
      // clicked again while the run is in progress.
      AbstractTinaController.this.fBatchToolRunning = true;
      setEnabled(false);
      super.actionPerformed(event);
    }

    public void actionPerformedMetrics(ActionEvent event) {
      // Runs every batch tool over the current selection, then clears the flag and re-enables the
      // button even if no tool ran.
      AbstractTinaController.this.batchRun();
      AbstractTinaController.this.fBatchToolRunning = false;
      setEnabled(true);
    }
  };

  /**
   * These actions are built in the constructor rather than in field initializers; field
   * initializers, including the actions above, run before the constructor body, so
   * setBatchActionTooltip can already use BatchAction.
   */
  public Action QuitAction;
  private final Action UndoAction;
  private final Action RedoAction;
  public Action DiffAction;
  public Action FindAction;
  public Action FindNextAction;
  public Action FindPreviousAction;
  public Action PreferencesAction;
  public Action AboutAction;
  public Action MemMonAction;
  public TinaMenuItem CosiDebugTinaAction;

  /**
   * Set to true in the constructor, so openFile prints its elapsed time on every call unless a
   * subclass clears this flag.
   */
  protected boolean fDebug;

  public static final String APT_ATTRIBUTES = "AptAttributes";
  public static final String PROPOSAL_FILE_ENTRY = "ProposalFilename";

  /**
   * Classes of the batch tools registered through enableForRunAllTools. Only these count as
   * supported in the Run All Tools tooltip, although batchRunElements itself runs every BatchTool
   * in fAllTools.
   */
  private final Set<Class<? extends BatchTool>> fRunAllToolsTools;
  /**
   * Shared progress counters for one batch tool's run. batchRunElements resets them for each tool,
   * the counting pass raises fElementsToProcess, and the processing pass raises
   * fElementsProcessed.
   */
  protected int fElementsToProcess;
  protected int fElementsProcessed;

  /**
   * Returns the most recently constructed controller, or null before any construction.
   */
  public static TinaController getController() {
    return fController;
  }

  /**
   * Creates the page format lazily, defaulting to landscape, and keeps any format the user set
   * earlier.
   */
  protected void initPageFormat() {
    if (fPageFormat == null) {
      fPageFormat = fPrinterJob.defaultPage();
      fPageFormat.setOrientation(PageFormat.LANDSCAPE);
    }
  }

  /**
   * Builds the actions, resets batch and diff state, publishes this instance as the static
   * controller, and starts memory monitoring. The work that needs preferences or a browser is left
   * to initialize().
   */
  public AbstractTinaController() {
    // Gives Run All Tools its "<None enabled>" tooltip until updateTools supplies the supported
    // tools.
    setBatchActionTooltip(null);

    QuitAction = new PerformanceMetricAction("Quit") {
      {
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_Q);
      }

      public void actionPerformedMetrics(ActionEvent event) {
        quit();
      }
    };

    UndoAction = new PerformanceMetricAction("Undo") {
      {
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
      }

      public void actionPerformedMetrics(ActionEvent event) {
        TinaUndoManager.getInstance().undo();
      }
    };

    RedoAction = new PerformanceMetricAction("Redo") {
      {
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
      }

      public void actionPerformedMetrics(ActionEvent event) {
        TinaUndoManager.getInstance().redo();
      }
    };

    DiffAction = new PerformanceMetricAction("Differences") {
      {
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_EQUALS);
        putValue(Action.SHORT_DESCRIPTION, "Find differences between two similar objects");
      }

      public void actionPerformedMetrics(ActionEvent event) {
        toggleDifferences();
      }
    };

    FindAction = new PerformanceMetricAction("Find...") {
      {
        putValue(Action.SHORT_DESCRIPTION, "Find fields");
      }

      public void actionPerformedMetrics(ActionEvent event) {
        find();
      }
    };

    FindNextAction = new PerformanceMetricAction("Find Next") {
      {
        putValue(Action.SHORT_DESCRIPTION, "Find the next matching field");
      }

      public void actionPerformedMetrics(ActionEvent event) {
        findNext();
      }
    };

    FindPreviousAction = new PerformanceMetricAction("Find Previous") {
      {
        putValue(Action.SHORT_DESCRIPTION, "Find the previous matching field");
      }

      public void actionPerformedMetrics(ActionEvent event) {
        findPrevious();
      }
    };

    PreferencesAction = new PerformanceMetricAction("Preferences...") {
      {
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
      }

      public void actionPerformedMetrics(ActionEvent event) {
        DefaultTinaPreferencePanel panel = getPreferencePanel(getTinaPreferences());
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APT_MENU, "Preferences...");
        panel.showDialog();
      }
    };

    AboutAction = new PerformanceMetricAction("About") {
      public void actionPerformedMetrics(ActionEvent event) {
        setActiveTool(getAboutTool());
      }
    };

    MemMonAction = new PerformanceMetricAction("Show Memory Monitor") {
      public void actionPerformedMetrics(ActionEvent event) {
        MemoryMonitorPanel.showWindow();
      }
    };

    CosiDebugTinaAction = new TinaCosiDebugAction();
    // The diagnostics export action needs fDiagnosticsTool, so it is created in initialize; until
    // then getAllExportActions would place a null first entry.
    ExportDiags = null;
    fDebug = true;
    fRunAllToolsTools = Sets.newHashSet();
    fElementsToProcess = 0;
    fElementsProcessed = 0;

    // Published before the HierarchicalEditor is built, because code reached from here can go
    // through getController().
    fController = this;

    fHETool = new HierarchicalEditor(this, getRootDocumentElement());

    // Memory warnings from the monitor are sent both to analytics and to a warning dialog;
    // notifications are started before the handler is added.
    MemoryMonitor.INSTANCE.startNotifications();
    MemoryMonitor.INSTANCE.addNotificationHandler(new MemoryNotificationEvent() {
      @Override
      public void processNotification(MemoryNotificationInfo notification) {
        reportMemoryWarningToAnalytics(notification);
        memoryWarningPopup(notification);
      }
    });
    MemoryMonitor.INSTANCE.startStatistics();

    // Runs last so that every field and action above already exists when the Cosi framework
    // finishes setting up this object.
    Cosi.completeInitialization(this, AbstractTinaController.class);
  }

  public void initialize() {
    // The option pane's batch flag is copied once here, so a later setBatchMode does not change
    // it.
    TinaOptionPane.sIsBatch = AbstractTinaController.isBatchMode();

    setupOSIntegration();

    MessageLogger.getInstance().writeInfo("Application", fController.getApplicationVersion());
    MessageLogger.getInstance().writeInfo("Application", fController.getApplicationDetailedVersion());

    //set up the undo manager
    TinaUndoManager.getInstance().addListener(this);
    // The undo manager reports Undo and Redo state back through refreshUndoAction and
    // refreshRedoAction, which is why this controller registers itself as a listener.
    TinaUndoManager.getInstance().setController(this);
    TinaUndoManager.getInstance().setLimit(-1);


    // Preferences must exist before loadSession applies its overrides and before the analytics
    // destination and enable flag are read below.
    sPreferences.set(createTinaPreferences());
    loadSession();

    System.setProperty("apt.belsavel.edu.analytics", getTinaPreferences().getStatisticsDestination() ? "developers" : "users");
    AnalyticsTracker.enable(getTinaPreferences().getEnableStatistics() && !TinaOptionPane.sIsBatch);
    AnalyticsTracker.getInstance().start("Apt");

    // Subclasses register their document models here. Without at least one model, nothing could be
    // opened or created, so startup stops with IllegalStateException.
    loadDocumentModelsAndPlugInHelpers();
    if (fDocumentModels.isEmpty()) {
      MessageLogger.getInstance().writeError(this, "No Document Models were loaded.  Exiting...", true);
      throw new IllegalStateException("No Document Models were loaded.  Exiting...");
    }

    //setup the actions
    if (!isBatchMode()) {
      // The action groups must exist before the browser, because createBrowser passes
      // fActionGroups to the TinaBrowser constructor.
      fActionGroups = createActionGroups();
      setTinaBrowser(createBrowser());
      getTinaBrowser().setHierarchicalEditor(fHETool);

      TinaUndoManager.getInstance().setStackView(new UndoStackView(getTinaBrowser(),
          getTinaPreferences().isUndoStackVisible()));

      MessageLogger.getInstance().setDefaultPopupSource(getTinaBrowser());

      fEditSupport.setOwner(getTinaBrowser());
      fEditSupport.setEnabled(getTinaBrowser(), true);
      getTinaBrowser().setProminentActions(createProminentActions(), true);
      getTinaBrowser().setProminentControlActions(createProminentControlActions());
      getTinaBrowser().setProminentHelpActions(createProminentHelpActions());
    } else { // HE must now be the EditSupport Owner
      // With no browser in batch mode, the hierarchical editor takes over as owner of cut, copy,
      // paste and the other edit actions.
      fEditSupport.setOwner(fHETool);
      fEditSupport.setEnabled(fHETool, true);
    }

    //disable everything while the views are being created.
    setEnabled(false);

    //show the initialization status
    setStatusText(WAITSTRING + "INITIALIZING AND SETTING UP APPLICATION");


    fAboutTool = getAboutTool();
    fTopTool = getDefaultTopTool();
    fBottomTool = getDefaultBottomTool();
    // The About tool is shown first; openFile and the document addition processes later switch to
    // fTopTool once a document exists.
    setActiveTool(fAboutTool);
    fTopTool.setContext(fContext);
    fBottomTool.setContext(fContext);
    fBottomTool.setTinaController(this);
    fBottomTool.activate();
    if (getTinaBrowser() != null) {
      // The spreadsheet's view is placed in the bottom pane only when a browser exists, so in
      // batch mode the bottom tool is activated without a view.
      JComponent bottomView = fBottomTool.getNewView(3);
      getTinaBrowser().setBottomToolView(bottomView);
      // set default view of Spreadsheet
      getTinaBrowser().setInitialDividerLocation(0.81);
    }
    addTool(fTopTool);
    addTool(fBottomTool);

    setStatusText(WAITSTRING + "LOADING APPLICATION TOOLS");

    //create plug ins
    fPlugInTools.add(new ExportTool());

    // Runs after ExportTool has been queued as a plug-in and before DiagnosticSummary is added, so
    // plug-ins added by subclasses appear between them in tool order.
    loadPlugIns();

    fDiagnosticsTool = new DiagnosticSummary(getTinaPreferences(), fTinaHeaderProvider);
    addTool(fDiagnosticsTool);
    // Built only now because it needs both the diagnostics tool and the header provider.
    ExportDiags = new TinaExportDiagnosticsAction(fContext, fDiagnosticsTool, fTinaHeaderProvider);

    // Batch runs report progress as text, while the GUI shows a dialog owned by the browser and
    // adds a diagnostics button to the status bar.
    if (isBatchMode()) {
      ProgressMonitor.addProgressView(new ProgressText());
    } else {
      ProgressMonitor.addProgressView(new ProgressDialog(getTinaBrowser()));
      fDiagnosticBrowser = new DiagnosticBrowser(getTinaPreferences());
      fDiagnosticBrowser.setTinaContext(fContext);
      getTinaBrowser().addStatusBarComponent(fDiagnosticBrowser.getDiagnosticsButton());
    }

    // Simulates a change to "no document" so the Close, Save and export actions and the tool
    // enablement start out in their empty-document state.
    currentDocumentChanged(null, null);
    fHETool.synchronizeWithContext(fContext);

    TaskManager.getInstance().addPropertyChangeListener(TaskManager.TASK_LIST_PROPERTY, fTaskManagerListener);

    setStatusText(WAITSTRING + "FINISHED SETUP");

    OSIntegration.setOpenFilesHandler();

    // In the GUI, files are opened on the Swing thread and the method waits for them to finish; a
    // failure there is logged and startup still continues.
    if (isBatchMode()) {
      loadSpecifiedFiles();
    } else {
      try {
        SwingUtilities.invokeAndWait(this :: loadSpecifiedFiles);
      } catch (Exception exception) {
        MessageLogger.getInstance().writeError(this, "Error openning proposals", exception);
      }
    }
    updateRecentFilesMenu();

    // Re-enables the browser and clears the wait text that was set at the start of initialize.
    setEnabled(true);
  }

  /**
   * Routes the platform's About, Preferences and Quit menu items to the same actions as the
   * application menus, so both paths behave the same way.
   */
  protected void setupOSIntegration() {
    OSIntegration.setController(fController);
    OSIntegration.setAboutHandler(AboutAction);
    OSIntegration.setPreferencesHandler(PreferencesAction);
    OSIntegration.setQuitHandler(QuitAction);
  }

  public abstract File getTinaSessionFile();

  public abstract TinaPreferences createTinaPreferences();


  /**
   * Creates a default preference set on first use when none has been installed. The cast means
   * whatever createTinaPreferences returns must be an AptPreferences, or this call throws
   * ClassCastException.
   */
  public static AptPreferences getTinaPreferences() {
    if (sPreferences.get() == null) {
      AptPreferences pref = new AptPreferences("default");
      sPreferences.set(pref);
    }

    return (AptPreferences) sPreferences.get();
  }

  @Override
  public TinaBrowser getTinaBrowser() {
    return fBrowser.get();
  }


  public abstract DefaultTinaPreferencePanel getPreferencePanel(TinaPreferences pref);


  /**
   * Accelerators are attached before the menu lists are built, so the menu items created from
   * these actions show their shortcuts.
   */
  protected TinaActionList createActionGroups() {
    TinaActionList mainActions = new TinaActionList("_Main Actions");

    addActionAccelerators();

    TinaActionList fileActions = createFileActions();
    mainActions.add(fileActions);

    TinaActionList editActions = createEditActions();
    mainActions.add(editActions);

    TinaActionList helpActions = createHelpActions();
    mainActions.add(helpActions);

    return mainActions;
  }

  /**
   * TinaViewConstants.ACTIONKEYMASK is the platform's command modifier; shifted variants give the
   * Close All, Save As, Redo and similar shortcuts.
   */
  protected void addActionAccelerators() {
    OpenAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_O, TinaViewConstants.ACTIONKEYMASK));
    CloseAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_W, TinaViewConstants.ACTIONKEYMASK));
    CloseAllAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_W, TinaViewConstants.ACTIONKEYMASK + java.awt.event.InputEvent.SHIFT_MASK));
    SaveAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_S, TinaViewConstants.ACTIONKEYMASK));
    SaveAsAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_S, TinaViewConstants.ACTIONKEYMASK + java.awt.event.InputEvent.SHIFT_MASK));
    RevertAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_R, TinaViewConstants.ACTIONKEYMASK));
    RevealOnDesktopAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_R, TinaViewConstants.ACTIONKEYMASK + InputEvent.SHIFT_MASK));
    ExportPaneAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_E, TinaViewConstants.ACTIONKEYMASK + java.awt.event.InputEvent.SHIFT_MASK));
    PageSetupAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_P, TinaViewConstants.ACTIONKEYMASK + java.awt.event.InputEvent.SHIFT_MASK));
    PrintAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_P, TinaViewConstants.ACTIONKEYMASK));
    StopAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, TinaViewConstants.ACTIONKEYMASK));
    QuitAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_Q, TinaViewConstants.ACTIONKEYMASK));
    UndoAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, TinaViewConstants.ACTIONKEYMASK));
    RedoAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, TinaViewConstants.ACTIONKEYMASK + java.awt.event.InputEvent.SHIFT_MASK));
    DiffAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, TinaViewConstants.ACTIONKEYMASK));
    FindAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_F, TinaViewConstants.ACTIONKEYMASK));
    FindNextAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_G, TinaViewConstants.ACTIONKEYMASK));
    FindPreviousAction.putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_G, TinaViewConstants.ACTIONKEYMASK | InputEvent.SHIFT_MASK));

    // The edit support adds its own shortcuts for cut, copy, paste and the other edit actions.
    fEditSupport.addActionAccelerators();
  }

  /**
   * The "_Recent File Actions" and "_Import Actions" entries are empty named lists. The
   * recent-file and import actions are pushed to the browser separately by updateRecentFilesMenu
   * and importListChanged.
   */
  protected TinaActionList createFileActions() {
    TinaActionList list = new TinaActionList("File", 'F');

    addAsActionOrActionList(list, fNewDocumentActions, "New", 'N');

    list.add(new TinaMenuItem(OpenAction));
    list.add(new TinaActionList("_Recent File Actions", "Open Recent"));
    list.add(new TinaMenuItem(CloseAction));
    list.add(new TinaMenuItem(CloseAllAction));
    list.add(new TinaMenuItem("_Separator"));
    list.add(new TinaMenuItem(SaveAction));
    list.add(new TinaMenuItem(SaveAsAction));
    list.add(new TinaMenuItem(SaveAllAction));
    list.add(new TinaMenuItem(RevertAction));
    // Reveal on Desktop is offered only where java.awt.Desktop is supported.
    if (Desktop.isDesktopSupported()) {
      list.add(new TinaMenuItem(RevealOnDesktopAction));
    }
    list.add(new TinaMenuItem("_Separator"));
    list.add(new TinaActionList("_Import Actions", "Import"));
    list.add(new TinaMenuItem(ExportPaneAction));
    list.add(new TinaMenuItem("_Separator"));
    list.add(new TinaMenuItem(PageSetupAction));
    list.add(new TinaMenuItem(PrintAction));
    list.add(new TinaMenuItem(QuitAction, "_Quit"));
    return list;
  }

  /**
   * Adds nothing for an empty list, a single menu item for one action, and a named submenu holding
   * all the actions when there are several.
   */
  private static void addAsActionOrActionList(TinaActionList iList, List<NewDocumentAction> iActions, String iName, char iMnemonic) {
    if (iActions.isEmpty()) {
      return;
    }
    if (iActions.size() == 1) {
      iList.add(convertNewDocumentAction(iActions.get(0), AnalyticsTracker.Category.APT_MENU));
    } else {
      TinaActionList lGroup = new TinaActionList(iName, iMnemonic);
      for (NewDocumentAction lAction : iActions) {
        lGroup.add(convertNewDocumentAction(lAction, AnalyticsTracker.Category.APT_MENU));
      }
      iList.add(lGroup);
    }
  }

  protected TinaActionList createEditActions() {
    TinaActionList list = new TinaActionList("Edit", 'E');
    list.add(new TinaMenuItem(UndoAction));
    list.add(new TinaMenuItem(RedoAction));
    list.add(new TinaMenuItem("_Separator"));
    list.add(new TinaMenuItem(fEditSupport.CUTACTION));
    list.add(new TinaMenuItem(fEditSupport.COPYACTION));
    list.add(new TinaMenuItem(fEditSupport.PASTEACTION));
    list.add(new TinaMenuItem(fEditSupport.DUPLICATEACTION));
    list.add(new TinaMenuItem(fEditSupport.MULTIPLEDUPLICATEACTION));
    list.add(new TinaMenuItem(fEditSupport.DELETEACTION));
    list.add(new TinaMenuItem(FindAction));
    list.add(new TinaMenuItem(FindNextAction));
    list.add(new TinaMenuItem(FindPreviousAction));
    list.add(new TinaMenuItem("_Separator"));
    list.add(new TinaMenuItem(DiffAction));
    list.add(new TinaMenuItem(PreferencesAction, "_Preferences"));

    // Enables the duplicate, delete, cut and ungroup actions from the lead element's tree rules on
    // every lead change. A null lead leaves their enabled state as it was.
    fContext.addLeadElementListener(new TinaLeadElementListener() {
      @Override
      public void leadElementChanged(TinaDocumentElement previous, final TinaDocumentElement iCurrent) {
        TinaDocumentElement lead = iCurrent;
        if (lead != null) {
          TinaTreeRules rules = lead.getTreeRules();
          fEditSupport.DUPLICATEACTION.setEnabled(rules.isCopyAcceptable() && rules.isPasteAcceptable());
          fEditSupport.MULTIPLEDUPLICATEACTION.setEnabled(rules.isCopyAcceptable() && rules.isPasteAcceptable());
          fEditSupport.DELETEACTION.setEnabled(rules.isDeleteAcceptable());
          fEditSupport.CUTACTION.setEnabled(rules.isCutAcceptable());
          fEditSupport.UNGROUPACTION.setEnabled(rules.isUngroupAcceptable());
        }
      }
    });

    return list;
  }

  protected TinaActionList createHelpActions() {
    TinaActionList list = new TinaActionList("_Help Actions", "Help", 'H');
    return list;
  }

  /**
   * Produces the toolbar's "New Document" group, using the same one-item-or-submenu rule as the
   * File menu.
   */
  protected TinaActionList createProminentActions() {
    String newActionsName = "New Document";
    String menuText = "New Document";
    return getNewDocumentActions(newActionsName, menuText);
  }

  /**
   * Wraps a new-document action so that a menu or toolbar click records an analytics event under
   * the given category, creates the document, and then runs the GUI-only initialization on it.
   * Direct calls to actionPerformed on the action itself skip that initialization.
   */
  private static TinaMenuItem convertNewDocumentAction(final NewDocumentAction iAction, final AnalyticsTracker.Category iCategory) {
    return new TinaMenuItem(new ActionWrapper(iAction) {
      public void actionPerformed(ActionEvent e) {
        AnalyticsTracker.getInstance().trackEvent(iCategory, (String) iAction.getValue(Action.NAME));
        iAction.performGuiOnlyOperations(iAction.performCreation());
      }
    });
  }

  /**
   * Unlike the File menu, this returns an empty named list rather than nothing when there are no
   * new-document actions.
   */
  private TinaActionList getNewDocumentActions(String iName, String iGroupName) {
    TinaActionList lActionList = new TinaActionList(iName);
    if (!fNewDocumentActions.isEmpty()) {
      if (fNewDocumentActions.size() == 1) {
        lActionList.add(convertNewDocumentAction(fNewDocumentActions.get(0), AnalyticsTracker.Category.APT_ACTION_BAR));
      } else {
        TinaActionList lGroup = new TinaActionList(iGroupName);
        for (NewDocumentAction lAction : fNewDocumentActions) {
          lGroup.add(convertNewDocumentAction(lAction, AnalyticsTracker.Category.APT_ACTION_BAR));
        }
        lActionList.add(lGroup);
      }
    }
    return lActionList;
  }

  protected TinaActionList createProminentControlActions() {
    TinaActionList list = new TinaActionList("ProminentControlActions");
    return list;
  }

  protected TinaActionList createProminentHelpActions() {
    TinaActionList list = new TinaActionList("ProminentHelpActions");
    return list;
  }

  protected TinaBrowser createBrowser() {
    return new TinaBrowser(this, fActionGroups);
  }

  /**
   * Sends three analytics events, each prefixed with "HeapWarning_" or "MetaspaceWarning_": used
   * and max in mebibytes, and the percentage used. Heap pools report the overall heap usage,
   * metaspace pools report the pool's own usage, and any other pool is only logged.
   */
  private void reportMemoryWarningToAnalytics(MemoryNotificationInfo notification) {
    String heapName = notification.getPoolName();
    MemoryUsage memoryUsage;
    final String whichHeap;
    if (MemoryMonitor.isHeapPool(heapName)) {
      memoryUsage = MemoryMonitor.INSTANCE.getHeapMemoryUsage();
      whichHeap = "Heap";
    } else if (MemoryMonitor.isMetaspacePool(heapName)) {
      memoryUsage = notification.getUsage();
      whichHeap = "Metaspace";
    } else {
      MessageLogger.getInstance().writeWarning(this, "Unrecognized memory pool: " + heapName);
      return;
    }

    final String prefix = whichHeap + "Warning_";

    long used = memoryUsage.getUsed();
    long max = memoryUsage.getMax();

    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, prefix + "Used", (int) MemoryMonitor.mebiBytes(used));
    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, prefix + "Max", (int) MemoryMonitor.mebiBytes(max));
    // The float multiply runs before the division, so whole-number usage still gives a percentage;
    // for example, 900 MiB used of 1000 MiB gives 90.
    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, prefix + "UsedPercent", (int) (100.0f * used / max));
  }

  private void memoryWarningPopup(MemoryNotificationInfo notification) {
    MemoryUsage usage = notification.getUsage();
    String poolName = notification.getPoolName();
    DecimalFormat df = new DecimalFormat("#.#");
    // Computed from the notified pool's own usage; for example, 750 MB used of 1000 MB shows
    // "(75%)" after the usage figures formatted to one decimal place.
    int percentage = (int) (100.0 * usage.getUsed() / usage.getMax());
    final String popupMsg = "<html>APT is running low on memory and may become unstable.  Please save your work and restart APT to be safe.<br>"
        + "If you see this message often, please contact <i>support@helpdesk.example</i> with the details below:";
    final String poolMsg = poolName + ": Used " + df.format(MemoryMonitor.mebiBytes(usage.getUsed())) + " MB of maximum " + df.format(MemoryMonitor.mebiBytes(usage.getMax())) + " MB (" + percentage + "%)";
    final String detailedMsg = popupMsg + "<p><small>" + poolMsg;
    // Posted to the Swing event thread so the warning dialog is built there, whichever thread
    // delivered the memory notification.
    SwingUtilities.invokeLater(() -> MessageLogger.getInstance().writeWarning(MemoryMonitor.INSTANCE, detailedMsg, true));
  }

  /**
   * Reports JVM-wide memory at exit. Used memory is total minus free, so with a 4096 MiB max and
   * 1024 MiB in use, UsedMemoryPercentage is 25.
   */
  private void reportExitMemoryToAnalytics() {
    final int MEBIBYTE = 1024 * 1024;

    Runtime runtime = Runtime.getRuntime();
    final long max = runtime.maxMemory();
    final long used = runtime.totalMemory() - runtime.freeMemory();
    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, "MaxMemory", (int) (max / MEBIBYTE));
    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, "UsedMemory", (int) (used / MEBIBYTE));
    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.APPLICATION, "UsedMemoryPercentage", (int) ((double) used / max * 100.0));
  }

  /**
   * Default chooser filter that accepts ".xml" files. Subclasses override it to offer their own
   * document extensions in the Open and Save As dialogs.
   */
  protected FileExtensionFilter[] getFileExtensionFilters() {
    FileExtensionFilter[] filters = new FileExtensionFilter[1];
    filters[0] = new FileExtensionFilter(false, true);
    filters[0].addExtension("xml");
    return filters;
  }


  public String[] getApplicationAcknowledgements() {
    String[] acknowledgements = new String[0];
    return acknowledgements;
  }

  public String getApplicationName() {
    return "TINA";
  }

  public String getApplicationVersion() {
    return TinaConstants.VERSION;
  }

  /**
   * Disabling shows the wait text and cursor; enabling clears the status text and restores the
   * default cursor. Without a browser this does nothing.
   */
  public void setEnabled(boolean enabled) {
    if (getTinaBrowser() != null) {
      if (enabled) {
        setStatusText("");
        getTinaBrowser().setCursor(null);
      } else {
        setStatusText(WAITSTRING);
        getTinaBrowser().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
      getTinaBrowser().setEnabled(enabled);
    }
  }

  @Override
  public void setStatusText(String text) {
    if (getTinaBrowser() != null) {
      getTinaBrowser().setStatusText(text);
    }
  }

  @Override
  public void setCurrentlyImportingFile(File theFileThatShouldBeImported) {
    // The file is handed to every new-document action, so the next document created by any of them
    // records it as its imported source and starts in the loading state.
    for (NewDocumentAction lAction : getNewDocumentActions()) {
      lAction.setFileThatIsImporting(theFileThatShouldBeImported);
    }

    // Once the import is over, unset the "Is Loading" flag for the incoming documents.
    if (theFileThatShouldBeImported == null) {
      for (TinaDocument theDocument : fController.getRootDocumentElement().getChildren(TinaDocument.class)) {
        theDocument.setIsLoading(false);
      }
    }
  }

  @Override
  public void setTaskManagementVisible(boolean b) {
    if (getTinaBrowser() != null) {
      getTinaBrowser().setTaskManagementVisible(b);
    }
  }

  @Override
  public TinaContext getContext() {
    return fContext;
  }

  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    return AnalyticsTracker.getInstance();
  }

  @Override
  public QueryManager getQueryManager() {
    return fQueryManager;
  }

  public TinaDocumentElement getRootDocumentElement() {
    return fRootDocumentElement;
  }

  @Override
  public List<TinaDocument> getTinaDocuments() {
    // Open documents are exactly the root element's children of type TinaDocument.
    return fRootDocumentElement.getChildren(TinaDocument.class);
  }

  @Override
  public File getTemporaryDirectory() {
    return fTempDir;
  }


  public TinaEditSupport getEditSupport() {
    return fEditSupport;
  }

  @Override
  public void addStatusBarComponent(TinaToolController tool, JComponent addTo) {
    getTinaBrowser().addStatusBarComponent(tool, addTo);
  }

  @Override
  public void removeStatusBarComponent(TinaToolController tool, JComponent addTo) {
    getTinaBrowser().removeStatusBarComponent(tool, addTo);
  }


  /**
   * Overrides from the session file are applied on top of the freshly created preferences only
   * when the file exists.
   */
  protected void loadSession() {
    File sessionFile = getTinaSessionFile();
    if (sessionFile.exists()) {
      getTinaPreferences().loadPreferencesOverrides(sessionFile.getAbsolutePath());
    }
  }


  public static boolean isDifferencing() {
    return System.getProperty(DIFF_WITH_PROPERTY) != null;
  }

  /**
   * True only for the exact value ":new", which requests a blank baseline document rather than a
   * file.
   */
  public boolean isNewDiff() {
    return (":new".equals(System.getProperty(DIFF_WITH_PROPERTY)));
  }

  public static boolean isBelsavelMode() {
    return SystemProperties.isBelsaVelMode();
  }

  /**
   * Status checking is on unless the property is exactly "false"; an unset property counts as
   * enabled.
   */
  public static boolean isStatusEnabled() {
    return (!"false".equals(System.getProperty("hst.status.checking")));
  }

  /**
   * Loads, in order, the diff baseline, the user-specified files, the ":new" baseline, and finally
   * the previous session's files. Each loaded document becomes current in turn, so the last one
   * loaded ends up current.
   */
  protected void loadSpecifiedFiles() {
    if (!isNewDiff()) {
      String diffProp = System.getProperty(DIFF_WITH_PROPERTY);
      if (diffProp != null) {
        // The baseline becomes current once opened, which is how it is captured here and then
        // marked read-only.
        openFile(FilePath.findFile(diffProp));
        fDiffWithProposal = fContext.getCurrentDocument();
        fDiffWithProposal.setEditable(false);
      }
    }

    //load any specified proposals
    Vector proposals = getUserSpecifiedFiles();
    String importType = getImportType();
    if (proposals != null) {
      for (Iterator it = proposals.iterator(); it.hasNext(); ) {
        // With no import type set, each file is opened as a native document; otherwise each file
        // goes through the importers of that type, and an unmatched type is reported on stderr.
        if (importType == null) {
          if (openFile((File) it.next())) {
            loadLatestVersionOfDocument(false);
          }
        } else {
          if (!importFile(importType, (File) it.next())) {
            System.err.println("Error:  Import format " + importType + " not supported.");
          }
        }
      }
    }

    if (isNewDiff()) {
      boolean foundDocumentToCopy = false;
      for (NewDocumentAction lAction : getNewDocumentActions()) {
        // Uses the first new-document action whose model class equals the current document's
        // runtime class; a current document must already exist at this point.
        if (!foundDocumentToCopy && lAction.fModel.fClass == fContext.getCurrentDocument().getClass()) {
          foundDocumentToCopy = true;
          fDiffWithProposal = lAction.performCreation(this);
        }
      }
      fDiffWithProposal.setEditable(false);
    }

    //if nothing specified, load files that were open the last time.
    if ((proposals == null || proposals.isEmpty()) &&
        getTinaPreferences().getReloadOpenFiles() && !OSIntegration.wasOpenFilesCalled() && !isBatchMode()) {
      for (File proposal : getTinaPreferences().getOpenFiles()) {
        if (openFile(proposal)) {
          loadLatestVersionOfDocument(false);
        }
      }
    }
  }

  /**
   * Runs the specified actions (batch run, export, diffing and forced saves)
   * on every loaded document.
   */
  protected void runUserSpecifiedActions() {
    // Documents are visited in the file map's hash order, and each one is made current first
    // because the export and save steps act on the current document.
    for (File file : fFile2DocumentMap.keySet()) {
      TinaDocument proposal = (TinaDocument) fFile2DocumentMap.get(file);
      if (proposal != fDiffWithProposal) {
        fContext.setCurrentDocument(proposal);

        if (isRunAll()) {
          System.out.println("Running batch processing for " + proposal);
          List<TinaDocumentElement> elements = new Vector<TinaDocumentElement>(1);
          elements.add(proposal);
          batchRunElements(elements);
          // Two explicit collections are requested after each full batch run, to reclaim memory
          // between documents.
          System.gc();
          System.gc();
        }

        System.out.println("Running exporters for " + proposal);
        doExports(file);

        // A differencing failure surfaces as IllegalStateException and ends the process at once
        // rather than continuing with the remaining documents.
        if (fDiffWithProposal != null) {
          try {
            diffMode(proposal, fDiffWithProposal);
            reportDifferences(proposal, fDiffWithProposal);
          } catch (java.lang.IllegalStateException partialChange) {
            partialChange.printStackTrace();
            MessageLogger.getInstance().writeError(this, "Exception during differencing/Change Checking. Quitting Immediately");
            ExitStatus.exit();
          }
        }

        // Force-saving goes through saveDocument, so a document without a file would open the Save
        // As dialog.
        if (isForcingSaves() == true) {
          saveDocument(proposal);
        }
      }
    }
  }

  public void addTinaQuitListener(TinaQuitListener tool) {
    fQuitListeners.add(tool);
  }

  public void removeTinaQuitListener(TinaQuitListener tool) {
    fQuitListeners.remove(tool);
  }


  /**
   * Until initialize caches the result in fAboutTool, every call builds a new About box.
   */
  public TinaToolController getAboutTool() {
    if (fAboutTool == null) {
      TinaAboutBox about = new TinaAboutBox();
      about.setTinaController(this);
      return about;
    } else {
      return fAboutTool;
    }
  }

  @Override
  public HierarchicalEditor getHierarchicalEditor() {
    return fHETool;
  }

  protected TinaToolController getDefaultTopTool() {
    return new FormEditor();
  }

  protected TinaToolController getDefaultBottomTool() {
    return new TinaSpreadsheetEditor();
  }


  protected List<String> excludeFromRecentFilesList() {
    return Collections.emptyList();
  }

  /**
   * A file whose name ends with any excluded suffix is left out of the recent list; for any other
   * file the list and its menu are refreshed.
   */
  protected void addRecentFile(File f) {
    if (excludeFromRecentFilesList().stream().anyMatch(extension -> f.getName().endsWith(extension))) {
      return;
    } else {
      getTinaPreferences().addRecentFile(f);

      updateRecentFilesMenu();
    }
  }

  /**
   * Rebuilds one action per recent file. The first one gets Alt plus command plus O, so the most
   * recent file reopens from the keyboard. Nothing is built when running headless.
   */
  protected void updateRecentFilesMenu() {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }

    List<Action> recentActions = new Vector<Action>();
    for (final File lFile : getTinaPreferences().getRecentFiles()) {
      AbstractAction action = new PerformanceMetricAction(lFile.getAbsolutePath()) {
        public void actionPerformedMetrics(ActionEvent event) {
          if (openFile(lFile)) {
            loadLatestVersionOfDocument(false);
          }
        }
      };

      recentActions.add(action);
    }
    if (!recentActions.isEmpty()) {
      final Action firstAction = (Action) recentActions.get(0);
      firstAction.putValue(Action.ACCELERATOR_KEY,
          KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK | TinaViewConstants.ACTIONKEY_DOWN_MASK));
    }
    if (getTinaBrowser() != null) {
      getTinaBrowser().setRecentFileActions(recentActions);
    }
  }

  @Override
  public boolean openFile(File file) {
    // Opens a local file; the file name also serves as the progress and status label.
    return openFile(file, null, file.getName());
  }

  /**
   * Synchronized so that opens from the event thread and from the platform's open-files handler do
   * not interleave. Progress goes through 25, 50, 75, 90 and 100 percent, and the finally block
   * restores edit recording and the status line on every path, including the early return.
   */
  private synchronized boolean openFile(File file, URL url, String urlOrFilename) {
    PerformanceMetrics.recordTimeAndMemory("Start opening " + urlOrFilename);
    long s_time = System.currentTimeMillis();
    boolean opened = true;

    // A missing or unreadable file is reported with a popup and no parsing is attempted.
    if (!file.exists()) {
      opened = false;
      MessageLogger.getInstance().writeWarning(this, "The file '" + file + "' does not exist.", true);
    } else if (!file.canRead()) {
      opened = false;
      MessageLogger.getInstance().writeWarning(this, "File is not readable: " + file, true);
    } else {
      // Returns null after reporting the error itself, so no second message is needed here.
      Document dom = loadDomDocument(file);
      if (dom != null) {
        String progressMessage = "Open " + urlOrFilename;
        try {
          setStatusText("Opening " + urlOrFilename);
          ProgressMonitor.setProgress(progressMessage, 25.0);
          TinaDocument current_document = fContext.getCurrentDocument();
          // Undo recording is suspended while the document is built, so loading does not fill the
          // undo stack; the finally block turns it back on.
          setIgnoreEdits(true);
          // A blank placeholder document (no file, no URL, no changes) is closed without
          // prompting, so opening a file replaces it instead of sitting beside it.
          if (current_document != null && current_document.getFile() == null && current_document.getURL() == null && !current_document.isChanged()) {
            closeCurrentDocument(false);
          }

          // Reopening an already open file closes the existing copy first, with the usual save
          // prompt. Cancelling that prompt, or a tool veto, makes the whole open return false.
          TinaDocument loaded_document = fFile2DocumentMap.get(file);
          if (loaded_document != null) {
            // This document is already open, so we're just going to re-load it, unless the close
            // is cancelled or vetoed.
            if (!closeDocument(loaded_document, true)) {
              return false;
            }
            loaded_document = null;
          }

          // The document object is created from the root element through JdomBindingFactory, where
          // addDocumentModel registers each model's binding; its content is filled in next,
          // according to its file interface.
          TinaDocument document = (TinaDocument) JdomBindingFactory.createObjectNoInitialize(dom.getRootElement());
          // The loading flag stays set until the document is fully registered, so the document can
          // tell loading apart from user editing.
          document.setIsLoading(true);

          if (document.getFileInterface() == FileInterface.JDOM) {
            initializeDocumentFromDOM(document, dom);
          } else if (document.getFileInterface() == FileInterface.JAXB) {
            TinaDocumentIoInterface.FILE_RETURN_CODE retCode;

            try {
              // Batch constraint priorities are switched off during the load and restored in the
              // finally block even if loading throws.
              TinaConstraintPriorities.disableBatchPriorities();
              retCode = document.loadDocument(file);
            } finally {
              TinaConstraintPriorities.enableBatchPriorities();
            }

            // Any return code other than success or success-with-issues becomes an IOException,
            // which the catch below reports as a failed open.
            if ((retCode != TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS) && (retCode != TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS_WITH_ISSUE)) {
              throw new IOException("Failed to load file [" + file + "]");
            }

            if (retCode == TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS_WITH_ISSUE) {
              TinaOptionPane.showMessageDialog(null,
                  "Proposal was loaded, but problems within the proposal were detected.  Please review your diagnostics.",
                  "Loaded with warnings",
                  JOptionPane.WARNING_MESSAGE);
            }
          }

          ProgressMonitor.setProgress(progressMessage, 50.0);
          document.setFile(file);
          document.setTinaDocument(document);
          fContext.setCurrentDocument(document);
          // The document becomes current before it is added under the root, so context listeners
          // see it before tree listeners do.
          fRootDocumentElement.add(document, true);
          beginListeningForLeadElementRequests(document);


          ProgressMonitor.setProgress(progressMessage, 75.0);

          // Documents from a URL are neither registered by file nor added to the recent list.
          // Their file is cleared below, so a later Save on them falls through to Save As.
          if (url == null) {
            registerDocumentForFile(file, document);
            addRecentFile(file);
          }
          // The LOADED notification reaches only tools that implement DocumentIoMonitor, and their
          // exceptions are logged without stopping the open.
          notifyToolsAboutDocumentIo(document, DocumentIoEvent.LOADED);
          document.documentOpened();

          // A document read from disk starts unchanged, while one from a URL keeps its changed
          // state and records the URL for Revert.
          if (url == null) {
            document.setChanged(false);
          } else {
            document.setURL(url);
            document.setFile(null); // replacement for above
          }

          document.setIsLoading(false);

          // When backups are enabled, the opened file is snapshotted right away and its manager
          // kept for later saves and the final backup at close.
          if (backupEnabled()) {
            BackupManager bm = new SimpleDatesBackupManager(file, fBackupExtension);
            bm.performInitialBackup();
            addBackupManager(file, bm);
          }
        } catch (Exception e) {
          reportFileOpenError(file, e);
          opened = false;
          e.printStackTrace();
        } finally {
          setIgnoreEdits(false);
          setStatusText(null);
          ProgressMonitor.setProgress(progressMessage, 90.0);
          System.gc();
          ProgressMonitor.setProgress(progressMessage, 100.0);
          PerformanceMetrics.recordTimeAndMemory("Done opening " + urlOrFilename);
        }
      } else {
        opened = false;
      }
    }

    long e_time = System.currentTimeMillis();
    if (fDebug) {
      System.out.println("DefaultTinaController::openFile() time (secs) = " + ((double) (e_time - s_time) / 1000.0));
    }

    // After a successful open, the document's saved version is checked against this application
    // and the main editor tool is activated.
    if (opened && fContext.getCurrentDocument() != null) {
      showPopupIfProposalCameFromNewerApt(fContext.getCurrentDocument());
      setActiveTool(fTopTool);
    }

    return opened;
  }

  /**
   * A missing version gives an error popup. An older application version gives a popup naming the
   * document's version, taken as the second space-separated word of the stored version; for
   * example, "Tool 3.2 build" yields "3.2", and a single word yields "Unknown".
   */
  private void showPopupIfProposalCameFromNewerApt(TinaDocument aDocument) {
    String propersion = aDocument.getAptVersion();
    if (StringUtils.isNullOrEmpty(propersion)) {
      String warning = "The loaded document " + aDocument.getHierarchialEditorLabel() + " was saved using an\n"
          + "unknown version of APT. Loading it into this version of APT is very dangerous, you may lose information\n"
          + "without warning. Please contact support for information on how to proceed.";
      MessageLogger.getInstance().writeError(this, warning, true);
    } else {
      if (getApplicationVersionComparator().compare(getApplicationVersion(), propersion) < 0) {
        String versionString = Arrays.stream(propersion.split(" "))
            .skip(1)
            .findFirst()
            .orElse("Unknown");
        String popupMessage = aDocument.getHierarchialEditorLabel() + " was last saved using APT " + versionString
            + ".\nBut you are running APT " + getApplicationShortVersion() + ".\n\n"
            + "You must upgrade your version of APT to edit this proposal. Go to\ndownloads.example to download the latest version.";
        MessageLogger.getInstance().writeError(this, popupMessage, true);
      }
    }
  }

  public abstract Comparator<String> getApplicationVersionComparator();



  /**
   * Downloads the URL to a temporary file, then opens that copy while keeping the URL for display
   * and Revert. A download failure gives a popup and returns false.
   */
  public synchronized boolean openURL(URL url) {
    try {
      File downloadedFile = downloadFromURL(url);
      return openFile(downloadedFile, url, url.toString());
    } catch (IOException e) {
      reportURLOpenError(url);
      return false;
    }
  }

  /**
   * The temporary file is created before the download starts, so a failed download leaves it
   * behind empty or partial; the IOException is logged and rethrown to openURL.
   */
  private File downloadFromURL(URL url) throws IOException {
    final File downloadedFile = File.createTempFile("APT", "URL");
    try (BufferedInputStream in = new BufferedInputStream(url.openStream())) {
      try (FileOutputStream fout = new FileOutputStream(downloadedFile)) {
        final byte data[] = new byte[1024];
        int count;
        // Copies in 1 KiB chunks until read reports end of stream with -1.
        while ((count = in.read(data, 0, 1024)) != -1) {
          fout.write(data, 0, count);
        }
      }
      return downloadedFile;
    } catch (IOException e) {
      MessageLogger.getInstance().writeError(null, "Error downloading URL: " + e);
      throw e;
    }
  }

  /**
   * Used for JDOM documents. Batch priorities are restored in the finally block even when
   * initialization throws.
   */
  private void initializeDocumentFromDOM(TinaDocument document, Document dom) {
    try {
      TinaConstraintPriorities.disableBatchPriorities();
      document.initializeFromDom(dom.getRootElement());
    } finally {
      TinaConstraintPriorities.enableBatchPriorities();
    }
  }

  private final Document loadDomDocumentUnprotected(InputStream in) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    // Do not resolve external entities from the loaded file.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return builder.build(in);
  }

  /**
   * Any failure, whether in reading the file or in parsing, is reported to the user here and
   * turned into null for openFile.
   */
  private final Document loadDomDocument(File file) {
    try {
      return loadDomDocumentUnprotected(getProposalStreamFromAPTFile(file));
    } catch (Exception e) {
      reportFileOpenError(file, e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A jar file is read through its manifest: the PROPOSAL_FILE_ENTRY attribute in the
   * APT_ATTRIBUTES section names the entry that holds the XML. Any other file is streamed
   * directly. An IOException is logged and yields null.
   */
  public static InputStream getProposalStreamFromAPTFile(File aptFile) {
    try {
      InputStream proposalStream = null;
      if (JarUtils.isJarFile(aptFile)) {
        try (final JarFile aptAsJar = new JarFile(aptFile)) {
          final Manifest aptManifest = aptAsJar.getManifest();
          final Attributes mainAttr = aptManifest.getAttributes(APT_ATTRIBUTES);
          final String fileName = mainAttr.getValue(PROPOSAL_FILE_ENTRY);
          final JarEntry proposalEntry = aptAsJar.getJarEntry(fileName);
          // The entry is read fully into memory so the stream stays usable after
          // try-with-resources closes the jar file.
          proposalStream = new ByteArrayInputStream(aptAsJar.getInputStream(proposalEntry).readAllBytes());
        }
      } else {
        proposalStream = new FileInputStream(aptFile);
      }
      return proposalStream;
    } catch (IOException e) {
      MessageLogger.getInstance().writeError(null, "Error getting input stream from APT file: " + e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The subclass's message must contain a format slot for the file, because String.format inserts
   * the file there.
   */
  protected final void reportFileOpenError(File file, Exception e) {
    MessageLogger.getInstance().writeError(this,
        String.format(getFileOpenErrorMsg(), file),
        true,
        e);
  }

  protected abstract String getFileOpenErrorMsg();

  protected void reportURLOpenError(URL url) {
    String text = "Unable to load the selected URL: " + url + "\n\n"
        + "There may be a problem with the network connection, or the document may not be a properly formatted proposal file.";
    MessageLogger.getInstance().writeError(this, text, true);
  }


  /**
   * Returns false when a tool vetoes the close or the user cancels the save prompt, and true once
   * the document is removed. Tools are asked about CLOSING both before and after the save prompt,
   * so a veto can also follow a save.
   */
  protected boolean closeDocument(TinaDocument iDocument, boolean iForce) {
    try {
      setStatusText("Closing " + iDocument);
      if (!notifyToolsAboutDocumentIo(iDocument, DocumentIoEvent.CLOSING)) {
        return false;
      }
      // Ends any in-progress field edit first, so the changed check and any save include the value
      // being typed.
      TinaFieldEditor.stopCurrentEditing();
      // The prompt appears only in the GUI, only for a changed document, and only when iForce is
      // true; Yes saves, No discards, and Cancel or closing the dialog aborts the close.
      if (!isBatchMode() && iDocument.isChanged() && iForce) {
        String button = "Save Changes?";
        switch (TinaOptionPane.showConfirmDialog(null, iDocument + " has been modified" + "\n"
            + "The changes may be in data generated by tools." + "\n"
            + "Save changes?",
            button, JOptionPane.YES_NO_CANCEL_OPTION)) {
          case JOptionPane.YES_OPTION:
            saveDocument(iDocument);
            break;
          case JOptionPane.NO_OPTION:
            break;
          default:
            return false;
        }
      }
      if (!notifyToolsAboutDocumentIo(iDocument, DocumentIoEvent.CLOSING)) {
        return false;
      }

      // Undo entries for the document are dropped before it leaves the tree, so undo can no longer
      // reach a closed document.
      TinaUndoManager.getInstance().removeUndosForDocument(iDocument);

      fRootDocumentElement.remove(iDocument);
      fFile2DocumentMap.remove(iDocument.getFile());
      if (iDocument.getURL() != null) {
        fURL2DocumentMap.remove(iDocument.getURL());
      }
      // The context is cleared even if a different document was current, so after any close there
      // is no current document.
      fContext.setCurrentDocument(null);
      // With an existing manager, a final backup is taken when backups are enabled and the manager
      // is dropped either way. Without one, a new manager takes the final backup only if its
      // initial backup succeeded.
      if (iDocument.getFile() != null) {
        if (fBackupManagers.containsKey(iDocument.getFile())) {
          if (backupEnabled()) {
            getBackupManager(iDocument.getFile()).performFinalBackup();
          }
          removeBackupManager(iDocument.getFile());
        } else if (backupEnabled()) {
          BackupManager bm = new SimpleDatesBackupManager(iDocument.getFile(), fBackupExtension);
          if (bm.performInitialBackup()) {
            bm.performFinalBackup();
          }
        }
      }
    } finally {
      setStatusText(null);
    }
    return true;
  }

  /**
   * With no current document, this counts as a successful close and returns true.
   */
  @Override
  public boolean closeCurrentDocument(boolean force) {
    TinaDocument current_document = fContext.getCurrentDocument();
    if (current_document != null) {
      return closeDocument(current_document, force);
    } else {
      return true;
    }
  }

  protected boolean closeAllDocuments() {
    // The children are copied first, because each close removes a child from the live list. The
    // loop stops at the first close that is refused or vetoed, leaving the rest open.
    for (TinaDocumentElement doc : new Vector<>(fRootDocumentElement.getChildren())) {
      if (!closeDocument((TinaDocument) doc, true)) {
        return false;
      }
    }
    return true;
  }

  public void setTinaBrowser(TinaBrowser browser) {
    fBrowser.set(browser);
  }


  //TOOLS AND PLUGINS
  //
  protected void loadDocumentModelsAndPlugInHelpers() {
  }

  /**
   * Empty hook, called by initialize after ExportTool is queued as a plug-in and before the
   * diagnostics tool is added; subclasses add their plug-in tools here.
   */
  protected void loadPlugIns() {
  }

  /**
   * A tool loads when either its long or its short name matches the requested tool list.
   */
  protected boolean shouldLoadTool(TinaToolController tool) {
    return shouldLoadTool(tool.getToolName()) || shouldLoadTool(tool.getToolShortName());
  }

  /**
   * A null list (from setToolsToRun("All")) loads every tool. A tool with a null name never
   * matches an explicit list. Names are compared trimmed and ignoring case, so " spell " matches
   * "Spell".
   */
  protected boolean shouldLoadTool(String toolName) {
    if (sToolsToRun == null) {
      return true;
    } else if (toolName == null) {
      return false;
    } else {
      for (String tool : sToolsToRun) {
        if (tool.trim().equalsIgnoreCase(toolName.trim())) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public Collection getLoadedPlugIns() {
    return fPlugInTools;
  }

  public Collection<TinaToolController> getAllTools() {
    return fAllTools;
  }

  /**
   * Registers a helper class that getAllExportActions may instantiate when no loaded tool provides
   * an export action's helper type.
   */
  public void addPlugInHelper(Class documentClass, String documentShortName, URL iconURL) {
    PlugInHelper helper = new PlugInHelper(documentClass,
        documentShortName,
        iconURL);
    fPlugInHelpers.add(helper);
    MessageLogger.getInstance().writeDebug(this, "Adding PlugIn Helper: " + helper);
  }


  /**
   * Each model gets a new-document action and a JDOM binding that ties the binding name to the
   * class. A failed binding is only printed, so the model is still offered for new documents, but
   * openFile may be unable to map that root element to the class.
   */
  public void addDocumentModel(Class<?> documentClass, String documentShortName, String binding) {
    DocumentModel model = new DocumentModel(documentClass, documentShortName, null);
    fDocumentModels.add(model);
    NewDocumentAction lAction = new NewDocumentAction(model, this);
    fNewDocumentActions.add(lAction);
    try {
      JdomBindingFactory.addJdomBinding(binding, documentClass);
    } catch (Exception e) {
      e.printStackTrace();
    }
    MessageLogger.getInstance().writeDebug(this, "Adding Document Model: " + model);
  }

  /**
   * Returns the first model whose class has exactly this fully qualified name, or null if none
   * does.
   */
  protected DocumentModel findDocumentModel(String className) {
    DocumentModel foundMatch = null;
    Iterator it = fDocumentModels.iterator();
    while (foundMatch == null && it.hasNext()) {
      DocumentModel candidate = (DocumentModel) it.next();
      Class thatClass = candidate.getDocumentClass();
      if (thatClass != null && className.equals(thatClass.getName())) {
        foundMatch = candidate;
      }
    }
    return foundMatch;
  }

  /**
   * Same first-match lookup as findDocumentModel, but over the plug-in helpers.
   */
  protected PlugInHelper findPlugInHelper(String className) {
    PlugInHelper foundMatch = null;
    Iterator it = fPlugInHelpers.iterator();
    while (foundMatch == null && it.hasNext()) {
      PlugInHelper candidate = (PlugInHelper) it.next();
      Class thatClass = candidate.getDocumentClass();
      if (thatClass != null && className.equals(thatClass.getName())) {
        foundMatch = candidate;
      }
    }
    return foundMatch;
  }

  /**
   * The importer is created through its public no-argument constructor and then given its
   * extension and this controller.
   */
  public void addImporter(Class importerClass, String importExtension)
      throws IllegalAccessException, InstantiationException {
    TinaImportAction importer = (TinaImportAction) importerClass.newInstance();
    importer.setExtension(importExtension);
    importer.setController(this);
    fImporters.add(importer);
  }

  /**
   * Every tool gets the shared context and this controller. A tool that throws from
   * setTinaController is still kept, and the failure is logged only at debug level.
   */
  public void addTool(final TinaToolController iTool) {
    fAllTools.add(iTool);

    iTool.setContext(fContext);
    try {
      iTool.setTinaController(this);
    } catch (Exception ex) {
      MessageLogger.getInstance().writeDebug(this, "Tool " + iTool + " does not implement setTinaController method.");
    }

    // Anonymous tools get no browser action, so they cannot be selected from the toolbar.
    if (!(iTool instanceof AnonymousTool)) {
      AbstractAction toolAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          setActiveTool(iTool);

          // Background tools run without taking over the main view, so their toolbar button is not
          // left in the selected state.
          if (!(iTool instanceof BackgroundTool)) {
            if (event.getSource() instanceof AbstractButton) {
              ((AbstractButton) event.getSource()).setSelected(true);
            }
          }
        }
      };

      if (getTinaBrowser() != null) {
        getTinaBrowser().addTool(iTool, toolAction);
      }
    }
  }

  /**
   * Returns immediately for a null tool, or for the current tool unless an update is forced. The
   * switch itself is queued on the Swing event thread, so it happens after the caller returns.
   */
  @Override
  public void setActiveTool(final TinaToolController tool, final boolean shouldForceUpdate) {
    if (tool == null || (fCurrentTinaTool == tool && !shouldForceUpdate)) {
      return;
    }
    SwingUtilities.invokeLater(() -> {
      // A background tool is only activated and never replaces the current tool. Any other tool
      // deactivates the previous one, clears the inferred elements, becomes current, and sets
      // whether Print is available.
      if (!(tool instanceof BackgroundTool)) {
        if (fCurrentTinaTool != null) {
          fCurrentTinaTool.deactivate();
        }
        fContext.clearInferredDocumentElements();
        fCurrentTinaTool = tool;
        if (getTinaBrowser() != null) {
          getTinaBrowser().setActiveTool(tool);
        }
        PrintAction.setEnabled(
            ((tool instanceof Printable) ||
                (tool instanceof Pageable) ||
                (tool instanceof SimplePrintable)));
      }
      tool.activate();
    });
  }

  /**
   * Always forces the update, so re-selecting the current tool activates it again.
   */
  @Override
  public void setActiveTool(final TinaToolController tool) {
    setActiveTool(tool, true);
  }

  /**
   * Adds a document built elsewhere, going through the same registration steps as a new document,
   * including marking it changed.
   */
  public synchronized void addDocument(TinaDocument aDocument) {
    AddDocumentAdditionProcess lProcess = new AddDocumentAdditionProcess(aDocument, this);
    lProcess.doAddition();
  }

  /**
   * The controller starts listening to the document, and its first child becomes the lead
   * selection so the editors have something selected.
   */
  private final void beginListeningForLeadElementRequests(final TinaDocument aDocument) {
    aDocument.addTinaDocumentListener(this);
    if (!aDocument.getChildren().isEmpty()) {
      requestLeadElement((TinaDocumentElement) aDocument.getChildren().get(0));
    }
  }

  /**
   * Documents without a file are skipped, which keeps null out of the map.
   */
  public void registerDocumentForFile(File iFile, TinaDocument aDocument) {
    if (iFile == null) {
      return;
    }
    fFile2DocumentMap.put(iFile, aDocument);
  }

  /**
   * Forwarded to the undo manager; openFile uses it to keep loading steps off the undo stack.
   */
  @Override
  public void setIgnoreEdits(boolean ignore) {
    TinaUndoManager.getInstance().setIgnoreEdits(ignore);
  }

  protected void addBackupManager(File f, BackupManager bm) {
    fBackupManagers.put(f, bm);
  }

  protected BackupManager getBackupManager(File f) {
    return fBackupManagers.get(f);
  }

  protected void removeBackupManager(File f) {
    fBackupManagers.remove(f);
  }

  /**
   * Backups run only when the backup property is not set to true and the user preference enables
   * them.
   */
  protected boolean backupEnabled() {
    return !isOverrideBackups() && getTinaPreferences().getEnableBackups();
  }

  /**
   * Opens a document identified by a file selection dialog.
   */
  public void openDocument() {
    // Opening from the dialog also gives loadLatestVersionOfDocument a chance to run, in editing
    // mode, on the new document.
    if (TinaFileChooser.showOpenDialog(getFileExtensionFilters()) == JFileChooser.APPROVE_OPTION) {
      if (openFile(TinaFileChooser.getSelectedFile())) {
        loadLatestVersionOfDocument(false);
      }
    }
  }

  /**
   * Pretty-prints with three-space indentation for JDOM saves.
   */
  protected XMLOutputter getXMLOutputter() {
    Format format = Format.getPrettyFormat();
    format.setIndent("   ");
    XMLOutputter outputter = new XMLOutputter(format);
    return outputter;
  }

  /**
   * Writes the document to a temporary file, then copies it to the
   * document's file.  The temporary file is deleted afterwards.
   *
   * @param document the document to save
   */

  protected boolean writeDocument(TinaDocument document) {
    MessageLogger.getInstance().writeDebug(this, "Saving " + document);

    try {
      // Ends an in-progress field edit so the value being typed is saved too.
      TinaFieldEditor.stopCurrentEditing();

      setStatusText("Saving " + document);
      File target = document.getFile();
      // The document must already have a file; saveDocument routes documents without one to Save
      // As first. The temporary file sits beside the target, for example /x/plan.abc.tmp for
      // /x/plan.abc.
      File temp = new File(target.getAbsolutePath() + ".tmp");

      try {
        // Tools can prepare the document for saving, but their answer is ignored, so this
        // notification cannot cancel a save.
        notifyToolsAboutDocumentIo(document, DocumentIoEvent.READY_TO_SAVE);

        if (document.getFileInterface() == FileInterface.JDOM) {
          FileOutputStream fos = null;
          OutputStream os = null;
          ByteArrayOutputStream baos = null;
          Document dom = document.getDom();
          XMLOutputter outputter = getXMLOutputter();
          fos = new FileOutputStream(temp);
          try {
            // For a jar save, the XML is first written to memory so it can be stored as a jar
            // entry; otherwise it goes straight into the temporary file.
            if (document.saveAsJar()) {
              baos = new ByteArrayOutputStream();
              os = baos;
            } else {
              os = fos;
            }
            outputter.output(dom, os);

            // The jar is built on the temporary file's stream: the manifest names the entry, the
            // XML bytes are written into it with carriage returns removed, and closing the jar
            // stream finishes the archive before fos is closed in the finally block.
            if (document.saveAsJar()) {
              Manifest aptManifest = createManifest(document);
              JarOutputStream storeOS = createJarStreamForProposal(aptManifest, fos);
              storeOS = createStreamForProposal(aptManifest, storeOS);
              storeOS.write(cleanupByteArray(baos));
              storeOS.close();
            }
          } finally {
            fos.close();
          }
        } else if (document.getFileInterface() == FileInterface.JAXB) {
          // JAXB documents write the temporary file themselves. A failure becomes an IOException,
          // and success with issues shows a warning but continues.
          TinaDocumentIoInterface.FILE_RETURN_CODE retCode = document.saveDocument(temp);

          if ((retCode != TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS) && (retCode != TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS_WITH_ISSUE)) {
            throw new IOException("Failed to write document [" + document + "]");
          } else if (retCode == TinaDocumentIoInterface.FILE_RETURN_CODE.RET_SUCCESS_WITH_ISSUE) {
            TinaOptionPane.showMessageDialog(null,
                "Proposal was saved, but problems within the proposal were detected.  Please review your diagnostics.",
                "Saved with warnings",
                JOptionPane.WARNING_MESSAGE);
          }
        }

        // Only after the temporary file is complete is it copied over the target, so a failure
        // while writing leaves the previous target untouched.
        if (FileUtils.copy(temp, target) == false) {
          throw new IOException("Failed to copy [" + temp.getName() + "] to [" + target.getName() + "]!");
        }
        // The document is marked unchanged only after the copy succeeds, so any failure above
        // leaves it flagged as changed.
        document.setChanged(false);
        document.documentSaved();
        registerDocumentForFile(target, document);
        addRecentFile(target);
        notifyToolsAboutDocumentIo(document, DocumentIoEvent.SAVED);
        BackupManager bm = null;
        // The first save of a file creates and keeps a manager even when backups are disabled,
        // with the initial snapshot only when they are enabled. Later saves take an intermediate
        // snapshot only when backups are enabled.
        if (!fBackupManagers.containsKey(target)) {
          bm = new SimpleDatesBackupManager(target, fBackupExtension);
          addBackupManager(target, bm);
          if (backupEnabled()) {
            bm.performInitialBackup();
          }
        } else {
          if (backupEnabled()) {
            bm = getBackupManager(target);
            bm.performIntermediateBackup();
          }
        }
        return true;
      } catch (Exception e) {
        // Any failure is reported with a popup and the method returns false; the document stays
        // marked as changed.
        MessageLogger.getInstance().writeError(this,
            "Error writing " + sDocumentTypeName + ": \n" + e + "\n"
                + "A backup of any previous save is available.", true, e);
        e.printStackTrace();
      } finally {
        // The temporary file is deleted whether the save succeeded or failed.
        temp.delete();
      }
    } finally {
      setStatusText(null);
      // This kind of heavyweight thing should not be called from random locations
      System.gc();
    }

    return false;
  }

  // Strips the carriage return characters from the output.
  private byte[] cleanupByteArray(ByteArrayOutputStream baos) {
    // Keeps every byte except 13, the carriage return, so the stored XML uses bare line feeds.
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    for (byte b : baos.toByteArray()) {
      if (b != 13) {
        output.write(b);
      }
    }
    return output.toByteArray();
  }

  /**
   * Names the jar entry "<id>.xml" when the document has an ID, for example 42 gives "42.xml";
   * otherwise it uses the file name with its extension swapped for xml. The extension is split as
   * a regular expression and the text before the first match is kept, so "plan.abc" with extension
   * "abc" becomes "plan.xml".
   */
  public static Manifest createManifest(TinaDocument document) {
    Integer schemaDBId = document.getDocumentID();
    String fileName = (schemaDBId != null) ? schemaDBId.toString() + ".xml" : document.getFile().getName();
    if (fileName.endsWith(document.getFilenameExtension())) {
      fileName = fileName.split(document.getFilenameExtension())[0] + "xml";
    }
    Attributes mainAttributes = new Attributes();
    mainAttributes.putValue(PROPOSAL_FILE_ENTRY, fileName);
    Manifest aptManifest = new Manifest();
    aptManifest.getEntries().put(APT_ATTRIBUTES, mainAttributes);
    return aptManifest;
  }

  /**
   * The manifest is written at the start of the jar. On failure the error is logged and null is
   * returned.
   */
  public static JarOutputStream createJarStreamForProposal(Manifest manifest, OutputStream os) {
    try {
      JarOutputStream store = new JarOutputStream(os, manifest);
      return store;
    } catch (IOException e) {
      MessageLogger.getInstance().writeError(null, "Error creating JarOutputStream: " + e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Opens the single entry named by the manifest's proposal attribute, so the next bytes written
   * to the stream form that entry.
   */
  public static JarOutputStream createStreamForProposal(Manifest manifest, JarOutputStream store) {
    try {
      JarOutputStream newStore = store;
      Attributes mainAttr = (Attributes) manifest.getEntries().get(APT_ATTRIBUTES);
      final String fileName = mainAttr.getValue(PROPOSAL_FILE_ENTRY);
      newStore.putNextEntry(new JarEntry(fileName));
      return newStore;
    } catch (IOException e) {
      MessageLogger.getInstance().writeError(null, "Error creating entry for proposal: " + e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * @param   document  the model to save
   *
   * @return  true if saved, false if not.
   */
  public boolean saveDocument(TinaDocument document) {
    // A document without a file goes through Save As, which shows the dialog and keeps
    // non-cloneable data.
    if (document.getFile() == null) {
      return saveAsDocument(document, null, false);
    } else {
      return writeDocument(document);
    }
  }

  /**
   * Save the current document.  If it has no file yet, delegate to
   * saveAsDocument()
   *
   * @return   true if saved, false if not.
   * @see #saveAsDocument
   */
  public boolean saveDocument() {
    // The current document must exist, since its file is checked right away.
    return saveDocument(fContext.getCurrentDocument());
  }

  /**
   * Save the document out to a new target.
   */
  public void saveAsDocument(final boolean removeNonCloneable) {
    // Shows the Save As dialog for the current document.
    saveAsDocument(fContext.getCurrentDocument(), null, removeNonCloneable);
  }

  /**
   * Save the document out to a new target.
   */
  public void saveAsDocument(File file, final boolean removeNonCloneable) {
    saveAsDocument(fContext.getCurrentDocument(), file, removeNonCloneable);
  }

  /**
   * Save the document out to a new target.
   */
  public boolean saveAsDocument(TinaDocument document, File iTarget, final boolean removeNonCloneable) {
    File target = iTarget;


    // With no target given, the dialog starts at the document's current file, or at an empty name
    // for an untitled document.
    if (target == null) {
      if (document.getFile() != null) {
        TinaFileChooser.setSelectedFile(document.getFile());
      } else {
        TinaFileChooser.setSelectedFile(new File(""));
      }

      if (TinaFileChooser.showSaveDialog(getFileExtensionFilters(), "Save " + document + " As") == JFileChooser.APPROVE_OPTION) {
        File current_file = document.getFile();

        // The old file and URL keys are removed before anything is written, so the document is
        // registered again only under the new target once the write succeeds.
        if (current_file != null) {
          fFile2DocumentMap.remove(current_file);
        }
        if (document.getURL() != null) {
          fURL2DocumentMap.remove(document.getURL());
        }

        target = TinaFileChooser.getSelectedFile();
        String fileName = target.getName();

        // When the folder-as-document preference is on and the chosen path does not exist, it
        // becomes a new folder that holds the file. Otherwise the chosen file's parent folder is
        // used. For example, with the preference on, choosing a missing /x/plan with extension abc
        // gives /x/plan/plan.abc; with it off, it gives /x/plan.abc.
        if (getTinaPreferences().getFolderAsProposal()) {
          if (!target.exists()) {
            target.mkdir();
          } else {
            target = target.getParentFile();
          }
        } else {
          target = target.getParentFile();
        }
        // The extension is added only when the name lacks it, so "plan.abc" stays as it is.
        final String extension = document.getFilenameExtension();
        if (!fileName.endsWith(extension)) {
          fileName = fileName + "." + extension;
        }

        if (target.isDirectory()) {
          target = new File(target, fileName);
        }
        // If the user declines to replace an existing file, nothing is saved and the method
        // returns false.
        if (target.exists() && (TinaFileChooser.confirmFileReplace(target) == false)) {
          target = null;
        }
      }
    }

    if (target != null) {
      // Non-cloneable data is removed only on request, before the new file is set and written.
      if (removeNonCloneable) {
        document.removeNonCloneableData();
      }
      document.setFile(target);
      if (writeDocument(document)) {
        if (getTinaBrowser() != null) {
          getTinaBrowser().setCurrentDocument(document);
        }
        return true;
      }
    }
    return false;
  }


  /**
   * Save all of the documents.
   */
  public void saveAllDocuments() {
    // Each document is saved in tree order. Untitled ones open a Save As dialog, and the
    // individual results are ignored.
    for (TinaDocumentElement doc : fRootDocumentElement.getChildren()) {
      saveDocument((TinaDocument) doc);
    }
  }



  /**
   * Reverts the current document to its most recently saved version.
   */
  public void revert() {
    // A current document is required. Revert closes it without a second prompt and reopens it from
    // its file, or else from its URL.
    TinaDocument current_document = fContext.getCurrentDocument();
    File revert_file = current_document.getFile();
    URL revert_url = current_document.getURL();
    String name = (revert_file != null) ? revert_file.getName() : current_document.toString();
    String prompt;
    if (current_document.isChanged()) {
      prompt = "Do you want to revert to the most recently saved version of " + name + "?" + "\n" +
          "Your changes will be lost.";
    } else {
      prompt = "Revert " + name + "?" + "\n" +
          "The proposal that is being reverted has not been changed.";
    }
    int selection = TinaOptionPane.showConfirmDialog(null, prompt, "Revert Changes?", JOptionPane.OK_CANCEL_OPTION);

    // OK_CANCEL_OPTION returns 0 for OK, so any other choice, including closing the dialog, leaves
    // the document untouched.
    if (selection != 0) {
      return;
    }

    //attempt to close doc
    if (closeCurrentDocument(false)) {
      // The file and URL were captured before closing, because closing clears the current
      // document.
      if (revert_file != null) {
        if (openFile(revert_file)) {
          loadLatestVersionOfDocument(false);
        }
      } else if (revert_url != null) {
        openURL(revert_url);
      }
    }
  }

  /**
   * Called when a proposal is loaded with the flag specifying whether or not it should be
   * locked for editing.  This method is a no-op in Tina and returns "Continue" if not overridden.
   *
   * @param   isViewMode,  true if the document is to be opened without a lock.
   */
  public String loadLatestVersionOfDocument(boolean isViewMode) {
    // Hook that openFile's callers invoke after a successful open; this version does nothing and
    // returns "Continue".
    return "Continue";
  }


  /**
   * Prompts the user about saving the open documents, exits the VM if
   * they were all closed.
   */
  public void quit() {
    // Quit listeners run first, and an exception from one is shown to the user without stopping
    // the others or the quit.
    for (TinaQuitListener tool : fQuitListeners) {
      try {
        tool.tinaWillQuit();
      } catch (Exception e) {
        MessageLogger.getInstance().writeError(tool, "Tool Error:" + e, true);
      }
    }

    // The open files are recorded before closing, since closing empties the file map. Documents
    // from a URL are not in the map, so they are not reopened next session.
    getTinaPreferences().setOpenFiles(new ArrayList<File>(fFile2DocumentMap.keySet()));

    if (getTinaBrowser() != null) {
      getTinaPreferences().setBrowserSize(getTinaBrowser().getSize());
      getTinaPreferences().setBrowserLocation(getTinaBrowser().getLocation());
    }

    // If closing throws, closedAll stays true and the application still exits; a user cancel or
    // tool veto returns false and keeps it running.
    boolean closedAll = true;
    try {
      closedAll = closeAllDocuments();
    } catch (Exception e) {
      MessageLogger.getInstance().writeWarning(this, "Failed closing documents:" + e, true);
      e.printStackTrace();
    }

    // Exits only after every document is closed: it stops memory monitoring, sends the exit memory
    // figures and stops analytics, then writes metrics to Metrics.xml in the output folder.
    if (closedAll) {
      MemoryMonitor.INSTANCE.stopStatistics();
      MemoryMonitor.INSTANCE.stopPolling();

      reportExitMemoryToAnalytics();

      AnalyticsTracker.getInstance().stop();

      File logFile = new File(FilePath.getOutputDirectory(), "Metrics.xml");
      PerformanceMetrics.writePerformanceData(logFile);
      ExitStatus.exit();
    }
  }


  /**
   * True starts a new thread monitor. False shuts down the monitor from an earlier true call and
   * drops it.
   */
  protected void setThreadMonitorVisible(boolean b) {
    if (b) {
      fThreadMonitor = new ThreadMon();
      fThreadMonitor.init();
      fThreadMonitor.start();
    } else {
      fThreadMonitor.shutdown();
      fThreadMonitor = null;
    }
  }

  protected void setBackupExtension(String ext) {
    fBackupExtension = ext;
  }

  protected void setDefaultExtension(String ext) {
    fDefaultExtension = ext;
  }

  /**
   * Final and empty, so subclasses cannot react to context selection changes through this hook.
   */
  @Override
  public final void contextChanged(Set<TinaDocumentElement> nowSelected, Set<TinaDocumentElement> droppedSelected) {
  }

  /**
   * Enables Run All Tools only for a current document that supports it, and leaves the button
   * alone while a batch run is active.
   */
  public void updateBatchAction() {
    final TinaDocument document = fContext.getCurrentDocument();
    boolean enabled = false;
    if (document != null) {
      enabled = document.getRunAllToolsSupported();
    }
    if (!fBatchToolRunning) {
      BatchAction.setEnabled(enabled);
    }
  }

  /**
   * Switches every document-bound listener and action from the old document to the new one. Either
   * document may be null; a null new document disables Close, Close All, Save As and Save All.
   */
  @Override
  public void currentDocumentChanged(TinaDocument oldDocument, TinaDocument newDocument) {
    // Pointing the listener at the new document also rebuilds the export menu right away.
    if (fDocumentListener != null) {
      fDocumentListener.setDocument(newDocument);
    }
    if (oldDocument != null) {
      TinaActions.adapt(oldDocument).removeImportListListener(this);
    }
    if (newDocument != null) {
      TinaActions.adapt(newDocument).addImportListListener(this);
    }
    boolean enable = (newDocument != null);
    CloseAction.setEnabled(enable);
    CloseAllAction.setEnabled(enable);
    SaveAsAction.setEnabled(enable);
    SaveAllAction.setEnabled(enable);

    // Save and Revert state and tool enablement are refreshed before the property listener moves,
    // so they reflect the new document immediately.
    refreshDocumentChanged();
    updateTools();
    if (oldDocument != null) {
      oldDocument.removePropertyChangeListener(fDocumentListener);
    }
    if (newDocument != null) {
      newDocument.addPropertyChangeListener(fDocumentListener);
    }
    importListChanged();
    if (getTinaBrowser() != null) {
      getTinaBrowser().setCurrentDocument(newDocument);
    }
  }

  /**
   * With no current document, only the document-independent importers are offered; otherwise the
   * document's own import actions follow them.
   */
  public void importListChanged() {
    if (getTinaBrowser() != null) {
      TinaDocument lSelectedDocument = getContext().getCurrentDocument();
      if (lSelectedDocument == null) {
        getTinaBrowser().setImportActions(getDocumentIndependentImportActions());
      } else {
        getTinaBrowser().setImportActions(getAllImportActions(lSelectedDocument));
      }
    }
  }

  /**
   * Returns a copy, so callers cannot change the registered actions.
   */
  public List<NewDocumentAction> getNewDocumentActions() {
    return new ArrayList<NewDocumentAction>(fNewDocumentActions);
  }

  /**
   * Returns the diagnostics export first, followed by the document's own exports. For each export
   * that needs a helper, the first loaded tool of that type is used. Failing that, every
   * assignable plug-in helper class is instantiated and set in turn, so the last match remains.
   */
  public List<TinaExportAction> getAllExportActions(final TinaDocument aDocument) {
    TinaExportAction[] defaultArray = {ExportDiags};
    TinaExportAction[] additionalArray = aDocument.getExportActions();
    for (TinaExportAction action : additionalArray) {
      Class helperClazz = action.getHelperType();
      if (helperClazz != null) {
        Vector helpersOfType = getToolsOfType(helperClazz);
        if (helpersOfType != null && !helpersOfType.isEmpty()) {
          action.setHelper(helpersOfType.get(0));
        } else {
          for (PlugInHelper helper : fPlugInHelpers) {
            if (helperClazz.isAssignableFrom(helper.fClass)) {
              try {
                action.setHelper(helper.fClass.newInstance());
              } catch (InstantiationException e) {
                e.printStackTrace();
              } catch (IllegalAccessException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }
    // The combined list comes from Arrays.asList over a new array, so it cannot grow or shrink.
    return Arrays.asList((TinaExportAction[]) ArrayUtils.addArrays(defaultArray, additionalArray));
  }

  /**
   * Importers that need no document come first, followed by those the document provides.
   */
  protected List<Action> getAllImportActions(final TinaDocument aDocument) {
    List<Action> actions = Lists.newArrayList();
    actions.addAll(getDocumentIndependentImportActions());
    actions.addAll(TinaActions.getImportActions(aDocument, this));

    return actions;
  }

  public List<TinaImportAction> getDocumentIndependentImportActions() {
    return Lists.newArrayList(fImporters);
  }

  /**
   * Save is enabled for a changed or untitled document. Revert and Reveal are enabled when there
   * is a readable file or a URL to reload from. The window's modified and document-file client
   * properties are updated to match.
   */
  protected void refreshDocumentChanged() {
    TinaDocument current_document = fContext.getCurrentDocument();
    boolean do_save = (current_document != null && (current_document.isChanged() || current_document.getFile() == null));
    boolean do_revert = (current_document != null &&
        ((current_document.getFile() != null && current_document.getFile().canRead())
            || current_document.getURL() != null));
    SaveAction.setEnabled(do_save);
    RevertAction.setEnabled(do_revert);
    RevealOnDesktopAction.setEnabled(do_revert);
    if (getTinaBrowser() != null) {
      getTinaBrowser().getRootPane().putClientProperty("windowModified", do_save);
      getTinaBrowser().getRootPane().putClientProperty("Window.documentFile",
          (current_document == null) ? null : current_document.getFile());
    }
  }


  /**
   * Enables the tools that support the current document's types.
   */
  protected void updateTools() {
    // Only tools that support the current document's types are enabled. Without a current
    // document, enablement is left unchanged and the tooltip shows "<None enabled>".
    List<TinaToolController> supportedBatchTools = Lists.newArrayList();

    if (fContext.getCurrentDocument() != null) {
      List documentTypes = fContext.getCurrentDocument().getDocumentTypes();

      for (TinaToolController tool : getAllTools()) {
        boolean isDocumentSupported = tool.isDocumentTypeSupported(documentTypes);
        if (getTinaBrowser() != null) {
          getTinaBrowser().setToolEnabled(tool, isDocumentSupported);
        } else {
          tool.setEnabled(isDocumentSupported);
        }
        // Only supported tools whose class was registered through enableForRunAllTools are listed
        // in the Run All Tools tooltip.
        if (isDocumentSupported && isEnabledForRunAllTools(tool)) {
          supportedBatchTools.add(tool);
        }
      }
      // When the spreadsheet can show this document in the small bottom view, the divider returns
      // to 0.81; otherwise 1.0 pushes the divider to the edge.
      if (getTinaBrowser() != null) {
        // Set spreadsheet visible by default when SpreadSheet is enabled
        double dividerLocation = TinaSpreadsheetEditor.isDocumentSupportedInMiniView(fContext.getCurrentDocument().getDocumentTypes()) ? 0.81 : 1.0;
        getTinaBrowser().setInitialDividerLocation(dividerLocation);
      }
    }

    setBatchActionTooltip(supportedBatchTools);
    updateBatchAction();
  }

  /**
   * Registered by class, so every instance of that class counts as enabled.
   */
  protected void enableForRunAllTools(final BatchTool tool) {
    fRunAllToolsTools.add(tool.getClass());
  }

  protected boolean isEnabledForRunAllTools(final TinaToolController tool) {
    return tool instanceof BatchTool && fRunAllToolsTools.contains(tool.getClass());
  }

  /**
   * Makes a switch action undoable. Undo and redo both perform the switch again, so undoing relies
   * on a second switch restoring the earlier state, and the whole change is grouped under the name
   * "Switch".
   */
  private static Action convertSwitchAction(final TinaContext iContext, final TinaActionPerformer iPerformer, final SwitchAction iAction) {
    Preconditions.checkNotNull(iContext, "Context must exist");
    return new ActionWrapper(iAction) {
      // After running, the wrapper copies the switch action's current state, such as its name or
      // selection, through updateFromAction.
      private void doAction(ActionEvent e) {
        iAction.actionPerformed(e);
        updateFromAction(iAction);
      }

      @Override
      public void actionPerformed(final ActionEvent e) {
        final ActionEvent lEvent = e;
        try {
          TinaUndoManager.getInstance().beginUpdate("Switch");
          // A focus edit with the same lead element before and after, so undo and redo restore the
          // selection to that lead.
          TinaUndoManager.getInstance().addEdit(new ContextFocusEdit(iContext.getLeadDocumentElement(), iContext.getLeadDocumentElement(), iPerformer));
          // The edit is tied to the lead's document, or to none when there is no lead, so closing
          // that document drops it from the undo stack.
          TinaUndoManager.getInstance().addEdit(new AbstractTinaUndoableEdit(iContext.getLeadDocumentElement() != null ? iContext.getLeadDocumentElement().getTinaDocument() : null) {
            @Override
            public void undo() throws CannotUndoException {
              doAction(lEvent);
            }

            @Override
            public void redo() throws CannotRedoException {
              doAction(lEvent);
            }

            @Override
            public String getPresentationName() {
              return "Switch";
            }
          });
          doAction(lEvent);
        } finally {
          // The undo group is closed in the finally block even if the switch throws, which keeps
          // later edits out of it.
          TinaUndoManager.getInstance().endUpdate();
        }
      }
    };
  }

  /**
   * Wraps only SwitchAction instances for undo and passes every other action through unchanged,
   * keeping their order.
   */
  public static Action[] convertIfRequired(final TinaContext iContext, final List<Action> iActions, final TinaActionPerformer iPerformer) {
    List<Action> lReturned = new ArrayList<Action>();

    for (Action lAction : iActions) {
      if (lAction instanceof SwitchAction) {
        lReturned.add(convertSwitchAction(iContext, iPerformer, (SwitchAction) lAction));
      } else {
        lReturned.add(lAction);
      }
    }

    return lReturned.toArray(new Action[0]);
  }

  /**
   * Rebuilds the prominent actions for the new lead: the document's actions come first, and when
   * the lead is an element inside the document, its own actions follow in a "New" group. The
   * hierarchical editor's lead selection is then updated, even for a null lead.
   */
  public void leadElementChanged(TinaDocumentElement oldLead, TinaDocumentElement newLead) {
    final TinaDocumentElement lead = newLead;
    TinaActionList prominentGroup = new TinaActionList("ProminentActions", "SubActions");
    if (lead != null && lead.getTinaDocument() != null) {
      prominentGroup.addActions(convertIfRequired(fContext, TinaActions.getActions(lead.getTinaDocument(), this), this));
    }
    TinaActionList leadGroup = new TinaActionList("New");
    if (lead != null && lead != lead.getTinaDocument()) {
      leadGroup.addActions(convertIfRequired(fContext, TinaActions.getActions(lead, this), this));
      prominentGroup.add(leadGroup);
    }
    if (getTinaBrowser() != null) {
      if (lead != null) {
        // Grouping actions become undoable and go to the browser's group menu; a null lead leaves
        // the previous group menu in place.
        getTinaBrowser().setGroupMenuActions(GroupingAction.convertGroupingActionsToUndoables(fContext, lead.getGroupingActions(), this));
      }
      getTinaBrowser().setProminentActions(prominentGroup);
    }
    fHETool.setLeadSelection(lead);
  }

  /**
   * Making the element the only selection is how it becomes the lead.
   */
  public void requestLeadElement(TinaDocumentElement anElement) {
    setSelections(new TinaDocumentElement[]{anElement});
  }

  public void setSelections(TinaDocumentElement[] selections) {
    fHETool.setSelections(selections);
  }

  public void addSelections(TinaDocumentElement[] newSelections) {
    fHETool.addSelections(newSelections);
  }

  public void toggleSelection(TinaDocumentElement anElement) {
    fHETool.toggleSelection(anElement);
  }


  public void selectFromAnchor(TinaDocumentElement toElement) {
    fHETool.selectFromAnchor(toElement);
  }

  public void addSelectionsFromAnchor(TinaDocumentElement toElement) {
    fHETool.addSelectionsFromAnchor(toElement);
  }

  public void clearSelectionsOfType(Class theClass) {
    fHETool.clearSelectionsOfType(theClass);
  }


  //****************************************************************************
  //
  // Printing
  //
  //****************************************************************************

  public void print() {
    TinaFieldEditor.stopCurrentEditing();
    // Ends any in-progress field edit first. A SimplePrintable tool prints itself; otherwise a
    // Printable or Pageable tool is given to the shared printer job and the print dialog decides.
    // Any other tool reaches the dialog with whatever the job held before.
    if (fCurrentTinaTool instanceof SimplePrintable) {
      SimplePrintable printTool = (SimplePrintable) fCurrentTinaTool;
      printTool.print();
    } else {
      if (fCurrentTinaTool instanceof Printable) {
        initPageFormat();
        // A Printable uses the stored page format, created in landscape if none exists yet.
        fPrinterJob.setPrintable((Printable) fCurrentTinaTool, fPageFormat);
      } else if (fCurrentTinaTool instanceof Pageable) {
        fPrinterJob.setPageable((Pageable) fCurrentTinaTool);
      }
      if (fPrinterJob.printDialog()) {
        try {
          fPrinterJob.print();
        } catch (PrinterException pe) {
          // Print failures show a generic popup; the exception's details are not included.
          MessageLogger.getInstance().writeError(this, "Printer Error", true);
        }
      }
    }
  }

  public void find() {
    ensureFind();
    fFindController.showView();
  }

  public void findNext() {
    ensureFind();
    fFindController.selectNextField();
  }

  public void findPrevious() {
    ensureFind();
    fFindController.selectPreviousField();
  }

  /**
   * The find dialog controller is created on first use and reused, so search state carries over
   * between Find, Find Next and Find Previous.
   */
  private void ensureFind() {
    if (fFindController == null) {
      fFindController = new TinaFindDialogController(this);
    }
  }


  /**
   * Initialized after fContext, which is declared earlier in the class, so the diff mode receives
   * the live context.
   */
  protected TinaDiffMode fDiffMode = new TinaDiffMode(fContext);

  /**
   * A second invocation leaves diff mode by clearing the browser mode. Otherwise the first two
   * selected elements are compared, and a missing one is passed as null.
   */
  public void toggleDifferences() {
    if (fDiffMode.isActive) {
      getTinaBrowser().setBrowserMode(null);
    } else {
      List<TinaDocumentElement> elements = fContext.getCurrentDocumentElements();
      diffMode((elements.size() > 0) ? (TinaDocumentElement) elements.get(0) : null,
          (elements.size() > 1) ? (TinaDocumentElement) elements.get(1) : null);
    }
  }

  /**
   * Puts the browser into diff mode before diffing, and restores batch priorities in the finally
   * block even when the diff throws. The logged duration is in whole seconds through integer
   * division, so 1999 ms logs as 1.
   */
  public void diffMode(TinaDocumentElement leftElement, TinaDocumentElement rightElement) {
    long s_time = System.currentTimeMillis();
    MessageLogger.getInstance().writeDebug(this, "Starting Diff of " + leftElement + " and " + rightElement);
    fDiffMode.setController(this);
    if (getTinaBrowser() != null) {
      getTinaBrowser().setBrowserMode(fDiffMode);
    }
    TinaConstraintPriorities.disableBatchPriorities();

    try {
      fDiffMode.diff(leftElement, rightElement);
    } finally {
      TinaConstraintPriorities.enableBatchPriorities();
    }

    long e_time = System.currentTimeMillis();
    MessageLogger.getInstance().writeDebug(this, "Done Diffing " + leftElement + " and " + rightElement +
        " [" + ((e_time - s_time) / 1000) + " sec]");
  }

  /**
   * The diagnostic browser is created only in GUI mode.
   */
  public void revealDiagnostic(Diagnostic diagnostic) {
    fDiagnosticBrowser.revealDiagnostic(diagnostic);
  }

  protected void reportDifferences(TinaDocument doc, TinaDocument diffWith) {
    File dir;
    if (FilePath.getOutputDirectory() != null) {
      dir = FilePath.getOutputDirectory();
    } else {
      dir = doc.getDirectory(true);
    }
    String filename = doc.getFile().getName() + ".diff";

    MessageLogger.getInstance().writeDebug(this, "Reporting Differences of " + doc + " and " + diffWith + " to: " + filename);
    doc.reportDifferences(dir, filename);
  }

  /**
   * Export types come from a comma-separated property, trimmed one by one. When a type equals the
   * import type, its output file name is derived to avoid reusing the input name; for example,
   * a.xyz exported as xyz goes to a.xyz.output.xyz. Other types pass a null name so the exporter
   * chooses one.
   */
  private void doExports(File file) {
    String[] types = new String[0];
    if (getExportTypes() != null) {
      types = getExportTypes().split(",");
    }

    for (String exportType : types) {
      final String type = exportType.trim();
      System.out.println("Exporting " + type);
      String fileName = null;

      if (type.equals(getImportType())) {
        fileName = file.getName() + ".output." + type;
      }
      if (!doExport(type, fileName)) {
        MessageLogger.getInstance().writeError(this, "Export format " + type + " not supported.");
      }
    }
  }

  /**
   * Uses the first export action that accepts the type for the current document, and returns false
   * when none does or there is no current document.
   */
  protected boolean doExport(String type, String fileName) {
    TinaDocument currentDocument = fContext.getCurrentDocument();
    boolean answer = false;
    if (currentDocument != null) {
      List<TinaExportAction> list = getAllExportActions(currentDocument);
      if (list != null) {
        for (final TinaExportAction candidateAction : list) {
          if (candidateAction.canExport(type)) {
            answer = true;
            candidateAction.export(fileName);
            break;
          }
        }
      }
    }
    return answer;
  }

  /**
   * Unlike export, every importer of the matching type is run; the result is true when at least
   * one matched.
   */
  protected boolean importFile(final String type, final File file) {
    boolean answer = false;
    List<TinaImportAction> actions = getDocumentIndependentImportActions();
    if (actions != null) {
      for (final TinaImportAction action : actions) {
        if (action != null && action.getType().equals(type)) {
          answer = true;
          action.importFile(file, this, null);
        }
      }
    }
    return answer;
  }


  //****************************************************************************
  //
  // BATCH RUN
  //
  //****************************************************************************

  public void batchRun() {
    // Runs every batch tool over the context's current elements, then requests two garbage
    // collections.
    batchRunElements(fContext.getCurrentDocumentElements());
    System.gc();
    System.gc();
  }

  /**
   * "All" (in any case) means every tool, null means none (an empty array), and any other value is
   * split on commas, for example "Spell, Lint" becomes "Spell" and " Lint", which shouldLoadTool
   * trims.
   */
  protected static void setToolsToRun(String toolsString) {
    if ("All".equalsIgnoreCase(toolsString)) {
      sToolsToRun = null;
    } else if (toolsString == null) {
      sToolsToRun = new String[0];
    } else {
      sToolsToRun = toolsString.split(",");
    }
  }

  /**
   * Runs every BatchTool in fAllTools over the elements, one tool at a time. An exception from one
   * tool is printed and the next tool still runs.
   */
  protected void batchRunElements(List<TinaDocumentElement> elements) {
    TinaFieldEditor.stopCurrentEditing();
    PerformanceMetrics.recordMemory("Start Batch Run");

    // The extra one in the count keeps each tool's step below 100 until the end; with 3 batch
    // tools n is 4, so overall progress goes 25, 50, 75 and then 100 after the loop.
    int n = getNumberOfToolsOfType(BatchTool.class) + 1;
    int toolsRun = 0;
    for (TinaToolController tool_iter : fAllTools) {
      if (tool_iter instanceof BatchTool) {
        BatchTool tool = (BatchTool) tool_iter;
        String run_name = tool_iter.getToolName();
        setStatusText("Now running Batch Tool: " + run_name);
        try {
          PerformanceMetrics.recordTimeAndMemory("Start batch run of " + run_name);
          ProgressMonitor.setProgress("Run All Tools", 100.0 * ((double) (++toolsRun) / n));
          tool.startingBatchProcess(elements);

          // The counter starts at 1 so the percentage never reaches 100 during processing: with 4
          // handled elements it counts to 5, and progress reads 20, 40, 60 and 80.
          fElementsToProcess = 1;
          fElementsProcessed = 0;
          // A counting pass comes first so the processing pass can report a percentage.
          batchRun(tool, elements, tool.getBatchProcessingClasses(), true);
          batchRun(tool, elements, tool.getBatchProcessingClasses(), false);

          tool.endingBatchProcess(elements);
          PerformanceMetrics.recordTimeAndMemory("Finish batch run of " + run_name);
        } catch (Exception e) {
          System.err.println("Batch Tool Error: " + e);
          e.printStackTrace();
        } finally {
          ProgressMonitor.setProgress(run_name, 100.0);
          setStatusText(null);
        }
      }
    }
    ProgressMonitor.setProgress("Run All Tools", 100.0);
  }

  protected int getNumberOfToolsOfType(Class theClass) {
    int n = 0;
    for (TinaToolController tool_iter : fAllTools) {
      if (theClass.isInstance(tool_iter)) {
        n++;
      }
    }
    return n;
  }

  /**
   * Walks each element in list order through the single-element overload, with the same counting
   * or processing mode.
   */
  protected void batchRun(BatchTool tool, List<TinaDocumentElement> elements, Class[] handlingClasses, boolean justCount) {
    for (TinaDocumentElement element : elements) {
      batchRun(tool, element, handlingClasses, justCount);
    }
  }

  /**
   * An element of a handled class is counted or processed and its children are not visited. Any
   * other element is skipped, and the search continues in its children. For example, with only
   * sections handled, a document containing two sections processes just those two sections.
   */
  protected void batchRun(BatchTool tool, TinaDocumentElement element, Class[] handlingClasses, boolean justCount) {
    if (isHandledClass(element, handlingClasses)) {
      try {
        if (justCount) {
          fElementsToProcess++;
        } else {
          String run_name = tool.getToolName();
          String progress = run_name + " " + element;
          ProgressMonitor.setProgress(run_name,
              100.0 * ((double) ++fElementsProcessed / fElementsToProcess), progress);
          tool.batchProcess(element);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Recursion ends at leaf elements, whose children list is empty.
      batchRun(tool, element.getChildren(), handlingClasses, justCount);
    }
  }

  /**
   * True when the element is an instance of any listed class, including subclasses.
   */
  private boolean isHandledClass(TinaDocumentElement element, Class[] handlingClasses) {
    boolean isHandled = false;
    for (int h = 0; h < handlingClasses.length; h++) {
      if (handlingClasses[h].isInstance(element)) {
        isHandled = true;
        break;
      }
    }
    return isHandled;
  }

  public static boolean isBatchMode() {
    return Boolean.getBoolean(BATCH_PROPERTY);
  }

  /**
   * Also silences every message popup, so batch runs never wait for a dialog.
   */
  protected static void setBatchMode(boolean isBatch) {
    System.setProperty(BATCH_PROPERTY, String.valueOf(isBatch));
    MessageLogger.getInstance().setSuppressAllPopups(isBatch);
  }

  protected static void setReprocessMode(boolean iIsReprocess) {
    System.setProperty(REPROCESS_MODE_PROPERTY, String.valueOf(iIsReprocess));
  }

  public static boolean isReprocessMode() {
    return Boolean.getBoolean(REPROCESS_MODE_PROPERTY);
  }

  /**
   * Forced saves apply only to the documents visited by runUserSpecifiedActions.
   */
  public static boolean isForcingSaves() {
    return Boolean.parseBoolean(System.getProperty(FORCESAVES_PROPERTY));
  }

  public static void setForcesSaves(boolean isForcingSaves) {
    System.setProperty(FORCESAVES_PROPERTY, String.valueOf(isForcingSaves));
  }

  /**
   * When true, backupEnabled returns false whatever the user preference says.
   */
  public static boolean isOverrideBackups() {
    return Boolean.parseBoolean(System.getProperty(BACKUP_PROPERTY));
  }

  public static void setOverrideBackups(boolean isOverridingBackups) {
    System.setProperty(BACKUP_PROPERTY, String.valueOf(isOverridingBackups));
  }

  /**
   * Any non-null value, including ":new", turns on isDifferencing.
   */
  public static void setDiffWith(String diffName) {
    System.setProperty(DIFF_WITH_PROPERTY, diffName);
  }

  public static boolean isTestMode() {
    return Boolean.parseBoolean(System.getProperty(APT_TEST_MODE));
  }

  public static void setTestMode() {
    System.setProperty(APT_TEST_MODE, "true");
  }

  /**
   * Null removes the property, so getVisitsToProcess returns null.
   */
  public static void setVisitsToProcess(String visits) {
    if (visits == null) {
      System.clearProperty(VISITS_PROPERTY);
    } else {
      System.setProperty(VISITS_PROPERTY, visits);
    }
  }
  /**
   * Returns null when unset; otherwise the raw comma-separated entries, untrimmed, so "A, B"
   * yields "A" and " B".
   */
  public static String[] getVisitsToProcess() {
    final String visitsString = System.getProperty(VISITS_PROPERTY);
    return visitsString == null ? null : visitsString.split(",");
  }

  /**
   * Resolves each requested name through FilePath.findFile and returns the files that were found.
   * An empty or null name is only logged. Names that cannot be found are listed together in one
   * error, and in batch mode the process then exits with status 1.
   */
  public static Vector<File> getUserSpecifiedFiles() {
    Vector<File> answer = new Vector<File>();
    StringBuilder errorMessage = new StringBuilder();
    String separator = "";
    for (String start : sUserSpecifiedFiles) {
      MessageLogger.getInstance().write(MessageLogger.INFO,
          AbstractTinaController.class, "Loading user specified file: " + start + ".");

      // Empty names can come from the semicolon split, for example from "a.abc;;b.abc".
      if ((start != null) && (!"".equals(start))) {
        File file = FilePath.findFile(start);
        if (file == null) {
          errorMessage.append(separator).append(start);
          separator = ", ";
        } else {
          answer.add(file);
        }
      } else {
        MessageLogger.getInstance().write(MessageLogger.ERROR,
            AbstractTinaController.class, "APT encountered a null or empty file string while loading user specified files.");
      }
    }

    if (errorMessage.length() != 0) {
      StringBuilder prompt = new StringBuilder();
      prompt.append("You asked APT to load the following files: ");
      String separator2 = "";
      for (String start : sUserSpecifiedFiles) {
        prompt.append(separator2).append(start);
        separator2 = ", ";
      }
      prompt.append(".\n").append("It could not load the following files: ")
          .append(errorMessage).append('.');

      MessageLogger.getInstance().write(MessageLogger.ERROR,
          AbstractTinaController.class, prompt.toString(), true);
      if (AbstractTinaController.isBatchMode()) {
        System.err.println(prompt.toString());
        System.err.println("Because you are in batch mode, APT will quit so you can correct the problem.");
        ExitStatus.exit(1);
      }
    }

    return answer;
  }

  /**
   * The list is split on semicolons, so "a.abc;b.abc" requests two files; a null argument throws
   * NullPointerException.
   */
  protected static void setUserSpecifiedFiles(String fileList) {
    sUserSpecifiedFiles = fileList.split(";");
  }

  public static boolean isRunAll() {
    return Boolean.getBoolean(RUNALL_PROPERTY);
  }

  protected static void setRunAll(boolean isRunAll) {
    System.setProperty(RUNALL_PROPERTY, String.valueOf(isRunAll));
  }

  /**
   * Null means no import is requested, so loadSpecifiedFiles opens the files as native documents.
   */
  public static String getImportType() {
    return System.getProperty(IMPORT_TYPE_PROPERTY);
  }

  public static void setImportType(String type) {
    System.setProperty(IMPORT_TYPE_PROPERTY, type);
  }

  public static String getExportTypes() {
    return System.getProperty(EXPORT_TYPES_PROPERTY);
  }

  public static void setExportTypes(String types) {
    System.setProperty(EXPORT_TYPES_PROPERTY, types);
  }

  public static boolean isDBUpdate() {
    return Boolean.parseBoolean(System.getProperty(DB_UPDATE_PROPERTY));
  }

  public static void setDBUpdate() {
    System.setProperty(DB_UPDATE_PROPERTY, "true");
  }

  public static boolean isSULock() {
    return Boolean.parseBoolean(System.getProperty(SU_LOCK_PROPERTY));
  }

  public static void setSULock() {
    System.setProperty(SU_LOCK_PROPERTY, "true");
  }

  /**
   * The four document IO moments reported to DocumentIoMonitor tools.
   */
  private enum DocumentIoEvent {
    LOADED, READY_TO_SAVE, SAVED, CLOSING;
  }

  /**
   * Only CLOSING can fail: the first monitor that refuses stops the loop and returns false. An
   * exception from any monitor is logged and treated as agreement, so the remaining tools are
   * still notified.
   */
  protected boolean notifyToolsAboutDocumentIo(final TinaDocument iDocument, final DocumentIoEvent iEvent) {
    for (TinaToolController tool : fAllTools) {
      if (tool instanceof DocumentIoMonitor) {
        DocumentIoMonitor lMonitor = (DocumentIoMonitor) tool;
        try {
          switch (iEvent) {
            case LOADED:
              lMonitor.documentLoaded(iDocument);
              break;
            case READY_TO_SAVE:
              lMonitor.documentReadyToSave(iDocument);
              break;
            case SAVED:
              lMonitor.documentSaved(iDocument);
              break;
            case CLOSING:
              // The batch flag lets a monitor decide without prompting when no user is present.
              if (!lMonitor.documentClosing(iDocument, isBatchMode())) {
                return false;
              }
              break;
            default:
              throw new UnsupportedOperationException(iEvent + " is unknown io operation for tools");
          }
        } catch (Exception e) {
          MessageLogger.getInstance().writeError(this,
              "Exception notifying " + tool + " about document IO " + iEvent + " is " + e,
              false);
          e.printStackTrace();
        }
      }
    }
    return true;
  }

  /**
   * Builds a tooltip such as "Run the following tools on the selected parts of the document:
   * Spell, Lint", or ends with "<None enabled>" for a null or empty list.
   */
  protected void setBatchActionTooltip(Collection<TinaToolController> toolList) {
    StringBuilder tooltip = new StringBuilder();

    tooltip.append("Run the following tools on the selected parts of the ").append(sDocumentTypeName.toLowerCase()).append(": ");

    if (toolList == null || toolList.isEmpty()) {
      tooltip.append("<None enabled>");
    } else {
      Iterator<TinaToolController> i = toolList.iterator();
      tooltip.append(i.next().getToolName());
      while (i.hasNext()) {
        TinaToolController tool = i.next();
        tooltip.append(", ").append(tool.getToolName());
      }
    }

    BatchAction.putValue(Action.SHORT_DESCRIPTION, tooltip.toString());
  }

  /**
   * Returns a new Vector of every tool that is an instance of the class, in registration order; an
   * empty Vector means there is none.
   */
  @Override
  public <T> Vector<T> getToolsOfType(Class<T> theClass) {
    Vector<T> similarTools = new Vector<T>();
    for (Object decorator : fAllTools) {
      if (theClass.isInstance(decorator)) {
        similarTools.add(theClass.cast(decorator));
      }
    }
    return similarTools;
  }

  /**
   * Returns the first tool whose long name matches exactly, including case, or null; short names
   * are not checked.
   */
  @Override
  public TinaToolController getToolByName(String toolName) {
    if (toolName != null) {
      for (Object obj : fAllTools) {
        if ((obj instanceof TinaToolController) && (toolName.equals(((TinaToolController) obj).getToolName()))) {
          return (TinaToolController) obj;
        }
      }
    }
    return null;
  }

  /**
   * Called by the undo manager, which supplies the menu text and enablement for the next redo.
   */
  @Override
  public void refreshRedoAction(final String name, final boolean enabled) {
    RedoAction.putValue(Action.NAME, name);
    RedoAction.setEnabled(enabled);
  }

  @Override
  public void refreshUndoAction(final String name, final boolean enabled) {
    UndoAction.putValue(Action.NAME, name);
    UndoAction.setEnabled(enabled);
  }

  @Override
  public void performAction(final TinaAction action) {
    action.performAction(this);
  }

  /**
   * Non-numeric or unset values give 0, since Integer.getInteger falls back to its default.
   */
  public static int getProposalLibraryVersionAsInteger() {
    return Integer.getInteger("apt.propversion", 0);
  }

  public static String getProposalLibraryVersion() {
    return System.getProperty("apt.propversion", "0");
  }

  public static String getBelsaVelEditNumber() {
    return System.getProperty(BELSAVEL_EDIT_NUMBER_PROPERTY);
  }

  /**
   * Accepts only text that parses as an integer 0 or greater: "7" is stored, while "-3" and "abc"
   * are rejected with a message on stderr and leave the property as it was.
   */
  public static void setBelsaVelEditNumber(String editNumber) {
    boolean valid = true;
    try {
      if (Integer.parseInt(editNumber) < 0) {
        valid = false;
      }
    } catch (Exception e) {
      valid = false;
    }
    if (valid) {
      System.setProperty(BELSAVEL_EDIT_NUMBER_PROPERTY, editNumber);
    } else {
      System.err.println("ERROR: Illegal BelsaVel Edit Number supplied.  Should be Integer 0 or greater, but got " + editNumber);
    }
  }

  /**
   * Returns an empty string when unset; otherwise every occurrence of the literal "dja" is
   * replaced by a space.
   */
  public static String getProposalCheckinDate() {
    String date = System.getProperty("apt.hst.propdate");
    if (date == null) {
      return "";
    }
    return date.replace("dja", " ");
  }

  public static boolean isNoSubExposures() {
    return Boolean.parseBoolean(System.getProperty(NOSUBEXPS_PROPERTY));
  }

  /**
   * Marked as a Cosi constraint; it applies the preference mask for the hierarchical editor's
   * children once both the preferences and a browser exist.
   */
  @CosiConstraint
  private void constrainBrowserChildrenMask() {
    if ((getTinaPreferences() != null) && (getTinaBrowser() != null)) {
      fHETool.setChildrenMask(getTinaPreferences().getMaskForHeChildren());
    }
  }
  // member variables for diagnostics display
  private TinaExportFileAction ExportDiags;

  /**
   * Tracks the current document's property changes for the controller. An "IsChanged" event
   * refreshes Save and Revert, the synthetic export-menu event rebuilds the export list, and every
   * event updates tool enablement.
   */
  private class DocumentListener implements PropertyChangeListener {
    private TinaDocument fDocument = null;

    /**
     * Sending a synthetic event right away rebuilds the export menu for the new document, or
     * empties it for null.
     */
    public void setDocument(TinaDocument iDocument) {
      fDocument = iDocument;
      propertyChange(new PropertyChangeEvent(this, "Change the Export Menu", null, null));
    }

    public void propertyChange(PropertyChangeEvent e) {
      if ("IsChanged".equals(e.getPropertyName())) {
        refreshDocumentChanged();
      }
      if ("Change the Export Menu".equals(e.getPropertyName()) && getTinaBrowser() != null) {
        if (fDocument == null) {
          getTinaBrowser().setExportActions(Lists.newArrayList());
        } else {
          getTinaBrowser().setExportActions(getAllExportActions(fDocument));
        }
      }
      // Runs for every property change, not only the two named above, so tool enablement follows
      // any change in the document's types.
      updateTools();
    }
  }

  /**
   * Shared template for bringing a document into the controller: the subclass supplies the
   * document, and this class makes it current, adds it under the root, registers its file, starts
   * listening to it, and marks it changed.
   */
  private static abstract class DocumentAdditionProcess {
    private final String fStatusText;
    private final AbstractTinaController fMyController;

    DocumentAdditionProcess(String iStatusText, AbstractTinaController iController) {
      fStatusText = iStatusText;
      fMyController = iController;
    }

    /**
     * Returns the added document, or null if creating or registering it throws. The task
     * registration and the status text are always cleared in the finally block.
     */
    TinaDocument doAddition() {
      try {
        fMyController.setStatusText(fStatusText);
        // The process registers as a task during the addition, which also enables the Stop action.
        TaskManager.getInstance().registerTask(this, fStatusText);
        final TinaDocument document = theDocumentToAdd();
        fMyController.fContext.setCurrentDocument(document);
        fMyController.fRootDocumentElement.add(document, true);
        // Documents without a file are skipped by registerDocumentForFile, so new untitled
        // documents stay out of the file map.
        fMyController.registerDocumentForFile(document.getFile(), document);

        document.setActive(true);
        document.setTinaDocument(document);

        fMyController.beginListeningForLeadElementRequests(document);

        // A new or added document starts marked as changed, so Save is enabled and closing it
        // prompts.
        document.setChanged(true);
        // Leaves the About tool for the main editor only when About is showing, so any other
        // active tool stays.
        if (fMyController.fCurrentTinaTool == fMyController.fAboutTool) {
          fMyController.setActiveTool(fMyController.fTopTool);
        }
        return document;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        TaskManager.getInstance().unregisterTask(this);
        fMyController.setStatusText(null);
      }
    }

    abstract TinaDocument theDocumentToAdd() throws Exception;
  }

  /**
   * Creates an empty document of the model's class through its public no-argument constructor.
   * When an import file is pending, the document starts in the loading state and records that
   * file.
   */
  private static class NewDocumentAdditionProcess extends DocumentAdditionProcess {
    private final DocumentModel fModel;
    private final File fOriginatingFile;

    public NewDocumentAdditionProcess(final DocumentModel iModel, final File iFile, final AbstractTinaController iController) {
      super("Creating new " + iModel.getShortName() + "...", iController);
      fModel = iModel;
      fOriginatingFile = iFile;
    }

    @Override
    TinaDocument theDocumentToAdd() throws Exception {
      final TinaDocument document = (TinaDocument) fModel.getDocumentClass().newInstance();
      if (fOriginatingFile != null) {
        document.setIsLoading(true);
        document.setImportedTextFile(fOriginatingFile);
      }
      return document;
    }
  }

  /**
   * Menu action that creates a new document of one model. The import file set through
   * setFileThatIsImporting is used by every later creation until it is reset.
   */
  public static final class NewDocumentAction extends AbstractAction {
    private final DocumentModel fModel;
    /**
     * Set and cleared for all actions at once by setCurrentlyImportingFile.
     */
    private File fFile = null;
    private final AbstractTinaController fMyController;

    public NewDocumentAction(final DocumentModel iModel, final AbstractTinaController iController) {
      super("New " + iModel.getShortName(), sNewDocumentIcon);
      fMyController = iController;
      putValue(Action.SHORT_DESCRIPTION, "Create a new " + iModel.getShortName());
      fModel = iModel;
    }

    public Class getClassThatIsMade() {
      return fModel.fClass;
    }

    public void setFileThatIsImporting(final File iFile) {
      fFile = iFile;
    }

    /**
     * A direct click creates the document but skips initializeNewDocument, which only the wrapped
     * menu items run.
     */
    public void actionPerformed(final ActionEvent e) {
      performCreation();
    }

    public TinaDocument performCreation() {
      return performCreation(fMyController);
    }

    /**
     * The performer argument is not used; the document is always added to this action's own
     * controller.
     */
    public TinaDocument performCreation(TinaActionPerformer iPerformer) {
      NewDocumentAdditionProcess lProcess = new NewDocumentAdditionProcess(fModel, fFile, fMyController);
      return lProcess.doAddition();
    }

    /**
     * GUI-side initialization of a newly created document, run after performCreation; it needs a
     * non-null document.
     */
    public void performGuiOnlyOperations(TinaDocument iDocument) {
      iDocument.initializeNewDocument();
    }
  }

  /**
   * A plug-in helper that also represents a document model offered through new-document actions.
   */
  public static class DocumentModel extends PlugInHelper {
    public DocumentModel(Class documentClass, String documentShortName, URL icon) {
      super(documentClass, documentShortName, icon);
    }

    public String toString() {
      return "DocumentModel " + getShortName() + " (" + getDocumentClass().getName() + ")";
    }
  }

  /**
   * Holds a document class with its short name and icon URL; the class is matched by name in the
   * find methods and instantiated by getAllExportActions.
   */
  protected static class PlugInHelper {
    final Class fClass;
    final String fShortName;
    final URL fUrl;

    public PlugInHelper(Class theClass, String shortName, URL url) {
      fClass = theClass;
      fShortName = shortName;
      fUrl = url;
    }

    public Class getDocumentClass() {
      return fClass;
    }

    public String getShortName() {
      return fShortName;
    }

    public URL getUrl() {
      return fUrl;
    }

    public String toString() {
      return "" + fClass;
    }
  }

  /**
   * Wraps a document that already exists so it goes through the same registration steps as a newly
   * created one.
   */
  private static class AddDocumentAdditionProcess extends DocumentAdditionProcess {
    private final TinaDocument fDocument;

    public AddDocumentAdditionProcess(final TinaDocument iDocument, final AbstractTinaController iController) {
      super("Adding Document...", iController);
      fDocument = iDocument;
    }

    @Override
    TinaDocument theDocumentToAdd() throws Exception {
      return fDocument;
    }
  }

  /*****************************************************************
   * Header support for the Export Pane
   *****************************************************************/
  private final TinaExportActionImproved.HeaderProvider fTinaHeaderProvider = this :: getStandardHeader;


  /**
   * Export panes get their header text from this provider, which delegates to getStandardHeader.
   */
  @Override
  public TinaExportActionImproved.HeaderProvider getHeaderProvider() {
    return fTinaHeaderProvider;
  }

  /**
   * Builds four header lines: a title, an empty line, the version, and the time of the call; the
   * version is empty before any controller exists.
   */
  public static String[] getStandardHeaderStrings() {
    String[] result = {"APT Output Product",
        "",
        "APT Version: " + getApplicationVersionString(),
        "Date: " + Calendar.getInstance().getTime()};
    return result;
  }

  public static String getApplicationVersionString() {
    if (fController == null) {
      return "";
    }
    return fController.getApplicationVersion();
  }

  /**
   * Puts the prefix and a space in front of each header line and ends every line with a newline.
   * With "#", each of the four lines starts with "# ", including the empty second line; with null,
   * the lines are left bare.
   */
  public static String getStandardHeaderString(String aPrefix) {
    StringBuilder result = new StringBuilder();
    for (String item : getStandardHeaderStrings()) {
      if (aPrefix != null) {
        result.append(aPrefix).append(" ");
      }
      result.append(item).append("\n");
    }
    return result.toString();
  }

  @Override
  public String getStandardHeader(String aPrefix) {
    return getStandardHeaderString(aPrefix);
  }

}
