/*
 * Presents every property of the context's lead document element as an editable form and keeps
 * that form in step with the element. The controller listens to the lead element for property
 * changes and forwards each property name to the registered FormView instances. Each FormView lays
 * out one row per field: a name label, an editor component and a validity icon. A view rebuilds
 * all rows when the lead element changes and refreshes single rows when a property changes. While
 * the tool is inactive, a lead change is only flagged, and activate() applies it later. Views
 * register on construction and addNotify and unregister on removeNotify.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaLeadElementListener;
import edu.belsavel.tina.model.BigString;
import edu.belsavel.tina.model.CategorizedSelection;
import edu.belsavel.tina.model.ConstrainedFloat;
import edu.belsavel.tina.model.ConstrainedInt;
import edu.belsavel.tina.model.ConstrainedMultiSelection;
import edu.belsavel.tina.model.StatusChangeListener;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.TinaConstrainedSelection;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.TinaURL;
import edu.belsavel.tina.table.BigStringEditor;
import edu.belsavel.tina.table.ConstrainedFloatEditor;
import edu.belsavel.tina.table.ConstrainedIntegerEditor;
import edu.belsavel.tina.table.TinaBooleanEditor;
import edu.belsavel.tina.table.TinaConstrainedSelectionEditor;
import edu.belsavel.tina.table.TinaTableCellEditor;
import edu.belsavel.tina.table.TinaURLDialogEditor;
import edu.belsavel.tina.view.TinaToolView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Displays every property for the lead document element.
 *
 * @see TinaDocumentElement
 * @see TinaField
 * @see TinaTableCellEditor
 */
public class FormEditor extends AbstractTinaToolController implements TinaLeadElementListener, PropertyChangeListener {

    /******************************************************************************************
     * Instance variables
     */


    protected Set fFormEditorListeners = new HashSet();
    /**
     * Set by leadElementChanged() when the tool is inactive; activate() applies the pending change
     * once and clears the flag.
     */
    protected boolean fLeadElementChanged = false;
    /**
     * The element this controller is registered on as a PropertyChangeListener; FormView reads it
     * directly, and null makes views show "No selection".
     */
    protected TinaDocumentElement fElement = null;


    /******************************************************************************************
     * Constructors
     */

    public FormEditor() {
        fToolName = "Form Editor";
        fToolShortName = "Form";
        fToolTipText = "Form for editing a proposal object";
        // The leading slash makes the resource path absolute from the classpath root rather than
        // relative to this package.
        fToolIcon = new ImageIcon(this.getClass().getResource("/resources/images/FormEditor.gif"));
    }

    /******************************************************************************************
     * Interface FormEditorListener
     */

    /**
     * A class is a FormEditorListener if it wants to be told if a new lead TinaDocumentElement
     * has been selected, or if a property value of the current lead TinaDocumentElement has
     * been changed.
     */
    public static interface FormEditorListener {
        /**
         * Sent when a new lead TinaDocumentElement is selected.
         */
        public abstract void formElementChanged();

        /**
         * Sent when a property value for the current lead TinaDocumentElement has been changed.
         */
        public abstract void formPropertyChanged(String iPropertyName);
    }


    /******************************************************************************************
     * Method activate
     */

    public void activate() {

        // The superclass activation runs first; the pending lead change is then replayed.
        super.activate();

        // However many lead changes happened while inactive, only one rebuild happens here, using
        // whatever element the context holds now, so intermediate elements are skipped.
        if (fLeadElementChanged) {
            setElementFromContext();
            fireFormElementChangeEvent();
            // Cleared after firing so a later activation with no new change does not rebuild the
            // views again.
            fLeadElementChanged = false;
        }
    }


    /******************************************************************************************
     * Method addFormEditorListener
     */

    protected void addFormEditorListener(FormEditorListener iListener) {
        // A HashSet keyed on identity, because JPanel does not override equals, so a view added by
        // both its constructor and addNotify is held only once.
        fFormEditorListeners.add(iListener);
    }


    /******************************************************************************************
     * Method removeFormEditorListener
     */

    protected void removeFormEditorListener(FormEditorListener iListener) {
        // Removing a listener that is not registered leaves the set unchanged.
        fFormEditorListeners.remove(iListener);
    }


    /******************************************************************************************
     * Method setContext
     */

    public void setContext(TinaContext iContext) {
        super.setContext(iContext);
        // The element is rebound at once, even when inactive, but no event is fired, so views do
        // not rebuild here.
        setElementFromContext();
    }


    /******************************************************************************************
     * Method setElementFromContext
     */

    protected void setElementFromContext() {

        // Detaching from the old element first stops its later property events from reaching the
        // views.
        if (fElement != null)
            fElement.removePropertyChangeListener(this);

        // Requires fContext to be non-null, which setContext() supplies before calling this.
        fElement = fContext.getLeadDocumentElement();

        if (fElement != null) {
            fElement.addPropertyChangeListener(this);
        }


    }


