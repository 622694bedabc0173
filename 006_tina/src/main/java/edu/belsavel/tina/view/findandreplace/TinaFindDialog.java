/*
 * A find dialog: the user types a search string, sees the matching fields in a table and steps
 * through them, selects them or edits them in place. Each edit of the find field goes to the
 * controller through fireMatchStringChanged, which raises a flag so the table's selection listener
 * ignores selection changes caused by the refiltering. Clicking or selecting a row passes that
 * row's field to the controller. Two methods marked as Cosi constraints make the table selection
 * follow the controller's selected field and keep the match-count label in line with the filtered
 * results. The constructor builds the table first, because the listener, layout and hotkey setup
 * all use it, and calls Cosi.completeInitialization last.
 */
package edu.belsavel.tina.view.findandreplace;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.CoSI.swing.CosiJTable;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.form.table.TinaFieldCellRenderer;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.table.GetTableCellEditor;
import edu.belsavel.tina.table.JSortedTinaTable;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.tina.view.TinaDialog;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Find/Replace Dialog
 */
@SuppressWarnings("serial")
public class TinaFindDialog extends TinaDialog {
    /******************************************************************************
     ***** Constants
     *****************************************************************************/

    public static final int OBJECT_COLUMN = 0;
    /**
     * Model column indices and headers of the results table: the row's form, the field name, and
     * the field itself. Column 2 is the one the Enter binding puts into edit mode.
     */
    public static final String OBJECT_COLUMN_HEADER = "Form";
    public static final int FIELD_NAME_COLUMN = 1;
    public static final String FIELD_NAME_COLUMN_HEADER = "Field";
    public static final int FIELD_EDITOR_COLUMN = 2;
    public static final String FIELD_EDITOR_COLUMN_HEADER = "Editor";    

    /******************************************************************************
     ***** Fields
     *****************************************************************************/

    // Our main Controller.
    protected TinaFindDialogController fController = null;

    // The actions.
    private Action fReplaceAction = new AbstractAction("Replace") {
        // Bound to nothing in this class; replace() disables this action and fReplaceAllAction
        // while it runs and enables them again afterwards.
        public void actionPerformed(ActionEvent e) {
            replace();
        }
    };

    /**
     * Runs replaceAll(), which disables and re-enables the same pair of actions around the
     * controller call.
     */
    private Action fReplaceAllAction = new AbstractAction("Replace All") {
        public void actionPerformed(ActionEvent e) {
            replaceAll();
        }
    };

    /**
     * Unlike the private actions, this one is package-visible; destroy() both closes and destroys
     * the view through the controller.
     */
    final Action fDestroyAction = new AbstractAction("Destroy") {
        public void actionPerformed(ActionEvent e) {
            destroy();
        }
    };

    /**
     * The order matters: the replacement runs first, then the controller moves to the next match.
     */
    private Action fReplaceAndNextAction = new AbstractAction("Replace & Find") {
        public void actionPerformed(ActionEvent e) {
            replace();
            highlightNextField();
        }
    };

    /**
     * Registered under the key "Previous" in configureHotkeys and also shown as a button in
     * buildControlButtons.
     */
    private Action fPreviousAction = new AbstractAction("Previous") {
        public void actionPerformed(ActionEvent e) {
            highlightPreviousField();
        }
    };

    /**
     * Registered under the key "Next" in configureHotkeys and also shown as a button in
     * buildControlButtons.
     */
    private Action fNextAction = new AbstractAction("Next") {
        public void actionPerformed(ActionEvent e) {
            highlightNextField();
        }
    };

    /**
     * Registered under the key "FocusFind" so the find shortcut returns the cursor to the search
     * field from anywhere in the dialog.
     */
    private Action fFocusFindAction = new AbstractAction("FocusFind") {
        public void actionPerformed(ActionEvent e) {
            focusFindField();
        }
    };

    /**
     * Starts true; the constraint added in buildTableComponent reads it to show or hide the box
     * holding the results table and count label.
     */
    private CosiBoolean fShowAllMatches = new CosiBoolean(true);

    /*
     * The text component in which we enter find and replace expressions.
     */
    private final JTextField fFind = new JTextField(30);

    /*
     * Prevents table row selection from changing the key field while the user is typing.
     */
    private boolean fSearchFieldChanging = false;

    /*
     * The table whose cell i'm modifying.
     */
    private final JTable fTable;

