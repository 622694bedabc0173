package edu.belsavel.tina.controller;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import edu.belsavel.tina.model.AbstractTinaDocument;
import edu.belsavel.tina.model.JdomBinding;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElementCollection;
import edu.belsavel.tina.model.TinaDocumentTreeNode;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.undo.TinaCompoundEdit;
import edu.belsavel.tina.tools.FormEditor;
import edu.belsavel.tina.tools.TinaAboutBox;
import edu.belsavel.tina.tools.TinaSpreadsheetEditor;
import edu.belsavel.tina.view.TinaBrowser;
import edu.belsavel.tina.view.TinaPreferences;
import edu.belsavel.util.RefreshUndoManager;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Central controller that owns the document and template trees, the tools, the undo support and
 * the file and edit Actions. It listens to the context for changes of the current document and the
 * lead element.
 */
public class DefaultTinaController implements TinaController, TinaCurrentDocumentListener,  TinaLeadElementListener {

    static Icon sNewDocumentIcon = null;

    static Icon sNewTemplateIcon  = null;

    protected DefaultTreeModel fDocuments;
    protected DefaultTreeModel fTemplates;
    protected Vector fTheDocuments;

	// Instances of tools shipped with Tina
    /** Top Tool is pinned to the root of the tool tree, it never changes. */
    protected TinaToolController fTopTool = null;

    /** Bottom tool is the tool installed at the default tool position (just below the top tool),
     *  and it is the default location for the view of the bottom tool.  This tool may be
     *  deactivated but its view may be replaced by another view. */
    protected TinaToolController fBottomTool = null;

   /**
     * List of listeners that need to be notified that tina will shortly quit.
     */
    protected Vector fQuitListeners = new Vector();

    /** List of tool classes, each of which may be instantiated anew for each new
     *  document created. */
    protected Vector fToolClasses;

    // State variables
    /** The object holding the mode and selections */
    protected TinaContext fContext;

    /** The Tool that is currently active */
    protected TinaToolController fCurrentTinaTool;

	// The objects that manifest Tina's visual appearance
    protected TinaBrowser fBrowser;

    /** the undo manager for the document */
    public RefreshUndoManager fUndoManager;

    /** The AWT undoable edit implementation. Created here, so fields can post edits when no
     *  controller was made, as in a tool run on its own. */
    public static UndoableEditSupport sUndoSupport = new UndoableEditSupport();

    /** the cut copy paste support for the document */
    protected TinaEditSupport fEditSupport;

    /** the JFileChooser for figuring out the current file */
    protected JFileChooser fFileChooser;

    /** hash of files to Document object. used by openFile to reuse the
        document already opened from a file */
    protected HashMap fFile2DocumentMap;

    /** list of File objects for each recently open file */
    protected Vector fRecentFiles;

    protected final TinaSession fSession;

    /** Counts calls to the OS quit handler */
    private int fQuitCallCounter;

    /**
     * The platform's menu shortcut modifier, on which every accelerator below is built. Shifted
     * variants add SHIFT_MASK; the bits differ, so adding them equals or-ing them.
     */
    public static int BaseKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * Registered only for the "IsChanged" property of the current document, to keep Save and
     * Revert in step with it.
     */
    protected PropertyChangeListener fDocumentListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent iEvent) { refreshDocumentChanged(); }
	};

