/*
 * Builds Swing form panels for a FormModel by laying out its form cells with JGoodies
 * DefaultFormBuilder, and keeps them in step with the model. A Constraint added to the Propagator
 * in the constructor calls buildPanel whenever shouldRebuildForm holds. buildPanel resets all
 * state, opens a first sub-form panel inside one vertical Box, then appends the header, the
 * subclass's editors (appendEditors) and the footer, then warns about cells with no editor. The
 * append helpers share mutable state: fBuilder points at the current sub-form panel and
 * fCurrentLabel at the last label, so a label must be appended before its editor. Nested forms
 * added with appendForm are kept in fForms and searched breadth-first when a field or element must
 * be shown, highlighted or updated.
 */
package edu.belsavel.tina.form;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import edu.belsavel.CoSI.Calculator;
import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.form.actions.TinaActionRequester;
import edu.belsavel.tina.form.table.DocumentElementColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.StatusChangeListener;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.tina.table.TinaTableCellEditor;
import edu.belsavel.tina.util.HelpInfo;
import edu.belsavel.tina.util.HelpManager;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public abstract class TinaFormBuilder<T extends FormModel> implements FormBuilder<T>, PropertyChangeListener, StatusChangeListener, TinaActionPerformer {

    /**
     * Prefix for explanatory labels. createExplanatoryTextLabel puts it in front of the caller's
     * text, so that text is rendered as small italic HTML.
     */
    public final static String EXPLANATORY_TEXT_FORMAT = "<html><small><i>";

    public static final String UNITS_LABEL_FONT_TAG = "<font color=#404040>";
    /**
     * Full prefix for unit labels: opens an HTML body and then the grey font tag defined just
     * above.
     */
    public static final String UNITS_LABEL_FORMAT = "<html>" + UNITS_LABEL_FONT_TAG;

    /**
     * System property that startNewSubForm reads each time it opens a sub-form panel. When it is
     * true, the panel is a FormDebugPanel instead of a plain panel.
     */
    private static final String sDebugFormProperty = "tina.form.debug";

    /**
     * Zero-based positions of the label column and the first editor column in the spec returned by
     * getColumnSpec.
     */
    protected static final int DEFAULT_LABEL_COLUMN = 0;
    protected static final int DEFAULT_EDITOR_COLUMN = 2;
    protected static final String sDefaultLabelColumnSpec = "right:max(85dlu;pref), 5dlu,";

    /**
     * Marker width values that getColumnSpan turns into real spans. REST means the columns left on
     * the current row and ALL means every column. They are negative so that they can't clash with
     * a real span.
     */
    protected static final int REST = -1000;
    protected static final int ALL = -1001;

    /**
     * Foreground colour that setupComponentForHelp gives to components with context help.
     */
    public final static Color LINK_COLOR_DARK_BLUE = new Color(0, 0, 107);

    /**
     * The single component returned by getForm and getComponent. Every sub-form panel, or the
     * wrapper a separator provider makes for it, is stacked inside this box.
     */
    private final Box fMainFormBox = Box.createVerticalBox();

    /**
     * Builder for the sub-form panel currently being filled. startNewSubForm replaces it, and
     * reset sets it to null, so it may only be used while buildPanel runs.
     */
    public DefaultFormBuilder fBuilder;

    protected final CosiObject<T> fFormModel;
    private final CosiObject<TinaActionPerformer> fActionListener;
    /**
     * Field labels looked up by field name when a field is shown or highlighted. reset clears each
     * label and then empties the map.
     */
    final Map<String, FieldLabel> fFieldLabels;
    /**
     * Editors keyed by field name, filled by prepareFormCellEditor. updateEditor,
     * appendOtherEditors and checkMissingEditors use this map to tell which cells already have an
     * editor.
     */
    private final Map<String, TinaTableCellEditor> fEditors;
    private final List<DocumentElementTableControls> fTables;
    /**
     * Nested form builders added by appendForm. Builders use identity equality, so the same
     * builder instance is held only once.
     */
    private final Set<FormBuilder> fForms;
    /**
     * Label created most recently. prepareEditorComponent and the addTde/addField helpers attach
     * diagnostics and help to it.
     */
    private FieldLabel fCurrentLabel;
    private CellConstraints fCellConstraints;
    private boolean fAddBorder;
    private Runnable fPanelBuilder;
    private FormSeparatorProvider fSeparatorProvider;
    /**
     * Every separator provider used during the current build. reset saves one state per provider
     * into fProviderState and then empties this list.
     */
    private final List<FormSeparatorProvider> fAllProviders;

    /**
     * Provider states saved by reset. After the next build, buildPanel gives them back to the
     * providers by position and then clears the list.
     */
    private final List<FormSeparatorProvider.SeparatorState> fProviderState;

    /**
     * Constraint that rebuilds the form. It is added to the Propagator in the constructor and
     * again by getForm when the same model is shown again.
     */
    protected final Constraint fFormBuilder;


    /**
     * Sets the system property checked by startNewSubForm. Because the setting is system-wide, it
     * affects panels opened later by every builder.
     */
    protected static void debugFormLayout(boolean aDebug) {
        System.setProperty(sDebugFormProperty, Boolean.toString(aDebug));
    }

    public static JComponent createHintLabel(String aText, String aPopupMessage, String aTitle, ImageIcon aIcon) {
        return convertJComponentToHtmlLink(new JLabel(aText), aPopupMessage, aTitle, aIcon);
    }

    public static Font putFontAttribute(Font aFont, TextAttribute aAttribute, Object aValue) {
        // Copies the font's attribute map, so the given font keeps its attributes and only the
        // derived font gets the new value.
        Map<TextAttribute, Object> attributes = Maps.newHashMap(aFont.getAttributes());
        attributes.put(aAttribute, aValue);
        return aFont.deriveFont(attributes);
    }

    public TinaFormBuilder() {
        // A click anywhere on the form background ends any cell edit in progress.
        fMainFormBox.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TinaFieldEditor.stopCurrentEditing();
            }
        });
        fBuilder = null;
        fFormModel = new CosiObject<>();
        fActionListener = new CosiObject<>();
        fFieldLabels = new HashMap<>();
        fEditors = new HashMap<>();
        fTables = new ArrayList<>();
        fForms = new HashSet<>();
        fCurrentLabel = null;
        fCellConstraints = new CellConstraints();
        fAddBorder = true;
        // The rebuild step that the constraint runs. It logs the redraw and then calls buildPanel.
        fPanelBuilder = () -> {
            MessageLogger.getInstance().writeVerboseInfo(TinaFormBuilder.this, "Redrawing Form");
            buildPanel();
        };
        fSeparatorProvider = new CollapsibleGroupSeparatorProvider();
        fAllProviders = new ArrayList<>();
        fAllProviders.add(fSeparatorProvider);
        fProviderState = new ArrayList<>();

        // The constraint only rebuilds when shouldRebuildForm is true. The rebuild itself runs
        // through runWithoutDependencies, so the many reads made while the form is built are not
        // recorded for this constraint.
        fFormBuilder = new Constraint(this, "Form builder") {

            @Override
            protected int getPriority() {
                return 40;
            }

            @Override
            public void run() {
                if (shouldRebuildForm()) {
                    Propagator.runWithoutDependencies(fPanelBuilder);
                }
            }
        };
        Propagator.addConstraint(fFormBuilder);
        Cosi.completeInitialization(this, TinaFormBuilder.class);
    }

    @Override
    public Component getForm(T iFormModel, TinaActionPerformer iActionListener) {
        fActionListener.set(iActionListener);
        if (fFormModel.get() != iFormModel) {
            setFormModel(iFormModel);
        } else {
            Propagator.addConstraint(fFormBuilder);
        }
        return fMainFormBox;
    }

    @Override
    public void addBorder(boolean shouldAddBorder) {
        fAddBorder = shouldAddBorder;
    }

    public boolean getAddBorder() {
        return fAddBorder;
    }

    public T getFormModel() {
        return fFormModel.get();
    }

    @Override
    public void performAction(TinaAction aAction) {
        fActionListener.get().performAction(aAction);
    }


    /**
     * Same as the overload that takes help info, with no help registered.
     */
    protected <SHADOW_TYPE extends TinaDocumentElement> void appendShadowTable(String[] columnLabels, Class<SHADOW_TYPE> shadowClass,
            TinaDocumentElement target, TinaContext context, CreationAction creationAction,
            String fieldLabelLabel, String explanatoryLabel,
            Integer tableWidth, Integer tableHeight) {

        appendShadowTable(columnLabels, shadowClass, target, context, creationAction,
                fieldLabelLabel, explanatoryLabel,
                tableWidth, tableHeight, null);

    }

    /**
     * Builds the standard column model, with the diagnostics and row-number columns placed before
     * the labelled columns. The rows are the children of target that have the given shadow class.
     */
    protected <SHADOW_TYPE extends TinaDocumentElement> void appendShadowTable(String[] columnLabels, Class<SHADOW_TYPE> shadowClass,
            TinaDocumentElement target, TinaContext context, CreationAction creationAction,
            String fieldLabelLabel, String explanatoryLabel,
            Integer tableWidth, Integer tableHeight, HelpInfo helpInfo) {

        DocumentElementColumnModel colModel = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{
                    DocumentElementColumnModel.SpecialColumn.DIAGNOSTICS,
                    DocumentElementColumnModel.SpecialColumn.SHADOW_TABLE_ROW_NUMBER},
                columnLabels);

        Calculator<List<SHADOW_TYPE>> childrenCalculator = () -> target.getChildren(shadowClass);

        appendShadowTable(colModel, childrenCalculator, target, context, creationAction, fieldLabelLabel, explanatoryLabel, tableWidth, tableHeight, helpInfo);
    }

    protected <SHADOW_TYPE extends TinaDocumentElement> void appendShadowTable(String[] columnLabels,
                                                                               Class<SHADOW_TYPE> shadowClass,
                                                                               TinaDocumentElement target,
                                                                               TinaContext context,
                                                                               CreationAction creationAction,
                                                                               String fieldLabelLabel,
                                                                               String explanatoryLabel,
                                                                               Integer tableWidth,
                                                                               Integer tableHeight,
                                                                               HelpInfo helpInfo,
                                                                               DocumentElementColumn... cols) {
        // Same as the overload above, except that the extra columns are added after the standard
        // and labelled ones.
        DocumentElementColumnModel colModel = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{
                        DocumentElementColumnModel.SpecialColumn.DIAGNOSTICS,
                        DocumentElementColumnModel.SpecialColumn.SHADOW_TABLE_ROW_NUMBER},
                columnLabels);

        for (DocumentElementColumn col : cols) {
            colModel.addColumn(col);
        }

        Calculator<List<SHADOW_TYPE>> childrenCalculator = () -> target.getChildren(shadowClass);

        appendShadowTable(colModel, childrenCalculator, target, context, creationAction, fieldLabelLabel, explanatoryLabel, tableWidth, tableHeight, helpInfo);
    }

    /**
     * Puts an editable table of the calculated children on a new labelled row. All add, remove,
     * duplicate, insert and ordering buttons are hidden.
     */
    protected <SHADOW_TYPE extends TinaDocumentElement> void appendShadowTable(DocumentElementColumnModel colModel, Calculator<List<SHADOW_TYPE>> childrenCalculator,
            TinaDocumentElement target, TinaContext context, CreationAction creationAction,
            String fieldLabelLabel, String explanatoryLabel,
            Integer tableWidth, Integer tableHeight, HelpInfo helpInfo) {

        DocumentElementRowModel rows = new DocumentElementRowModel(target, childrenCalculator, colModel);
        rows.setTableAllowsEditing(true);

        DocumentElementJTable table = new DocumentElementJTable(rows);

        DocumentElementTableControls contrls = new DocumentElementTableControls(table, creationAction, context);
        // If either size is missing, both are replaced. A width of 800 with a null height becomes
        // 600 by 120.
        if (tableHeight == null || tableWidth == null) {
            tableHeight = 120;
            tableWidth = 600;
        }
        contrls.setTablePreferredSize(tableWidth, tableHeight);
        contrls.setShowOrderingButtons(false);
        contrls.setShowRemoveButton(false);
        contrls.setShowAddButton(false);
        contrls.setShowDuplicateButton(false);
        contrls.setShowInsertButton(false);

        FieldLabel fieldLabel = appendFieldLabel(fieldLabelLabel);

        // Only web help is attached to the table label here.
        if (helpInfo instanceof HelpInfo.WebHelpInfo) {
            registerHelpTopic(fieldLabel, helpInfo);
        }

        // The target's diagnostics feed both the new label and the current separator group.
        addTdeToCurrentLabelAndSeparator(target);

        // The table fills the rest of the row after the label.
        append(contrls, REST);

        // The explanatory text goes on its own row, beneath the editor columns.
        if (explanatoryLabel != null && !explanatoryLabel.isEmpty()) {
            nextLine();
            appendExplanatoryTextRow(explanatoryLabel);
        }
    }


    @Override
    public Component getComponent() {
        return fMainFormBox;
    }

    @Override
    public boolean hasField(String name) {
        return fFieldLabels.containsKey(name);
    }

    /**
     * Searches this form first, then its nested forms in breadth-first order, and returns the
     * first one that owns a label for the name, or null.
     */
    public FormBuilder searchForFieldIncludingSubforms(String name) {
        for (FormBuilder form : getAllContainedForms()) {
            if (form.hasField(name)) {
                return form;
            }
        }
        return null;
    }

    @Override
    public void highlightFieldLabel(final String iFieldName) {
        // Deferred to the event thread. The label is looked up when the runnable runs, not when
        // this method is called.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FieldLabel labelForFieldIncludingSubforms = getFieldLabelIncludingSubforms(iFieldName);
                if (labelForFieldIncludingSubforms == null) {
                    MessageLogger.getInstance().writeWarning(this, "Couldn't highlight: " + iFieldName + ". It didn't have a known label for form: " + this);
                    return;
                }
                highlightFieldLabel(labelForFieldIncludingSubforms);
            }
        });
    }

    /**
     * Reveals the label by opening any enclosing tabs and collapsed groups and scrolling to it,
     * then starts the highlight.
     */
    private void highlightFieldLabel(FieldLabel fieldLabel) {
        assert fieldLabel != null;

        showComponent(fieldLabel);
        fieldLabel.startHighlight();
    }

    /**
     * A label on this form wins over any nested form. Nested forms are reached through
     * searchForFieldIncludingSubforms, which only looks at hasField, so the owner is cast to read
     * its label map.
     */
    protected FieldLabel getFieldLabelIncludingSubforms(String iFieldName) {
        if (hasField(iFieldName)) {
            return fFieldLabels.get(iFieldName);
        }
        final FormBuilder form = searchForFieldIncludingSubforms(iFieldName);
        if (form == null) {
            return null;
        }
        assert form instanceof TinaFormBuilder;
        return ((TinaFormBuilder) form).getFieldLabel(iFieldName);
    }

    @Override
    public void showComponent(Component iComponent) {
        bringComponentToView(iComponent);
    }

    /**
     * Rejects null, then reveals the component and scrolls its parent so the component is in view.
     */
    public static void bringComponentToView(Component component) {
        Preconditions.checkNotNull(component, "Given component should always exist.");
        revealComponentOnForm(component);
        scrollParentToViewComponent(component);
    }

    /**
     * Walks from the component up to its top ancestor. At each level it selects the tab holding
     * the child and expands any collapsible group box. It returns the top ancestor it reached.
     */
    private static Component revealComponentOnForm(Component component) {
        while (component != null && component.getParent() != null) {
            Component parent = component.getParent();
            if (parent instanceof JTabbedPane) {
                ((JTabbedPane) parent).setSelectedComponent(component);
            }
            if (parent instanceof CollapsibleGroupSeparatorProvider.CollapsibleBox) {
                ((CollapsibleGroupSeparatorProvider.CollapsibleBox) parent).makeVisible();
            }
            component = parent;
        }

        return component;
    }

    public static void scrollParentToViewComponent(Component component) {
        // The component's bounds are relative to its parent, so the parent does the scrolling. The
        // call is queued on the event thread, so it runs after this call, including the reveal
        // steps made just before it, has returned.
        if (component.getParent() instanceof JComponent) {
            SwingUtilities.invokeLater(() -> ((JComponent) component.getParent()).scrollRectToVisible(component.getBounds()));
        } else {
            MessageLogger.getInstance().writeError( TinaFormBuilder.class.getSimpleName(), "Wrong parent component for " + component.getParent() );
        }
    }

    @Override
    public void showFieldLabel(String fieldName) {
        // Looks on this form first, then in nested forms. It logs a warning and returns when no
        // label is found.
        FieldLabel fieldLabelIncludingSubforms = getFieldLabelIncludingSubforms(fieldName);
        if (fieldLabelIncludingSubforms == null) {
            MessageLogger.getInstance().writeWarning(this, "Couldn't show: " + fieldName + ". It didn't have a known label for form: " + this + " or its subforms");
            return;
        }
        showFieldLabel(fieldLabelIncludingSubforms);
    }

    /**
     * Reveals and scrolls to the label, then moves focus toward its editor. The label must already
     * be inside a container.
     */
    private void showFieldLabel(FieldLabel fieldLabel) {
        assert fieldLabel != null;
        Preconditions.checkNotNull(fieldLabel.getParent(), fieldLabel.getName() + " must have a parent.");

        revealComponentOnForm(fieldLabel);
        scrollParentToViewComponent(fieldLabel);
        focusEditorForLabel(fieldLabel);
    }

    private static void focusEditorForLabel(JComponent fieldLabel) {
        // With a focus cycle root, focus moves to the next component in the cycle. Without one,
        // the label itself asks for focus.
        if (fieldLabel.getFocusCycleRootAncestor() == null) {
            fieldLabel.requestFocusInWindow();
        } else {
            fieldLabel.transferFocus();
        }
    }

    @Override
    public final Component findComponentForElement(TinaDocumentElement element) {
        if (element == null) {
            return null;
        }

        Set<FormBuilder> forms = getAllContainedForms();

        TinaDocumentElement elementOnElementsForm = element;
        while (elementOnElementsForm != null) {
            for (FormBuilder form : forms) {
                Component componentOnForm = form.findComponentOnThisForm(elementOnElementsForm);
                if (componentOnForm != null) {
                    return componentOnForm;
                }
            }
            elementOnElementsForm = elementOnElementsForm.getParent();
        }
        return null;
    }

    /**
     * Breadth-first walk that starts with this builder. The linked set keeps visiting order, so
     * this form always comes first, and a form reached twice is listed only once.
     */
    private Set<FormBuilder> getAllContainedForms() {
        Queue<FormBuilder> queue = new LinkedList<>();
        Set<FormBuilder> forms = new LinkedHashSet<>();

        queue.add(this);
        while (!queue.isEmpty()) {
            FormBuilder builder = queue.poll();
            forms.add(builder);
            queue.addAll(builder.getChildForms());
        }
        return forms;
    }

    @Override
    public Collection<FormBuilder> getChildForms() {
        // Returns a copy, so callers can't change fForms.
        return Sets.newLinkedHashSet(fForms);
    }

    /**
     * Matches a nested form by identity of its model and casts it to the element's type. It
     * returns empty when no nested TinaFormBuilder shows that model.
     */
    public <M extends TinaDocumentElement> Optional<TinaFormBuilder<M>> getChildForm(M model) {
        for (FormBuilder form : fForms) {
            if (form instanceof TinaFormBuilder && ((TinaFormBuilder) form).getFormModel() == model) {
                return Optional.of((TinaFormBuilder<M>) form);
            }
        }
        return Optional.empty();
    }

    @Override
    public Component findComponentOnThisForm(TinaDocumentElement formModelElement) {
        if (getFormModel() == formModelElement) {
            return getComponent();
        }
        return null;
    }

    @Override
    public void clear() {
        for (FormBuilder form : fForms) {
            form.clear();
        }
        for (DocumentElementTableControls table : fTables) {
            table.removeNotify();
        }
        setFormModel(null);
        reset();
    }

    /**
     * Takes all built content down, so buildPanel can start fresh or clear can finish.
     */
    protected void reset() {
        fEditors.clear();
        fForms.clear();
        fTables.clear();

        // Saves each provider's state before the list is emptied. buildPanel restores these states
        // after the rebuild, by position.
        for (FormSeparatorProvider provider : fAllProviders) {
            fProviderState.add(provider.reset());
        }
        fAllProviders.clear();

        fCurrentLabel=null;
        fMainFormBox.removeAll();
        fMainFormBox.repaint();
        // Labels are cleared before the map is emptied, because afterwards they can no longer be
        // reached.
        for (FieldLabel label : fFieldLabels.values()) {
            label.clear();
        }
        fBuilder = null;
        fFieldLabels.clear();
    }

    @Override
    public void propertyChange(PropertyChangeEvent aEvent) {
        if (aEvent.getPropertyName() == "Properties") {
            updateLabels();
        } else if (aEvent.getPropertyName() == "Diagnostics") {
        } else if (aEvent.getSource() instanceof TinaField) {
            updateEditor(((TinaField) aEvent.getSource()).getName());
        } else {
            String propertyName = aEvent.getPropertyName();
            updateEditor(propertyName);
        }
    }


    /**
     * Five columns: a right-aligned label column at least 85dlu wide, a 5dlu gap, an editor
     * column, a 3dlu gap and a growing editor column. In JGoodies the columns are numbered 1 to 5.
     */
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu,left:max(10dlu;pref), 3dlu, left:max(10dlu;pref):grow";
    }

    /**
     * No column groups by default. Subclasses can return groups of column numbers that must share
     * one width.
     */
    protected int[][] getColumnGroups() {
        return new int[][]{};
    }



    /**
     * Moves this builder's property listener from the old model to the new one. Null is allowed on
     * either side, and clear passes null to detach.
     */
    private void setFormModel(T fFormModel) {
        if (this.fFormModel.get() != null) {
            this.fFormModel.get().removePropertyChangeListener(this);
        }
        this.fFormModel.set(fFormModel);
        if (this.fFormModel.get() != null) {
            this.fFormModel.get().addPropertyChangeListener(this);
        }
    }

    /**
     * Refreshes the editor registered under the name, if any, then asks every nested
     * TinaFormBuilder to do the same.
     */
    private void updateEditor(String iName) {
        TinaTableCellEditor editor = fEditors.get(iName);
        if (editor != null) {
            editor.update();
        }
        for (FormBuilder form : fForms) {
            if (form instanceof TinaFormBuilder) {
                ((TinaFormBuilder) form).updateEditor(iName);
            }
        }
    }

    private void updateLabels() {
        for (FieldLabel label : fFieldLabels.values()) {
            label.constrainLabelIcon();
            label.constrainLabelToolTipText();
        }
        for (FormBuilder form : fForms) {
            if (form instanceof TinaFormBuilder) {
                ((TinaFormBuilder) form).updateLabels();
            }
        }
    }


    /**
     * reset empties fAllProviders, so the current provider is added again straight after the first
     * sub-form is opened. That keeps it first in the list, which lines it up with the first saved
     * state.
     */
    private void buildPanel() {
        this.reset();

        fMainFormBox.add(startNewSubForm(getColumnSpec()));
        fAllProviders.add(fSeparatorProvider);

        // The dialog border applies only to the first sub-form panel, because fBuilder still
        // points at it here.
        if (fAddBorder) {
            fBuilder.setDefaultDialogBorder();
        }

        appendHeader();

        appendEditors();

        appendFooter();

        checkMissingEditors();
        // Pairs saved states with providers by position, up to the shorter list. With three states
        // and two providers, only the first two are restored and all three are then discarded.
        for (int i = 0; i < Math.min(fAllProviders.size(), fProviderState.size()); i++) {
            fAllProviders.get(i).restore(fProviderState.get(i));
        }

        fProviderState.clear();
    }

    protected void appendHeader() {
        // With a header, a preferred-height row is added. The header text is centred across every
        // column, and a separator follows it.
        String headline = getHeader();
        if (headline != null) {
            fBuilder.appendRow(com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC);
            fBuilder.add(new JLabel(headline), fCellConstraints.rcw(1, 1, fBuilder.getColumnCount(), "c,c"));
            fBuilder.nextLine();
            fBuilder.appendSeparator(getHeaderSeparatorText());
            fBuilder.nextLine();
        }
    }

    protected String getHeader() {
        return null;
    }

    protected String getHeaderSeparatorText() {
        return null;
    }

    protected abstract void appendEditors();

    /**
     * Appends an automatic row for each model cell that has no editor yet and isn't embedded.
     * Cells handled earlier by appendEditors are skipped because their names are already keys in
     * fEditors.
     */
    protected void appendOtherEditors() {
        Collection<String> embeddedCells = getEmbeddedCellNames();
        Set<String> acknowledged = fEditors.keySet();

        fFormModel.get().getFormCells().keySet().stream()
                                                .filter(cellName -> !acknowledged.contains(cellName))
                                                .filter(cellName -> !embeddedCells.contains(cellName))
                                                .forEach(cellName -> appendFieldRowAutoSpan(cellName));
    }

    private void checkMissingEditors() {
        // The model must exist here. The message points at shouldRebuildForm, which gates every
        // rebuild.
        Preconditions.checkNotNull(fFormModel.get(), "It is likely that " + this.getClass() + " incorrectly implements " +
                "overridden method shouldRebuild(). Does this method check for existance of the form model?");

        // Cells with neither an editor nor embedded status are logged as a warning; the build is
        // not stopped.
        Set<String> missingInputs = new HashSet<>(fFormModel.get().getFormCells().keySet());

        missingInputs.removeAll(getEmbeddedCellNames());
        missingInputs.removeAll(fEditors.keySet());

        if (!missingInputs.isEmpty()) {
            MessageLogger.getInstance().writeWarning(this, "No editor for: " + missingInputs);
        }
    }

    /**
     * Names of cells that another component shows, so no separate editor is expected for them.
     * Empty by default.
     */
    protected Collection<String> getEmbeddedCellNames() {
        return Collections.emptyList();
    }


    protected void appendFooter() {
        // With a footer, a separator is added, then a row with the footer centred across every
        // column.
        String footer = getFooter();
        if (footer != null) {
            fBuilder.appendSeparator();
            fBuilder.nextLine();
            fBuilder.appendRow(com.jgoodies.forms.factories.FormFactory.PREF_ROWSPEC);
            fBuilder.add(new JLabel(footer), fCellConstraints.rcw(fBuilder.getRow(), 1, fBuilder.getColumnCount(), "c,c"));
        }
    }

    protected String getFooter() {
        return null;
    }



    /**
     * JGoodies columns start at 1, so the cursor moves to the first column after the offset. An
     * offset of 2 puts it in column 3, the first editor column of the default spec.
     */
    protected void setLeadingColumnOffset(int numColumns) {
        fBuilder.setLeadingColumnOffset(numColumns);
        fBuilder.setColumn(numColumns + 1);
    }

    /**
     * Runs the code with a temporary offset. The finally block restores the old offset even if the
     * code throws.
     */
    protected void withLeadingColumnOffset(int numColumns, Runnable runnable) {
        int oldOffset = getLeadingColumnOffset();
        try {
            setLeadingColumnOffset(numColumns);
            runnable.run();
        } finally {
            setLeadingColumnOffset(oldOffset);
        }
    }

    protected int getLeadingColumnOffset() {
        return fBuilder.getLeadingColumnOffset();
    }

    /**
     * The span can be a REST or ALL marker.
     */
    protected void nextColumn(int aColSpan) {
        fBuilder.nextColumn(getColumnSpan(aColSpan));
    }

    protected void nextLine() {
        nextLine(1);
    }

    protected void nextLine(int lineGap) {
        fBuilder.nextLine(lineGap);
    }

    public void append(Component component, int width) {
        append(component, width, false);
    }

    /**
     * Table controls are recorded so that clear can notify them. When growToFill is set, the panel
     * is marked growable, and a line gap plus a row that fills and grows are added before moving
     * to that row. The component is then added with its resolved span.
     */
    public void append(Component component, int width, boolean growToFill) {
        if (component instanceof DocumentElementTableControls) {
            fTables.add((DocumentElementTableControls) component);
        }
        if (growToFill) {
            getCurrentPanel().setCanGrow();
            appendRowSpec(fBuilder.getLineGapSpec());
            appendRowSpec(RowSpec.decode("fill:pref:grow"));
            nextLine();
        }
        fBuilder.append(component, getColumnSpan(width));
        provideComponentsWithFormActionPerformer(component);
    }

    /**
     * Walks the whole component tree. Any requester nested inside a container also sends its
     * actions to this builder.
     */
    private void provideComponentsWithFormActionPerformer(Component aComponent) {
        if (aComponent instanceof TinaActionRequester) {
            ((TinaActionRequester) aComponent).setFormActionPerformer(this);
        }
        if (aComponent instanceof Container) {
            for (Component child : ((Container) aComponent).getComponents()) {
                provideComponentsWithFormActionPerformer(child);
            }
        }
    }

    protected void append(Component component) {
        append(component, 1);
    }

    /**
     * Offset 2 starts the text under the editor columns. In the default 5-column spec the cursor
     * goes to column 3 and REST spans 5 - max(2, 2) = 3 columns. The old offset is put back after
     * the line break.
     */
    protected javax.swing.JLabel appendExplanatoryTextRow(String aText) {
        int originalOffset = getLeadingColumnOffset();
        setLeadingColumnOffset(2);
        javax.swing.JLabel explanatoryLabel = appendExplanatoryText(aText, REST);
        nextLine();
        setLeadingColumnOffset(originalOffset);
        return explanatoryLabel;

    }

    protected javax.swing.JLabel appendExplanatoryText(String aText, int columnSpan) {
        javax.swing.JLabel explanatoryLabel = createExplanatoryTextLabel(aText);
        append(explanatoryLabel, columnSpan);
        return explanatoryLabel;

    }

    protected javax.swing.JLabel createExplanatoryTextLabel(String aText) {
        return new javax.swing.JLabel(EXPLANATORY_TEXT_FORMAT + aText);
    }

    /**
     * Appends a label spanning one column and makes it the current label for the editor that
     * follows.
     */
    protected FieldLabel appendFieldLabel(String name) {
        return appendFieldLabel(name, 1);
    }

    protected FieldLabel appendFieldLabel(String name, int columnSpan) {
        fCurrentLabel = createFieldLabel(name);
        append(fCurrentLabel, columnSpan);
        return fCurrentLabel;
    }

    /**
     * Also becomes the current label, even though it is not appended.
     */
    protected FieldLabel createFieldLabel(String name) {
        fCurrentLabel = new FieldLabel(name, this);
        return fCurrentLabel;
    }

    protected void clearCurrentFieldLabel() {
        fCurrentLabel = null;
    }

    /**
     * When the field doesn't exist, nothing is appended and null is returned.
     */
    protected Component appendFieldEditor(String name, int columnSpan) {
        Component result = prepareEditorComponent(name);
        if (result != null) {
            append(result, columnSpan);
        }
        return result;
    }

    /**
     * Does nothing without the field. The label is made current but is not added to the grid.
     * Instead it is placed inside the editor, and its no-diagnostics icon is hidden.
     */
    protected void appendCheckboxWithLabel(String name, int columnSpan) {
        if (getTinaField(name) == null) {
            return;
        }

        FieldLabel label = createFieldLabel(name);
        label.setShouldHideNoneDiagIcon(true);
        Component result = prepareEditorComponent(name);
        addLabelToCheckboxEditor(result, label);
        append(result, columnSpan);
    }

    /**
     * The editor must be a container whose first child is the checkbox. The label is inserted at
     * index 1, right after the checkbox.
     */
    private void addLabelToCheckboxEditor(Component result, FieldLabel label) {
        if (result == null) {
            return;
        }
        Preconditions.checkArgument(result instanceof Container);
        Container container = (Container)result;
        Preconditions.checkArgument(container.getComponentCount() >= 1 && container.getComponent(0) instanceof JCheckBox);
        container.add(label, null, 1);
    }

    public Component prepareEditorComponent(String fieldName) {
        return prepareEditorComponent(fieldName, fCurrentLabel);
    }

    /**
     * Looks the field up by name in the current model's cells.
     */
    public Component prepareEditorComponent(String fieldName, FieldLabel label) {
        return prepareEditorComponent(getTinaField(fieldName), label, fieldName);
    }

    /**
     * Wiring for each field: its diagnostics go to the current separator group and to the label,
     * help is attached to the label, and this builder listens to the field's status. A missing
     * label is logged but does not stop the editor from being made.
     */
    public Component prepareEditorComponent(TinaField field, FieldLabel label, String name) {
        if (field == null) {
            return null;
        }

        HelpInfo help = field.getHelpInfo();

        fSeparatorProvider.addDiagnosable(field);

        if (label != null) {
            label.includeDiagnosticsForField(field);

            if (help != null) {
                registerHelpTopic(label, help);
            }
        } else {
            MessageLogger.getInstance().writeError(this, "Field has no field label for context sensitive help: " + name);
        }

        field.addStatusChangeListener(this);

        return prepareFormCellEditor(field);
    }

    /**
     * Asks the cell editor for its component with no table, row 0 and column 0. The editor is
     * registered under the field's name, and that registration is what marks the cell as handled.
     */
    protected Component prepareFormCellEditor(TinaField field) {
        TinaTableCellEditor editor = getFormCellEditor(field);
        Component result = editor.getTableCellEditorComponent(null, field, false, 0, 0);
        fEditors.put(field.getName(), editor);
        return result;
    }

    protected boolean appendForm(FormModel formModel, int columnSpan) {
        return appendForm(formModel, columnSpan, true);
    }

    /**
     * The nested builder comes from FormFactory. A null model appends nothing and returns false.
     */
    protected boolean appendForm(FormModel formModel, int columnSpan, boolean appendNextLine) {
        if (formModel == null) {
            return false;
        }
        return appendForm(formModel, FormFactory.getFormBuilder(formModel, false), columnSpan, appendNextLine);
    }

    protected <S extends FormModel> boolean appendForm(S formModel, FormBuilder<S> subFormBuilder, int columnSpan) {
        return appendForm(formModel, subFormBuilder, columnSpan, true);
    }

    /**
     * The nested form's diagnostics feed the current separator group. The builder is tracked in
     * fForms, and getForm is given this builder as performer so nested actions pass through
     * performAction here.
     */
    protected <S extends FormModel> boolean appendForm(S formModel, FormBuilder<S> subFormBuilder, int columnSpan, boolean appendNextLine) {
        if (formModel == null) {
            return false;
        }

        if (formModel instanceof Diagnosable) {
            fSeparatorProvider.addDiagnosable((Diagnosable) formModel);
        }

        fForms.add(subFormBuilder);
        if (subFormBuilder instanceof TinaFormBuilder) {
        }
        append(subFormBuilder.getForm(formModel, this), columnSpan);

        if (appendNextLine) {
            nextLine(1);
        }

        return true;
    }

    protected FieldLabel getFieldLabel(String name) {
        return fFieldLabels.get(name);
    }



    /**
     * An editor that wants to grow gets the rest of the row; any other editor gets one column.
     */
    protected void appendFieldRowAutoSpan(String iTinaFormCellName) {
        TinaField tinaField = getTinaField(iTinaFormCellName);
        if (tinaField != null) {
            int width = getFormCellEditor(tinaField).shouldGrowToFill() ? REST : 1;
            appendFieldRow(iTinaFormCellName, width, false);
        }
    }

    protected void appendFieldRow(String name, int width) {
        appendFieldRow(name, width, false);
    }

    /**
     * Skipped entirely when the model has no such field. Otherwise it adds the label, the editor
     * and a line break, optionally after adding a growing row as append does.
     */
    protected void appendFieldRow(String name, int width, boolean growToFill) {
        if (getTinaField(name) != null) {
            if (growToFill) {
                getCurrentPanel().setCanGrow();
                appendRowSpec(fBuilder.getLineGapSpec());
                appendRowSpec(RowSpec.decode("fill:pref:grow"));
                nextLine();
            }
            appendFieldLabel(name);
            appendFieldEditor(name, getColumnSpan(width));
            nextLine();
        }
    }

    /**
     * Like appendFieldRow but stays on the same line, and reports whether the field existed.
     */
    protected boolean appendEditorAndLabel(String name, int width) {
        if (getTinaField(name) != null) {
            appendFieldLabel(name);
            appendFieldEditor(name, getColumnSpan(width));
            return true;
        } else {
            return false;
        }
    }

    protected void appendRowSpec(RowSpec rowSpec) {
        fBuilder.appendRow(rowSpec);
    }

    /**
     * Both editors share one label, taken from the first name. The row is skipped unless both
     * fields exist.
     */
    protected void appendFieldRow(String name, int editorWidth, String name2, int editor2Width) {
        TinaField tinaField = getTinaField(name);
        TinaField tinaField2 = getTinaField(name2);
        if ((tinaField != null) && (tinaField2 != null)) {
            appendFieldLabel(name);
            appendFieldEditor(name, getColumnSpan(editorWidth));
            appendFieldEditor(name2, getColumnSpan(editor2Width));
            nextLine();
        }
    }

    /**
     * The label text comes from labelName, and a free component sits between the two editors.
     * Skipped unless both fields exist.
     */
    protected void appendFieldRow(String labelName, String name, int editor1Width, Component component, int componentWidth, String name2, int editor2Width) {
        TinaField tinaField = getTinaField(name);
        TinaField tinaField2 = getTinaField(name2);
        if ((tinaField != null) && (tinaField2 != null)) {
            appendFieldLabel(labelName);
            appendFieldEditor(name, getColumnSpan(editor1Width));
            append(component, getColumnSpan(componentWidth));
            appendFieldEditor(name2, getColumnSpan(editor2Width));
            nextLine();
        }
    }

    protected void appendFieldRow(String name, int editor1Width, Component component, int componentWidth, String name2, int editor2Width) {
        appendFieldRow(name, name, editor1Width, component, componentWidth, name2, editor2Width);
    }

    /**
     * Closes the provider's current separator group, opens a new sub-form with the default spec
     * and starts it with an untitled separator line.
     */
    protected void appendSeparatorNewColumnSpec() {
        fSeparatorProvider.terminateCurrentSeparator();
        fMainFormBox.add(startNewSubForm(getColumnSpec()));
        fBuilder.appendSeparator();
        fBuilder.nextLine();
    }

    /**
     * Unlike the other separator methods, this one leaves the provider's current group open.
     */
    protected void appendSeparatorWithColumnSpec(String newColumnSpec) {
        fMainFormBox.add(startNewSubForm(newColumnSpec));
        fBuilder.appendSeparator();
        fBuilder.nextLine();
    }

    protected void appendNamedSeparatorWithColumnSpec(String columnName, String newColumnSpec) {
        fSeparatorProvider.terminateCurrentSeparator();
        fMainFormBox.add(startNewSubForm(newColumnSpec));
        appendSeparatorSameColumnSpec(columnName);
    }

    protected void appendSeparatorSameColumnSpec() {
        fBuilder.appendSeparator();
        fBuilder.nextLine();
    }

    protected void appendSeparatorSameColumnSpec(String aTitle) {
        fBuilder.appendSeparator(aTitle);
        fBuilder.nextLine();
    }

    protected void appendSeparator(String aTitle) {
        appendSeparator(null, aTitle);
    }
    protected void appendSeparator(String aTitle, boolean isExpandable) {
      appendSeparator(null, aTitle, getColumnSpec(), isExpandable);
    }

    protected void appendSeparator(Icon aIcon, String aTitle) {
        appendSeparator(aIcon, aTitle, getColumnSpec(), false);
    }

    protected void appendSeparator(Icon aIcon, String aTitle, String aColumnSpec) {
      appendSeparator(aIcon, aTitle, aColumnSpec, false);
    }

    /**
     * The provider wraps the new sub-form under a titled separator. When it returns null, nothing
     * is added to the main box here.
     */
    protected void appendSeparator(Icon aIcon, String aTitle, String aColumnSpec, boolean isExpandable) {
        JPanel subForm = startNewSubForm(aColumnSpec);
        JComponent toBeAdded = fSeparatorProvider.separateComponent(subForm, aTitle, aIcon, isExpandable);
        if (toBeAdded != null) {
          fMainFormBox.add(toBeAdded);
        }
    }

    /**
     * Later fields and separators use the new provider. Adding it to fAllProviders means its state
     * is saved on reset and restored by position.
     */
    protected void setSeparatorProvider(FormSeparatorProvider provider) {
        Preconditions.checkNotNull(provider);
        fSeparatorProvider = provider;
        fAllProviders.add(provider);
    }


    /**
     * fBuilder is replaced here, so every later append lands in the new panel. The debug property
     * is read on each call.
     */
    private JPanel startNewSubForm(String aColumnSpec) {
        Container subForm = Boolean.getBoolean(sDebugFormProperty) ? new JFormDebugPanel() : new JFormPanel();
        FormLayout formLayout = new FormLayout(aColumnSpec);
        formLayout.setColumnGroups(getColumnGroups());
        fBuilder = new DefaultFormBuilder(formLayout, (JPanel) subForm);
        return (JPanel) subForm;
    }



    /**
     * Sends the element's diagnostics both to the current label, if there is one, and to the
     * current separator group.
     */
    protected void addTdeToCurrentLabelAndSeparator(TinaDocumentElement element) {
        addTdeToCurrentLabel(element);
        addDiagnosableToCurrentSeparator(element);
    }

    protected void addTdeToCurrentLabel(TinaDocumentElement element) {
        if (fCurrentLabel != null) {
            fCurrentLabel.includeDiagnosticsForTDE(element);
        }
    }

    protected void addElementToCurrentFieldLabel(TinaDocumentElement element) {
        if (fCurrentLabel != null) {
            fCurrentLabel.includeDiagnosticsForTDE(element);
        }
    }

    protected void addDiagnosableToCurrentSeparator(Diagnosable diagnosable) {
        fSeparatorProvider.addDiagnosable(diagnosable);
    }

    protected void addFieldToCurrentFieldLabel(TinaField field) {
        if (fCurrentLabel != null) {
            fCurrentLabel.includeDiagnosticsForField(field);
        }
    }

    // Translates the REST and ALL markers into actual column spans; other values are spans already.
    private int getColumnSpan(int coordinate) {
        // REST gives the columns from the cursor, or from the leading offset if that lies further
        // right, to the end. With 5 columns, cursor at column 3 and offset 0, the span is 5 -
        // max(2, 0) = 3.
        switch (coordinate) {
            case REST:
                return fBuilder.getColumnCount() - Math.max(fBuilder.getColumn() - 1, fBuilder.getLeadingColumnOffset());
            case ALL:
                return fBuilder.getColumnCount();
            default:
                return coordinate;
        }
    }


    protected TinaTableCellEditor getFormCellEditor(TinaField iCell) {
        // Adapts this builder to FormCellEditorProvider through TinaAdapterFactory. The static
        // block below makes a registration with that factory.
        return TinaAdapterFactory.adaptTo(this, FormCellEditorProvider.class).getCellEditor(iCell);
    }

    public TinaTableCellEditor getExistingCellEditor(String name) {
        return fEditors.get(name);
    }


    /**
     * Returns null when no model is set or the model has no cell of that name.
     */
    public TinaField getTinaField(String name) {
        if (fFormModel.get() == null) {
            return null;
        }
        return (TinaField) fFormModel.get().getFormCells().get(name);
    }

    /**
     * No model, or a model with no cells, means the constraint skips the rebuild.
     */
    protected boolean shouldRebuildForm() {
        return getFormModel() != null && !getFormModel().getFormCells().isEmpty();
    }

    @Override
    public final boolean equals(Object o) {
        return o == this;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    public static JComponent convertJComponentToHtmlLink(JComponent iComp) {
        return convertJComponentToHtmlLink(iComp, null, null, null);
    }

    /**
     * Styles the component as a blue, hand-cursor link. It opens an information dialog on click
     * only when a message is given, and returns it left-aligned in a box.
     */
    public static JComponent convertJComponentToHtmlLink(JComponent iComp, Object iPopupThisMessageOnClick, String iTitle, ImageIcon iIcon) {

        iComp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        iComp.setFont(new java.awt.Font("Serif", Font.PLAIN, 12));
        iComp.setForeground(Color.BLUE);
        iComp.setOpaque(true);

        if (iPopupThisMessageOnClick != null) {
            addTinaPopupListener(iComp, iPopupThisMessageOnClick, iTitle, iIcon);
        }
        return leftAlignedBox(iComp);
    }

    /**
     * Horizontal glue after the component pushes it to the left edge of the box.
     */
    private static JComponent leftAlignedBox(JComponent iComp) {
        Box leftAlignedBox = Box.createHorizontalBox();
        leftAlignedBox.add(iComp);
        iComp.setBorder(BorderFactory.createEmptyBorder(0,2,0,6));
        leftAlignedBox.add(Box.createHorizontalGlue());
        return leftAlignedBox;
    }

    private static void addTinaPopupListener(final JComponent iComp, final Object iPopupThisMessageOnClick, final String iTitle, final ImageIcon iIcon) {
        iComp.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                TinaOptionPane.showMessageDialog(iComp, iPopupThisMessageOnClick, iTitle, JOptionPane.INFORMATION_MESSAGE, iIcon);
            }
        });
    }

    public static void registerHelpTopic(Component aParent, String aTopic, String aURL) {
        registerHelpTopic(aParent, new HelpInfo.JavaHelpInfo(aURL, aTopic));
    }

    /**
     * Does nothing in a headless environment. For a FieldLabel, only its text portion is styled
     * and made clickable.
     */
    public static void registerHelpTopic(Component aParent, HelpInfo aHelpInfo) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }

        Component toConfigure = aParent instanceof FieldLabel ? ((FieldLabel) aParent).getTextPortion() : aParent;

        setupComponentForHelp(toConfigure, aHelpInfo);
    }


    /**
     * Colours the component, sets the help cursor and lets the help info add its own click
     * listener.
     */
    private static void setupComponentForHelp(Component component, HelpInfo helpInfo) {


        component.setForeground(LINK_COLOR_DARK_BLUE);
        component.setCursor(HelpManager.getHelpCursor());

        helpInfo.addHelpClickListener(component);
    }

    /**
     * Editable table of the parent's children of the given class, on a labelled row. Its height
     * allows 20 pixels plus 16 per visible row, so 5 rows give 100 pixels.
     */
    protected void appendIncludedElementTable(TinaDocumentElement parent,
            Class<? extends TinaDocumentElement> elementClass,
            String label,
            int aVisibleRows,
            DocumentElementColumnModel colModel) {
        DocumentElementRowModel elementRows = new DocumentElementRowModel(parent, elementClass, colModel);
        DocumentElementJTable elementTable = new DocumentElementJTable(elementRows);
        DocumentElementTableControls tableControls = new DocumentElementTableControls(elementTable, FormFactory.getContext());
        elementRows.setTableAllowsEditing(true);
        tableControls.setTablePreferredSize(600, 20 + aVisibleRows * 16);
        tableControls.setShowDuplicateButton(false);
        appendFieldLabel(label);
        append(tableControls, REST);
        nextLine(1);
    }

    /**
     * The cast holds because startNewSubForm only creates JFormPanel or JFormDebugPanel, and both
     * implement GrowthAwarePanel.
     */
    private GrowthAwarePanel getCurrentPanel() {
        return (GrowthAwarePanel) fBuilder.getPanel();
    }

    static {
        // Runs once when the class loads. It passes TinaFormCellEditorsInfo, this class and
        // FormCellEditorProvider to the adapter factory that getFormCellEditor uses.
        TinaAdapterFactory.registerTinaAdapter(TinaFormCellEditorsInfo.class, TinaFormBuilder.class, FormCellEditorProvider.class);
    }

    /**
     * Panels that cap their height until told that a row may grow.
     */
    private interface GrowthAwarePanel {

        void setCanGrow();
    }

    /**
     * Form panel used when the debug property is off.
     */
    private static class JFormPanel extends JPanel implements GrowthAwarePanel {

        private boolean canGrow = false;

        @Override
        public Dimension getMaximumSize() {
            if (canGrow) {
                return super.getMaximumSize();
            } else {
                Dimension preferredSize = getLayout().preferredLayoutSize(this);
                return new Dimension(Integer.MAX_VALUE, preferredSize.height);
            }
        }

        @Override
        public void setCanGrow() {
            this.canGrow = true;
        }
    }

    /**
     * Debug variant that draws the layout grid. Its size capping matches JFormPanel.
     */
    private static class JFormDebugPanel extends FormDebugPanel implements GrowthAwarePanel {

        private boolean canGrow = false;

        @Override
        public Dimension getMaximumSize() {
            if (canGrow) {
                return super.getMaximumSize();
            } else {
                Dimension preferredSize = getLayout().preferredLayoutSize(this);
                return new Dimension(Integer.MAX_VALUE, preferredSize.height);
            }
        }

        @Override
        public void setCanGrow() {
            this.canGrow = true;
        }
    }
}
