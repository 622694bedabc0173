package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.TinaEditListener;
import edu.belsavel.tina.controller.TinaToolController;
import edu.belsavel.util.DnDTree.DnDTreeList;
import edu.belsavel.util.DnDTree.JMutableTree;

import gov.nasa.gsfc.util.gui.NetworkStatusIndicator;
import gov.nasa.gsfc.util.gui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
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
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

/**
 * This frame is built dependent upon the Controller.
 * The appearance of the frames can be controlled by the controller.
 */
public class TinaBrowser extends JFrame implements TinaEditListener {
    /**
     * Used only as the initial capacity of fRecentFileActions; addRecentFileAction appends without
     * removing entries.
     */
    static final int MAX_RECENT_ITEMS = 5;
    protected Vector fRecentFileActions = new Vector(MAX_RECENT_ITEMS);

    static final Font fBaseFont = new Font("Times", Font.PLAIN, 10);

    protected String fName = "Tina Document Browser";
    protected DefaultTinaController fController;

    // Menu Bar:
    protected JMenuBar fMenuBar = new JMenuBar();
    protected JMenu fFileMenu = new JMenu("File");
    protected JMenu fRecent;
    protected JMenu fNew;
    protected JMenu fEditMenu = new JMenu("Edit");
    protected JMenu fModeMenu = new JMenu("Mode");
    protected JMenu fToolMenu = new JMenu("Tools");
    protected JMenu fHelpMenu = new JMenu("Help");

    // Left to right tool panel:
    protected JToolBar fTopToolToolBar = new JToolBar();
    protected JToolBar fBottomToolToolBar = new JToolBar();

    protected JToolBar fTreeToolBar = new JToolBar();

    // Top to bottom document tree panel:
    protected JSplitPane fMainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    protected JSplitPane fToolSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    protected JSplitPane fTreeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    protected DnDTreeList fDocumentTree;
    protected DnDTreeList fTemplateTree;

    // Status bar:
    protected StatusBar fStatusBar = new StatusBar();

    // Editing modes:
    protected ButtonGroup fEditingModeGroup = new ButtonGroup();

    // Current tool:
    protected ButtonGroup fToolMenuGroup = new ButtonGroup();
    protected ButtonGroup fToolButtonGroup = new ButtonGroup();

    // Tools loaded:
    protected JMenu[] fToolMenus = new JMenu[0];
    protected JComponent[] fToolButtons = new JComponent[0];
    protected HashMap fToolViews = new HashMap();

    /**
     * Builds only the tool side and the status bar. The menus and trees read actions from the
     * controller, so setController builds them. setController must also run before the window can
     * be closed, because closing calls fController.quit.
     */
    public TinaBrowser() {
        setTitle("Tina Browser");
        setSize(900, 600);

        initializeToolPanes();

        fMainSplitPane.setOneTouchExpandable(true);
        getContentPane().add(fMainSplitPane, BorderLayout.CENTER);
        getContentPane().doLayout();

        // Create the status bar:
        final JLabel lStatusBox = new JLabel();
        lStatusBox.setFont(fBaseFont);

        getContentPane().add(fStatusBar, BorderLayout.SOUTH);
        // setStatusText casts the center component back to a JLabel, so it must stay a JLabel.
        fStatusBar.setCenterComponent(lStatusBox);
        fStatusBar.addLeftComponent(new NetworkStatusIndicator());

        // Quit through the controller when the window is closed:
        addWindowListener(new TinaBrowserWindowListener(this));
    }

    /**
     * The call order sets the left-to-right menu order: File, Edit, Tools, Mode, Help.
     * setToolMenus later inserts tool menus before Help by removing Help and adding it again.
     */
    protected void initializeMenuBar() {
        // Add the menu bar:
        setJMenuBar(fMenuBar);

        setupFileMenu();
        setupEditMenu();
        setupToolMenu();
        setupModeMenu();
        setupHelpMenu();
    }

    /**
     * A menu accelerator is set only when the action carries an ACCELERATOR_KEY value.
     */
    protected void addActionAndAcceleratorToMenu(JMenu iMenu, Action iAction) {
        JMenuItem lMenuItem = new JMenuItem(iAction);
        KeyStroke lKey = (KeyStroke) iAction.getValue(Action.ACCELERATOR_KEY);
        if (lKey != null) {
            lMenuItem.setAccelerator(lKey);
        }
        iMenu.add(lMenuItem);
    }

