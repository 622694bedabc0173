/*
 * Wraps a DocumentElementJTable in a scroll pane, with a column of move up/down buttons beside it
 * and a row of add, custom, duplicate, insert, remove and edit buttons below it. Each button
 * drives a TinaAction through the table's action performer. Button visibility comes from
 * CosiBoolean flags read inside Propagator constraints, which check fListeningIsActive first.
 * Enabled state comes mostly from selection listeners on the table. Selection is kept in step with
 * the TinaContext in both directions, and getManipulableTdeFor maps each row to the element that
 * is actually moved, duplicated, removed or inserted against.
 */
package edu.belsavel.tina.form.table;

import static com.google.common.base.Preconditions.checkNotNull;
import static edu.belsavel.tina.form.TinaFormBuilder.scrollParentToViewComponent;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiInt;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.apt.tracking.AnalyticsTracker.Category;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaEmbeddedContextListener;
import edu.belsavel.tina.form.AbstractEditorHook;
import edu.belsavel.tina.form.actions.DuplicateDocumentElement;
import edu.belsavel.tina.form.actions.InsertDocumentElement.Location;
import edu.belsavel.tina.form.actions.MoveDocumentElement;
import edu.belsavel.tina.form.actions.RemoveDocumentElement;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.tina.undo.ActionWrapper;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.tina.undo.ContextFocusEdit;
import edu.belsavel.tina.undo.EmbeddedSelectionEdit;
import edu.belsavel.tina.undo.TinaUndoManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.UndoableEdit;

/**
 * Two listeners are implemented here: embeddedContextChanged follows the context, and valueChanged
 * follows this panel's own table selection. Both are registered only in addNotify and removed in
 * removeNotify, so a panel outside the Swing hierarchy neither reacts nor writes to the context.
 */
public class DocumentElementTableControls extends JPanel implements TinaEmbeddedContextListener, ListSelectionListener {

    /**
     * Loaded once when the class loads and shared by every instance's move up and move down
     * actions.
     */
    private static Icon UPARROWICON = new ImageIcon(DocumentElementTableControls.class.getResource("/resources/images/MoveUpArrow.png"));
    private static Icon DOWNARROWICON = new ImageIcon(DocumentElementTableControls.class.getResource("/resources/images/MoveDownArrow.png"));

    /**
     * The table these controls act on. getTable returns it, and every action reads selection and
     * rows from it, not from the context.
     */
    private final DocumentElementJTable fTable;
    /**
     * Holds fTable. The public size setters resize this pane, not the whole panel.
     */
    private final JScrollPane fPane;

    /**
     * Defaults: the remove, ordering and edit buttons start hidden, while add, custom, duplicate
     * and insert start shown.
     */
    private final CosiBoolean fShowRemoveButton = new CosiBoolean(false);
    private final CosiBoolean fShowAddButton = new CosiBoolean(true);
    private final CosiBoolean fShowCustomActionButton = new CosiBoolean(true);
    private final CosiBoolean fShowDuplicateButton = new CosiBoolean(true);
    private final CosiBoolean fShowInsertButton = new CosiBoolean(true);
    private final CosiBoolean fShowOrderRelatedControls = new CosiBoolean(false);
    private final CosiBoolean fShowEditButton = new CosiBoolean(false);
    /**
     * A value of -1 means no column. Edit falls back to this column when no column is selected,
     * and the add actions open an editor in it when fStartAutoEdit is true.
     */
    private final CosiInt fAutoEditColumn = new CosiInt(-1);
    private final CosiBoolean fStartAutoEdit = new CosiBoolean(false);

    //HACK: Used to turn listening off when removed from the
    //Swing component hierarchy, so the constraints stay quiet when not in use.
    private final CosiBoolean fListeningIsActive = new CosiBoolean(false);

    /**
     * These are reassigned each time configureGUI rebuilds the button row, so any outside
     * reference points at the buttons from the latest build.
     */
    public JButton fAddButton;
    public JButton fInsertButton;
    public JButton fRemoveButton;


    /**
     * The identity by default. With a different function, several rows can map to one element;
     * moves then skip rows that share the current row's element, and all actions work on the
     * mapped element.
     */
    private Function<TinaDocumentElement, TinaDocumentElement> fManipulableElementGetter = (e) -> e;

    /**
     * True only while setSelectionFromEmbeddedContext is selecting rows on the event thread.
     * valueChanged checks it so that a selection coming from the context is not written back into
     * the context.
     */
    private volatile boolean fContextIsChanging = false;

    private final TinaContext fContext;

    /**
     * The list the custom-button constraint in setupCustomActionButtonGeneration reads to build
     * one button per action.
     */
    private final CosiList<CustomTableAction> fUserCustomActions = CosiList.<CustomTableAction>arrayList();