    /******************************************************************************************
     * Method fireFormElementChangeEvent
     */

    protected void fireFormElementChangeEvent() {
        // Views are notified in HashSet order, which is unspecified.
        Iterator lIter = fFormEditorListeners.iterator();
        while (lIter.hasNext())
            ((FormEditorListener) (lIter.next())).formElementChanged();

    }


    /******************************************************************************************
     * Method fireFormPropertyChangeEvent
     */

    protected void fireFormPropertyChangeEvent(String iPropertyName) {
        // The name is passed on unchanged and may be null, which FormView treats as a change to
        // every property.
        Iterator lIter = fFormEditorListeners.iterator();
        while (lIter.hasNext())
            ((FormEditorListener) (lIter.next())).formPropertyChanged(iPropertyName);

    }

    /**
     * Returns a new GUI component
     * that allows the user to examine and/or edit the object.
     *
     * @param iLocation The location in the tool GUI that the view will be placed.
     * @return A new view GUI component
     */

    public JComponent getNewView(int iLocation) {
        // Each call builds a fresh FormView, which registers itself with this controller.
        return getNewToolView(iLocation).getJComponent();
    }

    public TinaToolView getNewToolView(int iLocation) {
        // The same kind of view is returned for every location.
        return new FormView(this);
    }

    /******************************************************************************************
     * Method leadElementChanged
     */

    public void leadElementChanged() {

        if (fActive) {
            setElementFromContext();
            fireFormElementChangeEvent();
        } else {
            // Only the flag is recorded; fElement stays bound to the old element, so its property
            // events still reach the views meanwhile.
            fLeadElementChanged = true;
        }

    }

    /******************************************************************************************
     * Method propertyChange
     */

    public void propertyChange(PropertyChangeEvent iEvent) {
        // Views look rows up by this name, so it must match the TinaField name of the changed
        // property.
        fireFormPropertyChangeEvent(iEvent.getPropertyName());
    }


    /******************************************************************************************
     * Class FormView
     */

    public static class FormView extends JPanel implements FormEditorListener, TinaToolView, CellEditorListener, StatusChangeListener {
        /**
         * One layout shared by each panel that formElementChanged() creates; constraints are
         * stored per component, so reusing it across panels keeps rows separate.
         */
        protected GridBagLayout fGridBag;
        /**
         * Template constraints; GridBagLayout.setConstraints stores a copy, so a template can be
         * changed after use without moving rows already added.
         */
        protected GridBagConstraints fLabelConstraints;
        protected GridBagConstraints fEditorConstraints;
        protected GridBagConstraints fEditorFillConstraints;
        protected GridBagConstraints fEditorFillBothConstraints;
        protected GridBagConstraints fIconConstraints;
        protected JLabel fLabel;
        protected JPanel fPanel;
        protected JScrollPane fScrollPane;
        /**
         * Keyed by field name, as are fEditors and fIcons; a later field with the same name
         * replaces the earlier entry in all three maps.
         */
        protected Map fFields;
        protected Map fEditors;
        protected Map fIcons;
        private final FormEditor formEditor;

        public FormView(FormEditor formEditor) {
            this.formEditor = formEditor;
            fGridBag = new GridBagLayout();
            fLabelConstraints = new GridBagConstraints();
            fEditorConstraints = new GridBagConstraints();
            fEditorFillConstraints = new GridBagConstraints();
            fEditorFillBothConstraints = new GridBagConstraints();
            fIconConstraints = new GridBagConstraints();
            fLabel = new JLabel();
            fScrollPane = new JScrollPane();
            fFields = new HashMap(10);
            fEditors = new HashMap(10);
            fIcons = new HashMap(10);

            this.setLayout(new BorderLayout());
            fLabel.setHorizontalAlignment(JLabel.CENTER);
            fLabel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
            this.add(fLabel, BorderLayout.NORTH);
            this.add(fScrollPane, BorderLayout.CENTER);

            // The templates must be filled before formElementChanged() lays out the first rows.
            configureGridBagConstraints();
            // This also creates fPanel, which displayProperty() needs, so it runs before anything
            // adds rows.
            formElementChanged();
            formEditor.addFormEditorListener(this);


        }


        /******************************************************************************************
         * Method configureGridBagConstraints
         */