//  ========================= Constructor ========================

    public DefaultTinaController() {
    	    	
		// Initialize basic models, lists and collections
		{
			// Initialize tree models
			TinaDocumentTreeNode lNode = new TinaDocumentTreeNode();
			fDocuments = new DefaultTreeModel(lNode);
			// The root node is given its model once the model exists.
			lNode.setTreeModel(fDocuments);
			
			lNode = new TinaDocumentTreeNode();
			fTemplates = new DefaultTreeModel(lNode);
			lNode.setTreeModel(fTemplates);
				        	
			// Initialize vectors
			fTheDocuments = new Vector();
			fToolClasses = new Vector();
		
			// Initialize context and selection related objects
			fContext = new DefaultTinaContext();		
			fCurrentTinaTool = null;
			fEditSupport = new TinaEditSupport();           
			// The chooser starts in the working directory. loadSession moves it to the directory
			// saved in the session.
			fFileChooser = new JFileChooser(new File(System.getProperty("user.dir")));
			fFile2DocumentMap = new HashMap();
			fRecentFiles = new Vector();
			// fSession is final and is assigned only here.
			fSession = new TinaSession();
		
			fQuitCallCounter = 0;
		}

		// Cut, copy and paste come from the edit support
		CutAction = fEditSupport.CUTACTION;
		CopyAction = fEditSupport.COPYACTION;
		PasteAction = fEditSupport.PASTEACTION;

    	configureMRJToolkit();  // Do this before starting MRJ stuff


  	  // set up the undo support
  	  fUndoManager = new RefreshUndoManager(UndoAction, RedoAction);
	  // sUndoSupport is static, so creating another controller replaces the support that
	  // getUndoSupport returns for all of them. UndoAdapter passes edits posted to it on to this
	  // controller's undo manager.
	  sUndoSupport = new UndoableEditSupport();
  	  sUndoSupport.addUndoableEditListener(new UndoAdapter());
  	  fUndoManager.refreshUndoRedo();

  	  // create and attach the UI
  	  fBrowser = new TinaBrowser();
	  fBrowser.setController(this);

	  // Associate document trees with Tina Browser
	  fBrowser.setDocumentModel(fDocuments);
	  fBrowser.setTemplateModel(fTemplates);

      // First tool supplied is a control normally added at the root of the control tree
	  fTopTool = getDefaultTopTool();

      // Second tool supplied is a control typically assigned to a particular
      // area in the tree, for example under the currently selected document
	  fBottomTool = getDefaultBottomTool();

		// Prepare bottom and top tools for initial use...
		fTopTool.setContext(fContext);

		fBottomTool.setContext(fContext);
		fBottomTool.setTinaController(this);

		// Make the top tool the active tool for display purposes
		setActiveTool(fTopTool);

		// Make the bottom tool active for behavior purposes
		fBottomTool.activate();

		// Open any accessory view provided by the bottom tool. This
		// is typically the view for that tool, and is pinned down in
		// a location specific to the tool.
		JComponent lBottomView = null;
		lBottomView = fBottomTool.getNewView(3);
		fBrowser.setBottomToolView(lBottomView);

		// Make bottom tool manageable by Tina's generic machinery
		addTool(fBottomTool);

        addTool(new FormEditor());

   	  // Plug-ins must load before the check below, because fDocumentClass is set only by a plug-in
   	  // jar whose manifest marks a class as TinaDocumentModel.
   	  loadPlugIns();

		// We can't create documents if we don't know what kind of documents to make
		if (fDocumentClass == null) {
		  MessageLogger.getInstance().writeError(this, "No Document Model was loaded", true);
		  // quit still notifies listeners, saves the session and closes documents before
		  // System.exit ends the process.
		  quit(1);
		}
		// The context listener is not attached yet, so this explicit call sets the initial
		// enablement of the document actions with no current document.
		currentDocumentChanged();

        // Add listeners
        fContext.addContextListener(this);
        // Listeners are attached last, so the setup above runs without context callbacks.
        fDocuments.addTreeModelListener(fContext);
        fBrowser.addTreeSelectionListener(fContext);

   	  // await commands from user
		fBrowser.setVisible(true);
    }

	/**
	 * Do MRJ configuration, provided the MRJ toolkit is available.
	 */
	protected void configureMRJToolkit() {
		// The screen menu bar property and the OS handlers are set only when the MRJ toolkit
		// reports itself available.
		if (MRJApplicationUtils.isMRJToolkitAvailable()) {
			// use the mac screen menu bar
			System.setProperty("com.apple.macos.useScreenMenuBar", "true");

			// register the quit handler, which only quits on a repeated call
			MRJQuitHandler lQuitHandler = new MRJQuitHandler() {
				// The first quit request from the OS is ignored and only the second and later ones
				// quit. The counter is never reset.
				public void handleQuit() {
					++fQuitCallCounter;
					// quit ends in System.exit, so it runs on a new thread to let this handler
					// return first.
					if (fQuitCallCounter > 1) {
						// Thread the call so we unwind...
						new Thread(new Runnable() { public void run() {quit(0);} }).start();
					}
				}
			};
			MRJApplicationUtils.registerQuitHandler(lQuitHandler);

			// register the about handler
			MRJAboutHandler lAboutHandler = new MRJAboutHandler() {
				public void handleAbout() {
					// The About menu command and the OS About request share AboutAction.
					AboutAction.actionPerformed(
						new ActionEvent(this, 0, ""));
				}
			};
			MRJApplicationUtils.registerAboutHandler(lAboutHandler);
		}
	}


