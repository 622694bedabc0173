/*
 * Builds the main document-browser window: a menu bar, a row of tool and batch buttons, a document
 * tree on the left, a split tool view on the right, and a status bar below. The controller
 * supplies every menu and toolbar action. Tools registered through addTool are switched in by
 * setActiveTool, which swaps in the tool's menus, status bar items and cached view. Edit commands
 * act on the selected tree elements when the tree has focus, grouping their changes in one undo
 * update, and otherwise use the focused text component's cut, copy or paste. The window title
 * follows the current document through a property change listener.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.BackgroundTool;
import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.TinaEditListener;
import edu.belsavel.tina.controller.TinaToolController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentTreeNode;
import edu.belsavel.util.DnDJTree.DnDJTree;
import edu.belsavel.util.HelpManager;
import edu.belsavel.util.PropertyChangeDispatcher;
import edu.belsavel.util.RefreshUndoManager;
import edu.belsavel.util.tasks.TaskStatusButton;

import gov.nasa.gsfc.util.WindowManager;
import gov.nasa.gsfc.util.gui.NetworkStatusIndicator;
import gov.nasa.gsfc.util.gui.StatusBar;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TinaBrowser extends JFrame implements TinaEditListener {
    
    protected String fName = "Tina Document Browser";
    
    protected TinaDocument fCurrentDocument = null;
    /**
     * Attached only to the current document by setCurrentDocument; any property change on it
     * rebuilds the title from the document's string form.
     */
    protected PropertyChangeListener fDocumentListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent pEvt) { updateTitle(); }
    };
    
    /**
     * Tool whose status items are showing; null until the first setActiveTool, and while it is
     * null only browser-wide status items appear.
     */
    protected TinaToolController fCurrentTool;
    
    protected DefaultTinaController fController;

    //toplevel menu bar
    protected JMenuBar fMenuBar = new JMenuBar();
    
    //main menus
    protected JMenu fFileMenu = new JMenu("File");
    /**
     * Open Recent submenu; each setRecentFileActions call replaces it and reinserts the new one at
     * File menu index 2.
     */
    protected JMenu fRecent;
    /**
     * Each setExportActions call replaces it with a new submenu instead of refilling it, then
     * reinserts it at File menu index 9.
     */
    protected JMenu fExport = new JMenu("Export");
    
    protected JMenu fEditMenu = new JMenu("Edit");
    protected JMenu fViewMenu = new JMenu("View");
    protected JMenu fModeMenu = new JMenu("Mode");
    protected JMenu fToolMenu = new JMenu("Tools");
    
    protected JMenu fHelpMenu = new JMenu("Help");
    private JMenu fHelpInstrumentMenu = new JMenu("Instrument Help") ;
    
    //main toolbar and contents
    protected JToolBar fMainToolBar = new JToolBar();

    // Toolbar for progress indication and stop button.
    protected JToolBar fBatchToolBar = new JToolBar();

    // Container for the main and batch toolbars.
    protected JPanel fMainToolBarPanel = new JPanel(new BorderLayout());
    
    // JToolBar holding the new document actions.
    protected JToolBar fActionToolBar = new JToolBar();
    
    /**
     * Holds the context help button and sits on the east side of the action toolbar panel.
     */
    protected JToolBar fHelpToolBar = new JToolBar();

    // Container for action and help tool bars.
    protected JPanel fActionToolBarPanel = new JPanel(new BorderLayout());


    /**
     * Both are set by initializeToolBar, and setTaskManagementVisible needs them non-null, so it
     * must not run before the constructor has built the toolbar.
     */
    protected JButton fStopButton = null;
    protected JButton fTaskStatusButton = null;

    //main body of the application
    protected JSplitPane fMainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    
    //right (tool view) split pane
    protected JSplitPane fToolSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
    /**
     * Left-hand tree showing the document model; the edit commands compare the focus owner against
     * this exact component to choose between tree edits and text edits.
     */
    protected DnDJTree fDocumentTree;
    protected StatusBar fStatusBar = new StatusBar();
    //-- handles stack of items to be displayed in the statusbar for each tool
    protected HashMap fStatusBarComponents = new HashMap();
    
    //the button group for mutual operations on the toolbar
    //groups on the toolbar -- one for each set of toggleable elements
    protected ButtonGroup fEditingModeGroup = new ButtonGroup();

    /**
     * Radio menu items for non-background tools, so at most one of them is selected at a time.
     */
    protected ButtonGroup fToolMenuGroup = new ButtonGroup();
    
    /**
     * Toggle buttons for non-background tools; TinaBrowserToolAction keeps them in step with the
     * menu group.
     */
    protected ButtonGroup fToolButtonGroup = new ButtonGroup();
    
    //toplevel menus for TinaTools
    protected JMenu[] fToolMenus = new JMenu[0];
    protected JComponent[] fToolButtons = new JComponent[0];
    /**
     * Each tool's view, keyed by its controller and filled on first activation, so switching back
     * to a tool reuses the same component.
     */
    protected HashMap fToolViews = new HashMap();
    
    /**
     * Order matters here. The controller must be set before the menus and toolbars are built,
     * because every item takes its action from it. initializeToolBar creates the stop and task
     * status buttons. The status bar and its JLabel are added after the frame is shown, and
     * setStatusText relies on that label being the center component.
     */
    public TinaBrowser(DefaultTinaController pController) {
        //set the controller
        fController = pController;
        // Makes this browser, as a TinaEditListener, the owner of the controller's edit support
        // and enables editing for it.
        fController.getEditSupport().setOwner(this);
        fController.getEditSupport().setEnabled(this, true);
        
        //set the name
        setTitle("");
        
        //set up basic panes
        setSize(1000, 600);
        
        // Tool panes fill the right side of fMainSplitPane and tree panes fill the left; the menu
        // bar setup reads fController, which is set above.
        initializeToolPanes();
        initializeToolBar();
        initializeMenuBar();
        initializeTreePanes();
        
        fMainSplitPane.setOneTouchExpandable(true);
        
        //
        // Set up the tool bars.
        //

        fActionToolBar.setFloatable(false);
        fHelpToolBar.setFloatable(false);
        // The context-sensitive help button from the shared HelpManager goes at the right end of
        // the action bar row.
        fHelpToolBar.add(HelpManager.getInstance().createCSHButton());
        fActionToolBarPanel.add(fActionToolBar, BorderLayout.WEST);
        fActionToolBarPanel.add(fHelpToolBar, BorderLayout.EAST);
        
        // The content pane uses BorderLayout by default: the main toolbar goes north, and the
        // panel added next goes to the center and holds the action bar above the split pane.
        getContentPane().add(fMainToolBarPanel, BorderLayout.NORTH);
        Container toolBarContainer = new JPanel(new BorderLayout());
        getContentPane().add(toolBarContainer);
        
        // Give the action and help tool bar panel an etched border.
        fActionToolBarPanel.setBorder(new EtchedBorder());
        toolBarContainer.add(fActionToolBarPanel, BorderLayout.NORTH);
        toolBarContainer.add(fMainSplitPane, BorderLayout.CENTER);
        
        getContentPane().doLayout();
        toolBarContainer.doLayout();
        setVisible(true);
        
        //put up status bar
        JLabel statBarIndicator = new JLabel();
        statBarIndicator.setFont(TinaConstants.STATUSFONT);
        // The JLabel placed in the status bar's center is the one setStatusText later casts and
        // updates.
        getContentPane().add(fStatusBar, BorderLayout.SOUTH);
        fStatusBar.setCenterComponent(statBarIndicator);
        
        NetworkStatusIndicator networkIndicator = new NetworkStatusIndicator();
        fStatusBar.addLeftComponent(networkIndicator);
        
        //adding listener for closing box
        addWindowListener(new TinaBrowserWindowListener(this));
        
        WindowManager.registerWindow(this);
    }
    
    /**
     * Menus appear in call order: File, Edit, Tools, Help. setToolMenus later puts tool menus
     * before Help by removing Help and adding it back.
     */
    protected void initializeMenuBar() {
        setJMenuBar(fMenuBar);
        
        setupFileMenu();
        setupEditMenu();
        setupToolMenu();
        setupHelpMenu();
    }
    
    /**
     * Copies the action's accelerator key, if it has one, onto the menu item. Clearing the icon
     * leaves menu items as text only, while toolbar buttons built from the same action keep their
     * icons.
     */
    protected void addActionAndAcceleratorToMenu(JMenu pMenu, Action pAction) {
        JMenuItem tmpMI = new JMenuItem(pAction);
        KeyStroke tmpKS = (KeyStroke) pAction.getValue(Action.ACCELERATOR_KEY);
        if (tmpKS != null) {
            tmpMI.setAccelerator(tmpKS);
        }
        tmpMI.setIcon(null);
        pMenu.add(tmpMI);
    }
    
    
    ////////////////
    //
    //File Menu
    //
    ////////////////
    
    protected void setupFileMenu() {
        //New menu
        fMenuBar.add(fFileMenu);
        // Positions in this menu are relied on elsewhere. New is index 0 and Open is index 1, so
        // Open Recent goes in at 2. After Close, Close All, a separator, Save, Save As and Save
        // All, Export lands at index 9.
        fFileMenu.setMnemonic('F');
        
        // Called with an empty array only to put the New Document button on the action toolbar; it
        // adds nothing to the File menu.
        setNewMenuActions(new Action[0]);
        addActionAndAcceleratorToMenu(fFileMenu, fController.NewDocumentAction);
        //main menus
        //open
        addActionAndAcceleratorToMenu(fFileMenu, fController.OpenAction);
        //open recent
        setRecentFileActions(null);
        //close menu item
        addActionAndAcceleratorToMenu(fFileMenu, fController.CloseAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.CloseAllAction);
        fFileMenu.addSeparator();
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAsAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAllAction);
        //Export menu
        fFileMenu.add(fExport);
        addActionAndAcceleratorToMenu(fFileMenu, fController.RevertAction);
        fFileMenu.addSeparator();
        addActionAndAcceleratorToMenu(fFileMenu, fController.PageSetupAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.PrintAction);
        // When os.name starts with "Mac OS", the Quit item and its separator are left out of the
        // File menu.
        if (! System.getProperty("os.name").startsWith("Mac OS")) {
            fFileMenu.addSeparator();
            addActionAndAcceleratorToMenu(fFileMenu, fController.QuitAction);
        }
    }
    
    
    //////////////////////
    //
    // Edit Menu
    //
    //////////////////////
    
    protected void setupEditMenu() {
        fMenuBar.add(fEditMenu);
        fEditMenu.setMnemonic('E');
        addActionAndAcceleratorToMenu(fEditMenu, fController.UndoAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.RedoAction);
        fEditMenu.addSeparator();
        addActionAndAcceleratorToMenu(fEditMenu, fController.CutAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.CopyAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.PasteAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.DuplicateAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.DeleteAction);
        fEditMenu.addSeparator();
        addActionAndAcceleratorToMenu(fEditMenu, fController.PreferencesAction);
    }
    
    /**
     * Adds a View menu that holds the thread monitor action.
     */
    protected void setupViewMenu() {
        fMenuBar.add(fViewMenu);
        fViewMenu.setMnemonic('V');
        addActionAndAcceleratorToMenu(fViewMenu, fController.fThreadMonitorAction);
    }
    
    ////////////////////
    //
    // Tool Menu
    //
    ////////////////////
    
    protected void setupToolMenu() {

        // Starts empty; addTool adds one item per registered tool.
        fToolMenu.setMnemonic('T');
        
        fMenuBar.add(fToolMenu);
        
    }
    
    ////////////////////
    //
    // Help Menu and HelpBroker
    //
    ////////////////////
    
    protected void setupHelpMenu() {
        // Instrument-specific help actions go into their own submenu, between the two separators
        // of the Help menu.
        fHelpMenu.setMnemonic('H');
        fMenuBar.add(fHelpMenu);
        fHelpMenu.add(fController.AboutAction);
        fHelpMenu.add(HelpManager.getInstance().createCSHMenuItem());
        addActionAndAcceleratorToMenu(fHelpMenu, fController.MemMonAction);
        
        fHelpMenu.addSeparator();
        addActionAndAcceleratorToMenu(fHelpMenu, fController.CPHelpAction);
        addActionAndAcceleratorToMenu(fHelpMenu, fController.PrimerHelpAction);
        addActionAndAcceleratorToMenu(fHelpMenu, fController.PIIINSTRHelpAction);
        
        fHelpMenu.add(fHelpInstrumentMenu);
        addActionAndAcceleratorToMenu(fHelpInstrumentMenu, fController.ACSHelpAction);
        addActionAndAcceleratorToMenu(fHelpInstrumentMenu, fController.FGSHelpAction);
        addActionAndAcceleratorToMenu(fHelpInstrumentMenu, fController.NICMOSHelpAction);
        addActionAndAcceleratorToMenu(fHelpInstrumentMenu, fController.STISHelpAction);
        addActionAndAcceleratorToMenu(fHelpInstrumentMenu, fController.WFPC2HelpAction);
        fHelpMenu.addSeparator();
        addActionAndAcceleratorToMenu(fHelpMenu, fController.ToolHelpAction);
        addActionAndAcceleratorToMenu(fHelpMenu, fController.Phase1HelpAction);
    }
    
    
    //////////
    //
    // Left Tree View (Tina Document)
    //
    /////////
    protected void initializeTreePanes() {
        // The tree starts with no model; setDocumentModel supplies one later.
        fDocumentTree = new DnDJTree();
        ((JTree) fDocumentTree).setModel(null);
        JScrollPane tmpSP = new JScrollPane(fDocumentTree);
        
        Container tmpC = new JPanel(new BorderLayout());
        tmpC.add(tmpSP, BorderLayout.CENTER);
        
        // Registering with the tooltip manager lets tooltips from the cell renderer show on tree
        // nodes.
        ToolTipManager.sharedInstance().registerComponent(fDocumentTree);
        ((JTree) fDocumentTree).setCellRenderer(new TinaTreeCellRenderer(fController));
        ((JTree) fDocumentTree).setRootVisible(false);
        ((JTree) fDocumentTree).setShowsRootHandles(true);
        ((JTree) fDocumentTree).setExpandsSelectedPaths(true);
        // A minimum width of 50 lets the divider shrink the tree almost completely, and with the
        // horizontal scroll bar turned off, long labels are cut at the pane edge.
        tmpSP.setMinimumSize(new Dimension(50, 0));
        tmpSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fMainSplitPane.setLeftComponent(tmpC);
        // The tree pane starts 260 pixels wide.
        fMainSplitPane.setDividerLocation(260);
    }        
    //////////////////////////
    //
    //   Right ToolView panes
    //
    /////////////////////////
    
    protected void initializeToolPanes() {

        // This container holds the tool pane.
        Container tmpC = new JPanel(new BorderLayout());
        
        JPanel tmpTP = new JPanel(new BorderLayout());        
        
        // The top tool view starts 300 pixels tall; a resize weight of 1.0 gives all extra height
        // to the top view when the window grows.
        fToolSplitPane.setDividerLocation(300);
        fToolSplitPane.setOneTouchExpandable(true);
        fToolSplitPane.setResizeWeight(1.0);
        
        tmpC.add(fToolSplitPane, BorderLayout.CENTER);
        fMainSplitPane.setRightComponent(tmpC);
    }
    
    
    //////////////////////////////////////
    //
    // The main public interface for the TinaBrowser
    //
    //
    //////////////////////////////////////
    
    /**
     * Sets the TreeModel to be used for the Tina Document
     */
    public void setDocumentModel(TreeModel tModel) {
        ((JTree) fDocumentTree).setModel(tModel);
    }
    
    
    /**
     * This adds the calling TinaToolController to the Tools menu and the main toolbar
     */
    public void addTool(TinaToolController pTTC) {
        AbstractButton tmpMI;
        AbstractButton tmpBT;
        // Background tools get a plain menu item and push button outside any group, so running one
        // never deselects the active tool. Other tools get radio items and toggle buttons in the
        // groups, so at most one of them stays selected.
        if (pTTC instanceof BackgroundTool) {
            tmpMI = new JMenuItem(pTTC.getToolName());
            tmpBT = new JButton(pTTC.getToolShortName(), pTTC.getToolIcon());
        } else {
            tmpMI = new JRadioButtonMenuItem(pTTC.getToolName());
            tmpBT = new JToggleButton(pTTC.getToolShortName(), pTTC.getToolIcon());
            //add this toogle menu item to the list of toggle menu items
            //for the sake of forcing the buttons together
            fToolMenuGroup.add(tmpMI);
            fToolButtonGroup.add(tmpBT);
        }
        
        // One action serves both the menu item and the button; it checks which one fired and marks
        // the other as selected to match.
        TinaBrowserToolAction toolAction = new TinaBrowserToolAction(this, pTTC, tmpBT, tmpMI);
        
        tmpMI.addActionListener(toolAction);
        tmpBT.addActionListener(toolAction);
        tmpBT.setToolTipText(pTTC.getToolTipText());
        
        //add the tool button configure by TinaConstants to the toolbar
        configureButton(tmpBT, true);
        
        //adding the MenuItem and configured ToolBar button to the menu and toolbar
        fToolMenu.add(tmpMI);
        fMainToolBar.add(tmpBT);

        // Revalidating lays out the new button even though the frame is already showing.
        fMainToolBar.revalidate();
    }
    
    /**
     * Builds a fresh submenu on each call: the old one is removed, and the new one stays disabled
     * unless the vector holds at least one action. Each element must be an Action. A null vector
     * gives an empty, disabled submenu, as at startup, and the submenu is inserted at index 2,
     * right after Open.
     */
    public void setRecentFileActions(Vector pRecentFileActions) {
        if (fRecent != null) {
            fFileMenu.remove(fRecent);
        }
        fRecent = new JMenu("Open Recent");
        fRecent.setEnabled(false);
        
        if (pRecentFileActions != null) {
            for (Iterator iterator = pRecentFileActions.iterator(); iterator.hasNext();) {
                fRecent.add((Action) iterator.next());
            }
            if (! pRecentFileActions.isEmpty()) {
                fRecent.setEnabled(true);
            }
        }
        
        fFileMenu.insert(fRecent, 2);
    }

    
    /**
     * Overrides Component.setName to store the title prefix used by updateTitle. It sets the title
     * to the bare name; the document part comes back on the next updateTitle.
     */
    public void setName(String tName) {
        fName = tName;
        setTitle(fName);
    }
    
    /**
     * Moves the title listener from the old document to the new one, so only the current
     * document's changes retitle the window. A non-null document must be a
     * PropertyChangeDispatcher, and null clears the document and shows the bare name.
     */
    public void setCurrentDocument(TinaDocument pDocument) {
        if (fCurrentDocument != null) {
            ((PropertyChangeDispatcher) fCurrentDocument).removePropertyChangeListener(fDocumentListener);
        }
        fCurrentDocument = pDocument;
        if (fCurrentDocument != null) {
            ((PropertyChangeDispatcher) fCurrentDocument).addPropertyChangeListener(fDocumentListener);
        }
        updateTitle();
    }
    
    
    /**
     * Example: the name "Tina Document Browser" and a document whose string form is "draft" give
     * the title "Tina Document Browser - draft".
     */
    protected void updateTitle() {
        if (fCurrentDocument == null) {
            setTitle(fName);
        } else {
            setTitle(fName + " - " + fCurrentDocument);
        }
    }

    /**
     * paintImmediately redraws the label's area at once, so the new text shows even if the caller
     * keeps the event thread busy right afterwards. The cast relies on the constructor having
     * placed a JLabel in the center.
     */
    public void setStatusText(String pStatusText) {
        JLabel tmpL = (JLabel) fStatusBar.getCenterComponent();
        tmpL.setText(pStatusText);
        ((JComponent) fStatusBar).paintImmediately(tmpL.getBounds());
    }


    public void setTaskManagementVisible(boolean pVisable) {
        fStopButton.setVisible(pVisable);
        fTaskStatusButton.setVisible(pVisable);
    }
    
    /**
     * Stores a browser-wide item under this browser as key, so setToolStatusItems shows it
     * whichever tool is active. Example: a preferred width of 80 and a font height of 14 give a
     * fixed size of 85 by 16.
     */
    public void addStatusBarComponent(JComponent pComp) {
        FontMetrics tmpFM = getFontMetrics(TinaConstants.STATUSFONT);
        
        pComp.setFont(TinaConstants.STATUSFONT);
        
        
        // The width is measured after the status font is set, so it fits the text in that font;
        // the fixed preferred size then holds in layout when the text changes later.
        int tmpWidth = new Double(pComp.getPreferredSize().getWidth()).intValue();
        
        tmpWidth = tmpWidth + 5;
        int tmpHeight = tmpFM.getHeight() + 2;
        
        pComp.setForeground(Color.black);
        
        pComp.setPreferredSize(new Dimension(tmpWidth, tmpHeight));
        
        getStatusBarComponents(this).add(pComp);
        
        setToolStatusItems();
    }
    
    /**
     * Adds a status bar component chain to the calling toolcontroller
     */
    public void addStatusBarComponent(TinaToolController pTTC, JComponent pComp) {
        // Sizes the item the same way as the browser-wide version but stores it under the tool's
        // key. The status bar is rebuilt only if that tool is current; otherwise the item appears
        // when the tool is next activated.
        FontMetrics tmpFM = getFontMetrics(TinaConstants.STATUSFONT);
        
        pComp.setFont(TinaConstants.STATUSFONT);
        
        
        int tmpWidth = new Double(pComp.getPreferredSize().getWidth()).intValue();
        
        tmpWidth = tmpWidth + 5;
        int tmpHeight = tmpFM.getHeight() + 2;
        
        pComp.setForeground(Color.black);
        
        pComp.setPreferredSize(new Dimension(tmpWidth, tmpHeight));
        
        getStatusBarComponents(pTTC).add(pComp);
        
        if (pTTC == getCurrentTool()) {
            setToolStatusItems();
        }
    }
    
    /**
     * Removes the status bar component chain from the calling
     * toolcontroller
     */
    public void removeStatusBarComponent(TinaToolController pTTC, JComponent pComp) {
        // Removing an item that is not in the list leaves the list unchanged.
        getStatusBarComponents(pTTC).remove(pComp);
        
        if (pTTC == getCurrentTool()) {
            setToolStatusItems();
        }
    }
    
    /**
     * On first lookup, creates and stores an empty list, so callers never get null. The key is
     * either this browser or a tool controller; a null key, used before any tool is active, gets
     * its own empty list.
     */
    protected Vector getStatusBarComponents(Object pKey) {
        Vector tmpV = (Vector) fStatusBarComponents.get(pKey);
        if (tmpV == null) {
            tmpV = new Vector();
            fStatusBarComponents.put(pKey, tmpV);
        }
        
        return tmpV;
    }
    
    protected void setCurrentTool(TinaToolController pTTC) {
        fCurrentTool = pTTC;
    }
    
    protected TinaToolController getCurrentTool() {
        return fCurrentTool;
    }
    
    /**
     * Sets up the view for the tool controller as active 
     */
    public void setActiveTool(TinaToolController pTTC) {
        
        // The steps run in order: the menus are swapped, then the current tool is set before
        // setToolStatusItems reads it, and the view goes in last.
        JComponent tmpView = (JComponent) fToolViews.get(pTTC);
        
        if (tmpView == null) {
            // On first activation, asks the tool for a new view with argument 1 and caches it;
            // later activations reuse that same component.
            tmpView = pTTC.getNewView(1);
            fToolViews.put(pTTC, tmpView);
        }
        
        
        setToolMenus(pTTC.getToolMenus());
        setCurrentTool(pTTC);
        setToolStatusItems();
        setToolButtons(pTTC.getToolButtons());
        
        setTopToolView(tmpView);
    }
    
    
    
    /**
     * Replaces the tool specific menus in the menu bar, keeping the Help menu last
     */
    protected void setToolMenus(JMenu[] pMenus) {
        // Help is removed and added again after the tool menus so it stays last. Example: File,
        // Edit, Tools, Help plus tool menus A and B becomes File, Edit, Tools, A, B, Help.
        for (int counter = 0; counter < fToolMenus.length; counter++) {
            fMenuBar.remove(fToolMenus[counter]);
        }
        
        fMenuBar.remove(fHelpMenu);
        
        // Keeps its own array of the menus it added, so the next call removes exactly these even
        // if the caller later changes its array.
        fToolMenus = new JMenu[pMenus.length];
        for (int counter = 0; counter < pMenus.length; counter++) {
            fMenuBar.add(pMenus[counter]);
            fToolMenus[counter] = pMenus[counter];
        }
        
        fMenuBar.add(fHelpMenu);
        
        fMenuBar.revalidate();
    }
    
    /**
     * Rebuilds the right side of the status bar from scratch, browser-wide items first and then
     * the current tool's, so items of a previously active tool disappear.
     */
    public void setToolStatusItems() {
        fStatusBar.removeRightComponents();
        
        for (Iterator iterator = getStatusBarComponents(this).iterator(); iterator.hasNext(); ) {
            JComponent tmpC = (JComponent) iterator.next();
            fStatusBar.addRightComponent(tmpC);
        }
        
        for (Iterator iterator = getStatusBarComponents(getCurrentTool()).iterator(); iterator.hasNext(); ) {
            JComponent tmpC = (JComponent) iterator.next();
            fStatusBar.addRightComponent(tmpC);
        }
        ((JComponent) fStatusBar).revalidate();
    }
    
    /**
     * This sets the tool buttons for tools the specific tool
     */
    protected void setToolButtons(JComponent[] pButtons) {
    }
    
    
    /**
     * This sets the top pane into the split pane that is attatched to the mode pane
     */
    public void setTopToolView(JComponent pTopComponent) {
        // Replaces whatever view was in the top pane; setActiveTool passes the tool's cached view
        // here.
        fToolSplitPane.setTopComponent(pTopComponent);
    }
    
    
    
    
    /**
     * This sets the bottom pane into the split pane that is attatched to the mode pane
     */
    public void setBottomToolView(JComponent pBottomComponent) {
        fToolSplitPane.setBottomComponent(pBottomComponent);
    }
    
    
    ///////
    //
    //
    // Handles Tree selection changes
    //
    ///////
    
    public void addTreeSelectionListener(TreeSelectionListener pTSL) {
        ((JTree) fDocumentTree).addTreeSelectionListener(pTSL);
    }
    
    
    ////////////////////////////////
    //
    //Edit Menu methods
    //
    ////////////////////////////////
    
    public void cutSelection() {
        Component focus = getFocusOwner();
        
        // An identity check: focus counts as tree focus only when the owner is the tree component
        // itself.
        if ( focus == fDocumentTree) {
            // The finally block ends the undo update even on the early return when nothing is
            // selected, so each beginUpdate is paired with an endUpdate.
            try {
                RefreshUndoManager.getActiveUndoManager().beginUpdate();
                Vector v = new Vector();
                TinaDocumentElement tde;
                
                TreePath tp[] = ((JTree)fDocumentTree).getSelectionModel().getSelectionPaths();
                
                if (tp == null) return;
                for (TreePath element : tp) {
                    tde = (TinaDocumentElement)((TinaDocumentTreeNode)element
                            .getLastPathComponent()).getUserObject();
                    // Each element is detached from its parent and then collected, so the
                    // clipboard holds the removed elements themselves.
                    tde.getParent().remove(tde);
                    try {
                        v.add(tde);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fController.getEditSupport().setObjectClipboardContents(v);
                
            } finally {
                RefreshUndoManager.getActiveUndoManager().endUpdate();
            }
        } else if (focus instanceof JTextComponent) {
            ((JTextComponent) focus).cut();
        }
    }
    
    public void copySelection() {
        Component focus = getFocusOwner();
        System.out.println("Focus: " + focus);
        
        if ( focus == fDocumentTree) {
            Vector v = new Vector();
            TinaDocumentElement tde;
            
            // Unlike cut, nothing is removed and no undo update is opened; the clipboard receives
            // the selected elements themselves, and paste clones them later.
            TreePath tp[] = ((JTree)fDocumentTree).getSelectionModel().getSelectionPaths();
            
            if (tp == null) return;
            for (TreePath element : tp) {
                tde = (TinaDocumentElement)((TinaDocumentTreeNode)element
                        .getLastPathComponent()).getUserObject();
                try {
                    v.add(tde);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fController.getEditSupport().setObjectClipboardContents(v);
        } else if (focus instanceof JTextComponent) {
            ((JTextComponent) focus).copy();
        }
        
    }
    
    public void pasteAtSelection() {
        Component focus = getFocusOwner();
        
        if ( focus == fDocumentTree) {
            try {
                RefreshUndoManager.getActiveUndoManager().beginUpdate();
                // The clipboard is read before the selection check; with no selected node the
                // method returns, and the finally block still ends the undo update.
                AbstractList tde = fController.getEditSupport().getObjectClipboardContents();
                
                if (((JTree)fDocumentTree).getSelectionPath() == null) return;
                TinaDocumentTreeNode tdtf = (TinaDocumentTreeNode)((JTree)fDocumentTree).getSelectionPath().getLastPathComponent();
                
                for (Object dest : tde) {
                    if (dest instanceof TinaDocumentElement) {
                        TinaDocumentElement toDrop;
                        try {
                            // Each element is cloned so the clipboard stays intact for further
                            // pastes. The drop is tried with position code -2, then with -3 if
                            // that is refused; if neither is accepted, the element is skipped
                            // without notice.
                            toDrop = (TinaDocumentElement) ((TinaDocumentElement) dest).clone();
                            if (tdtf.isDropAcceptable(toDrop.getTreeNode(), -2)) {
                                tdtf.drop(toDrop.getTreeNode(), -2);
                            } else if (tdtf.isDropAcceptable(toDrop.getTreeNode(), -3)) {
                                tdtf.drop(toDrop.getTreeNode(), -3);
                            }
                        } catch (Exception e) {
                            // A failure on one element is printed, and the loop continues with the
                            // next element.
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                RefreshUndoManager.getActiveUndoManager().endUpdate();
            }
        } else if (focus instanceof JTextComponent) {
            ((JTextComponent) focus).paste();
        }
        
    }
    
    public void duplicateSelection() {
        Component focus = getFocusOwner();
        if ( focus == fDocumentTree) {
            
            try {
                RefreshUndoManager.getActiveUndoManager().beginUpdate();
                TinaDocumentTreeNode tdtf;
                TinaDocumentElement tde;
                TinaDocumentElement parent;
                
                TreePath tp[] = ((JTree)fDocumentTree).getSelectionModel().getSelectionPaths();
                
                for (TreePath element : tp) {
                    tdtf = (TinaDocumentTreeNode)element.getLastPathComponent();
                    tde = (TinaDocumentElement)tdtf.getUserObject();
                    parent = tde.getParent();
                    try {
                        // Inserts a clone right after the original among its siblings, so a node
                        // at index 2 gets its copy at index 3. Any failure is ignored.
                        parent.insert((TinaDocumentElement)tde.clone(), tdtf.getParent().getIndex(tdtf) + 1, true);
                    } catch (Exception e) {
                    }
                }
            } finally {
                RefreshUndoManager.getActiveUndoManager().endUpdate();
            }
        } else if (focus instanceof JTextComponent) {
            ((JTextComponent) focus).copy();
            ((JTextComponent) focus).paste();
            ((JTextComponent) focus).paste();
        }
    }
    
    public void deleteSelection() {
        Component focus = getFocusOwner();
        if ( focus == fDocumentTree) {
            
            try {
                RefreshUndoManager.getActiveUndoManager().beginUpdate();
                TinaDocumentElement tde;
                TreePath tp[] = ((JTree)fDocumentTree).getSelectionModel().getSelectionPaths();
                if (tp == null) return;
                
                for (TreePath element : tp) {
                    tde = (TinaDocumentElement)((TinaDocumentTreeNode)element
                            .getLastPathComponent()).getUserObject();
                    // Removes each selected element from its parent within one undo update;
                    // nothing goes to the clipboard.
                    tde.getParent().remove(tde);
                }
            } finally {
                RefreshUndoManager.getActiveUndoManager().endUpdate();
            }
        } else if (focus instanceof JTextComponent) {
            ((JTextComponent) focus).cut();
        }
        
    }
    
    ////////////////////////
    //
    // TinaEditListener implementation
    //
    //////////////////////
    public void editOwnershipLost() {
    }
    
    
    ////////////////////
    //
    // New Menu Configuration
    // - includes configuration for the action toolbar
    //
    ////////////////////
    
    public void setNewMenuActions(Action[] pNewActions) {
        // Clears the action toolbar and rebuilds it with New Document first, then each given
        // action in order; an empty array leaves only New Document.
        fActionToolBar.removeAll();
        addActionToTreeToolBar(fController.NewDocumentAction);
        for (int counter = 0; counter < pNewActions.length; counter++) {
            addActionToTreeToolBar(pNewActions[counter]);
        }
        fActionToolBar.repaint();
    }
    
    
    public void setExportActions(Action[] pExportActions) {
        fFileMenu.remove(fExport);
        fExport = new JMenu("Export");
        for (int counter = 0; counter < pExportActions.length; counter++) {
            fExport.add(pExportActions[counter]);
        }
        // Index 9 puts Export right after Save All, where setupFileMenu first placed it; this
        // counts Open Recent at index 2 and the separator after Close All.
        fFileMenu.insert(fExport, 9);
    }
    
    
    protected void addActionToTreeToolBar(Action pAction) {
        JButton tmpButt = new JButton(pAction);
        fActionToolBar.add(tmpButt);
    }
    
    protected void initializeToolBar() {
        fMainToolBar.setFloatable(false);
        fBatchToolBar.setFloatable(false);
        
        JButton tmpButt = new JButton(fController.BatchAction);
        // configureButton casts the button's icon to ImageIcon, so each button configured here
        // must already carry one.
        tmpButt = (JButton) configureButton(tmpButt, true);
        fBatchToolBar.add(tmpButt);

        tmpButt = new JButton(fController.StopAction);
        tmpButt = (JButton) configureButton(tmpButt, true);
        fStopButton = tmpButt;
        fBatchToolBar.add(tmpButt);

        fTaskStatusButton = new TaskStatusButton("/resources/images/ShaverAnimated.gif", "/resources/images/ShaverStatic.gif");
        fTaskStatusButton.setBorderPainted(false);
        fTaskStatusButton.setText(" ");
        tmpButt = (JButton) configureButton(fTaskStatusButton, true);
        fBatchToolBar.add(tmpButt);

        // Tool buttons from addTool fill the main toolbar at the west end, while the batch, stop
        // and task status buttons sit at the east end.
        fMainToolBarPanel.add(fMainToolBar, BorderLayout.WEST);
        fMainToolBarPanel.add(fBatchToolBar, BorderLayout.EAST);
    }
    
    
    ////////////////////
    //
    // public method to set lead selection
    //
    ////////////////////
    
    public void setLeadSelection(TinaDocumentElement pDec) {
        // Builds the path from the root down to the element's tree node and expands its parent so
        // the node is visible; null is ignored. Only the lead path changes, not which paths are
        // selected.
        if (pDec != null) {
            TreePath tmpTP = new TreePath(((DefaultMutableTreeNode) pDec.getTreeNode()).getPath());
            
            ((JTree) fDocumentTree).setLeadSelectionPath(tmpTP);
            ((JTree) fDocumentTree).expandPath(tmpTP.getParentPath());
        }
    }
    
    /**
     * Requires the button's icon to be an ImageIcon. When pIsButton is true, an icon that is not
     * 32 by 32 is scaled to that size, so 24 by 24 becomes 32 by 32. The ImageIcon object is
     * changed in place, so anything else holding that same object sees the scaled image.
     */
    protected AbstractButton configureButton(AbstractButton pButton, boolean pIsButton) {
        AlphaComposite tmpAC;
        BufferedImage tmpBI;
        
        ImageIcon tmpII = (ImageIcon) pButton.getIcon();
        Image tmpIcon = tmpII.getImage();
        if (pIsButton && (tmpII.getIconHeight() != 32 || tmpII.getIconWidth() != 32)) {
            tmpIcon = tmpIcon.getScaledInstance(32, 32, Image.SCALE_SMOOTH);
        }
        tmpII.setImage(tmpIcon);
        
        pButton.setHorizontalTextPosition(SwingConstants.CENTER);
        pButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        pButton.setBorder(TinaConstants.BUTTONBORDER);
        pButton.setFont(TinaConstants.BUTTONFONT);
        // faded copy of the icon used for the pressed and disabled states
        tmpBI = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D tmpG2Only = tmpBI.createGraphics();
        // SRC composite at 0.25 alpha paints the icon at a quarter of its opacity into the 32 by
        // 32 buffer.
        tmpAC = AlphaComposite.getInstance(AlphaComposite.SRC, 0.25f);
        tmpG2Only.setComposite(tmpAC);
        tmpII.paintIcon(null, tmpG2Only, 0, 0);
        ImageIcon tmpDisabledIcon = new ImageIcon(tmpBI);
        pButton.setPressedIcon(tmpDisabledIcon);
        pButton.setDisabledIcon(tmpDisabledIcon);
        return pButton;
    }

}