    /*
     * The model that underlies my table.  I hold onto mine, because I need to call getFilteredFields().  
     * The View copy of fModel is the TableModel namely (GetTableModel().)
     */
    private final FilteredFindResults fModel;

    /*
     * Displays the number of matches found.
     */
    private final JLabel fCountMatchesLabel = new JLabel();

    /**
     * Make clicking the TinaFindDialog select the field in the Main(), widget containing, window.
     */
    private final MouseListener fRaiseMainWindowListener = new MouseAdapter() {

        // Display indices are converted to model indices because the view may be sorted; for
        // example, if display row 0 shows model row 3, entry 3 of the filtered fields is selected.
        // A click below the last row gives -1 and is ignored.
        public void mouseReleased(MouseEvent e) {
            int columnClickedOnDisplay = fTable.columnAtPoint(e.getPoint());
            int columnClickedOnModel = fTable.convertColumnIndexToModel(columnClickedOnDisplay);
            int rowClickedOnDisplay = fTable.rowAtPoint(e.getPoint());
            if (rowClickedOnDisplay == -1) {
                return;
            }
            int rowClickedOnModel = fTable.convertRowIndexToModel(rowClickedOnDisplay);
            // Model rows are taken to line up one-to-one with the filtered-fields list in the same
            // order.
            TinaField lSelectField = (TinaField) fModel.getFilteredFields().get(rowClickedOnModel);
            fController.selectField(lSelectField);
        }
    };

    /**
     * Returns null for null or non-field values, which gives a cell without a tooltip; for fields,
     * the diagnostics become the tooltip text.
     */
    private static String getDiagsFromTinaField(Object pAny) {
        if (pAny == null || !(pAny instanceof TinaField)) {
            return null;
        }
        TinaField lTinaField = (TinaField) pAny;
        return DiagnosticViews.asToolTip(lTinaField.getDiagnostics(), true);
    }

    /******************************************************************************
     ***** Constructors
     *****************************************************************************/

    public TinaFindDialog(TinaFindDialogController pController, FilteredFindResults pSearchModel) {
        // A null owner leaves the dialog without a parent window; the constructor must run on the
        // event dispatch thread, as the assert checks.
        super(null, "Find");
        assert SwingUtilities.isEventDispatchThread();

        // Just a sanity check.
        if (pController == null) {
            // Rejected at once because every listener and action below dereferences the
            // controller.
            throw new NullPointerException();
        }

        fModel = pSearchModel;
        fController = pController;

        // The table must exist before configureListeners, configureContentPane and
        // configureHotkeys, since all three use fTable.
        fTable = buildJTable();

        configureListeners();
        configureContentPane();
        configureHotkeys(); 
        this.setAlwaysOnTop(false);
        this.setAutoRequestFocus(true);
        // The find field gets focus so the user can type straight away; pack() later sizes the
        // window to its preferred size.
        fFind.requestFocusInWindow();
        toFront();    // Make our window appear on top of the parent.
        
        pack();

        // Make sure our dialogs will be parented to us.
        TinaOptionPane.registerAlternatePopupParent(this);

        // Runs after every field and component is in place, so Cosi sees a fully built dialog.
        Cosi.completeInitialization(this, TinaFindDialog.class);
    }

    /********************************************************************************
     ***** Mutators
     *******************************************************************************/

    public String getMatchString() {
        // A missing text is turned into an empty string so callers never have to check for null.
        String lMatchString = fFind.getText();
        if (lMatchString == null){ lMatchString = ""; }
        return lMatchString;
    }

    public String getReplaceString() {
        return "";   // TODO: Allow replace functionality.
    }

    /********************************************************************************
     ***** Methods
     *******************************************************************************/

    protected void focusFindField() {
        fFind.requestFocusInWindow();
    }

    private void configureListeners() {

        // Without the controller's fTinaController, no listener is attached, so typing in the find
        // field starts no search.
        if (fController.fTinaController == null) {
            return;
        }

        // Respond to the user changing the search text.
        fFind.getDocument().addDocumentListener(new DocumentListener() {

            // Insertions, removals and attribute changes all lead to the same refresh, so every
            // keystroke updates the results.
            public void removeUpdate(DocumentEvent e) {
                fireMatchStringChanged();
            }

            public void insertUpdate(DocumentEvent e) {
                fireMatchStringChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                fireMatchStringChanged();
            }
        });

        // Respond to the user hitting RETURN.
        fFind.addActionListener(new ActionListener() {

            // Enter refreshes the match first and then moves on to the next match, so pressing it
            // repeatedly steps through the results.
            public void actionPerformed(ActionEvent e) {
                fireMatchStringChanged();
                highlightNextField();
            }
        });
    }

