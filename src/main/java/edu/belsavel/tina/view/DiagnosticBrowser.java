package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.TinaAllElementsListener;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.util.diagnostics.Diagnosable;
import edu.belsavel.util.diagnostics.Diagnostic;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A frame that shows all the diagnostics for all elements in the current TinaContext.
 * The frame is of moderate size with split panes. Three components are displayed: a
 * table displaying all the objects that have active diagnostics, a second table showing
 * all the diagnostics associated with the currently selected object, and finally, a larger
 * text window showing a detailed explanation of the currently selected diagnostic.
 * @see DiagnosticTableModel for implementation of the various tables.
 **/
public class DiagnosticBrowser extends JFrame implements TinaAllElementsListener,
        PropertyChangeListener {

    /**
     * This is the action that, when executed, toggles the visibility of the diagnostic browser.
     * The button that is instantiated to open the browser uses this action to update itself.
     **/
    protected final Action fDiagnosticsAction = new AbstractAction("  No diagnostics  ",
            TinaConstants.VALIDICON) {
        // The same action both opens and closes the browser.
        public void actionPerformed(ActionEvent e) {
            setVisible(!isVisible());
        }
    };

    /**
     * A button that uses the diagnostics action to open the diagnostic browser.
     **/
    public JButton fDiagnosticsButton = new JButton(fDiagnosticsAction);

    /**
     * The table models for the object table, an empty diagnostics table, and the
     * diagnostics table currently shown.
     **/
    protected DiagnosticTableModel fObjectTableModel, fEmptyTableModel, fDiagnosticTableModel;

    /**
     * The three panes that show text, lists, or tabular information.  In order they are:
     * .) The table of objects that have diagnostics.
     * .) The table of diagnostics for the currently selected object in the object table.
     * .) The text pane that shows the currently selected diagnostic in the diagnostics table.
     **/
    protected final JTable fObjectTable, fDiagnosticTable;
    protected final JEditorPane fExplanationPane;
    protected final JScrollPane fObjectScrollPane, fUpperScrollPane, fLowerScrollPane;

    /**
     * The frame has two split panes. fMainSplitPane is the top level and splits horizontally
     * between the table of objects and fDiagSplitPane, which splits vertically between the
     * diagnostics table and the explanation pane.
     **/
    protected final JSplitPane fDiagSplitPane, fMainSplitPane;

    /**
     * This map returns a Diagnostic table model from the corresponding object.
     **/
    protected final HashMap fTableModelMap;

    /**
     * The context this browser is hooked up to (just for remembering).
     **/
    protected TinaContext fContext;

    /**
     * To keep track of the changes in the count
     **/
    protected int fDiagnosticCount;

    /**
     * Builds the browser's tables, panes and selection behaviour.
     **/
    public DiagnosticBrowser() {

        // We need to further customize the diagnostic button.
        fDiagnosticsButton.setBorderPainted(false);
        fDiagnosticsButton.setToolTipText("Click here for a description of the diagnostics");

        // The object table is sorted, so the Diagnosable objects it holds must be mutually
        // Comparable for Collections.sort.
        fObjectTableModel = new DiagnosticTableModel("Element", true);
        fEmptyTableModel = new DiagnosticTableModel("Diagnostics");
        // Until an object is selected, the diagnostics table shows the shared empty model.
        fDiagnosticTableModel = fEmptyTableModel;

        fObjectTable = new JTable(fObjectTableModel);
        fDiagnosticTable = new JTable();
        fExplanationPane = new JEditorPane();

        // Wrap all the three components in scroll pane and then pane them.
        fObjectScrollPane = new JScrollPane(fObjectTable);
        fUpperScrollPane = new JScrollPane(fDiagnosticTable);
        fLowerScrollPane = new JScrollPane(fExplanationPane);

        // Build the split panes.
        fDiagSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fUpperScrollPane,
                fLowerScrollPane);
        fMainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fObjectScrollPane,
                fDiagSplitPane);

        fTableModelMap = new HashMap();

        // The browser starts unattached to any context, with a count of zero.
        fContext = null;
        fDiagnosticCount = 0;

        // Configure itself.
        setTitle("Diagnostic Browser");
        setSize(600, 200);

        // The diagnostics table starts 90 pixels high. A resize weight of 1.0 gives it all extra
        // height, so the explanation pane keeps its size.
        fDiagSplitPane.setDividerLocation(90);
        fDiagSplitPane.setResizeWeight(1.0);
        // The object table starts 200 pixels wide and keeps that width, since a weight of 0.0
        // gives all extra width to the right side.
        fMainSplitPane.setDividerLocation(200);
        fMainSplitPane.setResizeWeight(0.0);

        getContentPane().add(fMainSplitPane);

        // Establish the correct actions and behaviors in the tables.  These are very
        // dependent on the model in question.
        fObjectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fObjectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int lIndex = fObjectTable.getSelectedRow();
                // Row indexes match positions in the model's fDiags vector, because add and remove
                // keep rows and fDiags in the same order.
                fDiagnosticTableModel = lIndex == -1 ?
                        fEmptyTableModel :
                        (DiagnosticTableModel) fTableModelMap
                                .get(fObjectTableModel.getObjectAt(lIndex));
                // Clearing first fires the diagnostics selection listener with no selected row,
                // which empties the explanation pane before the new model is shown.
                fDiagnosticTable.clearSelection();
                fDiagnosticTable.setModel(fDiagnosticTableModel);
            }
        });

        fDiagnosticTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fDiagnosticTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int lIndex = fDiagnosticTable.getSelectedRow();
                // With nothing selected, the explanation pane is blank.
                fExplanationPane.setText(lIndex == -1 ? "" :
                        ((Diagnostic) fDiagnosticTableModel.getObjectAt(lIndex)).getExplanation());
            }
        });

    }

    /**
     * Sets the context whose elements this browser listens to.
     **/
    public void setTinaContext(TinaContext pContext) {
        // A null context leaves the browser unattached.
        if (fContext != null) {
            fContext.removeContextListener(this);
        }
        fContext = pContext;
        if (fContext != null) {
            fContext.addAllElementsListener(this);
        }
    }

    /**
     * When all elements change, DiagnosticBrowser starts listening for changed diagnostics in
     * the new objects.
     **/
    public void allElementsChanged() {
        // Every element in these lists must implement Diagnosable, or the cast fails at iteration.
        for (Diagnosable diagnosable : (List<Diagnosable>) fContext.getAddedAllElements()) {
            this.addDiagnosable(diagnosable);
        }
        for (Diagnosable diagnosable : (List<Diagnosable>) fContext.getRemovedAllElements()) {
            this.removeDiagnosable(diagnosable);
        }
    }

    /**
     * A Diagnosable object has been added. If it has asserted a diagnostic, it should be added
     * to the browser.
     **/
    protected void addDiagnosable(Diagnosable pObject) {
        // The listener is attached even when there are no diagnostics yet, so the object shows up
        // once it later asserts one.
        pObject.addPropertyChangeListener("Diagnostics", this);
        List diagnostics = pObject.getDiagnostics();
        // Only objects with at least one diagnostic get a row in the object table and a
        // diagnostics table.
        if (!diagnostics.isEmpty()) {
            // Each diagnostic added this way raises the count by one through
            // DiagnosticTableModel.add.
            fObjectTableModel.add(pObject);
            DiagnosticTableModel table = getDiagnosticTable(pObject);
            for (Object diagnostic : diagnostics) {
                table.add(diagnostic);
            }
        }
    }

    /**
     * A diagnosable object has been removed. It is updated as follows:
     * 1. The browser's change-listener is removed.
     * 2. Its diagnostics are subtracted from the diagnostic count.
     * 3. The object is removed from the object table.
     * 4. Its diagnostic table is discarded.
     **/
    protected void removeDiagnosable(Diagnosable pObject) {
        pObject.removePropertyChangeListener("Diagnostics", this);
        // The count has to be read before the table is dropped from the map below. Otherwise
        // getDiagnosticTable would create a fresh empty table and subtract zero.
        updateDiagnosticCount(-getDiagnosticTable(pObject).size());
        fObjectTableModel.remove(pObject);
        fTableModelMap.remove(pObject);
    }

    /**
     * Returns the diagnostic table associated with the object (if none, a new one is created).
     **/
    protected DiagnosticTableModel getDiagnosticTable(Diagnosable pObject) {
        // Looking up an object that has no table creates and stores one, so callers never get
        // null.
        DiagnosticTableModel lDiagnosticTable = (DiagnosticTableModel) fTableModelMap.get(pObject);
        if (lDiagnosticTable == null) {
            lDiagnosticTable = new DiagnosticTableModel("Diagnostics");
            fTableModelMap.put(pObject, lDiagnosticTable);
        }
        return lDiagnosticTable;
    }

    /**
     * Returns the button that toggles the browser.
     **/
    public JButton getDiagnosticsButton() {
        return fDiagnosticsButton;
    }

    /**
     * A property change event.  The only event that this listener cares about is if there is
     * a change in the diagnostics.
     * The three cases are:
     * .) The old value is a diagnostic that has been removed from the object's diagnostic.
     * .) The new value is a diagnostic that has been added to the object's diagnostic.
     * .) The old value AND the new value are both null, indicating that the list of diagnostics
     * has changed, but the exact difference is unknown, so the object is removed and
     * added again.
     **/
    public void propertyChange(PropertyChangeEvent pEvent) {
        // Any object that fires an event gets a table entry, even if it had none before.
        Diagnosable lObject = (Diagnosable) pEvent.getSource();
        DiagnosticTableModel lTable = getDiagnosticTable(lObject);
        Diagnostic lDiagnostic;
        if ((lDiagnostic = (Diagnostic) pEvent.getOldValue()) != null) {
            lTable.remove(lDiagnostic);
            // The emptied table stays in the map; only the object's row is removed.
            if (lTable.getRowCount() == 0) { // Table has been emptied, so remove
                fObjectTableModel.remove(lObject);
            }
        }
        if ((lDiagnostic = (Diagnostic) pEvent.getNewValue()) != null) {
            // A diagnostic the object no longer holds when the event arrives is ignored.
            if (lObject.getDiagnostics().contains(lDiagnostic)) {
                lTable.add(lDiagnostic);
                // A row count of one means the table has just gone from empty to non-empty.
                if (lTable.getRowCount() == 1) { // Table was empty, so add it
                    fObjectTableModel.add(lObject);
                }
            }
        }
        if (pEvent.getOldValue() == null && pEvent.getNewValue() == null) {
            // Removing first subtracts the old count and clears the object's table, so re-adding
            // rebuilds both from the object's current diagnostics without double counting.
            removeDiagnosable(lObject);
            addDiagnosable(lObject);
        }

    }

    /**
     * Updates the related diagnostic count
     **/
    protected void updateDiagnosticCount(int pIncrement) {
        // The button text shows the running total, for example "3 diagnostics.". The icon is the
        // valid icon only at zero.
        fDiagnosticCount = fDiagnosticCount + pIncrement;
        fDiagnosticsButton.setText(new StringBuffer().append(fDiagnosticCount).append(
                " diagnostics.").toString());
        fDiagnosticsButton.setIcon(
                fDiagnosticCount == 0 ? TinaConstants.VALIDICON : TinaConstants.ERRORICON);
    }

    /**
     * A very simple table model to contain diagnostics and the objects that have them.
     **/
    public class DiagnosticTableModel extends DefaultTableModel {
        protected Vector fDiags;
        protected boolean fSort;

        public DiagnosticTableModel(String pColumnName) {
            super(new Object[]{pColumnName}, 0);
            fDiags = new Vector();
            fSort = false;
        }

        public DiagnosticTableModel(String pColumnName, boolean pSort) {
            this(pColumnName);
            fSort = pSort;
        }

        public int size() {
            return fDiags.size();
        }

        public Object getObjectAt(int pIndex) {
            return fDiags.get(pIndex);
        }

        public void remove(Object pDiag) {
            int lIndex = fDiags.indexOf(pDiag);
            if (lIndex > -1) {
                // The row and the fDiags entry are removed at the same index, which keeps both in
                // step.
                fDiags.remove(pDiag);
                removeRow(lIndex);
                if (pDiag instanceof Diagnostic) {
                    updateDiagnosticCount(-1);
                }
            }
        }

        public void add(Object pDiag) {
            // Duplicates are ignored, so adding the same object twice changes neither the rows nor
            // the count.
            if (!fDiags.contains(pDiag)) {
                fDiags.add(pDiag);
                if (fSort) {
                    // After sorting, the new entry's position in fDiags is where its row is
                    // inserted, so row order follows the sorted order. Entries must be Comparable.
                    Collections.sort(fDiags);
                    insertRow(fDiags.indexOf(pDiag), new Object[]{pDiag});
                } else {
                    addRow(new Object[]{pDiag});
                }
                if (pDiag instanceof Diagnostic) {
                    updateDiagnosticCount(1);
                }
            }
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

    }

    /**
     * A little test just to make sure the class works properly.
     **/
    public static void main(String[] argv) {
        new DiagnosticBrowser().setVisible(true);
    }

}