    /**
     * Moves the current row's element above the nearest row above it that maps to a different
     * element.
     */
    private final Action fMoveUpAction = new AbstractAction("", UPARROWICON) {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Commits any open cell editor first, so a pending value is stored before rows shift.
            stopTableEditing();


            DocumentElementJTable table = getTable();
            int selectedRow = table.getSelectedRow();
            // Row 0 has nothing above it, so nothing moves.
            if (selectedRow == 0) {
                return;
            }

            TinaDocumentElement currentRow = table.getCurrentRow();
            TinaDocumentElement currentRowInTable = table.getModel().getRow(--selectedRow);
            // Steps upward past rows that map to the same element. Example: row 0 maps to A, and
            // rows 1 and 2 both map to B. With row 2 selected, row 1 gives B (same), the loop
            // steps to row 0 (A), and B is moved above A. If it reaches row 0 still on the same
            // element, it stops.
            while (getManipulableTdeFor(currentRowInTable) == getManipulableTdeFor(currentRow)) {
                if (selectedRow == 0) { // We couldn't find any node above us
                    return;
                }
                currentRowInTable = table.getModel().getRow(--selectedRow);
            }

            try {
                // The begin/end pair wraps the move under the name "Move up", and the finally
                // block makes sure endUpdate runs even if the move throws.
                TinaUndoManager.getInstance().beginUpdate("Move up");
                // The last argument passes the moved element's current active state to the move.
                preformAction(new MoveDocumentElement(getManipulableTdeFor(currentRow), getManipulableTdeFor(currentRowInTable), Location.ABOVE, getManipulableTdeFor(currentRow).isActive()));
            } finally {
                TinaUndoManager.getInstance().endUpdate();
            }

            // The element is reselected by identity because its row index has changed after the
            // move.
            table.selectElement(currentRow);
            // TODO: determine if this belongs here?
            scrollToCurrentRow();
        }
    };

    /**
     * Mirror of the move up action: it walks downward and stops at the last row. With rows 3 and 4
     * mapping to B and row 5 to C, selecting row 3 skips row 4 and moves B below C.
     */
    private final Action fMoveDownAction = new AbstractAction("", DOWNARROWICON) {
        @Override
        public void actionPerformed(ActionEvent event) {
            stopTableEditing();


            DocumentElementJTable table = getTable();
            int selectedRow = table.getSelectedRow();
            if (selectedRow == table.getRowCount() - 1) {
                return;
            }

            TinaDocumentElement currentRow = table.getCurrentRow();
            TinaDocumentElement currentRowInTable = table.getModel().getRow(++selectedRow);
            while (getManipulableTdeFor(currentRowInTable) == getManipulableTdeFor(currentRow)) {
                if (selectedRow == table.getRowCount() - 1) { // We couldn't find any node below us
                    return;
                }
                currentRowInTable = table.getModel().getRow(++selectedRow);
            }

            try {
                TinaUndoManager.getInstance().beginUpdate("Move down");
                preformAction(new MoveDocumentElement(getManipulableTdeFor(currentRow), getManipulableTdeFor(currentRowInTable), Location.BELOW, getManipulableTdeFor(currentRow).isActive()));
            } finally {
                TinaUndoManager.getInstance().endUpdate();
            }

            table.selectElement(currentRow);
            // TODO: determine if this belongs here?
            scrollToCurrentRow();
        }
    };

    private final Action fAddAction;
    private final Action fInsertAction;

    /**
     * Opens a cell editor on the selected row. This is also bound to Enter in configureGUI.
     */
    private final Action fEditAction = new AbstractAction("Edit") {
        @Override
        public void actionPerformed(ActionEvent event) {
            DocumentElementJTable table = getTable();

            int selectedRow = table.getSelectedRow();
            // if nothing is selected, return w/o doing anything
            if (selectedRow == -1) {
                return;
            }

            int selectedColumn = table.getSelectedColumn();
            // With no column selected, it uses fAutoEditColumn, which may still be -1.
            if (selectedColumn == -1) {
                selectedColumn = fAutoEditColumn.get();
            }

            // if nothing (row or column) is selected, and the autoColumn is not set to a valid
            // value, then return w/o doing anything
            if (selectedColumn == -1) {
                return;
            }


            // If the chosen column is not editable, it edits fAutoEditColumn instead. Example: row
            // 4, selected column 0 not editable, auto column 2 gives editCellAt(4, 2).
            if (table.isCellEditable(selectedRow, selectedColumn)) {
                table.editCellAt(selectedRow, selectedColumn);
            } else {
                // if the selected column is not editable, use the
                // autoColumn value
                table.editCellAt(selectedRow, fAutoEditColumn.get());
                // if that fails as well, something is wrong
            }
        }
    };

    /**
     * Duplicates the current row's mapped element, with the optional hook called before and after.
     */
    private final Action fDuplicateAction = new AbstractAction("Duplicate") {
        @Override
        public void actionPerformed(ActionEvent event) {
            if (fAddRemoveHook != null) {
                fAddRemoveHook.beforeValueCommitted();
            }


            stopTableEditing();
            TinaDocumentElement selection = getTable().getCurrentRow();

            preformAction(new DuplicateDocumentElement(getManipulableTdeFor(selection)));

            if (fAddRemoveHook != null) {
                fAddRemoveHook.afterValueCommitted();
            }
        }
    };

    /**
     * The hook is null unless the four-argument constructor receives one; every caller checks for
     * null.
     */
    private final AbstractEditorHook fAddRemoveHook;
    /**
     * Removes the current row's mapped element and moves the selection to a neighbouring row, all
     * inside one "Remove" update.
     */
    private final Action fRemoveAction = new AbstractAction("Remove") {
        @Override
        public void actionPerformed(ActionEvent event) {
            // beforeValueCommitted is called ahead of the empty-selection check below.
            if (fAddRemoveHook != null) {
                fAddRemoveHook.beforeValueCommitted();
            }

            stopTableEditing();

            DocumentElementJTable table = getTable();
            int selectedRow = table.getSelectedRow();
            if (selectedRow == -1) {
                return;
            }

            //
            // Compute which row to select after the removal...
            //
            // If we can select the row below us in the table we will do so. Otherwise, we select the row above us.
            TinaDocumentElement rowToSelectAfterUndo = null;
            // Picks the neighbour to select. Example with 5 rows: removing row 2 selects row 3;
            // removing row 4 (the last) selects row 3; with a single row the list stays empty.
            if (table.getRowCount() > selectedRow + 1) {
                rowToSelectAfterUndo = table.getModel().getRow(selectedRow + 1);
            } else if ((selectedRow + 1 == table.getRowCount()) && table.getRowCount() > 1) {
                rowToSelectAfterUndo = table.getModel().getRow(selectedRow - 1);
            }

            try {
                TinaUndoManager.getInstance().beginUpdate("Remove");
                List<TinaDocumentElement> rowToSelectAfterUndoList = new Vector<TinaDocumentElement>();
                if (rowToSelectAfterUndo != null) { // Will be null if we are removing the only row.
                    rowToSelectAfterUndoList.add(rowToSelectAfterUndo);
                }

                // Built before the removal, while the current row still exists: it holds the
                // context's current selection, the chosen neighbour and the current row's
                // document. It is added to the undo manager ahead of the remove action.
                UndoableEdit selectionEdit = new EmbeddedSelectionEdit(fContext,
                        fContext.getEmbeddedDocumentElements(),
                        rowToSelectAfterUndoList,
                        table.getCurrentRow().getTinaDocument()
                );
                TinaUndoManager.getInstance().addEdit(selectionEdit);

                preformAction(new RemoveDocumentElement(getManipulableTdeFor(getTable().getCurrentRow())));
                // Applies the neighbour selection now that the row is gone.
                selectionEdit.redo();
            } finally {
                TinaUndoManager.getInstance().endUpdate();
            }
            if (fAddRemoveHook != null) {
                fAddRemoveHook.afterValueCommitted();
            }
        }
    };

    /**
     * Rebuilt by the constraint in setupCustomActionButtonGeneration and read by
     * createAddRemovePanel when it lays out the buttons.
     */
    final CosiList<JButton> fCustomActionButtons = CosiList.<JButton>arrayList();

    /**
     * Same as the four-argument constructor with no add/remove hook.
     */
    public DocumentElementTableControls(DocumentElementJTable table, CreationAction factory, TinaContext context) {
        this(table, factory, null, context);
    }

    /**
     * Order matters here. The table and pane must be set before anything calls getTable. The add
     * and insert actions must exist before configureGUI wraps them in buttons.
     * Cosi.completeInitialization runs last, once all fields are set.
     */
    public DocumentElementTableControls(DocumentElementJTable table, CreationAction factory, AbstractEditorHook aAddRemoveHook, TinaContext context) {
        // It is assumed that in normal application code Tina tables
        // will be wrapped in these controls panels.
        checkNotNull(context);
        checkNotNull(table);
        fContext = context;
        fTable = table;
        fPane = new JScrollPane(fTable);

        initializeContext();

        fAddAction = createAddAction(factory);
        fInsertAction = createInsertAction(factory);
        fAddRemoveHook = aAddRemoveHook;
        setupCustomActionButtonGeneration();

        configureScrollPane();
        configureGUI();

        // Starts with no selection. This panel's own listener is attached later in addNotify, so
        // this does not push an empty selection into the context. The selection queued by
        // initializeContext runs later on the event thread and may select rows again.
        fTable.getSelectionModel().clearSelection();

        Cosi.completeInitialization(this, DocumentElementTableControls.class);
    }

    /**
     * Builds a panel without factories. The add and insert actions stay null, so the visibility
     * constraints hide those two buttons.
     */
    public DocumentElementTableControls(DocumentElementJTable aTable, TinaContext aContext) {
        checkNotNull(aContext, "Context must exist.");
        checkNotNull(aTable);
        fContext = aContext;
        fAddAction = null;
        fInsertAction = null;
        fAddRemoveHook = null;
        fTable = aTable;
        fPane = new JScrollPane(fTable);

        initializeContext();
        setupCustomActionButtonGeneration();

        configureScrollPane();
        configureGUI();

        fTable.getSelectionModel().clearSelection();

        Cosi.completeInitialization(this, DocumentElementTableControls.class);
    }

    //
    // Create some custom actions that will appear on secondary action buttons for the
    // table.
    //
    public void setCustomActions(CustomTableAction... aActions) {
        // Replaces the whole list, so calling with no arguments clears it. Each action then gets a
        // back reference, so its getTable and actionPerformed can reach these controls.
        fUserCustomActions.clearAndAddAll(Arrays.asList(aActions));
        for (CustomTableAction action : aActions) {
            action.setControls(this);
        }
    }

    /**
     * A null argument clears the custom actions instead of adding a null entry.
     */
    public void setCustomAction(CustomTableAction aAction) {
        if (aAction == null) {
            setCustomActions();
        } else {
            setCustomActions(aAction);
        }
    }

    /**
     * Every action and the move-button enabling go through this, so a replacement function changes
     * what all of them act on.
     */
    protected TinaDocumentElement getManipulableTdeFor(TinaDocumentElement aTde) {
        return fManipulableElementGetter.apply(aTde);
    }

    /**
     * Takes effect on the next action or selection event; button states already computed are not
     * recalculated here.
     */
    public void setManipulableTde(Function<TinaDocumentElement, TinaDocumentElement> aManipulableTdeFunction) {
        fManipulableElementGetter = aManipulableTdeFunction;
    }

    /**
     * With several factories, Add and Insert become popup menus with one entry per factory.
     * Example: rowName "Row" gives the labels "Add Row..." and "Insert Row Above...". These
     * constructors never pass a hook.
     */
    public DocumentElementTableControls(DocumentElementJTable table, Collection<CreationAction> factories, String rowName, TinaContext context) {

        checkNotNull(context);
        fContext = context;
        checkNotNull(table);
        fTable = table;
        fPane = new JScrollPane(fTable);

        initializeContext();

        fAddAction = createAddAction(factories, rowName);
        fInsertAction = createInsertAction(factories, rowName);
        fAddRemoveHook = null;
        setupCustomActionButtonGeneration();

        configureScrollPane();
        configureGUI();

        fTable.getSelectionModel().clearSelection();

        Cosi.completeInitialization(this, DocumentElementTableControls.class);
    }

    /**
     * Queues selection of the context's current elements; the work runs later on the event thread.
     */
    private void initializeContext() {
        setSelectionFromEmbeddedContext(fContext.getEmbeddedDocumentElements());
    }

    private DocumentElementJTable getTable() {
        // These controls always hold their own reference to the table
        // rather than getting it from the context.
        assert (fTable != null);
        return fTable;
    }

    /**
     * Runs the action through the table's action performer, so it goes to whatever performer the
     * table holds at call time.
     */
    private void preformAction(TinaAction aAction) {
        getTable().getActionPerformer().performAction(aAction);
    }

    /**
     * Each of these setters writes a CosiBoolean that the matching button's visibility constraint
     * reads.
     */
    public void setShowRemoveButton(boolean aShow) {
        fShowRemoveButton.set(aShow);
    }

    public void setShowOrderingButtons(boolean aShow) {
        fShowOrderRelatedControls.set(aShow);
    }

    public void setShowAddButton(boolean aShow) {
        fShowAddButton.set(aShow);
    }

    public void setShowEditButton(boolean aShow) {
        fShowEditButton.set(aShow);
    }

    public void setShowDuplicateButton(boolean aShow) {
        fShowDuplicateButton.set(aShow);
    }

    public void setShowInsertButton(boolean aShow) {
        fShowInsertButton.set(aShow);
    }

    /**
     * When true, an add or insert opens an editor in fAutoEditColumn on the new row, provided that
     * column is within the table's column count.
     */
    public void setStartAutoEdit(boolean aStartAutoEdit) {
        fStartAutoEdit.set(aStartAutoEdit);
    }

    /**
     * Use -1 for no column. Values at or beyond the column count are ignored by the auto-edit
     * check in afterInsertion.
     */
    public void setAutoEditColumn(int aColumn) {
        fAutoEditColumn.set(aColumn);
    }

    /**
     * First scrolls the table to the selected row's rectangle in column 0, then asks the enclosing
     * form to scroll so this whole panel is in view. It does nothing when no row is selected.
     */
    public void scrollToCurrentRow() {
        if (getTable().getSelectedRow() == -1) {
            return;
        }
        Rectangle selectedRowRectangle = getTable().getCellRect(getTable().getSelectedRow(), 0, true);
        getTable().scrollRectToVisible(selectedRowRectangle);
        scrollParentToViewComponent(this);
    }

    public void setTableMinimumSize(int aWidth, int aHeight) {
        fPane.setMinimumSize(new Dimension(aWidth, aHeight));
    }

    public void setTablePreferredSize(int aWidth, int aHeight) {
        fPane.setPreferredSize(new Dimension(aWidth, aHeight));
    }

    public void setTableMaximumSize(int aWidth, int aHeight) {
        fPane.setMaximumSize(new Dimension(aWidth, aHeight));
    }

    /**
     * Renames the action, and any button built from it shows the new name. fAddAction is null when
     * built by the two-argument constructor or given a null factory.
     */
    public void setAddButtonText(String aText) {
        fAddAction.putValue(Action.NAME, aText);
    }

    public void setDuplicateButtonText(String aText) {
        fDuplicateAction.putValue(Action.NAME, aText);
    }

    /**
     * Sets the default pane sizes. A click on the pane outside the rows stops any cell editing in
     * progress.
     */
    private void configureScrollPane() {
        setTableMinimumSize(40, 10);
        setTablePreferredSize(400, 200);
        setTableMaximumSize(10000, 3000);
        fPane.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent event) {
                        TinaFieldEditor.stopCurrentEditing();
                    }
                }
        );
    }

    /**
     * This also runs from the custom action constraint each time that list changes, so it must
     * tolerate being called again. Each call builds a fresh button row and places it in the
     * centre, in place of the one built before.
     */
    private void configureGUI() {
        // removeAll clears the previous build, so repeated calls replace the layout instead of
        // stacking it.
        removeAll();
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());

        Box box = Box.createVerticalBox();
        Box row = Box.createHorizontalBox();
        row.add(createUpDownPanel());
        row.add(fPane);
        box.add(row);
        box.add(createAddRemovePanel());

        add(box, BorderLayout.CENTER);

        // Enter runs the edit action whenever focus is inside the table. Registering the same
        // keystroke again on a rebuild replaces the earlier binding.
        KeyStroke editKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        getTable().registerKeyboardAction(fEditAction, editKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Builds the move buttons. Their enabled state comes from the selection listener below, and
     * the group's visibility from the ordering flag.
     */
    private Component createUpDownPanel() {
        Box lUpDownButtons = Box.createVerticalBox();
        Propagator.addConstraint(new Constraint(this, "Show or Hide Up Down Buttons") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lUpDownButtons.setVisible(fShowOrderRelatedControls.get());
                }
            }
        });

        final JButton lUpButton = AnalyticsAction.addAnalytics(
                new JButton(fMoveUpAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Up");
        // Both start disabled until a selection event arrives.
        lUpButton.setEnabled(false);
        lUpButton.setToolTipText("Move the selected row up one entry.");

        final JButton lDownButton = AnalyticsAction.addAnalytics(
                new JButton(fMoveDownAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Down");
        lDownButton.setEnabled(false);
        lDownButton.setToolTipText("Move the selected row down one entry.");

        lUpDownButtons.add(lUpButton);
        lUpDownButtons.add(lDownButton);
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                if (event.getValueIsAdjusting()) {
                    return;
                }


                DocumentElementJTable table = getTable();
                int selectedRow = table.getSelectedRow();
                boolean selectedRows = (table.getSelectedRowCount() != 0);
                // The selection counts as at the top when it is row 0, or when it maps to the same
                // element as row 0. Example: rows 0 and 1 both map to A, so selecting row 1
                // disables Up. atBottom applies the same rule against the last row.
                boolean atTop = ((selectedRow == 0) || (selectedRow != -1 && getManipulableTdeFor(table.getModel().getRow(0)) == getManipulableTdeFor(table.getModel().getRow(selectedRow))));
                boolean atBottom = ((selectedRow == table.getRowCount() - 1) || (selectedRow != -1 && getManipulableTdeFor(table.getModel().getRow(table.getRowCount() - 1)) == getManipulableTdeFor(table.getModel().getRow(selectedRow))));
                // Moves are allowed only when the current row's tree rules accept drags; with no
                // selection this is false.
                boolean dragsAcceptable = (selectedRows ? table.getCurrentRow().getTreeRules().isDragAcceptable() : false);

                lUpButton.setEnabled(selectedRows && !atTop && dragsAcceptable);
                lDownButton.setEnabled(selectedRows && !atBottom && dragsAcceptable);
            }
        });
        return lUpDownButtons;
    }

    /**
     * Button order from left to right: add, custom actions, duplicate, insert, remove, edit.
     */
    private Component createAddRemovePanel() {
        Box lAddRemovePanel = Box.createHorizontalBox();

        // add button
        fAddButton = makeAddButton();
        lAddRemovePanel.add(fAddButton);
        // custom action button
        for (JButton lCustomActionButton : fCustomActionButtons) {
            lAddRemovePanel.add(lCustomActionButton);
        }
        lAddRemovePanel.add(makeDuplicateButton());

        fInsertButton = makeInsertButton();
        lAddRemovePanel.add(fInsertButton);

        fRemoveButton = makeRemoveButton();
        lAddRemovePanel.add(fRemoveButton);
        lAddRemovePanel.add(makeEditButton());

        return lAddRemovePanel;
    }

    /**
     * The Add button is shown only when there is an add action and fShowAddButton is true. It is
     * enabled when the model's parent is editable.
     */
    private JButton makeAddButton() {
        final JButton lAddButton = AnalyticsAction.addAnalytics(
                new JButton(fAddAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Add");
        lAddButton.setToolTipText("Click to add a row");
        Propagator.addConstraint(new Constraint(this, "Show or Hide Add based in whether there is a factory.") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lAddButton.setVisible(fAddAction != null && fShowAddButton.get());
                }
            }
        });
        Propagator.addConstraint(new Constraint(this, "Toggle Add button based on Editability") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lAddButton.setEnabled(getTable().getModel().getParent().isEditable());
                }
            }
        });

        return lAddButton;
    }

    /**
     * The constraint builds one button per entry in fUserCustomActions, then rebuilds the whole
     * GUI so the new buttons appear. Unlike the other constraints, it does not check
     * fListeningIsActive.
     */
    private void setupCustomActionButtonGeneration() {
        Propagator.addConstraint(new Constraint(this, "Create custom action buttons") {
            @Override
            public void run() {
                // regenerate the UI
                fCustomActionButtons.clearAndAddAll(fUserCustomActions.stream().map((action) -> makeCustomActionButton(action)).collect(Collectors.toList()));
                configureGUI();
            }
        });
    }

    /**
     * The button takes the custom action as its Action. It is enabled only when the table's model
     * and parent exist, the parent is editable, and the action itself is enabled.
     */
    private JButton makeCustomActionButton(final CustomTableAction aCustomAction) {
        // arg check
        checkNotNull(aCustomAction);

        final JButton lCustomActionButton = new JButton();
        Propagator.addConstraint(new Constraint(this, "Show or Hide Custom Action based in whether there is a user custom action specified.") {
            @Override
            public void run() {
                lCustomActionButton.setAction(aCustomAction);
                lCustomActionButton.setVisible(fShowCustomActionButton.get());
            }
        });
        Propagator.addConstraint(new Constraint(this, "Toggle Custom Action button based on Editability") {
            @Override
            public void run() {
                DocumentElementJTable tdeTable = getTable();
                boolean tableIsEditable = (tdeTable.getModel() != null) && (tdeTable.getModel().getParent() != null) && tdeTable.getModel().getParent().isEditable();
                boolean actionIsEnabled = aCustomAction.isEnabled();
                lCustomActionButton.setEnabled(tableIsEditable && actionIsEnabled);
            }
        });

        return lCustomActionButton;
    }

    /**
     * Builds the Edit button. It is shown only when fShowEditButton is true and enabled according
     * to the selection rule below.
     */
    private JButton makeEditButton() {
        final JButton lEditButton = AnalyticsAction.addAnalytics(
                new JButton(fEditAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Edit");
        lEditButton.setToolTipText("Click to edit the selected cell (row and column must be selected)");
        Propagator.addConstraint(new Constraint(this, "Show or Hide Edit based in whether there is a factory.") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lEditButton.setVisible(fEditAction != null && fShowEditButton.get());
                }
            }
        });
        getTable().getSelectionModel().addListSelectionListener((ListSelectionEvent aEvent) -> {
            if (aEvent.getValueIsAdjusting()) {
                return;
            }
            // Enabling needs an editable parent, a selected row, and either a selected column or
            // fAutoEditColumn >= 0. Example: row 3 selected with no column and auto column 2 gives
            // enabled; with auto column -1 it is disabled.
            lEditButton.setEnabled(getTable().getModel().getParent().isEditable()
                    &&
                    getTable().getSelectedRow() != -1
                    && (
                            getTable().getSelectedColumn() != -1
                                    || // need either row and column, or row and an autoColumn val
                                    fAutoEditColumn.get() >= 0
                    ));
        });
        lEditButton.setEnabled(false);
        return lEditButton;
    }

    /**
     * Duplicate is enabled only when a row is selected and the parent is editable.
     */
    private JButton makeDuplicateButton() {
        final JButton lDuplicateButton = AnalyticsAction.addAnalytics(
                new JButton(fDuplicateAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Duplicate");
        lDuplicateButton.setToolTipText("Duplicate the selected object.");
        Propagator.addConstraint(new Constraint(this, "Hide duplicate button based on whether it is wanted.") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lDuplicateButton.setVisible(fShowDuplicateButton.get());
                }
            }
        });
        getTable().getSelectionModel().addListSelectionListener((ListSelectionEvent aEvent) -> {
            if (aEvent.getValueIsAdjusting()) {
                return;
            }
            lDuplicateButton.setEnabled(
                    getTable().getSelectedRow() != -1
                            &&
                            getTable().getModel().getParent().isEditable());
        });
        lDuplicateButton.setEnabled(false);
        return lDuplicateButton;
    }

    /**
     * Insert adds a row above the selected row, so it is enabled only when a row is selected and
     * the parent is editable.
     */
    private JButton makeInsertButton() {
        final JButton lInsertButton = AnalyticsAction.addAnalytics(
                new JButton(fInsertAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Insert");
        lInsertButton.setToolTipText("Add a row above the selected row.");
        Propagator.addConstraint(new Constraint(this, "Show or Hide Add and insert based in whether there is a factory.") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lInsertButton.setVisible(fInsertAction != null && fShowInsertButton.get());
                }
            }
        });
        getTable().getSelectionModel().addListSelectionListener((aEvent) -> {
            if (aEvent.getValueIsAdjusting()) {
                return;
            }
            lInsertButton.setEnabled(
                    getTable().getSelectedRow() != -1 &&
                            getTable().getModel().getParent().isEditable());
        });
        lInsertButton.setEnabled(false);

        // This constraint also writes the button's visibility and additionally requires the
        // ordering controls to be shown.
        Propagator.addConstraint(new Constraint(this, "Show Insert Button when order matters") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lInsertButton.setVisible(fShowOrderRelatedControls.get() && fShowInsertButton.get());
                }
            }
        });

        return lInsertButton;
    }

    /**
     * Remove is enabled only when a row is selected and the current row's tree rules accept
     * deletion. Visibility follows fShowRemoveButton.
     */
    private JButton makeRemoveButton() {
        final JButton lRemoveButton = AnalyticsAction.addAnalytics(
                new JButton(fRemoveAction), Category.FE,
                getTable().getModel().getParent().getClass().getSimpleName() + "/Remove");
        lRemoveButton.setToolTipText("Remove the selected row.");
        Propagator.addConstraint(new Constraint(this, "Show or Hide Remove Button") {
            @Override
            public void run() {
                if (fListeningIsActive.get()) {
                    lRemoveButton.setVisible(fShowRemoveButton.get());
                }
            }
        });
        lRemoveButton.setEnabled(false);
        getTable().getSelectionModel().addListSelectionListener((aEvent) -> {
            if (aEvent.getValueIsAdjusting()) {
                return;
            }
            lRemoveButton.setEnabled(getTable().getSelectedRow() != -1 && getTable().getCurrentRow().getTreeRules().isDeleteAcceptable());
        });
        return lRemoveButton;
    }

    /**
     * Commits the open editor, if any, so actions see the latest cell value.
     */
    private void stopTableEditing() {
        if (getTable().getCellEditor() != null) {
            getTable().getCellEditor().stopCellEditing();
        }
    }

    /**
     * Turns the guarded constraints on and attaches the context and selection listeners each time
     * the panel joins a displayed hierarchy.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        fListeningIsActive.set(true);
        fContext.addTinaEmbeddedContextListener(this);
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Undoes what addNotify did, so a detached panel stays quiet.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        fListeningIsActive.set(false);
        fContext.removeContextListener(this);
        getTable().getSelectionModel().removeListSelectionListener(this);
    }

    /**
     * A null factory yields no action, and the Add button's visibility constraint then hides it.
     */
    private Action createAddAction(CreationAction aFactory) {
        if (aFactory == null) {
            return null;
        }
        return new ElementAddAction(fContext, "Add", aFactory);
    }

    /**
     * The menu label includes rowName. Each factory becomes one menu entry.
     */
    private Action createAddAction(Collection<CreationAction> aFactories, String aRowName) {
        return new ComplexAddAction(aFactories, "Add " + aRowName + "...");
    }

    private Action createInsertAction(CreationAction aFactory) {
        // A null factory gives no Insert action, and the Insert button stays hidden.
        if (aFactory == null) {
            return null;
        }
        return new ElementInsertAction(fContext, "Insert Above", aFactory);
    }

    private Action createInsertAction(Collection<CreationAction> aFactories, String aRowName) {
        return new ComplexInsertAction(aFactories, "Insert " + aRowName + " Above...");
    }

    /**
     * Lets callers build extra add actions bound to this table's performer and undo handling,
     * named after the factory.
     */
    public AbstractAction generateAddAction(CreationAction<? extends TinaDocumentElement> aFactory) {
        return new ElementAddAction(fContext, aFactory);
    }

    public AbstractAction generateInsertAction(CreationAction<? extends TinaDocumentElement> aFactory) {
        return new ElementInsertAction(fContext, aFactory);
    }

    @Override
    public String toString() {
        return "Controls for: " + getTable();
    }

    /**
     * Deferred to the event thread. For each element, the table's row is looked up; elements not
     * in this table (findRow gives -1) are skipped, and each found one is selected and scrolled
     * to. The flag is set around the loop so valueChanged does not echo the selection back.
     */
    private void setSelectionFromEmbeddedContext(List<TinaDocumentElement> aElements) {
        SwingUtilities.invokeLater(() -> {
            fContextIsChanging = true;
            for (TinaDocumentElement element : aElements) {
                int rowToSelect = getTable().getModel().findRow(element);
                if (rowToSelect != -1) {
                    getTable().selectElement(element);
                    scrollToCurrentRow();
                }
            }
            fContextIsChanging = false;
        });
    }

    @Override
    public void embeddedContextChanged(List<TinaDocumentElement> aOldContext, List<TinaDocumentElement> aNewContext) {
        // Ignores context changes while the panel is detached.
        if (!fListeningIsActive.get()) {
            return;
        }


        setSelectionFromEmbeddedContext(aNewContext);
    }

    @Override
    public void valueChanged(ListSelectionEvent aEvent) {
        // Skips events caused by selection coming from the context.
        if (fContextIsChanging) {
            return;
        }

        int minIndex = aEvent.getFirstIndex();
        int maxIndex = aEvent.getLastIndex();

        // Ignores events whose index range is empty, reversed or outside the model's row count.
        if (minIndex < 0 || maxIndex < 0 || minIndex >= getTable().getModel().getRowCount() || maxIndex >= getTable().getModel().getRowCount() || maxIndex < minIndex) {
            return;
        }

        // Collects the selected rows within the event's range, converting view indexes to model
        // indexes. Example: with first index 2 and last index 4, and rows 2 and 4 selected, two
        // elements are sent to the context.
        List<TinaDocumentElement> selectedElements = new Vector<TinaDocumentElement>();
        for (int i = minIndex; i <= maxIndex; i++) {
            if (getTable().isRowSelected(i)) {
                selectedElements.add(getTable().getModel().getRow(getTable().convertRowIndexToModel(i)));
            }
        }

        fContext.setEmbeddedDocumentElements(selectedElements);
    }

    /**
     * Shows a popup menu of per-factory actions instead of creating an element directly.
     */
    private class ComplexAddAction extends AbstractAction {
        protected Collection<AbstractAction> fFactories;

        /**
         * This constructor leaves fFactories null; the subclass fills it in.
         */
        public ComplexAddAction(String aName) {
            super(aName);
        }

        public ComplexAddAction(Collection<CreationAction> aElementFactories, String aName) {
            this(aName);
            fFactories = new Vector<AbstractAction>(aElementFactories.size());
            for (CreationAction elementFactory : aElementFactories) {
                fFactories.add(new ElementAddAction(fContext, elementFactory));
            }
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JPopupMenu menu = createPopupMenu();
            // Opens the menu at the top-left corner of the button that fired the event when the
            // source is a component.
            if (event.getSource() instanceof Component) {
                menu.show((Component) event.getSource(), 0, 0);
            } else {
                menu.setVisible(true);
            }
        }

        protected JPopupMenu createPopupMenu() {
            JPopupMenu retval = new JPopupMenu("Select new window");
            for (Action action : fFactories) {
                retval.add(action);
            }
            return retval;
        }
    }

    /**
     * The same popup, but each entry inserts above the current row instead of adding.
     */
    private class ComplexInsertAction extends ComplexAddAction {

        public ComplexInsertAction(Collection<CreationAction> aElementFactories, String aName) {
            super(aName);
            fFactories = new Vector<AbstractAction>(aElementFactories.size());
            for (CreationAction elementFactory : aElementFactories) {
                fFactories.add(new ElementInsertAction(fContext, elementFactory));
            }
        }

    }

    /**
     * Creates an element through a factory. actionPerformed wraps the sequence of hook, stop
     * editing, makeInsertion, afterInsertion and hook inside one named undo update.
     */
    private class ElementAddAction extends ActionWrapper {

        protected final TinaContext fAddActionContext;
        protected final CreationAction fTinaFactory;

        /**
         * Create an add action named after the given factory.
         *
         * @param aContext The context to update the selection of.
         * @param aFactory The factory to call when adding or inserting the object.
         */
        public ElementAddAction(TinaContext aContext, CreationAction aFactory) {
            // The action takes its name from the factory.
            this(aContext, aFactory.getName(), aFactory);
        }

        /**
         * Create an add action with the given name.
         *
         * @param aContext The context to update the selection of.
         * @param aName    The name of this action.
         * @param aFactory The factory to call when adding or inserting the object.
         */
        public ElementAddAction(TinaContext aContext, String aName, CreationAction aFactory) {
            super(aName);
            putValue(Action.SHORT_DESCRIPTION, aFactory.getToolTip());
            fAddActionContext = checkNotNull(aContext, "Context must exist.");
            fTinaFactory = aFactory;
        }

        /**
         * Overridden by ElementInsertAction to insert relative to the current row.
         */
        protected TinaDocumentElement makeInsertion() {
            return fTinaFactory.performCreation(getActionPerformer());
        }

        public TinaActionPerformer getActionPerformer() {
            return getTable().getActionPerformer();
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            if (fAddRemoveHook != null) {
                fAddRemoveHook.beforeValueCommitted();
            }


            stopTableEditing();

            try {
                TinaUndoManager.getInstance().beginUpdate("Add " + getValue(Action.NAME));
                // The selection is captured before creation, so the undo edit can restore it.
                List<TinaDocumentElement> old = fAddActionContext.getEmbeddedDocumentElements();
                afterInsertion(makeInsertion(), old);
            } finally {
                TinaUndoManager.getInstance().endUpdate();
            }
            if (fAddRemoveHook != null) {
                fAddRemoveHook.afterValueCommitted();
            }
        }

        /**
         * Records an EmbeddedSelectionEdit from the old selection to the new element and a
         * ContextFocusEdit for the lead element, then calls redo so the new element becomes
         * selected now.
         */
        protected void afterInsertion(TinaDocumentElement aNewElement, List<TinaDocumentElement> aOldSelection) {
            TinaDocumentElement contextFocusElementBefore = fAddActionContext.getLeadDocumentElement();

            List<TinaDocumentElement> newElements = new Vector<TinaDocumentElement>();
            newElements.add(aNewElement);

            UndoableEdit addEdit = new EmbeddedSelectionEdit(fAddActionContext, aOldSelection,
                    newElements,
                    fAddActionContext.getLeadDocumentElement().getTinaDocument()
            );
            TinaUndoManager.getInstance().addEdit(addEdit);
            TinaUndoManager.getInstance().addEdit(
                    new ContextFocusEdit(
                            contextFocusElementBefore,
                            fAddActionContext.getLeadDocumentElement(),
                            getActionPerformer()
                    )
            );
            addEdit.redo();

            // Auto-edit needs the flag on, a column within range, columns present and an element
            // with at least one property. Example: flag true, column 1, 3 columns and 2 properties
            // opens an editor in column 1.
            boolean lCanAutoEdit = fStartAutoEdit.get() && fAutoEditColumn.get() >= 0 && fAutoEditColumn.get() < getTable().getColumnCount();
            boolean lHasProperties = aNewElement.getProperties().length > 0;
            boolean lAutoEdit = lCanAutoEdit && lHasProperties && (getTable().getColumnCount() > 0);

            if (lAutoEdit) {
                // Deferred so the table has the new row first. redo reapplies the selection, and
                // findRowExactMatch locates the new element's row.
                SwingUtilities.invokeLater(() -> {
                    addEdit.redo();
                    DocumentElementRowModel model = getTable().getModel();
                    int rowToEdit = model.findRowExactMatch(aNewElement);
                    assert rowToEdit != -1 : "Element [" + aNewElement + "] was not inserted before popup action. (" + model.getRowCount() + " rows)";
                    getTable().editCellAt(rowToEdit, fAutoEditColumn.get());
                });
            }
        }

        @Override
        public String toString() {
            return fTinaFactory.toString();
        }
    }

    /**
     * Inserts above the current row's mapped element instead of adding at the factory's default
     * place.
     */
    private class ElementInsertAction extends ElementAddAction {

        public ElementInsertAction(TinaContext aContext, CreationAction<? extends TinaDocumentElement> aFactory) {
            super(aContext, aFactory);
        }

        public ElementInsertAction(TinaContext aContext, String aName, CreationAction aFactory) {
            super(aContext, aName, aFactory);
        }

        @Override
        protected TinaDocumentElement makeInsertion() {
            return fTinaFactory.performInsertion(getManipulableTdeFor(getTable().getCurrentRow()), Location.ABOVE, getActionPerformer());
        }
    }

    //
    // Special actions that can be performed on a table in a form. Most of these will only rely on and know about
    // the selected element.
    //
    public static abstract class CustomTableAction extends AbstractAction {
        /**
         * Null until setControls is called from setCustomActions; getTable reaches the table
         * through it.
         */
        private DocumentElementTableControls fControls;

        public CustomTableAction(String name) {
            super(name);
        }

        /**
         * Private but callable from the outer class, so only setCustomActions attaches an action
         * to a panel.
         */
        private void setControls(DocumentElementTableControls aControls) {
            fControls = aControls;
        }

        protected DocumentElementJTable getTable() {
            return fControls.getTable();
        }

        /**
         * Uses the lead selection index converted to a model index, and returns null when nothing
         * is selected.
         */
        public TinaDocumentElement getSelectedElement() {
            if (getTable() == null) {
                return null;
            }
            int selectedElementIndex = getTable().getSelectionModel().getLeadSelectionIndex();
            if (selectedElementIndex == -1) {
                return null;
            }
            selectedElementIndex = getTable().convertRowIndexToModel(selectedElementIndex);

            return getTable().getModel().getRow(selectedElementIndex);
        }

        /**
         * Sets the enabled state from the current selection now and keeps it updated. Updates
         * after later events also require an editable parent.
         */
        public void enableIfSelectionIsMade() {
            assert getTable() != null : "You must call enableIfSelectionIsMade() after adding the action to the table controls.";

            setEnabled(getTable().getSelectionModel().getMinSelectionIndex() != -1);

            getTable().getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
                if (!e.getValueIsAdjusting()) {
                    if (getTable() != null) {
                        setEnabled(getTable().getSelectionModel().getMinSelectionIndex() != -1
                                && getTable().getModel().getParent().isEditable());
                    }
                }
            });

        }

        @Override
        public final void actionPerformed(ActionEvent aEvent) {
            Object nameObj = getValue(Action.NAME);
            // A null or empty name falls back to "Custom" for both the analytics path and the undo
            // label.
            String name = (nameObj == null || "".equals(nameObj)) ? "Custom" : nameObj.toString();
            if (fControls != null) {
                // Editing is stopped and the event tracked only when the action is attached to
                // controls; customAction runs in either case.
                fControls.stopTableEditing();
                AnalyticsAction.trackEvent(aEvent, Category.FE,
                        fControls.getTable().getModel().getParent().getClass().getSimpleName() + "/" + name);
            }

            try {
                TinaUndoManager.getInstance().beginUpdate(name);
                customAction(aEvent);
            } finally {
                TinaUndoManager.getInstance().endUpdate();
            }
        }

        /**
         * Runs inside an undo update named after the action, after any open cell editor has been
         * committed.
         */
        public abstract void customAction(ActionEvent aEvent);
    }
}