//===========================   Tina controller interface =================================


    public void setEnabled(boolean iEnabled) {
      // Update main window item
      if (iEnabled)
      	setStatusText("");
      else
      	setStatusText("Please wait...");

      fBrowser.setEnabled(iEnabled);
    }

    public void setStatusText(String iText) {
    	fBrowser.setStatusText(iText);
    }

    public Map findAll(String iText) {
        Map lResults = new TreeMap();
        for (Iterator lIter = fContext.getAllDocumentElements().iterator(); lIter.hasNext(); ) {
            TinaDocumentElement lElement = (TinaDocumentElement) lIter.next();
            TinaField[] lFields = lElement.getProperties();
            for (int i = 0; i < lFields.length; i++) {
                if (lFields[i].getValue() != null && lFields[i].getValue().toString().indexOf(iText) >= 0) {
                    lResults.put(lElement, lFields[i]);
                    break;
                }
            }
        }
        return lResults;
    }



  /** The folder where tool plug-ins are located.  This value is set from the
   *  system property tina.plugins.  */
  protected File getPlugInsFolder() {
	// An unset or empty tina.plugins falls back to "Plug-Ins", relative to the working directory.
	String lToolFolderName = System.getProperty("tina.plugins");
	if ( lToolFolderName == null || "".equals(lToolFolderName) )
	  lToolFolderName = "Plug-Ins";
	return new File(lToolFolderName);
  }

  protected void loadSession() {
    // The session lives in "APT.session" in the user's home directory. fSession is given this file
    // so that writeDocument saves it there.
    File lFile = new File(System.getProperty("user.home") + "/" + "APT" + ".session");
    ((AbstractTinaDocument)fSession).setFile(lFile);

    // Without a session file the defaults stay. Any exception stops the rest of the restore, and
    // files opened so far stay open.
    if ( lFile.exists()) {
        try {
            fSession.initializeFromDom(loadDomDocument(lFile).getRootElement());

            // Files are reopened through openFile, so each goes into the document map and posts an
            // undo edit.
            if ( fSession.getReloadOpenFiles()) {
                for ( Iterator lIter = fSession.getOpenFiles().iterator(); lIter.hasNext();)
                    openFile((File)lIter.next());
            }

            fFileChooser.setCurrentDirectory(fSession.getFileChooserCurrentDirectory());
            // addRecentFile moves an existing entry to the end, so the saved order is kept.
            for ( Iterator lIter = fSession.getRecentFiles().iterator(); lIter.hasNext();)
                addRecentFile((File)lIter.next());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
  }

  protected void saveSession() {
    // Cleared first so the session holds only the current state.
    fSession.clear();

    // Only documents opened from or written to a file are keys here, so only those are recorded.
    for ( Iterator lIter = fFile2DocumentMap.keySet().iterator(); lIter.hasNext();)
        fSession.addOpenFile((File)lIter.next());

    fSession.setFileChooserCurrentDirectory(fFileChooser.getCurrentDirectory());

    for ( Iterator lIter = fRecentFiles.iterator(); lIter.hasNext(); )
        fSession.addRecentFile((File)lIter.next());

    writeDocument(fSession);
  }

  	public void addTinaQuitListener(TinaQuitListener iListener) {
		fQuitListeners.add(iListener);
	}

	public void removeTinaQuitListener(TinaQuitListener iListener) {
		fQuitListeners.remove(iListener);
	}


	/** Returns the about box tool. */
	protected TinaToolController getAboutTool() {
		return new TinaAboutBox();
	}

	/** Returns a tool panel that is pinned to the top of the tree. */
	protected TinaToolController getDefaultTopTool() {
          return getAboutTool();
	}

	/** Returns a tool panel that we'll be attached to a top level tree folder by default,
	 *  but that may be replaced as needed by the active tool. */
	protected TinaToolController getDefaultBottomTool() {
		 return new TinaSpreadsheetEditor();
	}


    public TinaContext getContext() {
        return fContext;
    }

    public TinaEditSupport getEditSupport() {
        return fEditSupport;
    }

    public UndoableEditSupport getUndoSupport() {
        return sUndoSupport;
    }

    /**
     * Removing before adding keeps a file in the list once and moves it to the end.
     */
    protected void addRecentFile(File iFile) {
        fRecentFiles.remove(iFile);
        fRecentFiles.add(iFile);
        // Final copy for the anonymous action to capture.
        final File lFile = iFile;
        fBrowser.addRecentFileAction(
            new AbstractAction(lFile.toString()) {
                public void actionPerformed(ActionEvent iEvent) {
                    openFile(lFile);
                }
            }
        );
    }


    protected void openFile(File iFile) {
    	fBrowser.setStatusText("Opening " + iFile);
        // Load the document into DOM
        if (iFile.canRead()) {
            Document lDocument = loadDomDocument(iFile);
            if (lDocument != null) {
                try {
                    // reuse a document already opened from this file
                    TinaDocument lTinaDocument = (TinaDocument)fFile2DocumentMap.get(iFile);

                    // undo edit for open command
                    TinaCompoundEdit lEdit = new TinaCompoundEdit("open " + iFile.getName());
                    // The compound edit is posted before the model is built, so it reaches the
                    // undo manager through UndoAdapter. end() closes it once the model exists, and
                    // die() marks it dead.
                    sUndoSupport.postEdit(lEdit);

                    // Synthesize / configure model object
                    if (lTinaDocument == null) {
                        lTinaDocument = (TinaDocument)JdomBindingFactory.createObject(lDocument.getRootElement());
                    } else {
                        ((JdomBinding)lTinaDocument).initializeFromDom(lDocument.getRootElement());
                    }

                    lEdit.end();
                    lEdit.die();

                    // Set file
                    lTinaDocument.setFile(iFile);
                    ((TinaDocumentElement)lTinaDocument).setChanged(false);

                    // Make current document
                    fContext.setCurrentDocument(lTinaDocument);

                    // Add this document to the list of documents, unless it is already open
                    if (!fTheDocuments.contains(lTinaDocument)) {
                      fTheDocuments.add(lTinaDocument);
                      ((TinaDocumentTreeNode)fDocuments.getRoot()).add(((TinaDocumentElement)lTinaDocument).getTreeNode());
                      //Tell the model that it needs to redraw itself
                      if (((TinaDocumentTreeNode)fDocuments.getRoot()).getChildCount() == 1) {
                        fDocuments.reload();
                      }
                    }
                    // The map is keyed by File, so a later open of the same file finds this
                    // document. saveSession takes its open-file list from these keys.
                    fFile2DocumentMap.put(iFile, lTinaDocument);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        } else {
            MessageLogger.getInstance().writeWarning( this, "Could not load file: " + iFile, true);
        }
        fBrowser.setStatusText(null);
    }

    protected Document loadDomDocument(File iFile) {
        SAXBuilder builder = new SAXBuilder();
        Document lDocument = null;
        try {
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            lDocument = builder.build(iFile);
        } catch (Exception e ) {
            e.printStackTrace();
        }
        // Returns null on any parse or I/O error, and the stack trace is the only report.
        return lDocument;
    }

    protected void closeCurrentDocument() {
        TinaDocument lDocument = fContext.getCurrentDocument();
        if (lDocument != null) closeDocument(lDocument);
     }

    protected void closeDocument(TinaDocument iDocument) {
        // check as needed
        if (((TinaDocumentElement)iDocument).isChanged()) {
            String lMessage = "Save changes to " + iDocument + "?";
            int lSave = JOptionPane.showConfirmDialog(null, lMessage, lMessage, JOptionPane.YES_NO_OPTION);
            // Closing the dialog without an answer keeps the document open.
            if (lSave == JOptionPane.CLOSED_OPTION) return;
            if (lSave == JOptionPane.YES_OPTION) {
                saveDocument(iDocument);
                // Keep the document open when the save was cancelled or did not complete.
                if (((TinaDocumentElement)iDocument).isChanged()) return;
            }
        }

        // remove document from UI and our structures
        fDocuments.removeNodeFromParent(((TinaDocumentElement)iDocument).getTreeNode());
        fTheDocuments.remove(iDocument);
        fFile2DocumentMap.remove(iDocument.getFile());
        fFile2DocumentMap.remove(iDocument.getRps2File());
        // The current document is cleared even when iDocument was not the current one.
        fContext.setCurrentDocument(null);
    }

    protected void closeAllDocuments() {
        // Iterate over a copy because closeDocument removes each document from fTheDocuments.
        // Iterating the live vector would throw ConcurrentModificationException.
        Vector lTemp = new Vector(fTheDocuments);
        for( Iterator lIter = lTemp.iterator(); lIter.hasNext(); )
            closeDocument((TinaDocument)lIter.next());
    }

    public void setBrowser(TinaBrowser iBrowser) {
    	fBrowser = iBrowser;
    }

    public void setEditingMode(Object iEditingMode) {
    	TinaDocument lDoc = fContext.getCurrentDocument();
    	if (lDoc != null) lDoc.setEditingMode(iEditingMode);
    }

    public Vector getEditingModes() {
    	return fContext.getCurrentDocument().getEditingModes();
    }
// ================================================================
// Private
// ================================================================

  /** Load all the plug-ins contained in the plug-ins folder,
   *  which is either specified by the system property tina.plugins or
   *  called Plug-Ins by default. */
  protected void loadPlugIns() {
	File lToolFolder = getPlugInsFolder();
	FilenameFilter lFilter = new FilenameFilter() {
	  public boolean accept(File iFile, String iString) {
		return iString.endsWith(".jar");
	  }
	};
	// listFiles returns null when the folder is missing or not a directory, and then no plug-ins
	// load. File order is unspecified. If several jars declare a document model, the last one
	// loaded wins.
	File[] lFiles = lToolFolder.listFiles(lFilter);
	if (lFiles != null) {
	  for (int i=0; i<lFiles.length; i++) {

        // A failing jar is printed and skipped, so the others still load.
        try {
          loadPlugIn(lFiles[i]);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
	  }
	}
  }

  /** Search through a jar file's manifest for tools and document models. */
  protected void loadPlugIn(File iFile) throws ClassNotFoundException,
            IOException, IllegalAccessException, InstantiationException {

    URL lURL = new URL("file://" +  iFile.getAbsolutePath());
    // Each jar gets its own class loader, so the classes named in its manifest are loaded through
    // it.
    URLClassLoader lLoader = new URLClassLoader(new URL[] { lURL });

    JarFile lFile = new JarFile(iFile);
    Manifest lManifest;
    try {
      lManifest = lFile.getManifest();
    } finally {
      lFile.close();
    }
    // Only the named per-entry sections are read, and each section name is taken as a class name.
    // The main section is ignored. For a jar with no manifest, getManifest returns null, and the
    // resulting exception propagates to loadPlugIns.
    Map lEntries = lManifest.getEntries();

    for (Iterator lIter = lEntries.keySet().iterator(); lIter.hasNext();) {
      String lClass = (String)lIter.next();
      Attributes lAttrib = (Attributes)lEntries.get(lClass);

      // Check tool status
      String lToolAttribute = lAttrib.getValue("TinaTool");
      String lDocumentModelAttribute = lAttrib.getValue("TinaDocumentModel");

      // Determine if this is a tool...
      if ( lToolAttribute != null && lToolAttribute.equals("true") ) {
        // instantiate and initialize the tool.
        MessageLogger.getInstance().writeDebug( this, "Loading Tool: " + lClass + " from Jar file: " + iFile.getAbsolutePath());
        // The class is loaded and initialized. newInstance needs an accessible no-argument
        // constructor.
        Class lToolClass = Class.forName(lClass, true, lLoader);
        addTool(((TinaToolController)lToolClass.newInstance()));

      // Determine if this is a document model...
      } else if ( lDocumentModelAttribute != null && lDocumentModelAttribute.equals("true") ) {
        // load the document model class.
        MessageLogger.getInstance().writeDebug( this, "Loading Document Model: "
                    + lClass + " from Jar file: " + iFile.getAbsolutePath());
        Class lToolClass = Class.forName(lClass, true, lLoader);
        addDocumentModel(lToolClass);
      }

    }
  }

  protected Class fDocumentClass;

    public void addDocumentModel(Class iClass){
		MessageLogger.getInstance().writeDebug(this, "Setting Document Model To: "+ iClass);
        // Each call replaces the previous class, so only one document model is in use.
        fDocumentClass = iClass;
    }

   	/**
   	 * Adds specified tool to the set manageable through Tina's generic tool tree mechanism
   	 * @param iToolController
   	 */ 
  	public void addTool(final TinaToolController iToolController) {
        iToolController.setContext(fContext);
        // A failure in setTinaController is logged at debug level and the tool is still added.
        try {
          iToolController.setTinaController(this);
        } catch (Exception ex) {
          MessageLogger.getInstance().writeDebug( this, "Tool " + iToolController + " does not implement setTinaController method.");
        }

		// Tina's main machinery handles the tool
        fBrowser.addTool(iToolController);
    }


	/** Make the specified tool the active tool */
	public void setActiveTool(TinaToolController iController) {
		// If a tool is currently active ...
		if ( fCurrentTinaTool != null )
			// Deactivate it
			fCurrentTinaTool.deactivate();

		// Make the specified tool active
		fCurrentTinaTool = iController;
		// Activating the tool that is already current deactivates it and then activates it again.
		fCurrentTinaTool.activate();
		fBrowser.setActiveTool(iController);
	}


// File actions
    public void newDocument() {
        try {
            // fDocumentClass is non-null here because the constructor quits when no model was
            // loaded.
            TinaDocument lNewDocument = (TinaDocument)fDocumentClass.newInstance();
            fContext.setCurrentDocument(lNewDocument);
            fTheDocuments.add(lNewDocument);
            ((TinaDocumentTreeNode)fDocuments.getRoot()).add((((TinaDocumentElement)lNewDocument).getTreeNode()));
            // DefaultTreeModel is not notified of children added directly to a node, so the whole
            // model is reloaded when the root gets its first child.
            if (((TinaDocumentTreeNode)fDocuments.getRoot()).getChildCount() == 1) {
              fDocuments.reload();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Templates go only into the template tree. They are not made current and not added to
     * fTheDocuments, so Save All skips them.
     */
    public void newTemplate() {
        try {
            TinaDocument lNewTemplate = (TinaDocument)fDocumentClass.newInstance();
            ((TinaDocumentTreeNode)fTemplates.getRoot()).add((((TinaDocumentElement)lNewTemplate).getTreeNode()));
            if (((TinaDocumentTreeNode)fTemplates.getRoot()).getChildCount() == 1) {
              fTemplates.reload();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void openDocument() {
	    File lNewFile = null;

	    //Show the file dialog
        JFrame lFrame = new JFrame();
        int lResult = fFileChooser.showOpenDialog(lFrame);
        lFrame.dispose();

        // If the user didn't cancel, then
        if (lResult == JFileChooser.APPROVE_OPTION) {
          lNewFile = fFileChooser.getSelectedFile();

          // The file joins the recent list before opening, even if the open then fails.
          addRecentFile(lNewFile);
          openFile(lNewFile);
        }
    }

    protected void writeDocument(TinaDocument iDocument) {
        fBrowser.setStatusText("Saving " + iDocument);

        try {
          File lFile = iDocument.getFile();
          // FileWriter writes in the platform default encoding.
          FileWriter lWriter = new FileWriter(lFile);
          try {
            Document lDocument = iDocument.getDom();
            // Output uses a two-space indent with new lines between elements.
            XMLOutputter lXMLOutputter = new XMLOutputter("  ", true);
            lXMLOutputter.output(lDocument, lWriter);
          } finally {
            lWriter.close();
          }

          ((TinaDocumentElement)iDocument).setChanged(false);
          // Reached only when writing succeeded. Registering the file lets saveSession reopen it.
          fFile2DocumentMap.put(lFile, iDocument);
        } catch (IOException ex) {
          ex.printStackTrace();
        }

        fBrowser.setStatusText(null);
	}

    protected void writeRps2File(TinaDocument iDocument) {
        fBrowser.setStatusText("Exporting " + iDocument);

        try {
          File lFile = iDocument.getRps2File();
          FileWriter lWriter = new FileWriter(lFile);
          try {
            Document lDocument = iDocument.getDom();
            XMLOutputter lXMLOutputter = new XMLOutputter("  ", true);

            lXMLOutputter.output(lDocument, lWriter);
          } finally {
            lWriter.close();
          }

          // The export file is registered like a saved file, so it is also listed as an open file
          // in the next session. The changed flag stays, as the document's own file is not written.
          fFile2DocumentMap.put(lFile, iDocument);
        } catch (IOException ex) {
          ex.printStackTrace();
        }

        fBrowser.setStatusText(null);
	}
    
    public void saveDocument(TinaDocument iDocument) {
        // A document that has never been given a file goes through Save As.
        if (iDocument.getFile() == null) saveAsDocument(iDocument);
        else writeDocument(iDocument);
    }
    
    public void saveDocument() {
        saveDocument(fContext.getCurrentDocument());
    }

    public void saveAsDocument() {
      saveAsDocument(fContext.getCurrentDocument());
    }

    public void saveAsDocument(TinaDocument iDocument) {
      fFileChooser.setDialogTitle("Save " + iDocument + " As");

      JFrame lFrame = new JFrame();
      int lResult = fFileChooser.showSaveDialog(lFrame);
      lFrame.dispose();
      if (lResult == JFileChooser.APPROVE_OPTION) {
        iDocument.setFile(fFileChooser.getSelectedFile());

        writeDocument(iDocument);
        // Save also follows the file, and giving a document its file fires no change.
        refreshDocumentChanged();
      }
    }

    public void saveAllDocuments() {
      for (Iterator lIter = fTheDocuments.iterator(); lIter.hasNext();)
        saveDocument((TinaDocument)lIter.next());
    }

    public void saveAsRps2() {
      TinaDocument lCurrentDocument = fContext.getCurrentDocument();
      fFileChooser.setDialogTitle("Export " + lCurrentDocument + " As");

      JFrame lFrame = new JFrame();
      int lResult = fFileChooser.showSaveDialog(lFrame);
      lFrame.dispose();
      if (lResult == JFileChooser.APPROVE_OPTION) {
        lCurrentDocument.setRps2File(fFileChooser.getSelectedFile());
        writeRps2File(lCurrentDocument);
      }
    }

    public void revert() {
      TinaDocument lDocument = fContext.getCurrentDocument();
      // The file is captured before the document is closed and then reopened from it.
      File lFile = fContext.getCurrentDocument().getFile();
      ((TinaDocumentElement)lDocument).setChanged(false);
      // The changed flag was cleared just above so that closeDocument does not offer to save the
      // edits being reverted.
      closeDocument(lDocument);
      openFile(lFile);
    }

    protected void saveTemplates() {
      //Todo: implement save templates
      System.out.println("Not saving templates yet...");
    }

    public void quit(int iStatus) {
      Iterator lIter;

      // Notify the listeners that tina will shortly quit.
		for( lIter = fQuitListeners.iterator(); lIter.hasNext(); )
			((TinaQuitListener)lIter.next()).tinaWillQuit();

        // The session is saved before documents are closed, because saveSession lists open files
        // from fFile2DocumentMap, and closing empties that map. A session never loaded has no file,
        // so the one in the user's home is left as it was.
        if (fSession.getFile() != null) saveSession();
        saveTemplates();

        // Close all documents, offering to save files, etc.
        closeAllDocuments();

		// Inform all listeners that tina will have quit.
		for( lIter = fQuitListeners.iterator(); lIter.hasNext(); )
			((TinaQuitListener)lIter.next()).tinaDidQuit();

		// Exit the application.
		System.exit(iStatus);
	}


//==================================================================
// Actions
//==================================================================
    static Class defaultTinaControllerClass;
    
	static {
		// Failures while loading icons are swallowed and leave the icon null, and the actions are
		// then created without one. The class object is cached in defaultTinaControllerClass on
		// first use.
		try {
       	  sNewDocumentIcon = new ImageIcon( (defaultTinaControllerClass == null ? (defaultTinaControllerClass = classForName("edu.belsavel.tina.controller.DefaultTinaController")) : defaultTinaControllerClass).getResource("/resources/images/NewDocumentIcon.gif"));
		} catch ( Exception ex ) {}
		
		try {
           sNewTemplateIcon  = new ImageIcon( (defaultTinaControllerClass == null ? (defaultTinaControllerClass = classForName("edu.belsavel.tina.controller.DefaultTinaController")) : defaultTinaControllerClass).getResource("/resources/images/NewTemplateIcon.gif"));
		} catch ( Exception ex ) {}
	}
	
    /**
     * The static icons are set during class initialization, before any instance field like this
     * one is created.
     */
    public Action NewDocumentAction = new AbstractAction("Document", sNewDocumentIcon) {
        {
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            putValue(SHORT_DESCRIPTION, "Create a new document");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, BaseKeyMask));
        }

        public void actionPerformed(ActionEvent e) {
        	newDocument();
        }
    };

    public Action NewTemplateAction = new AbstractAction("Template", sNewTemplateIcon) {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
                putValue(SHORT_DESCRIPTION, "Create a new template document");
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, BaseKeyMask + InputEvent.SHIFT_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                newTemplate();
            }
        };

    public Action OpenAction = new AbstractAction("Open...") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                openDocument();
            }
        };

    public Action CloseAction = new AbstractAction("Close") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                closeCurrentDocument();
            }
        };

    public Action CloseAllAction = new AbstractAction("Close All") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, BaseKeyMask + InputEvent.SHIFT_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                closeAllDocuments();
            }
        };

    public Action SaveAction = new AbstractAction("Save"){
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                saveDocument();
            }
        };

    public Action SaveAsAction = new AbstractAction("Save As..."){
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, BaseKeyMask + InputEvent.SHIFT_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                saveAsDocument();
            }
        };

    public Action SaveAllAction = new AbstractAction("Save All") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
            }

            public void actionPerformed(ActionEvent e) {
                saveAllDocuments();
            }
        };


    public Action ExportRps2Action = new AbstractAction("Export To RPS2...") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                saveAsRps2();
            }
        };

   public Action RevertAction = new AbstractAction("Revert") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                revert();
            }
        };


    public Action QuitAction = new AbstractAction("Quit") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_Q));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                    quit(0);
            }
        };

    public Action UndoAction = new AbstractAction("Undo") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, BaseKeyMask));
            }

            public void actionPerformed(ActionEvent e) {
                fUndoManager.undo();
            }
        };

    public Action RedoAction = new AbstractAction("Redo") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, BaseKeyMask + InputEvent.SHIFT_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                fUndoManager.redo();
            }
        };

    public Action CutAction;
    public Action CopyAction;
    public Action PasteAction;

    public Action PreferencesAction = new AbstractAction("Preferences...") {
            {
                putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            }

            public void actionPerformed(ActionEvent e) {
                // Each invocation opens a new preferences dialog over the session.
                TinaPreferences lPreferences = new TinaPreferences(fBrowser.getContentPane(), fSession);
                lPreferences.setVisible(true);
            }
        };

    public Action AboutAction = new AbstractAction("About") {
            public void actionPerformed(ActionEvent e) {
                // A new about box is created each time.
                setActiveTool( getAboutTool() );
        }
    };

    /**
     * Enables the actions that need a document, then moves the IsChanged listener from the
     * previous document to the new one and asks the tree to redraw the previous document's node.
     */
    public void currentDocumentChanged() {
        TinaDocument lDocument = fContext.getCurrentDocument();
        TinaDocument lOldDocument = fContext.getPreviousDocument();

        boolean lHaveDoc = lDocument != null;

        CloseAction.setEnabled(lHaveDoc);
        CloseAllAction.setEnabled(lHaveDoc);
        SaveAsAction.setEnabled(lHaveDoc);
        SaveAllAction.setEnabled(lHaveDoc);
        ExportRps2Action.setEnabled(lHaveDoc);

        refreshDocumentChanged();

        if (lOldDocument != null)
        {
            // unlisten to changes on the document
            ((TinaDocumentElement)lOldDocument).removePropertyChangeListener(fDocumentListener);
            fDocuments.nodeChanged(((TinaDocumentElement)lOldDocument).getTreeNode());
        }

        if (lHaveDoc)
        {
            ((TinaDocumentElement)lDocument).addPropertyChangeListener("IsChanged", fDocumentListener);
        	fBrowser.setEditingModes(lDocument.getEditingModes());
        }
        else
        	fBrowser.setEditingModes(new Vector(0));
        	
    }

    /**
     * Save is enabled for a changed document or one never saved to a file. Revert needs both a
     * file and unsaved changes.
     */
    protected void refreshDocumentChanged() {
        TinaDocument lDocument = fContext.getCurrentDocument();

        boolean lSaveable = lDocument != null &&
            (((TinaDocumentElement)lDocument).isChanged() || lDocument.getFile() == null);
        boolean lRevertable = lDocument != null && lDocument.getFile() != null &&
            ((TinaDocumentElement)lDocument).isChanged();

        SaveAction.setEnabled(lSaveable);
        RevertAction.setEnabled(lRevertable);
    }
    
  /**
   * The constructor shows the browser and returns, and the application keeps running on the Swing
   * event thread.
   */
  public static void main(String[] args)
  {
    // As AptController does, the session is loaded once the controller is built, which also gives
    // it the file that quit saves it to.
    new DefaultTinaController().loadSession();
  }


	/**
	 * Called when the lead element changes so we can set the new menu items.
	 */
	public void leadElementChanged() {
		// Get the lead element
		TinaDocumentElement lLeadElement = fContext.getLeadDocumentElement();
		// Any lead element that is not a collection, including null, empties the New menu.
		if ( lLeadElement instanceof TinaDocumentElementCollection)
			// Update the browser's new menu
			fBrowser.setNewMenuActions(((TinaDocumentElementCollection)lLeadElement).getCreationActions());
		else
			// Clear the browser's new menu
			fBrowser.setNewMenuActions(new Action[] { });

	}

  /**
   * Forwards every edit posted to sUndoSupport to fUndoManager.
   */
  private class UndoAdapter implements UndoableEditListener {
    public void undoableEditHappened(UndoableEditEvent evt) {
      // add to the undo manager
      UndoableEdit edit = evt.getEdit();
      fUndoManager.addEdit(edit);
    }
  }

    // Looks up a class by name, rethrowing a missing class as an error.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