        protected void configureGridBagConstraints() {
            // Labels sit at the right edge of their cell so they line up against the editor
            // column.
            fLabelConstraints.insets = new Insets(0, 10, 0, 5);
            fLabelConstraints.anchor = GridBagConstraints.EAST;

            // RELATIVE makes the editor the next-to-last cell and the icon's REMAINDER ends the
            // row, so each property is one row of label, editor and icon.
            fEditorConstraints.gridwidth = GridBagConstraints.RELATIVE;
            fEditorConstraints.anchor = GridBagConstraints.WEST;
            fEditorConstraints.weightx = 1.0;
            fEditorConstraints.insets = new Insets(0, 5, 0, 5);

            fEditorFillConstraints.gridwidth = GridBagConstraints.RELATIVE;
            fEditorFillConstraints.anchor = GridBagConstraints.WEST;
            fEditorFillConstraints.weightx = 1.0;
            fEditorFillConstraints.insets = new Insets(0, 5, 0, 5);
            fEditorFillConstraints.fill = GridBagConstraints.HORIZONTAL;

            // Only big-string editors get weighty, so they take spare vertical space and grow with
            // the view.
            fEditorFillBothConstraints.gridwidth = GridBagConstraints.RELATIVE;
            fEditorFillBothConstraints.anchor = GridBagConstraints.WEST;
            fEditorFillBothConstraints.weightx = 1.0;
            fEditorFillBothConstraints.weighty = 1.0;
            fEditorFillBothConstraints.insets = new Insets(0, 5, 0, 5);
            fEditorFillBothConstraints.fill = GridBagConstraints.BOTH;

            // weightx 0 keeps the icon column at its fixed size while editors take the extra
            // width.
            fIconConstraints.gridwidth = GridBagConstraints.REMAINDER;
            fIconConstraints.weightx = 0.0;
            fIconConstraints.insets = new Insets(0, 5, 0, 10);

        }


        public JComponent getJComponent() {
            return this;
        }


        /******************************************************************************************
         * Method addNotify
         */

        public void addNotify() {
            super.addNotify();
            // Rebuilds to pick up changes missed while detached, then listens again.
            formElementChanged();
            formEditor.addFormEditorListener(this);
        }


        /******************************************************************************************
         * Method removeNotify
         */

        public void removeNotify() {
            // A detached view stops receiving form events; addNotify() registers it again.
            formEditor.removeFormEditorListener(this);
            // Status listeners are also removed, but the maps are kept; addNotify() clears and
            // rebuilds them through formElementChanged().
            Iterator lIter = fFields.values().iterator();
            while (lIter.hasNext())
                ((TinaField) lIter.next()).removeStatusChangeListener(this);
            super.removeNotify();
        }


        /******************************************************************************************
         * Method getTinaFieldEditor
         */

        protected TinaTableCellEditor getTinaFieldEditor(TinaField iField) {
            // These two selections, and the field types without a branch here, name their editor.
            if (iField instanceof ConstrainedMultiSelection || iField instanceof CategorizedSelection)
                return (TinaTableCellEditor) iField.getCellEditor(1);
            else if (iField instanceof TinaConstrainedSelection)
                return new TinaConstrainedSelectionEditor();
            else if (iField instanceof TinaURL)
                return new TinaURLDialogEditor();
            else if (iField instanceof TinaBooleanField)
                return new TinaBooleanEditor();
            else if (iField instanceof BigString) {
                // Each call creates a new editor instance, so every row owns its own editor.
                return new BigStringEditor();
            } else if (iField instanceof ConstrainedInt)
                return new ConstrainedIntegerEditor();
            else if (iField instanceof ConstrainedFloat)
                return new ConstrainedFloatEditor();
            else
                return (TinaTableCellEditor) iField.getCellEditor(1);
        }


        /**
         * Adds one row for iField to fPanel and records its field, editor and icon under the
         * field's name; iLast also adds a trailing filler.
         */
        protected void displayProperty(TinaField iField, boolean iLast) {

            JLabel lLabel = new JLabel(iField.getName() + ":", JLabel.RIGHT);
            JLabel lIcon = new JLabel();

            TableCellEditor lEditor = getTinaFieldEditor(iField);
            // The editor builds its component from the field alone: no table, row and column 0,
            // and not selected.
            Component lComponent = lEditor.getTableCellEditorComponent(null, iField, false, 0, 0);

            // These entries let later property events find the row's editor and icon by name.
            fFields.put(iField.getName(), iField);
            fEditors.put(iField.getName(), lEditor);
            fIcons.put(iField.getName(), lIcon);

            // A fixed 20 by 16 size keeps the icon column the same width whether or not an icon is
            // shown, so rows do not shift when validity changes.
            lIcon.setMinimumSize(new Dimension(20, 16));
            lIcon.setMaximumSize(new Dimension(20, 16));
            lIcon.setPreferredSize(new Dimension(20, 16));

            fGridBag.setConstraints(lLabel, fLabelConstraints);
            fPanel.add(lLabel);

            // Big-string editors fill both ways, constrained selections keep their natural width,
            // and every other editor stretches horizontally.
            if (lEditor instanceof BigStringEditor)
                fGridBag.setConstraints(lComponent, fEditorFillBothConstraints);
            else if (lEditor instanceof TinaConstrainedSelectionEditor)
                fGridBag.setConstraints(lComponent, fEditorConstraints);
            else
                fGridBag.setConstraints(lComponent, fEditorFillConstraints);

            fPanel.add(lComponent);
            // The icon and tool tip are set only for an invalid field; valid rows keep an empty
            // label in the icon cell.
            if (!iField.isValid()) {
                lIcon.setIcon(TinaConstants.INVALIDICON);
                lIcon.setToolTipText(iField.getToolTipText());
            }
            fGridBag.setConstraints(lIcon, fIconConstraints);
            fPanel.add(lIcon);

            // The filler gets weighty 1.0 and absorbs spare height, pushing the rows to the top;
            // with one big-string row also at 1.0, the two split that space evenly.
            if (iLast) {
                fLabelConstraints.weighty = 1.0;
                JLabel lLab = new JLabel(" ");
                fGridBag.setConstraints(lLab, fLabelConstraints);
                fPanel.add(lLab);
                // Reset after setConstraints has copied the template, so rows added later do not
                // take weighty.
                fLabelConstraints.weighty = 0.0;
            }

        }