    private void fireMatchStringChanged() {
        // The flag is held true only for the duration of the controller call; the table's
        // selection listener checks it and drops selection events that the refiltering causes.
        fSearchFieldChanging = true;
        fController.matchStringChanged();
        fSearchFieldChanging = false;
    }

    private void configureContentPane() {
        // Only an initial size; the pack() call in the constructor later replaces it with the
        // preferred size.
        this.setSize(500, 220);

        // Keeping the content pane out of the focus cycle sends focus to the find field and the
        // table instead.
        getContentPane().setFocusable(false);

        GridBagLayout lRootLayout = new GridBagLayout();
        getContentPane().setLayout(lRootLayout);
        GridBagConstraints c = new GridBagConstraints();

        {
            // Row 0 holds the search panel; gridx and gridy stay at their default relative
            // placement and it gets no extra width.
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;

            JComponent findAndReplace = buildFindAndReplaceComponent();
            lRootLayout.setConstraints(findAndReplace, c);
            getContentPane().add(findAndReplace);
        }
        {
            // The results box sits in row 1 and takes all remaining space in both directions, so
            // it grows with the window.
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1;
            c.weighty = 1;
            c.gridheight = GridBagConstraints.REMAINDER;
            c.gridwidth = GridBagConstraints.REMAINDER;
            Component resultTable = buildTableComponent();
            lRootLayout.setConstraints(resultTable, c);
            getContentPane().add(resultTable);
        }

        {
            // The constraints object is reused, so the filler keeps column 0, the weights and the
            // REMAINDER spans from the table and changes only its row and fill.
            JPanel filler = new JPanel();
            filler.setSize(1, 1);
            c.gridy = 2;
            c.fill = GridBagConstraints.NONE;
            lRootLayout.setConstraints(filler, c);
            getContentPane().add(filler);
        }

    }

