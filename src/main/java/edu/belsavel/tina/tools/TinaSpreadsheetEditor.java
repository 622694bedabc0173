/*
 * Keeps three sets of per-type tables of document elements in step with a TinaContext and shows
 * them in spreadsheet views whose row selection is tied to the context's lead element. One proxy
 * is kept for each context kind: the tree selection, the inferred selection and all elements. Each
 * proxy groups TableRow elements into one table model per type name and tells its listening views
 * when a type's tab appears or goes. A view shows one proxy at a time, one JTable per tab, and
 * lets the user pick the table by type name. Selecting a row sets the context's lead element, and
 * a lead change from the context selects the matching row in every view; a shared flag stops these
 * two paths from feeding each other.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.controller.TinaEditListener;
import edu.belsavel.tina.controller.TinaInferredContextListener;
import edu.belsavel.tina.controller.TinaLeadElementListener;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.DefaultTinaTableModel;
import edu.belsavel.tina.table.JSortedTinaTable;
import edu.belsavel.tina.table.TableRow;
import edu.belsavel.tina.table.TinaTableModel;
import edu.belsavel.tina.view.TinaToolView;
import edu.belsavel.util.tabbedtable.TabModelListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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

public class TinaSpreadsheetEditor extends AbstractTinaToolController implements TinaContextListener, TinaLeadElementListener, TinaInferredContextListener, TinaAllElementsListener {

    /**
     * Labels for the three proxies; the view looks proxies up by these strings in
     * fTabbedTableModelMap, so each key must match exactly.
     */
    private static String CONTEXT = "tree selection";
    static String INFERRED = "tree & tool selection";
    static String EVERYTHING = "everything";
    /**
     * Inferred elements as of the last inferredContextChanged, kept so the next call can work out
     * what was added and removed.
     */
    protected List fCurrentInferred = new Vector();
    protected Set fSpreadsheetListeners = new HashSet();
    protected TabbedTableModelProxy fContextTabbedTableModel = new TabbedTableModelProxy();
    protected TabbedTableModelProxy fInferredTabbedTableModel = new TabbedTableModelProxy();
    protected TabbedTableModelProxy fEverythingTabbedTableModel = new TabbedTableModelProxy();
    Map fTabbedTableModelMap = new HashMap();
    // Guards against feeding our own lead selection changes back into the views
    protected boolean fSettingLeadSelection;

    public TinaSpreadsheetEditor() {
        // Keys the three proxies by label so a view can switch proxies from a label alone.
        fTabbedTableModelMap.put(CONTEXT, fContextTabbedTableModel);
        fTabbedTableModelMap.put(INFERRED, fInferredTabbedTableModel);
        fTabbedTableModelMap.put(EVERYTHING, fEverythingTabbedTableModel);

        fSettingLeadSelection = false;

        fToolName = "Spreadsheet Editor";
        fToolShortName = "Spreadsheet";
        fToolTipText = "Tabular editor for proposal objects";
        fToolIcon = new ImageIcon(getClass().getResource("/resources/images/SpreadSheet.gif"));
    }

    /**
     * Runs all four change handlers once so the tables and the lead selection match the new
     * context's current state right away.
     */
    public void setContext(TinaContext iContext) {
        super.setContext(iContext);
        contextChanged();
        inferredContextChanged();
        allElementsChanged();
        leadElementChanged();
    }

    public void addSpreadsheetListener(SpreadsheetListener iListener) {
        fSpreadsheetListeners.add(iListener);

    }

    public void removeSpreadsheetListener(SpreadsheetListener iListener) {
        fSpreadsheetListeners.remove(iListener);
    }

    protected void fireLeadSelectionChangeEvent(TinaDocumentElement iElement) {
        Iterator lIter = fSpreadsheetListeners.iterator();
        while (lIter.hasNext()) {
            ((SpreadsheetListener) lIter.next()).leadSelectionChanged(iElement);
        }
    }

    /**
     * The flag stays set while the context takes the new lead, so if the context calls back
     * leadElementChanged during this call, that call does nothing instead of re-selecting rows in
     * the views.
     */
    protected void setLeadSelection(TinaDocumentElement iElement) {
        fSettingLeadSelection = true;
        fContext.setLeadDocumentElement(iElement);
        fSettingLeadSelection = false;
    }

    public JComponent getNewView(int iLocation) {
        return getNewToolView(iLocation).getJComponent();
    }

    /**
     * Each view is registered with the controller's edit support for edit events, and, in its
     * constructor, with this editor for lead changes.
     */
    public TinaToolView getNewToolView(int iLocation) {
        SpreadsheetView lSpreadsheet = new SpreadsheetView(this, iLocation);
        fController.getEditSupport().addTinaEditListener(lSpreadsheet);
        return lSpreadsheet;
    }

    /**
     * Applies only the context's added and removed deltas, so the proxy stays correct only if each
     * change is delivered once.
     */
    public void contextChanged() {
        fContextTabbedTableModel.addElementsToTableModel(fContext.getAddedDocumentElements());
        fContextTabbedTableModel.removeElementsFromTableModel(fContext.getRemovedDocumentElements());
    }

    /**
     * Skipped while the flag is set, which means the change came from a view's own row selection.
     * Setting the flag while firing means the row selections the views make in response are not
     * sent back to the context.
     */
    public void leadElementChanged() {
        if (!fSettingLeadSelection) {
            TinaDocumentElement lElement = fContext.getLeadDocumentElement();
            if (lElement != null) {
                fSettingLeadSelection = true;
                fireLeadSelectionChangeEvent(lElement);
                fSettingLeadSelection = false;
            }
        }
    }

    /**
     * Works out the delta by hand. Example: previous [A, B], current [B, C]; lAdded becomes [C],
     * the old list is cut down to [A], A is removed, C is added, and the current list is kept for
     * next time.
     */
    public void inferredContextChanged() {
        List lCurrentInferred = fContext.getInferredDocumentElements();
        Vector lAdded = new Vector(lCurrentInferred);
        lAdded.removeAll(fCurrentInferred);
        fCurrentInferred.removeAll(lCurrentInferred);
        fInferredTabbedTableModel.removeElementsFromTableModel(fCurrentInferred);
        fInferredTabbedTableModel.addElementsToTableModel(lAdded);
        fCurrentInferred = lCurrentInferred;
    }

    public void allElementsChanged() {
        fEverythingTabbedTableModel.addElementsToTableModel(fContext.getAddedAllElements());
        fEverythingTabbedTableModel.removeElementsFromTableModel(fContext.getRemovedAllElements());
    }

    /**
     * Receives each lead element the editor fires; views implement it to select the matching row.
     */
    public static interface SpreadsheetListener {

        public void leadSelectionChanged(TinaDocumentElement iElement);
    }

    /**
     * Holds one table model per type name in a TreeMap, so tabs iterate in sorted name order, and
     * sends tab added and removed events to its listeners.
     */
    protected class TabbedTableModelProxy {

        protected Map fTables = new TreeMap();
        protected Vector fTabListeners = new Vector();

        public Map getTabs() {
            return fTables;
        }

        public Object getTab(String iTab) {
            return fTables.get(iTab);
        }

        public void addTabChangeListener(TabModelListener iListener) {
            fTabListeners.add(iListener);
        }

        public void removeTabChangeListener(TabModelListener iListener) {
            fTabListeners.remove(iListener);
        }

        /**
         * Listeners are told only the tab name; they fetch the model through getTab.
         */
        protected void fireTabAddedEvent(String iTabName) {
            Iterator lIter = fTabListeners.iterator();
            while (lIter.hasNext()) {
                ((TabModelListener) lIter.next()).tabAdded(iTabName);
            }
        }

        protected void fireTabRemovedEvent(String iTabName) {
            Iterator lIter = fTabListeners.iterator();
            while (lIter.hasNext()) {
                ((TabModelListener) lIter.next()).tabRemoved(iTabName);
            }
        }

        /**
         * Only TableRow elements with a non-null type name are shown; others are skipped quietly.
         * For a new type the model is stored and gets its first row before tabAdded fires, so a
         * listener that looks the tab up finds it with that row.
         */
        protected void addElementsToTableModel(List iElements) {
            Iterator lIter = iElements.iterator();
            while (lIter.hasNext()) {
                TinaDocumentElement lElement = (TinaDocumentElement) lIter.next();
                String lType = lElement.getTypeName();
                if (lElement instanceof TableRow) {
                    if (lType != null) {
                        TinaTableModel lProxy = (TinaTableModel) fTables.get(lType);
                        if (lProxy == null) {
                            lProxy = new DefaultTinaTableModel();
                            fTables.put(lType, lProxy);
                            lProxy.addTableRow(lElement);
                            fireTabAddedEvent(lType);
                        } else {
                            lProxy.addTableRow(lElement);
                        }
                    }
                }
            }
        }

        /**
         * Elements that are not TableRow, or have no type name, are ignored, as in adding.
         */
        protected void removeElementsFromTableModel(List iElements) {
            Iterator lIter = iElements.iterator();
            while (lIter.hasNext()) {
                TinaDocumentElement lElement = (TinaDocumentElement) lIter.next();
                String lType = lElement.getTypeName();
                if (lElement instanceof TableRow) {
                    if (lType != null) {
                        TinaTableModel lProxy = (TinaTableModel) fTables.get(lType);
                        // Removing the last row drops the whole tab
                        if ((lProxy == null) || (lProxy.getRowCount() <= 1)) {
                            // The type's model is dropped from the map before listeners hear of
                            // it.
                            fTables.remove(lType);
                            fireTabRemovedEvent(lType);
                        } else {
                            lProxy.removeTableRow(lElement);
                        }
                    }
                }
            }
        }
    }

    /**
     * One on-screen spreadsheet: a scroll pane showing the JTable of the chosen type, and controls
     * with a type combo box and a checkbox that switches between the inferred and all-elements
     * proxies.
     */
    public static class SpreadsheetView extends JPanel implements SpreadsheetListener, TinaToolView, TabModelListener, TinaEditListener, FocusListener {

        boolean fHasFocus;
        /**
         * JTables of the current proxy by tab name; rebuilt each time setModel changes proxy.
         */
        TreeMap fTables;
        JTable fTable;
        TabbedTableModelProxy fModel;
        JScrollPane fScrollPane;
        JComboBox fContext;
        JComboBox fCombo;
        JPanel fControls;
        JCheckBox fCheckBox;
        /**
         * Last lead element received, so unchecking the checkbox can select it again.
         */
        TinaDocumentElement fLeadElement;
        final TinaSpreadsheetEditor editor;

        public SpreadsheetView(TinaSpreadsheetEditor editor) {
            // Uses location 3, which takes the non-1 layout: controls at the bottom, inferred
            // proxy.
            this(editor, 3);
        }

        public SpreadsheetView(TinaSpreadsheetEditor editor, int iLocation) {
            this.editor = editor;
            fHasFocus = false;
            fTables = new TreeMap();
            fTable = null;
            fScrollPane = new JScrollPane();
            fContext = new JComboBox(new Object[]{CONTEXT, INFERRED, EVERYTHING});
            fCombo = new JComboBox();
            fControls = new JPanel(new BorderLayout());
            fCheckBox = new JCheckBox("Include All Objects");
            fLeadElement = null;

            setLayout(new BorderLayout());
            addFocusListener(this);
            fCombo.addFocusListener(this);
            JPanel lPanel = new JPanel();
            lPanel.add(new JLabel("Show Table:"));
            lPanel.add(fCombo);
            fControls.add(fCheckBox, BorderLayout.EAST);
            fControls.add(lPanel, BorderLayout.WEST);
            add(fScrollPane, BorderLayout.CENTER);
            // Location 1 puts the controls above the table; any other value puts them below.
            if (iLocation == 1) {
                add(fControls, BorderLayout.NORTH);
            } else {
                add(fControls, BorderLayout.SOUTH);
            }

            // Picking a type name shows that type's JTable; a null selection, as when the combo
            // empties, clears the scroll pane.
            fCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent iEvent) {
                    Object lSelection = fCombo.getSelectedItem();
                    JTable lTable = null;
                    if (lSelection != null) {
                        lTable = (JTable) fTables.get(lSelection);
                    }
                    fScrollPane.setViewportView(lTable);
                }
            });

            fContext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent iEvent) {
                    // Swaps in the proxy named by the chosen label.
                    setModel((TabbedTableModelProxy) editor.fTabbedTableModelMap.get(fContext.getSelectedItem()));
                }
            });

            fCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent iEvent) {
                    // The chosen type is read before setModel, because setModel empties and
                    // refills the combo and so loses the selection.
                    Object lSelection = fCombo.getSelectedItem();
                    if (!fCheckBox.isSelected()) {
                        setModel((TabbedTableModelProxy) editor.fTabbedTableModelMap.get(INFERRED));
                        System.out.println("Selecting " + lSelection);
                        fCombo.setSelectedItem(lSelection);
                        System.out.println("Index " + fCombo.getSelectedIndex());
                        // If nothing could be selected after the swap and a lead element is known,
                        // the lead is applied again so the view moves to its type's tab.
                        if ((fCombo.getSelectedIndex() == -1) && (fLeadElement != null)) {
                            leadSelectionChanged(fLeadElement);
                        }
                    } else {
                        setModel((TabbedTableModelProxy) editor.fTabbedTableModelMap.get(EVERYTHING));
                        fCombo.setSelectedItem(lSelection);
                    }
                }
            });

            editor.addSpreadsheetListener(this);
            // Location 1 starts with the checkbox on and all elements; any other location starts
            // with it off and the inferred proxy.
            if (iLocation == 1) {
                fCheckBox.setSelected(true);
                setModel((TabbedTableModelProxy) editor.fTabbedTableModelMap.get(EVERYTHING));
            } else {
                fCheckBox.setSelected(false);
                setModel((TabbedTableModelProxy) editor.fTabbedTableModelMap.get(INFERRED));
            }

        }

        /**
         * The tab's model is cast to DefaultTinaTableModel, the only model type the proxy creates.
         * Above 8 columns automatic resizing is turned off so columns keep their width and the
         * table scrolls sideways. New names go to the end of the combo, so only tabs loaded by
         * setModel are in sorted order.
         */
        public void tabAdded(String iTab) {
            DefaultTinaTableModel lModel = (DefaultTinaTableModel) fModel.getTab(iTab);
            JTable lTable = createNewTable(lModel);
            if (lModel.getColumnCount() > 8) {
                lTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
            lTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            fTables.put(iTab, lTable);
            fCombo.addItem(iTab);
        }

        public void tabRemoved(String iTab) {
            fCombo.removeItem(iTab);
            fTables.remove(iTab);
        }

        protected JTable createNewTable(DefaultTinaTableModel iModel) {

            final JTable lTable = new JSortedTinaTable(iModel);
            // Clicking a column header sorts the rows by that column's text, or by value for
            // fields that compare by value.
            lTable.setAutoCreateRowSorter(true);
            // Row selections made while the editor's flag is set come from leadSelectionChanged
            // and are not sent back as a new lead.
            lTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent iEvent) {
                    if (!editor.fSettingLeadSelection) {
                        setLeadSelectionFromTable(lTable);
                    }
                }
            });
            return lTable;
        }

        /**
         * Removes every tab of the old proxy from this view and stops listening to it, then builds
         * a table for each tab of the new proxy and listens to that. iModel must not be null,
         * since its tabs are read at once.
         */
        public void setModel(TabbedTableModelProxy iModel) {
            if (fModel != null) {
                Iterator lIter = fModel.getTabs().keySet().iterator();
                while (lIter.hasNext()) {
                    tabRemoved((String) lIter.next());
                }
                fModel.removeTabChangeListener(this);
            }

            fModel = iModel;

            Iterator lIter = fModel.getTabs().keySet().iterator();
            while (lIter.hasNext()) {
                tabAdded((String) lIter.next());
            }
            fModel.addTabChangeListener(this);
        }

        /**
         * The selected view row is mapped to a model row because sorting may reorder rows; column
         * 0 of the model is read as the element itself.
         */
        protected void setLeadSelectionFromTable(JTable iTable) {
            int lIndex = iTable.getSelectedRow();
            if (lIndex > -1) {
                editor.setLeadSelection((TinaDocumentElement) iTable.getModel().getValueAt(iTable.convertRowIndexToModel(lIndex), 0));
            }
        }

        public JComponent getJComponent() {
            return this;
        }

        /**
         * Selecting the type name in the combo shows that type's table through the combo's action
         * listener; the element is then looked for in that table.
         */
        public void leadSelectionChanged(TinaDocumentElement iElement) {
            fLeadElement = iElement;
            String lTabName = iElement.getTypeName();
            if (lTabName != null) {
                fCombo.setSelectedItem(lTabName);
                JTable lTable = (JTable) fTables.get(lTabName);
                if (lTable != null) {
                    TableModel lModel = lTable.getModel();
                    // An element not found in the table clears the selection. Matching is by
                    // identity, and the last match wins.
                    int lRowIndex = -1;
                    for (int i = 0; i < lModel.getRowCount(); i++) {
                        if (iElement == lModel.getValueAt(i, 0)) {
                            lRowIndex = i;
                        }
                    }
                    if (lRowIndex > -1) {
                        // The match was found in model order and must be turned into a view index
                        // before selecting, since the table may be sorted.
                        lRowIndex = lTable.convertRowIndexToView(lRowIndex);
                        lTable.setRowSelectionInterval(lRowIndex, lRowIndex);
                    } else {
                        lTable.clearSelection();
                    }
                }
            }
        }

        /**
         * Cut, copy and paste only print a message here.
         */
        public void cutSelection() {
            System.out.println("Spreadsheet got cut!");
        }

        public void copySelection() {
            System.out.println("Spreadsheet got copy!");
        }

        public void pasteAtSelection() {
            System.out.println("Spreadsheet got paste!");
        }

        /**
         * The focus flag, set here and cleared in focusLost, is what hasEditFocus reports.
         */
        public void focusGained(FocusEvent iEvent) {
            System.out.println("Spreadsheet got focus");
            fHasFocus = true;
        }

        public void focusLost(FocusEvent iEvent) {
            System.out.println("Spreadsheet lost focus");
            fHasFocus = false;
        }

        public boolean hasEditFocus() {
            return fHasFocus;
        }

        /**
         * Every focus event, gained or lost, enables the cut, copy and paste actions of the
         * controller's edit support after normal processing.
         */
        protected void processFocusEvent(FocusEvent iEvent) {
            System.out.println("Spreadsheet processing focus event");
            super.processFocusEvent(iEvent);
            editor.fController.getEditSupport().CUTACTION.setEnabled(true);
            editor.fController.getEditSupport().COPYACTION.setEnabled(true);
            editor.fController.getEditSupport().PASTEACTION.setEnabled(true);
        }
    }
}