        /******************************************************************************************
         * Method formElementChanged
         */

        public void formElementChanged() {

            // A new panel replaces the old one in the viewport instead of removing components one
            // by one.
            fPanel = new JPanel(fGridBag);
            fScrollPane.setViewportView(fPanel);

            // Status listeners of the previous fields are removed before the maps are cleared,
            // after which those fields could no longer be reached to remove them.
            Iterator lIter = fFields.keySet().iterator();
            while (lIter.hasNext())
                ((TinaField) (fFields.get(lIter.next()))).removeStatusChangeListener(this);
            fFields.clear();
            fEditors.clear();
            fIcons.clear();

            // Reads the enclosing controller's element directly, so the form always shows whatever
            // fElement holds when this runs.
            if (this.formEditor.fElement != null) {
                fLabel.setIcon(this.formEditor.fElement.getIcon());
                fLabel.setText(this.formEditor.fElement.toString());

                TinaField[] lProperties = this.formEditor.fElement.getProperties();

                // Only the final field passes true, so the filler is added once; an empty property
                // array adds no rows and no filler.
                for (int i = 0; i < lProperties.length; i++) {
                    displayProperty(lProperties[i], i == lProperties.length - 1);
                    // The listener is added after the row exists, so a status event always finds
                    // the field's entries in the maps.
                    lProperties[i].addStatusChangeListener(this);
                }
            } else {
                // With no element, the panel stays empty and the header shows a placeholder.
                fLabel.setText("No selection");
                fLabel.setIcon(null);
            }

        }


        /******************************************************************************************
         * Method formPropertyChanged
         */

        public void formPropertyChanged(String iPropertyName) {

            // "Properties" means the set of fields itself changed, so the whole form is rebuilt
            // rather than one row.
            if (iPropertyName == "Properties")
                formElementChanged();

            else if (iPropertyName == null) {
                // A null name refreshes every editor; the validity icons are left as they are on
                // this path.
                Iterator lIter = fEditors.keySet().iterator();
                while (lIter.hasNext())
                    ((TinaTableCellEditor) (fEditors.get(lIter.next()))).update();
            } else if (fFields.get(iPropertyName) != null)
                updateTinaFieldDisplay(iPropertyName);
        }


        /******************************************************************************************
         * Method updateTinaFieldDisplay
         */

        protected void updateTinaFieldDisplay(String iPropertyName) {

            ((TinaTableCellEditor) (fEditors.get(iPropertyName))).update();

            // The name must be in fFields, fEditors and fIcons together. displayProperty() fills
            // all three for each field.
            // The tool tip follows the icon, as displayProperty() sets them together.
            TinaField lField = (TinaField) fFields.get(iPropertyName);
            boolean lValid = lField.isValid();
            ((JLabel) fIcons.get(iPropertyName)).setIcon(lValid ? null : TinaConstants.INVALIDICON);
            ((JLabel) fIcons.get(iPropertyName)).setToolTipText(lValid ? null : lField.getToolTipText());
        }


        /******************************************************************************************
         * Method editingStopped
         */

        public void editingStopped(ChangeEvent iEvent) {

        }


        /******************************************************************************************
         * Method editingCanceled
         */

        public void editingCanceled(ChangeEvent iEvent) {

        }


        /******************************************************************************************
         * Method propertyChange
         */

        public void propertyChange(PropertyChangeEvent iEvent) {

            // The source must be a TinaField whose name is a key in all three maps, since
            // updateTinaFieldDisplay() looks each one up without a null check.
            TinaField lField = (TinaField) (iEvent.getSource());
            updateTinaFieldDisplay(lField.getName());

        }


    } // FormView


} // FormEditor