    private void configureHotkeys() {
        // Input map 2 is WHEN_IN_FOCUSED_WINDOW, so these shortcuts work wherever focus is inside
        // the dialog; each input map key matches the action map entry registered next to it.
        getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke("meta G"), "Next");
        getRootPane().getActionMap().put("Next", fNextAction);
        getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke("meta shift G"), "Previous");
        getRootPane().getActionMap().put("Previous", fPreviousAction);
        getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke("meta F"), "FocusFind");
        getRootPane().getActionMap().put("FocusFind", fFocusFindAction);

        // The Enter binding applies when the table or any component inside it has focus, and it
        // replaces the table's default Enter behaviour.
        fTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        fTable.getActionMap().put("Enter", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {

                /*
                 * Jump into "Edit mode" with the <Enter> key!
                 */
                if (fTable.editCellAt(fTable.getSelectedRow(), FIELD_EDITOR_COLUMN)) {
                    // editCellAt returns true only when editing actually started; an empty
                    // selection (-1) gives false. Focus then moves into the editor so keystrokes
                    // go to it.
                    Component inPlaceEditor = fTable.getEditorComponent();
                    inPlaceEditor.requestFocusInWindow();
                }
            }
        });
    }


    private Component buildTableComponent() {

        // The scroll pane gives the table its header and scrolling; the count label sits outside
        // it, so the label stays visible.
        JScrollPane lJScrollPane = new JScrollPane(fTable);

        // Stack the table and the match count label vertically.
        Box lTableContainer = Box.createVerticalBox();
        lTableContainer.add(lJScrollPane);

        fCountMatchesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fCountMatchesLabel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        lTableContainer.add(fCountMatchesLabel);
        // Called once here so the label shows a count as soon as the dialog appears; it is also
        // marked as a constraint further down.
        updateCountLabel();

        // The box itself takes no focus, so tabbing goes to the table inside it.
        lTableContainer.setFocusable(false);

        // Add the prop to hide/show the scrollpane.
        Propagator.addConstraint(new Constraint(this, "Make ScrollPaneVisible") {

            // Hides or shows the whole box, both table and count, according to fShowAllMatches.
            public void run() {
                lTableContainer.setVisible((Boolean) fShowAllMatches.get());
            }
        });

        return lTableContainer;
    }


    /*
     * Build the JTable that we'll render search results in.
     */
    private JTable buildJTable() {
        // The table uses the controller's table model, while the listeners index into fModel's
        // filtered fields, so the two must list the same fields in the same order.
        final JTable lTable = new FindReplaceJTable(fController.getTableModel());
        // Only one whole row can be selected at a time, which is what the field-selection logic
        // expects.
        lTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        lTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lTable.setCellSelectionEnabled(false);
        lTable.setRowSelectionAllowed(true);

        lTable.addMouseListener(fRaiseMainWindowListener);

        /*
         * Select components in main view when clicked on in Search Results.
         */
        lTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped; only the final selection is
                // handled.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                /*
                 * Ignore selection changes caused while the search text is being updated.
                 */
                if (fSearchFieldChanging) {
                    // During refiltering, rows shift under the selection, and passing those
                    // changes on would change the controller's selected field.
                    return;
                }

                selectedRowChanged(lTable);
            }
        });

        lTable.setFocusable(true);
        return lTable;
    }

    /**
     * An empty label with weightx 1 takes up the spare width, pushing the Previous and Next
     * buttons to the right edge.
     */
    private JComponent buildControlButtons() {
        GridBagLayout layout = new GridBagLayout();
        JPanel lButtonBox = new JPanel(layout);
        lButtonBox.setFocusable(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0;

        // Both buttons report use through the analytics wrapper and use a 9-point version of the
        // default button font.
        JButton lPrevButton = AnalyticsAction.addAnalytics(new JButton(fPreviousAction), AnalyticsTracker.Category.FE);
        Font font = lPrevButton.getFont();
        Font newFont = font.deriveFont(9.0f);
        JButton lNextButton = AnalyticsAction.addAnalytics(new JButton(fNextAction), AnalyticsTracker.Category.FE);
        lPrevButton.setFont(newFont);
        lNextButton.setFont(newFont);


        JLabel lGrowLabel = new JLabel();
        gridBagConstraints.weightx = 1;
        layout.setConstraints(lGrowLabel, gridBagConstraints);
        lButtonBox.add(lGrowLabel);
        gridBagConstraints.weightx = 0;

        layout.setConstraints(lPrevButton, gridBagConstraints);
        lButtonBox.add(lPrevButton);

        layout.setConstraints(lNextButton, gridBagConstraints);
        lButtonBox.add(lNextButton);


        return lButtonBox;
    }

    /**
     * Row 0 has the "Find:" label and the find field spanning two columns; row 1 has a hint under
     * column 1 and the navigation buttons under column 2.
     */
    private JComponent buildFindAndReplaceComponent() {
        JPanel lSearchBox = new JPanel();
        lSearchBox.setLayout(new GridBagLayout());
        lSearchBox.setFocusable(false);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 6, 0, 2);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        JLabel findLabel = new JLabel("Find:", SwingConstants.LEFT);
        lSearchBox.add(findLabel, c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 0.8;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The model's text filter decides which component edits the search text; here that is
        // always fFind.
        JComponent textFilterComponent = getTextFilterComponent(fModel.getTextFilter());
        lSearchBox.add(textFilterComponent, c);

        // The shared constraints object still has the field's span of 2, so the width is reset
        // before the hint label is added.
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        JLabel message = new JLabel("<html><small><i>&nbsp; Enter a value or field name.");
        lSearchBox.add(message, c);

        c.gridx = 2;
        c.gridy = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.NORTHEAST;

        JPanel controlButtonsPanel = (JPanel) buildControlButtons();
        lSearchBox.add(controlButtonsPanel, c);
        
        return lSearchBox;
    }

    /**
     * A DefaultTextFilter, including any subclass, is edited in fFind; any other kind of filter
     * ends in an IllegalArgumentException.
     */
    private JComponent getTextFilterComponent(DefaultTextFilter filter) {
        JComponent component = null;
        if (DefaultTextFilter.class.isInstance(filter)) {
            component = fFind;
        } else {
            throw new IllegalArgumentException("Don't have a Text Filter for " + filter.getClass() + " yet.");
        }
        return component;
    }

    private void scopeChanged(TinaFindDialogController.SearchScope pScope) {
        fController.scopeChanged(pScope);
    }

    /**
     * The row is captured before the controller is told, and the field is read from the last view
     * column, where the field itself is shown.
     */
    private void selectedRowChanged(JTable pTable) {
        int lSelectedRow = pTable.getSelectedRow();
        TinaField lSelectedField = null;

        if (pTable.getSelectedRow() != -1) {
            lSelectedField = (TinaField) pTable.getValueAt(lSelectedRow, pTable.getColumnCount() - 1);
        }

        if (lSelectedField != null) {
            fController.selectField(lSelectedField);
        }
        
        // If selecting the field moved the table's selection, the row the user chose is selected
        // again, for example back to row 4 after a move to row 2.
        if (lSelectedRow != pTable.getSelectedRow()) {
            pTable.getSelectionModel().setSelectionInterval(lSelectedRow, lSelectedRow);
        }
        
    }

    /**
     * Both replace actions are disabled first and enabled again at the end; exceptions from the
     * controller are printed and swallowed, so the actions always come back on.
     */
    public void replace() {
        // Disable the actions while the replacement runs.
        fReplaceAction.setEnabled(false);
        fReplaceAllAction.setEnabled(false);

        int rowToBeReplaced = fTable.getSelectedRow();
        // In single-selection mode, adding an interval replaces the selection, so the next row
        // becomes selected: row 2 of 5 moves to row 3, no selection becomes row 0, and the last
        // row stays. The selection listener then passes that row's field to the controller before
        // replace runs.
        rowToBeReplaced += 1;
        if (rowToBeReplaced < fTable.getRowCount()){
            fTable.addRowSelectionInterval(rowToBeReplaced, rowToBeReplaced);
        }
        
        try {
            fController.replace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fReplaceAction.setEnabled(true);
        fReplaceAllAction.setEnabled(true);
    }

    /**
     * Same disable, call, and re-enable pattern as replace(), but it leaves the table selection
     * alone.
     */
    public void replaceAll() {
        // Disable the actions while the replacement runs.
        fReplaceAction.setEnabled(false);
        fReplaceAllAction.setEnabled(false);

        try {
            fController.replaceAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fReplaceAction.setEnabled(true);
        fReplaceAllAction.setEnabled(true);
    }

    /**
     * Closes without destroying; destroy() is the only path that also calls destroyView.
     */
    public void close() {
        fController.closeView();
    }

    /**
     * Window closing goes through the same controller call as close().
     */
    @Override
    protected void beforeClose() {
        fController.closeView();
    }

    private void destroy() {
        fController.closeView();
        fController.destroyView();
    }

    /**
     * Both actions are enabled only when the replace string is not empty; a null string counts as
     * empty.
     */
    private void enableOrDisableReplaceActions() {
        String lMatchString = getReplaceString();
        lMatchString = (lMatchString == null) ? "" : lMatchString;
        fReplaceAction.setEnabled(!lMatchString.equals(""));
        fReplaceAllAction.setEnabled(!lMatchString.equals(""));
    }

    @CosiConstraint
    private void selectCurrentFieldInTable() {
        // The controller's selected field is looked up in the filtered results, and its index is
        // used as the table row; for example, index 3 selects row 3, while -1 (field not in the
        // results, or none) clears the selection.
        int rowToSelect = fModel.getFilteredFields().indexOf(fController.getSelectedField());
        if (rowToSelect == -1) {
            fTable.clearSelection();
        } else {
            fTable.setRowSelectionInterval(rowToSelect, rowToSelect);
        }
    }

    private void highlightNextField() {
        // Only the controller's selected field changes here; selectCurrentFieldInTable then moves
        // the table's selection to match it.
        fController.selectNextField();
    }

    private void highlightPreviousField() {
        fController.selectPreviousField();
    }

    @CosiConstraint(priority = 40)
    private void updateCountLabel() {
        if (fModel == null) {
            return;
        }

        // Worked cases: 0 rows gives "No matches.", 1 gives "Found 1 match.", and 12 gives "Found
        // 12 matches.". If there is no model, the label is left unchanged.
        int lNumberOfRows = fModel.getFilteredFields().size();
        String lMessage = lNumberOfRows == 0 ? "No matches." : "Found " + lNumberOfRows + " match" + ((lNumberOfRows == 1) ? "" : "es") + ".";
        fCountMatchesLabel.setText("<html><small><i>" + lMessage);
    }

    /*
     * Table of search results that renders and edits the matched fields in place.
     */
    private class FindReplaceJTable extends CosiJTable {
        /**
         * Used for plain cells such as the form and field-name text; it uses the table's cell
         * colours and always passes editable as true.
         */
        private final DefaultTableCellRenderer OBJECT_RENDERER = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                TinaFieldCellRenderer.configureTinaTableCellColors(this, null, fTable, isSelected, true, row);
                return this;
            }
        };

        /**
         * Renders non-boolean fields and uses their diagnostics as the tooltip.
         */
        private TinaFieldCellRenderer FIELD_RENDERER = new TinaFieldCellRenderer() {
            @Override
            protected String getToolTip(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                return getDiagsFromTinaField(value);
            }
        };

        /**
         * The two boolean look-alikes that BOOLEAN_FIELD_RENDERER chooses between per cell.
         */
        private final JSortedTinaTable.CheckBoxRenderer sBooleanRendererHelper = new JSortedTinaTable.CheckBoxRenderer();
        private final JSortedTinaTable.RadioButtonYesNoRenderer sRadioBooleanRendererHelper = new JSortedTinaTable.RadioButtonYesNoRenderer();

        private final TinaFieldCellRenderer BOOLEAN_FIELD_RENDERER = new TinaFieldCellRenderer() {
            @Override
            public JComponent getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // The row's field is read from the model's last column, with the view row
                // converted to a model row, so colouring and editability follow the field even
                // when the table is sorted.
                TinaField lField = (TinaField) table.getModel().getValueAt(table.convertRowIndexToModel(row),
                        table.getModel().getColumnCount() - 1);
                JComponent lRendererComponent;
                // Required boolean fields are shown as yes/no radio buttons, others as a check box.
                if (lField instanceof CosiBooleanField && ((CosiBooleanField) value).isRequired()) {
                    lRendererComponent = sRadioBooleanRendererHelper.getTableCellRendererComponent(table,
                            value, isSelected, hasFocus, row, column);
                } else {
                    lRendererComponent = sBooleanRendererHelper.getTableCellRendererComponent(table,
                            value, isSelected, hasFocus, row, column);
                }
                // The cell is coloured as editable or read-only according to that field's
                // isEditable().
                TinaFieldCellRenderer.configureTinaTableCellColors(lRendererComponent, lField, table, isSelected,
                        lField.isEditable(), row);
                return lRendererComponent;
            }

            @Override
            protected String getToolTip(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                return getDiagsFromTinaField(value);
            }
        };

        public FindReplaceJTable(TableModel pModel) {
            super(pModel);
            assert SwingUtilities.isEventDispatchThread();
            // Finishes Cosi setup for the table's own level, after its renderers exist.
            Cosi.completeInitialization(this, FindReplaceJTable.class);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // The renderer is chosen per cell from the cell's value: a boolean field gets
            // BOOLEAN_FIELD_RENDERER, any other field gets FIELD_RENDERER, and text such as form
            // and field names gets OBJECT_RENDERER.
            Object lValue = getValueAt(row, column);
            if (lValue instanceof TinaField) {
                if (!(lValue instanceof TinaBooleanField) && !(lValue instanceof CosiBooleanField)) {
                    return FIELD_RENDERER;
                }
                return BOOLEAN_FIELD_RENDERER;
            }
            return OBJECT_RENDERER;
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            Object lValue = getValueAt(row, column);
            if (lValue instanceof TinaField) {
                // Each request for an editor also tells the controller to highlight the field, so
                // the main view points at the field about to be edited.
                fController.highlightField((TinaField) lValue);
                return GetTableCellEditor.getTableCellEditor((TinaField) lValue);
            }
            return super.getCellEditor(row, column);
        }

        /*
         * Caps Lock and Meta key presses alone must not start editing a cell.
         */
        @Override
        protected boolean processKeyBinding(KeyStroke pStroke, KeyEvent pEvent, int pCondition, boolean pPressed) {
            if (pEvent.getKeyCode() != KeyEvent.VK_CAPS_LOCK && pEvent.getKeyCode() != KeyEvent.VK_META) {
                return super.processKeyBinding(pStroke, pEvent, pCondition, pPressed);
            }
            // Returning false reports the key as not handled, so Caps Lock or Meta pressed alone
            // never starts editing.
            return false;
        }
    }
}
