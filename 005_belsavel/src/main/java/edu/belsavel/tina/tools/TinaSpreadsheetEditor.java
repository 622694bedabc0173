/*
 * Shows document elements as tables grouped by type name and keeps the table selection in step
 * with the context's lead element. Context callbacks hand the controller lists of removed and
 * added elements, which it applies to the inferred and everything TabbedTableModelProxy objects. A
 * proxy holds one table model per type and tells its TabModelListeners when a type's tab appears
 * or disappears. Each SpreadsheetView follows one proxy at a time, builds a sorted JTable per tab
 * with a combo to pick among them, and sends row clicks back as the lead element. The shared
 * fSettingLeadSelection flag keeps these two directions from feeding each other.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaEditListener;
import edu.belsavel.tina.controller.TinaInferredContextListener;
import edu.belsavel.tina.controller.TinaLeadElementListener;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.DefaultTinaTableModel;
import edu.belsavel.tina.table.JSortedTinaTable;
import edu.belsavel.tina.table.TableRow;
import edu.belsavel.tina.table.TinaTableModel;
import edu.belsavel.tina.view.TinaToolView;
import edu.belsavel.tina.view.ToolAboutBox;
import edu.belsavel.util.tabbedtable.TabModelListener;

import gov.nasa.gsfc.util.gui.SortedJTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class TinaSpreadsheetEditor extends AbstractTinaToolController
        implements TinaLeadElementListener, TinaInferredContextListener, TinaAllElementsListener {

    // just static Strings used to nameContext Combobox values
    // and to load Map of tableModels.
    private static String CONTEXT = "tree selection";
    /**
     * Package-visible so views can use these strings both as combo entries and as keys into
     * fTabbedTableModelMap; a label and its key must stay the identical object or equal string.
     */
    static String INFERRED = "tree & tool selection";
    static String EVERYTHING = "everything";

    //All the Inferred Elements in the TinaContext.
    protected List fCurrentInferred = new Vector();

    /**
     * All the SpreadsheetListeners
     * Most likely just the SpreadsheetView's currently visible
     */
    protected Set fSpreadsheetListeners = new HashSet();

    /*
      The tableModels.  One for each option in the "Contexts" ComboBox.
      fInferredTabbedTableModel holds the inferred context elements,
      fEverythingTabbedTableModel holds all the elements.
    */
    protected TabbedTableModelProxy fContextTabbedTableModel = new TabbedTableModelProxy();
    /**
     * Each proxy starts empty and grows from the removed and added element lists that the context
     * callbacks below pass on.
     */
    protected TabbedTableModelProxy fInferredTabbedTableModel = new TabbedTableModelProxy();
    protected TabbedTableModelProxy fEverythingTabbedTableModel = new TabbedTableModelProxy();

    //This maps the 3 options in Context combobox to the different TabbedTables models
    Map fTabbedTableModelMap = new HashMap();


    /*
      This flag is usd to determine whether or not
      leadSelection was set by the Spreadsheet tabbedView
      or by the Tree or by some other item.

    */
    protected boolean fSettingLeadSelection;

    /**
     * no argument constructor
    */
    public TinaSpreadsheetEditor() {
        super();

        // Keys are the same String constants the views offer in their combos, so a view finds its
        // proxy straight from the selected item.
        fTabbedTableModelMap.put(CONTEXT,fContextTabbedTableModel);
        fTabbedTableModelMap.put(INFERRED,fInferredTabbedTableModel);
        fTabbedTableModelMap.put(EVERYTHING,fEverythingTabbedTableModel);
        
        fSettingLeadSelection = false;
        fToolName = "Spreadsheet Editor";
        fToolShortName = "Spreadsheet Editor";
        fToolVersion = "";
        fToolTipText = "Tabular editor for proposal objects";
        fToolIcon = new ImageIcon(getClass().getResource("/resources/images/SpreadSheet.gif"));
    }

    /**
          Sets the context to newContext.  Also updates/refreshes the Spreadsheet components
          according to the given Context.
         @param newContext
     * Tina context for this tool*/
    public void setContext(TinaContext newContext) {
        // super.setContext runs first so the three refreshes read the new context. Element
        // refreshes precede the lead refresh so the lead's type already has a tab and table when
        // views try to select its row.
        super.setContext(newContext);
        inferredContextChanged();
        allElementsChanged();
        leadElementChanged();
    }


    public void addSpreadsheetListener(SpreadsheetListener listener) {
        // Backed by a HashSet, so registering the same view again, as addNotify does after the
        // constructor, keeps a single entry.
        fSpreadsheetListeners.add(listener);
    }

    public void removeSpreadsheetListener(SpreadsheetListener listener) {
         fSpreadsheetListeners.remove(listener);
    }

    /**
     * Reached from leadElementChanged with the flag already set, so row selections the views make
     * in response are not sent back to the context.
     */
    protected void fireLeadSelectionChangeEvent(TinaDocumentElement newLeadSelection) {
        Iterator listeners = fSpreadsheetListeners.iterator();
        while (listeners.hasNext()) {
            SpreadsheetListener current = (SpreadsheetListener)listeners.next();
            current.leadSelectionChanged(newLeadSelection);
        }
    }

    protected void setLeadSelection(TinaDocumentElement newLeadSelection) {
        // Raised around the update so that, if the context calls leadElementChanged during it, the
        // element is not echoed back to the view that produced it.
        fSettingLeadSelection = true;
        fContext.setLeadDocumentElement(newLeadSelection);
        fSettingLeadSelection = false;
    }


    public JComponent getNewView(int location) {
        return getNewToolView(location).getJComponent();
    }

    public TinaToolView getNewToolView(int location) {
        return new SpreadsheetView(this,location);
    }

    /**
     * leadElementChanged is called whenever
     * the leadElement gets changed
     */
    public void leadElementChanged() {
        // Ignores changes this editor made itself; a null lead leaves every view's selection as it
        // was.
        if (!fSettingLeadSelection) {
            TinaDocumentElement newLeadSelection = fContext.getLeadDocumentElement();
            if (newLeadSelection != null) {
                fSettingLeadSelection = true;
                fireLeadSelectionChangeEvent(newLeadSelection);
                fSettingLeadSelection = false;
            }
        }
    }

    /**
     * inferredContextChanged is called whenever the inferredContext changes.
     * It removes the elements dropped from the inferredContext and adds the
     * new ones to the inferred table model.
     */
    public void inferredContextChanged() {

        // Removals run before additions. Example: a tab holding one Target row, with that row
        // removed and a new Target added, is first dropped (tabRemoved) and then recreated
        // (tabAdded) holding the new row.
        fInferredTabbedTableModel.removeElementsFromTableModel(fContext.getRemovedInferredElements());
        fInferredTabbedTableModel.addElementsToTableModel(fContext.getAddedInferredElements());
    }

    public void allElementsChanged() {
        fEverythingTabbedTableModel.removeElementsFromTableModel(fContext.getRemovedAllElements());
        fEverythingTabbedTableModel.addElementsToTableModel(fContext.getAddedAllElements());
    }










    /**
     * A view is tied to one proxy at a time through setModel; its fTables entries and its type
     * combo items mirror that proxy's tabs.
     */
    public static class SpreadsheetView extends JPanel implements SpreadsheetListener, TinaToolView, TabModelListener, TinaEditListener {

        ToolAboutBox fAbout;
        boolean fHasFocus;

        //Where the view is placed; 1 puts the controls on top
        int fLocation;

        /**
         * Type name to JTable for the current proxy; entries are added and dropped together with
         * the matching combo items.
         */
        TreeMap fTables;
        JTable fTable;

        TabbedTableModelProxy fModel;

        JScrollPane fScrollPane;

        JComboBox fContext;
        JComboBox fCombo;
        JPanel fControls;

        //Switches between all elements and the inferred ones
        JCheckBox fCheckBox;

        //Which Element was selected
        TinaDocumentElement fLeadElement;
        final TinaSpreadsheetEditor editor;



        public SpreadsheetView(TinaSpreadsheetEditor controller) {
            // Location 3 places the controls below the table and starts on the inferred elements.
            this(controller,3);
        }

        public SpreadsheetView(TinaSpreadsheetEditor controller,int location)  {

            super();
            editor = controller;
            fAbout = new ToolAboutBox(editor.getToolName(),editor.getToolVersion());
            fHasFocus = false;
            fLocation = 0;

            fTables = new TreeMap();
            fTable = null;

            fScrollPane = new JScrollPane();
            fContext = new JComboBox(new Object[] { CONTEXT, INFERRED, EVERYTHING });

            fCombo = new JComboBox();
            fControls = new JPanel(new BorderLayout());

            fCheckBox = new JCheckBox("Include all");

            fLeadElement = null;

            fLocation = location;

            this.setLayout(new BorderLayout());

            JPanel panel = new JPanel();
            panel.add(new JLabel("Show:"));
            panel.add(fCombo);
            panel.add(fCheckBox);
            fControls.add(panel, BorderLayout.EAST);

            this.add(fScrollPane, BorderLayout.CENTER);

            // Only location 1 differs: controls go on top, Include all starts checked and the
            // everything proxy is shown; any other value behaves like the default.
            if (fLocation == 1) {
                this.add(fControls, BorderLayout.NORTH);
            }
            else {
                this.add(fControls, BorderLayout.SOUTH);
            }

            fCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object selected = fCombo.getSelectedItem();
                    JTable tempTable = null;

                    // Null occurs once the combo has no items; a location-1 view then shows the
                    // about box, while other views keep whatever the viewport held.
                    if (selected != null) {
                        tempTable = (JTable)fTables.get(selected);
                        fScrollPane.setViewportView(tempTable);
                    }

                    else if (fLocation == 1) {
                        fScrollPane.setViewportView(fAbout);
                    }
                }
            });

            fContext.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent event){
                    // Finds the proxy by the chosen name and rebuilds this view's tables from it.
                    TinaSpreadsheetEditor.TabbedTableModelProxy selectedModel = (TinaSpreadsheetEditor.TabbedTableModelProxy)editor.fTabbedTableModelMap.get(fContext.getSelectedItem());
                    setModel(selectedModel);
                }
            });

            fCheckBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    Object selected = fCombo.getSelectedItem();

                    // Unchecking falls back to the inferred proxy and tries to keep the same type
                    // shown. If that type has no tab there the index stays -1, and when a lead
                    // element is known the view switches to the lead's type instead.
                    if (!fCheckBox.isSelected()) {
                        setModel((TinaSpreadsheetEditor.TabbedTableModelProxy)editor.fTabbedTableModelMap.get(INFERRED));
                        fCombo.setSelectedItem(selected);
                        if ((fCombo.getSelectedIndex() == -1) && (fLeadElement != null)) {
                            leadSelectionChanged(fLeadElement);
                        }
                    }

                    else {
                        setModel((TinaSpreadsheetEditor.TabbedTableModelProxy)editor.fTabbedTableModelMap.get(EVERYTHING));
                        fCombo.setSelectedItem(selected);
                    }
                }
            });

            editor.addSpreadsheetListener(this);

            if (fLocation == 1) {
                fCheckBox.setSelected(true);
                setModel((TabbedTableModelProxy)controller.fTabbedTableModelMap.get(EVERYTHING));
            }
            else {
                fCheckBox.setSelected(false);
                setModel((TabbedTableModelProxy)controller.fTabbedTableModelMap.get(INFERRED));
            }
        }

        public void tabAdded(String title) {

            DefaultTinaTableModel dtm = (DefaultTinaTableModel)(fModel.getTab(title));
            JTable table = createNewTable(dtm);

            // With more than eight columns auto-resizing is turned off, so columns keep their
            // widths and the scroll pane scrolls sideways.
            if (dtm.getColumnCount() > 8) {
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }

            // Single selection matches setLeadSelectionFromTable, which reads only one selected
            // row.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The table is stored before the combo item is added because adding the first item
            // selects it and fires the combo listener, which looks the table up by this title.
            fTables.put(title, table);
            fCombo.addItem(title);
        }

        public void tabRemoved(String title) {
            fCombo.removeItem(title);
            Object oldTable = fTables.remove(title);

            // Tables that are SortedJTable instances get cleanUp called before they are dropped.
            if (oldTable != null && oldTable instanceof SortedJTable) {
                ((SortedJTable) oldTable).cleanUp();
                oldTable = null;
            }
        }

        protected JTable createNewTable(DefaultTinaTableModel proxy) {
            final JTable table = new JSortedTinaTable(proxy);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Skipped while the editor is pushing a lead into the views, so the row
                    // selection made in leadSelectionChanged is not written back to the context.
                    if (!editor.fSettingLeadSelection) {
                        setLeadSelectionFromTable(table);
                    }
                }
            });
            return table;
        }

        /**
         * Tears down every table built for the old proxy and stops listening to it before building
         * one table per tab of the new proxy and subscribing. Calling it with the current proxy,
         * as addNotify does, rebuilds all tables and leaves this view listed once.
         */
        public void setModel(TinaSpreadsheetEditor.TabbedTableModelProxy proxy) {

            Iterator tabs;
            String key;

            if (fModel != null) {

                // Iterates the proxy's own map while tabRemoved changes only this view's fTables,
                // so the loop is not disturbed.
                tabs = ((Map) fModel.getTabs()).keySet().iterator();

                while (tabs.hasNext()) {
                    key = (String) tabs.next();
                    tabRemoved(key);
                }

                fModel.removeTabChangeListener(this);
            }

            fModel = proxy;

            tabs = ((Map)fModel.getTabs()).keySet().iterator();

            while (tabs.hasNext()) {
                key = (String)tabs.next();
                tabAdded(key);
            }

            // Subscribed after the existing tabs are built, so later tabs arrive as tabAdded
            // events and the current ones are not added twice.
            fModel.addTabChangeListener(this);
        }

        protected void setLeadSelectionFromTable(JTable table) {
            int rowIndex = table.getSelectedRow();

            if (rowIndex > -1) {
                // Column 0 holds the element itself, which leadSelectionChanged also relies on
                // when it matches rows.
                TinaDocumentElement selectedElement = (TinaDocumentElement)table.getModel().getValueAt(rowIndex, 0);
                editor.setLeadSelection(selectedElement);
            }
        }

        public JComponent getJComponent() {
            return this;
        }

        public void addNotify() {
            super.addNotify();
            editor.addSpreadsheetListener(this);
            // A view detached by removeNotify is no longer in the proxy's listener list and may
            // have missed tab changes, so its tables are discarded and rebuilt and the type shown
            // before is reselected if it still exists.
            if (!fModel.fTabListeners.contains(this)) {
                Object selected = fCombo.getSelectedItem();
                // Copied first because tabRemoved deletes entries from fTables during the loop.
                Iterator titles = new Vector(fTables.keySet()).iterator();
                while (titles.hasNext()) {
                    tabRemoved((String) titles.next());
                }
                setModel(fModel);
                fCombo.setSelectedItem(selected);
            }
        }

        public void removeNotify() {
            // Unregisters from both sources so a detached view stops reacting to lead and tab
            // changes.
            editor.removeSpreadsheetListener(this);
            fModel.removeTabChangeListener(this);
            super.removeNotify();
        }

        public void leadSelectionChanged(TinaDocumentElement currentLead) {

            JTable table = null;

            // Remembered so the Include all handler can reselect the lead after switching back to
            // the inferred elements.
            fLeadElement = currentLead;
            String leadElementType =currentLead.getTypeName();

            if (leadElementType != null) {
                // Selecting the type name lets the combo listener put that type's table in the
                // viewport; if the combo has no such item, the current selection stays.
                fCombo.setSelectedItem(leadElementType);

                table = (JTable) fTables.get(leadElementType);

                if (table != null) {
                    TableModel model = table.getModel();
                    int selectedRow = -1;

                    // Matches by identity, and the last matching row wins. If nothing matches, the
                    // selection is cleared.
                    for (int i = 0; i < model.getRowCount(); i++) {
                        if (currentLead == model.getValueAt(i, 0)) {
                            selectedRow = i;
                        }
                    }
                    // When reached through leadElementChanged the editor's flag is set, so the
                    // table's selection listener does not send this row back.
                    if (selectedRow > -1) {
                        table.setRowSelectionInterval(selectedRow, selectedRow);
                    } else {
                        table.clearSelection();
                    }
                }
            }
        }

        public void cutSelection() {
            System.out.println("Spreadsheet got cut!");
        }

        public void copySelection() {
            System.out.println("Spreadsheet got copy!");
        }

        public void pasteAtSelection() {
            System.out.println("Spreadsheet got paste!");
        }

        public void duplicateSelection() {
            System.out.println("Spreadsheet got duplicate!");
        }

        public void deleteSelection() {
            System.out.println("Spreadsheet got delete!");
        }

        public void editOwnershipLost() {}
    }

    public interface SpreadsheetListener {

        /**
         * Receives a non-null element: leadElementChanged skips null leads and the Include all
         * handler checks for null first.
         */
        void leadSelectionChanged(TinaDocumentElement newLeadSelection);
    }

  /**
  The Spreadsheet Editor Model.  This Model keeps hold of the
      various tableModels displayed allowing them to quickly be swapped
  */
    protected class TabbedTableModelProxy {

        /**
         * Type name to table model, kept in a TreeMap so a view rebuilding its tables walks the
         * tab names in sorted order.
         */
        protected Map fTables;
        /**
         * A Vector allows the same listener twice; views avoid that by checking contains in
         * addNotify and removing before re-adding in setModel.
         */
        protected Vector fTabListeners;

        public TabbedTableModelProxy() {
            fTables = new TreeMap();
            fTabListeners = new Vector();
        }

        public Map getTabs() {
            return fTables;
        }

        public Object getTab(String tabName) {
            return fTables.get(tabName);
        }

        public void addTabChangeListener(TabModelListener listener) {
            fTabListeners.add(listener);
        }

        public void removeTabChangeListener(TabModelListener listener) {
            fTabListeners.remove(listener);
        }

        protected void fireTabAddedEvent(String key) {

            Iterator listeners = fTabListeners.iterator();
            TabModelListener listener;

            while (listeners.hasNext()) {

                listener = (TabModelListener) listeners.next();
                listener.tabAdded(key);
            }
        }

        protected void fireTabRemovedEvent(String key) {

            Iterator listeners = fTabListeners.iterator();
            TabModelListener listener;

            while (listeners.hasNext()) {

                listener = (TabModelListener) listeners.next();
                listener.tabRemoved(key);
            }
        }

        /**
         * This method When called adds each of the documentElements to its
         * corresponding tableModel or creates a newTableModel and new Tab if
         * a tab of that type is not already present.
         *
         * @param additions
         *            List of TinaDocumentElements
         */
        protected void addElementsToTableModel(List additions) {

            Iterator elements = additions.iterator();
            TinaTableModel model;
            TinaDocumentElement element;
            String type;

            while (elements.hasNext()) {

                element = (TinaDocumentElement) elements.next();
                type = element.getTypeName();

                // Only TableRow elements with a type name get a row; every other element is
                // skipped without notice.
                if (element instanceof TableRow && type != null) {

                    model = (TinaTableModel) fTables.get(type);

                    if (model == null) {
                        // The first element of a new type creates its model, and the row goes in
                        // before the tab event so listeners building a table see it filled.
                        // Example: adding two Target elements to an empty proxy fires tabAdded
                        // once, and the second joins the existing model.
                        model = new DefaultTinaTableModel();
                        fTables.put(type, model);
                        model.addTableRow(element);
                        fireTabAddedEvent(type);
                    } else {
                        model.addTableRow(element);
                    }
                }

            }
        }

        /**
         * Just like add method, this method removes all the Elements from
         * the given list from the associated TinaTableModels, dropping the
         * tab when its last row goes.
         */
        protected void removeElementsFromTableModel(List removals) {

            Iterator elements = removals.iterator();
            TinaDocumentElement element;
            TinaTableModel tableModel;
            String type;

            while (elements.hasNext()) {
                element = (TinaDocumentElement) elements.next();
                type = element.getTypeName();

                if (element instanceof TableRow && type != null) {

                    tableModel = (TinaTableModel) fTables.get(type);

                    // A model is never emptied row by row: with rows A and B, removing A leaves B,
                    // and then removing B drops the whole tab and notifies the listeners.
                    if (tableModel != null && tableModel.getRowCount() > 1) {
                        tableModel.removeTableRow(element);
                    } else {
                        fTables.remove(type);
                        fireTabRemovedEvent(type);
                    }
                }
            }
        }
    }
}