    protected void setupFileMenu() {
        fMenuBar.add(fFileMenu);
        fFileMenu.setMnemonic('F');

        // Add new action:
        setNewMenuActions(new Action[0]);

        // Add the open action:
        addActionAndAcceleratorToMenu(fFileMenu, fController.OpenAction);

        // Add the recently opened actions:
        addRecentFileAction(null);

        // Add a separator:
        fFileMenu.addSeparator();

        // Add close:
        addActionAndAcceleratorToMenu(fFileMenu, fController.CloseAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.CloseAllAction);

        // Add save things:
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAsAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.SaveAllAction);
        addActionAndAcceleratorToMenu(fFileMenu, fController.ExportRps2Action);
        addActionAndAcceleratorToMenu(fFileMenu, fController.RevertAction);

        // Add exit on non-mac systems:
        if (! System.getProperty("os.name").startsWith("Mac OS")) {
            fFileMenu.addSeparator();
            addActionAndAcceleratorToMenu(fFileMenu, fController.QuitAction);
        }
    }

    protected void setupEditMenu() {
        fMenuBar.add(fEditMenu);
        fEditMenu.setMnemonic('E');

        addActionAndAcceleratorToMenu(fEditMenu, fController.UndoAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.RedoAction);
        fEditMenu.addSeparator();
        addActionAndAcceleratorToMenu(fEditMenu, fController.CutAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.CopyAction);
        addActionAndAcceleratorToMenu(fEditMenu, fController.PasteAction);
        fEditMenu.addSeparator();
        addActionAndAcceleratorToMenu(fEditMenu, fController.PreferencesAction);
    }

    /**
     * addTool counts this menu's items to choose each tool's number key, so nothing else should be
     * added here before the tools.
     */
    protected void setupToolMenu() {
        fToolMenu.setMnemonic('T');

        fMenuBar.add(fToolMenu);
    }

    protected void setupModeMenu() {
        fModeMenu.setMnemonic('M');
        fMenuBar.add(fModeMenu);
    }

    protected void setupHelpMenu() {
        fHelpMenu.setMnemonic('H');
        fMenuBar.add(fHelpMenu);
        addActionAndAcceleratorToMenu(fHelpMenu, fController.AboutAction);
    }

    /**
     * Both trees share the controller's static undo support. The tree toolbar uses controller
     * actions, so fController must already be set.
     */
    protected void initializeTreePanes() {
        // Create the two trees:
        fDocumentTree = new DnDTreeList(DefaultTinaController.sUndoSupport);
        fTemplateTree = new DnDTreeList(DefaultTinaController.sUndoSupport);

        // Add a template label:
        JLabel lTemplatesLabel = new JLabel("Templates", SwingConstants.CENTER);

        // Put the documents and templates in a scroll panes:
        JScrollPane lDocumentTreePane = new JScrollPane(fDocumentTree);
        JScrollPane lTemplateTreePane = new JScrollPane(fTemplateTree);

        // Create a single pane for the tree and the labels:
        JPanel lTreePanel = new JPanel(new BorderLayout());
        JPanel lTemplatePanel = new JPanel(new BorderLayout());

        // Setup the tree toolbar, etc...
        setupTreeToolBar(new Action[0]);

        // Add the label to the template tree:
        lTemplatePanel.add(lTemplatesLabel, BorderLayout.NORTH);
        lTemplatePanel.add(lTemplateTreePane, BorderLayout.CENTER);

        // Register the trees with the tool tip manager:
        ToolTipManager.sharedInstance().registerComponent(fDocumentTree);
        ToolTipManager.sharedInstance().registerComponent(fTemplateTree);

        // Create a custom renderer for the tina trees:
        ((JTree) fDocumentTree).setCellRenderer(new TinaTreeCellRenderer(fController.getContext()));
        ((JTree) fTemplateTree).setCellRenderer(new TinaTreeCellRenderer(fController.getContext()));

        ((JTree) fDocumentTree).setRootVisible(false);
        ((JTree) fDocumentTree).setShowsRootHandles(true);
        ((JTree) fTemplateTree).setRootVisible(false);
        ((JTree) fTemplateTree).setShowsRootHandles(true);

        // Setup reasonable minimum sizes:
        lDocumentTreePane.setMinimumSize(new Dimension(200, 100));
        lTemplatePanel.setMinimumSize(new Dimension(200, 0));

        // Setup the tree viewer:
        fTreeSplitPane.setOneTouchExpandable(true);
        fTreeSplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // A resize weight of 1.0 gives all extra height to the document tree. The template panel's
        // minimum height of 0 lets the divider push it out of view.
        fTreeSplitPane.setDividerLocation(800);
        fTreeSplitPane.setResizeWeight(1.0);
        fTreeSplitPane.setTopComponent(lDocumentTreePane);
        fTreeSplitPane.setBottomComponent(lTemplatePanel);

        // Add the tool bar to the tree panel:
        lTreePanel.add(fTreeToolBar, BorderLayout.NORTH);
        lTreePanel.add(fTreeSplitPane, BorderLayout.CENTER);

        // Finally, place the doc tree pane into the main split pane:
        fMainSplitPane.setLeftComponent(lTreePanel);
    }

    /**
     * The right side is the top tool bar placed above fToolSplitPane. Tool views go into its top
     * and bottom halves.
     */
    protected void initializeToolPanes() {
        // Add the tool left-to-right tool did bottom panel:
        JPanel lTopToolPanel = new JPanel(new BorderLayout());
        JPanel lBottomToolPanel = new JPanel(new BorderLayout());

        // Add the tool splitpane:
        fToolSplitPane.setDividerLocation(800);
        fToolSplitPane.setOneTouchExpandable(true);
        fToolSplitPane.setResizeWeight(1.0);

        // Add to the tool panel:
        lTopToolPanel.add(fTopToolToolBar, BorderLayout.NORTH);
        lTopToolPanel.add(fToolSplitPane, BorderLayout.CENTER);

        // Place the tool split pane into the main split pane:
        fMainSplitPane.setRightComponent(lTopToolPanel);
    }

    public void setDocumentModel(TreeModel iDocumentModel) {
        ((JTree) fDocumentTree).setModel(iDocumentModel);
    }

    public void setTemplateModel(TreeModel iTemplateModel) {
        ((JTree) fTemplateTree).setModel(iTemplateModel);
    }

    /**
     * The radio menu item and the toggle button share one listener. Choosing either one selects
     * the other, so fToolMenuGroup and fToolButtonGroup always agree.
     */
    public void addTool(final TinaToolController iTool) {
        final JRadioButtonMenuItem lToolMenu = new JRadioButtonMenuItem(iTool.getToolName());
        final JToggleButton lToolButton = new JToggleButton(iTool.getToolShortName(),
            iTool.getToolIcon());

        // Setup a listener for selecting the tool from the menu
        // or from the button bar:
        AbstractAction lListener = new TinaBrowserToolAction(this, iTool, lToolButton, lToolMenu);

        // Setup the keyboard accelerator for the menu:
        final int lAcceleratorChar = KeyEvent.VK_1 + fToolMenu.getMenuComponentCount();
        final int lModifier = DefaultTinaController.BaseKeyMask;

        // Setup the menu:
        fToolMenuGroup.add(lToolMenu);
        fToolButtonGroup.add(lToolButton);

        // Setup the button:
        lToolButton.setToolTipText(iTool.getToolTipText());
        lToolButton.addActionListener(lListener);
        lToolButton.setFont(fBaseFont);
        lToolButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        lToolButton.setVerticalTextPosition(SwingConstants.CENTER);

        // Place in the menu:
        lToolMenu.setAccelerator(KeyStroke.getKeyStroke(lAcceleratorChar, lModifier));
        lToolMenu.addActionListener(lListener);
        fToolMenu.add(lToolMenu);

        // Place the button in the tool bar:
        fTopToolToolBar.add(lToolButton);
        fTopToolToolBar.revalidate();
    }

    /**
     * Each mode must be a String, or the cast throws. setSelected fires no action, and the
     * listener is attached afterwards, so the last mode ends up selected without the controller
     * being told. An empty vector leaves the Mode menu empty.
     */
    public void setEditingModes(Vector iEditingModes) {
        Iterator lIter = iEditingModes.iterator();
        fModeMenu.removeAll();

        while (lIter.hasNext()) {
            final Object lMode = lIter.next();
            final JRadioButtonMenuItem lMenu =
                    new JRadioButtonMenuItem((String) lMode);
            fEditingModeGroup.add(lMenu);
            fModeMenu.add(lMenu);
            ActionListener lMenuListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fController.setEditingMode(lMode);
                }
            };
            lMenu.setSelected(true);
            lMenu.addActionListener(lMenuListener);
        }
    }

    /**
     * Rebuilds Open Recent from scratch on every call and inserts it at index 2, after New and
     * Open. Duplicate actions are not filtered. Passing null rebuilds the menu disabled, even when
     * earlier actions are listed.
     */
    public void addRecentFileAction(Action iAction) {
        // Remove the old recent menu:
        if (fRecent != null)
            fFileMenu.remove(fRecent);

        // Create the revised "Open Recent" menu:
        fRecent = new JMenu("Open Recent");
        fRecent.setEnabled(false);

        if (iAction != null)
            fRecentFileActions.add(iAction);

        // Cycle through all actions and add them:
        Iterator lIter = fRecentFileActions.iterator();
        while (lIter.hasNext())
            fRecent.add((Action) lIter.next());

        // If an action was provided, enable the Recent menu:
        if (iAction != null)
            fRecent.setEnabled(true);

        // Insert:
        fFileMenu.insert(fRecent, 2);
    }

    /**
     * True when the tree holds the keyboard focus. The permanent focus owner is asked, because an
     * open menu holds the temporary focus while its items act.
     */
    protected static boolean holdsFocus(Object iTree) {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == iTree;
    }

    /**
     * This routine decides which pane is "active"
     * for copy/paste operations.
     */
    public boolean hasEditFocus() {
        return holdsFocus(fDocumentTree) ||
            holdsFocus(fTemplateTree);
    }

    /**
     * Shadows Component.setName: the value goes to fName and the window title, not to the
     * component's own name.
     */
    public void setName(String iName) {
        fName = iName;
        setTitle(fName);
    }

    public void setStatusText(String iStatus) {
        JLabel lLabel = (JLabel) fStatusBar.getCenterComponent();
        lLabel.setText(iStatus);
        // Paints the label area now instead of waiting for a queued repaint. This lets the text
        // show while the calling code is still running.
        fStatusBar.paintImmediately(lLabel.getBounds());
    }

    /**
     * Builds the menu bar and the tree panes, so call this once, before the frame is used. It also
     * registers the frame for the controller's edit events.
     */
    public void setController(DefaultTinaController iController) {
        fController = iController;

        initializeMenuBar();
        initializeTreePanes();

        // Listen for edit events from the controller:
        fController.getEditSupport().addTinaEditListener(this);
    }

    /**
     * Each tool's view is created once, with getNewView(1), on its first activation, and then
     * reused from fToolViews. The tool's menus and buttons are replaced on every activation.
     */
    public void setActiveTool(TinaToolController iTool) {
        // Get the tool's UI:
        JComponent lToolView = (JComponent) fToolViews.get(iTool);
        if (lToolView == null) {
            lToolView = iTool.getNewView(1);
            fToolViews.put(iTool, lToolView);
        }

        setToolMenus(iTool.getToolMenus());
        setToolButtons(iTool.getToolButtons());
        setTopToolView(lToolView);
    }

    /**
     * Removes only the menus of the previously active tool, then adds Help again so it stays
     * rightmost.
     */
    protected void setToolMenus(JMenu[] iMenus) {
        for (int i = 0; i < fToolMenus.length; ++i)
            fMenuBar.remove(fToolMenus[i]);

        // Remove, & re-add, the help menu:
        fMenuBar.remove(fHelpMenu);

        fToolMenus = new JMenu[iMenus.length];

        for (int i = 0; i < iMenus.length; ++i) {
            fMenuBar.add(iMenus[i]);
            fToolMenus[i] = iMenus[i];
        }

        // Remove and re-add the help menu:
        fMenuBar.add(fHelpMenu);

        fMenuBar.revalidate();
    }

    /**
     * Removes only the previous tool's extra buttons. The tool toggle buttons added by addTool
     * stay in place, and the new buttons are appended after them.
     */
    protected void setToolButtons(JComponent[] iButtons) {
        for (int i = 0; i < fToolButtons.length; ++i)
            fTopToolToolBar.remove(fToolButtons[i]);

        fToolButtons = new JComponent[iButtons.length];

        for (int i = 0; i < iButtons.length; ++i) {
            fTopToolToolBar.add(iButtons[i]);
            fToolButtons[i] = iButtons[i];
        }

        fTopToolToolBar.revalidate();
    }

     public void setTopToolView(JComponent iToolView) {
        // Restores the divider after the swap, so switching tools keeps the split where it was.
        int lDividerLocation = fToolSplitPane.getDividerLocation();
         fToolSplitPane.setTopComponent(iToolView);
         fToolSplitPane.setDividerLocation(lDividerLocation);
     }

     public void setBottomToolView(JComponent iToolView) {
        int lDividerLocation = fToolSplitPane.getDividerLocation();
         fToolSplitPane.setBottomComponent(iToolView);
         fToolSplitPane.setDividerLocation(lDividerLocation);
     }

     public void addTreeSelectionListener(TreeSelectionListener iListener) {
         ((JTree) fDocumentTree).addTreeSelectionListener(iListener);
         ((JTree) fTemplateTree).addTreeSelectionListener(iListener);
     }

    public void cutSelection() {
        // Acts only on the tree that holds keyboard focus. Without focus on a tree, only a console
        // message is printed and nothing is cut. The copy and paste methods below follow the same
        // rule.
        if (holdsFocus(fDocumentTree)) {
            ((JMutableTree) fDocumentTree).cutSelected();
        }
        else if (holdsFocus(fTemplateTree)) {
            ((JMutableTree) fTemplateTree).cutSelected();
        }
        else {
            System.out.println("Cut: Focus not with tree.");
        }
    }

    public void copySelection() {
        if (holdsFocus(fDocumentTree)) {
            ((JMutableTree) fDocumentTree).copySelected();
        }
        else if (holdsFocus(fTemplateTree)) {
            ((JMutableTree) fTemplateTree).copySelected();
        }
        else {
            System.out.println("Copy: focus not with tree.");
        }
    }

    public void pasteAtSelection() {
        if (holdsFocus(fDocumentTree)) {
            ((JMutableTree) fDocumentTree).pasteAtSelected();
        }
        else if (holdsFocus(fTemplateTree)) {
            ((JMutableTree) fTemplateTree).pasteAtSelected();
        }
        else {
            System.out.println("Paste: focus not with tree.");
        }
    }

    /**
     * Rebuilds the New submenu and the tree toolbar from the same actions. The first extra action
     * is given BaseKeyMask + Alt + N, and this changes the caller's Action object itself.
     */
    public void setNewMenuActions(Action[] iActions) {
        // First, remove the action menu:
        fFileMenu.remove(fNew);

        // Create a new one:
        fNew = new JMenu("New");
        addActionAndAcceleratorToMenu(fNew, fController.NewDocumentAction);
        addActionAndAcceleratorToMenu(fNew, fController.NewTemplateAction);

        if (iActions.length != 0)
            iActions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
                DefaultTinaController.BaseKeyMask + KeyEvent.ALT_MASK));

        if (iActions.length != 0)
            fNew.addSeparator();

        for (int i = 0; i < iActions.length; ++i) {
            addActionAndAcceleratorToMenu(fNew, iActions[i]);
        }

        // Add to the file menu at the head:
        fFileMenu.insert(fNew, 0);

        // Setup and add new buttons to the tree tool bar:
        setupTreeToolBar(iActions);
    }

    protected void addActionToTreeToolBar(Action iAction) {
        JButton lButton = new JButton(iAction);
        lButton.setMargin(new Insets(4, 4, 4, 4));
        // Clearing the text leaves an icon-only button; the action still supplies the tooltip.
        lButton.setText(null);

        fTreeToolBar.add(lButton);
    }
    
    protected void setupTreeToolBar(Action[] iActions) {
        // Clearing first keeps repeated calls from piling up duplicate buttons.
        fTreeToolBar.removeAll();

        // Add the new document and template tools:
        addActionToTreeToolBar(fController.NewDocumentAction);
        addActionToTreeToolBar(fController.NewTemplateAction);

        fTreeToolBar.addSeparator();

        // Add all the local actions:
        for (int i = 0; i < iActions.length; i++)
            addActionToTreeToolBar(iActions[i]);

        // Finally, refresh:
        fTreeToolBar.revalidate();
        fTreeToolBar.repaint();
    }
}
