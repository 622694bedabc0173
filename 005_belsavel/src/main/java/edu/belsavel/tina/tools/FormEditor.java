/*
 * Provides a form tool that shows and edits the properties of the lead element of a document held
 * in a TinaContext. FormEditor follows the context's lead element and registers itself as a
 * property-change listener on it. It forwards element switches and property names to its
 * FormEditorListeners; while inactive it only notes that the lead changed and catches up in
 * activate. Navigation actions walk the element tree (parent, first child, peers, depth-first next
 * and previous) and select the target by writing it back to the context. FormView, the listener,
 * rebuilds a grid of diagnostic icon, name label and cell editor per field, refreshes single rows
 * on property changes, and enables and renames the navigation actions from the editor's find
 * methods.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaLeadElementListener;
import edu.belsavel.tina.model.AbstractTinaField;
import edu.belsavel.tina.model.StatusChangeListener;
import edu.belsavel.tina.model.TinaCSHelp;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaConstrainedSelectionEditor;
import edu.belsavel.tina.table.TinaTableCellEditor;
import edu.belsavel.tina.view.TinaToolView;
import edu.belsavel.tina.view.ToolAboutBox;
import edu.belsavel.util.HelpManager;
import edu.belsavel.util.PropertyChangeDispatcher;
import edu.belsavel.util.diagnostics.Diagnosable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/*
** Class: FormEditor
**
** Form for editing Proposal elements
*/
public class FormEditor extends AbstractTinaToolController implements TinaLeadElementListener, PropertyChangeListener {
    // Icons
    protected static Icon         fUpIcon        = null;

    protected static Icon         fDownIcon      = null;

    protected static Icon         fLeftIcon      = null;

    protected static Icon         fRightIcon     = null;

    protected static Icon         fMenuIcon      = null;

    static {
        // Each icon is loaded in its own try block, so one failed load only prints its trace and
        // leaves that one field null. The static block runs during class initialisation, before
        // any instance exists, so the Action fields below are always built after these icons are
        // set.
        try {
            fUpIcon = new ImageIcon (FormEditor.class.getResource ("/resources/images/UpIcon.gif"));
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            fDownIcon = new ImageIcon (FormEditor.class.getResource ("/resources/images/DownIcon.gif"));
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            fLeftIcon = new ImageIcon (FormEditor.class.getResource ("/resources/images/LeftIcon.gif"));
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            fRightIcon = new ImageIcon (FormEditor.class.getResource ("/resources/images/RightIcon.gif"));
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            fMenuIcon = new ImageIcon (FormEditor.class.getResource ("/resources/images/MenuIcon.gif"));
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }

    // Miscellaneous
    protected static Dimension fButtonSize    = new Dimension (100, 20);

    // Actions
    protected Action              fParentAction  = new AbstractAction ("Parent", fLeftIcon) {
        // selectParentElement reads fElement.getParent() directly, so it relies on
        // FormView.configureActions enabling this action only when findParentElement returns a
        // parent that is not the document.
        public void actionPerformed (ActionEvent e) {
            selectParentElement ();
        }
    };

    protected Action              fChildAction   = new AbstractAction ("Child", fRightIcon) {
        // selectChildElement calls firstElement() on the child list, which throws on an empty
        // list, so this action must stay disabled unless findChildElement found a child.
        public void actionPerformed (ActionEvent e) {
            selectChildElement ();
        }
    };

    protected Action              fPreviousPeerAction = new AbstractAction ("Previous Peer", fUpIcon) {
        // Moves to the sibling just before fElement in its parent's child list.
        public void actionPerformed (ActionEvent e) {
            selectPreviousPeerElement ();
        }
    };

    protected Action              fNextPeerAction = new AbstractAction ("Next Peer", fDownIcon) {
        // Moves to the sibling just after fElement in its parent's child list.
        public void actionPerformed (ActionEvent e) {
            selectNextPeerElement ();
        }
    };

    protected Action              fPreviousAction = new AbstractAction ("Previous", fLeftIcon) {
        // Steps back in depth-first order. FormView's Previous button and the PAGE_UP menu item
        // share this Action, so enabling or renaming it changes both.
        public void actionPerformed (ActionEvent e) {
            selectPreviousElement ();
        }
    };

    protected Action              fNextAction    = new AbstractAction ("Next", fRightIcon) {
        // Steps forward in depth-first order. FormView's Next button and the PAGE_DOWN menu item
        // share this Action object.
        public void actionPerformed (ActionEvent e) {
            selectNextElement ();
        }
    };

    // Tool Menus
    protected JMenu[]             fToolMenus     = { new JMenu ("Current Tool")};

    // State
    protected Set                 fFormEditorListeners;

    /**
     * Set when the lead element changes while the tool is inactive. activate reads it to re-attach
     * and rebuild, then clears it.
     */
    protected boolean             fLeadElementChanged;

    /**
     * The element being edited, or null when there is none. This editor is registered as its
     * property-change listener, and FormView reads it directly to build its display.
     */
    protected TinaDocumentElement fElement;

    /**
     * The menu items wrap the same Action objects that FormView's buttons use, so the names and
     * enabled states set by configureActions show in both. Each accelerator combines its key with
     * TinaConstants.ACTIONKEYMASK: page keys step through the tree in depth-first order, and arrow
     * keys move to peers, parent and child.
     */
    public FormEditor () {
        JMenuItem menuItem;

        menuItem = new JMenuItem (fPreviousAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_PAGE_UP, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        menuItem = new JMenuItem (fNextAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_PAGE_DOWN, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        fToolMenus[0].addSeparator ();

        menuItem = new JMenuItem (fPreviousPeerAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_UP, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        menuItem = new JMenuItem (fParentAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        menuItem = new JMenuItem (fChildAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        menuItem = new JMenuItem (fNextPeerAction);
        menuItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, TinaConstants.ACTIONKEYMASK));
        fToolMenus[0].add (menuItem);

        // A HashSet keeps a listener registered twice only once and gives no defined notification
        // order.
        fFormEditorListeners = new HashSet ();
        fLeadElementChanged = false;
        fElement = null;

        fToolName = "Form Editor";
        fToolShortName = "Form Editor";
        fToolVersion = "";
        fToolTipText = "Form for editing a proposal object";
        fToolIcon = new ImageIcon (getClass ().getResource ("/resources/images/FormEditor.gif"));
    }

    /**
     * Catches up on a lead change missed while inactive: it re-attaches to the new element and
     * rebuilds every view once, then clears the flag so later activations skip this work.
     */
    public void activate () {
        super.activate ();
        if (fLeadElementChanged) {
            setElementFromContext ();
            fireFormElementChangeEvent ();
            fLeadElementChanged = false;
        }
    }

    /**
     * FormView calls this from its constructor, so each view created by getNewToolView receives
     * element and property events.
     */
    protected void addFormEditorListener (FormEditorListener listener) {
        fFormEditorListeners.add (listener);
    }

    protected void removeFormEditorListener (FormEditorListener listener) {
        fFormEditorListeners.remove (listener);
    }

    /**
     * Attaches to the lead element right away but fires no event. A FormView created afterwards
     * reads fElement while it is being built.
     */
    public void setContext (TinaContext context) {
        super.setContext (context);
        setElementFromContext ();
    }

    /**
     * Needs fContext to be set, so it only runs after setContext. The old element is detached
     * first so it stops forwarding property changes to this editor. Every element must implement
     * PropertyChangeDispatcher, or the cast throws ClassCastException.
     */
    protected void setElementFromContext () {
        if (fElement != null)
            ((PropertyChangeDispatcher) fElement).removePropertyChangeListener (this);

        // The lead element may be null, which leaves fElement null and makes views show the about
        // panel.
        fElement = fContext.getLeadDocumentElement ();

        if (fElement != null)
            ((PropertyChangeDispatcher) fElement).addPropertyChangeListener (this);
    }

    /**
     * Iterates the live HashSet, so a listener that adds or removes listeners inside its callback
     * would cause a ConcurrentModificationException.
     */
    protected void fireFormElementChangeEvent () {
        for (Iterator iterator = fFormEditorListeners.iterator (); iterator.hasNext ();) {
            ((FormEditorListener) iterator.next ()).formElementChanged ();
        }
    }

    /**
     * Called from propertyChange with the property name, which can be null. FormView treats null
     * as "refresh every editor".
     */
    protected void fireFormPropertyChangeEvent (String property) {
        for (Iterator iterator = fFormEditorListeners.iterator (); iterator.hasNext ();) {
            ((FormEditorListener) iterator.next ()).formPropertyChanged (property);
        }
    }

    /**
     * Returns null when there is no element, when the parent is null, or when the parent is the
     * TinaDocument. A top-level element therefore has no Parent target.
     */
    protected TinaDocumentElement findParentElement () {
        TinaDocumentElement parent = null;
        if ((fElement != null) && !(fElement.getParent () instanceof TinaDocument)) parent = fElement.getParent ();

        return parent;
    }

    /**
     * Returns the first child only, or null when there is no element or it has no children.
     */
    protected TinaDocumentElement findChildElement () {
        TinaDocumentElement child = null;

        if ((fElement != null) && !fElement.getChildren ().isEmpty ()) child = (TinaDocumentElement) fElement.getChildren ()
                .firstElement ();

        return child;
    }

    /**
     * Looks up fElement's position among its parent's children. With children [A, B, C], B sits at
     * index 1, which is below size - 1 = 2, so C is returned; C sits at index 2 and gets null.
     * Unlike findParentElement, this allows the parent to be the document, so top-level elements
     * have peers.
     */
    protected TinaDocumentElement findNextPeerElement () {
        TinaDocumentElement nextPeer = null;
        int indexInParent;

        if (fElement != null) {
            TinaDocumentElement parent = fElement.getParent ();

            if (parent != null) {
                Vector elementsInParent = parent.getChildren ();

                indexInParent = elementsInParent.indexOf (fElement);
                if (indexInParent < elementsInParent.size () - 1) {
                    nextPeer = (TinaDocumentElement) elementsInParent.get (++indexInParent);
                }
            }
        }

        return nextPeer;
    }

    /**
     * Finds the pre-order successor of element. If it has children, that is its first child.
     * Otherwise the loop climbs: at each level it returns the sibling after startElement if one
     * exists, or else moves startElement up to its parent. For Doc[A[A1, A2], B], from A2 the loop
     * finds no sibling after A2 in A, climbs to A, and returns B. From B it climbs until a null
     * parent ends the loop with null.
     */
    protected TinaDocumentElement findNextElement (TinaDocumentElement element) {
        TinaDocumentElement nextElement = null;

        if (fElement != null) {
            TinaDocumentElement parent;
            Vector vparent;
            Vector children;

            children = element.getChildren ();
            parent = element.getParent ();

            if (children.isEmpty ()) {
                TinaDocumentElement startElement;

                startElement = element;

                while ((nextElement == null) && (parent != null)) {

                    vparent = parent.getChildren ();
                    int index = vparent.indexOf (startElement);

                    if (index < vparent.size () - 1) {
                        nextElement = (TinaDocumentElement) vparent.get (++index);
                    }
                    else {
                        startElement = parent;
                        parent = startElement.getParent ();
                    }
                }

            }
            else {
                nextElement = (TinaDocumentElement) children.get (0);
            }
        }

        // Don't allow the next element to be the document itself.
        //
        if (nextElement instanceof TinaDocument) {
            nextElement = null;
        }

        return nextElement;
    }

    /**
     * Uses fElement as the starting point, which configureActions and selectNextElement rely on.
     */
    protected TinaDocumentElement findNextElement () {
        return findNextElement (fElement);
    }

    /**
     * Mirror of findNextPeerElement. With children [A, B, C], B at index 1 gives A, and A at index
     * 0 gives null.
     */
    protected TinaDocumentElement findPreviousPeerElement () {
        TinaDocumentElement previousPeer = null;
        int indexInParent;

        if (fElement != null) {
            TinaDocumentElement parent = fElement.getParent ();

            if (parent != null) {
                Vector elementsInParent = parent.getChildren ();

                indexInParent = elementsInParent.indexOf (fElement);
                if (indexInParent > 0) {
                    previousPeer = (TinaDocumentElement) elementsInParent.get (--indexInParent);
                }
            }
        }

        return previousPeer;
    }

    /**
     * Finds the pre-order predecessor. If there is an earlier sibling, the loop descends through
     * the last child at each level to its deepest last descendant. Otherwise it returns the
     * parent. For Doc[A[A1, A2], B], B gives A, then A's last child A2, which has no children, so
     * A2. A1 gives A, and A gives Doc, which the check below turns into null. A null input or the
     * document itself also gives null.
     */
    protected TinaDocumentElement findPreviousElement (TinaDocumentElement documentElement) {
        TinaDocumentElement previousElement = null;

        if ((documentElement != null) && !(documentElement instanceof TinaDocument)) {
            TinaDocumentElement element = documentElement;

            if (element.getParent () != null) {
                Vector elementsInParent = element.getParent ().getChildren ();

                int indexInParent = elementsInParent.indexOf (element);

                if (indexInParent > 0) {
                    previousElement = (TinaDocumentElement) elementsInParent.get (--indexInParent);
                    Vector children = previousElement.getChildren ();
                    while (!children.isEmpty ()) {
                        previousElement = (TinaDocumentElement) children.lastElement ();
                        children = previousElement.getChildren ();
                    }
                }
                else {
                    previousElement = element.getParent ();
                }
            }
        }

        // Don't allow the previous element to be the document itself.
        //
        if (previousElement instanceof TinaDocument) {
            previousElement = null;
        }

        return previousElement;
    }

    protected TinaDocumentElement findPreviousElement () {
        return findPreviousElement (fElement);
    }

    /**
     * Adds the target to the context's current element list if it is missing, sets that list as
     * the inferred elements, and only then makes the target the lead. A null target is not added
     * to the list but still becomes the lead.
     */
    protected void selectElement (TinaDocumentElement element) {
        List elementList;

        elementList = fContext.getCurrentDocumentElements ();
        if (element != null && !elementList.contains (element)) elementList.add (element);
        fContext.setInferredDocumentElements (elementList);
        fContext.setLeadDocumentElement (element);
    }

    protected void selectParentElement () {
        // Selects the raw parent, which the action's enabled state keeps from being the document.
        selectElement (fElement.getParent ());
    }

    protected void selectChildElement () {
        selectElement ((TinaDocumentElement) fElement.getChildren ().firstElement ());
    }

    protected void selectNextPeerElement () {
        selectElement (findNextPeerElement ());
    }

    protected void selectPreviousPeerElement () {
        selectElement (findPreviousPeerElement ());
    }

    protected void selectNextElement () {
        selectElement (findNextElement ());
    }

    protected void selectPreviousElement () {
        selectElement (findPreviousElement ());
    }

    /**
     * Each call builds a new FormView, and that view registers itself with this editor.
     */
    public JComponent getNewView (int viewTypeID) {
        return getNewToolView (viewTypeID).getJComponent ();
    }

    public TinaToolView getNewToolView (int viewTypeID) {
        // viewTypeID is not used; every view type is a FormView.
        return new FormView (this);
    }

    public JMenu[] getToolMenus () {
        return fToolMenus;
    }

    /**
     * When active, it re-attaches to the new element and rebuilds views right away. Otherwise it
     * only sets fLeadElementChanged, so inactive tools do no rebuilding until activate.
     */
    public void leadElementChanged () {
        if (fActive) {
            setElementFromContext ();
            fireFormElementChangeEvent ();
        }
        else
            fLeadElementChanged = true;
    }

    // PropertyChangeListener
    //

    public void propertyChange (PropertyChangeEvent event) {
        // Forward all property change events to all listeners.
        //
        fireFormPropertyChangeEvent (event.getPropertyName ());
    }

    // FormView
    //
    public static class FormView extends JPanel implements FormEditorListener, TinaToolView,
            CellEditorListener, StatusChangeListener {
        /**
         * Shown in the scroll pane when there is no element to edit.
         */
        protected ToolAboutBox          fAbout;

        /**
         * One layout shared by every properties panel built by this view. setConstraints stores a
         * copy of the constraints, so the constraint objects below can be reused for many
         * components.
         */
        protected GridBagLayout         fGridBag;

        /**
         * With gridwidth RELATIVE, each name label takes the next-to-last cell of its row, after
         * the icon and before the editor.
         */
        protected GridBagConstraints    fLabelConstraints;

        /**
         * Used for annotation text and constrained-selection editors: the editor ends its row
         * (REMAINDER) and keeps its natural width.
         */
        protected GridBagConstraints    fEditorConstraints;

        /**
         * Used for every other editor: same row end, but the editor is stretched horizontally.
         */
        protected GridBagConstraints    fEditorFillConstraints;

        /**
         * Fills in both directions and takes extra height through weighty.
         */
        protected GridBagConstraints    fEditorFillBothConstraints;

        protected GridBagConstraints    fIconConstraints;

        protected JLabel                fLabel;

        /**
         * Null whenever no properties panel is shown. showPropertiesPanel builds a new one on each
         * element change.
         */
        protected JPanel                fPropertiesPanel;

        protected JScrollPane           fScrollPane;

        protected JPanel                fButtonPanel;

        protected JButton               fNewButton;

        protected JButton               fPreviousButton;

        protected JButton               fNextButton;

        /**
         * Filled with the element's actions by configureNewPopupMenu and shown beneath the New
         * button.
         */
        protected JPopupMenu            fNewPopupMenu;

        protected Box                   fButtonBox;

        /**
         * The owning editor. This view reads its fElement, actions and find methods directly.
         */
        private final FormEditor formEditor;
        // For each tina field displayed in the view there will be a field object,
        // a cell editor object and a diagnostic icon label, each keyed by the field name.
        //
        protected Map                   fFields;

        /**
         * If two fields share a name, the later one replaces the earlier entries in all three
         * maps, so updates by name reach only the later one.
         */
        protected Map                   fEditors;

        protected Map                   fIcons;

        /**
         * The Previous and Next buttons wrap the editor's shared actions. Glue on both sides of
         * the box centres the three buttons.
         */
        public FormView (FormEditor editor) {
            formEditor = editor;
            fAbout = new ToolAboutBox (formEditor.getToolName (), formEditor.getToolVersion ());

            fGridBag = new GridBagLayout ();
            fLabelConstraints = new GridBagConstraints ();
            fEditorConstraints = new GridBagConstraints ();
            fEditorFillConstraints = new GridBagConstraints ();
            fEditorFillBothConstraints = new GridBagConstraints ();
            fIconConstraints = new GridBagConstraints ();

            fLabel = new JLabel ();

            fPropertiesPanel = null;
            fScrollPane = new JScrollPane ();

            fButtonPanel = new JPanel ();
            fNewButton = new JButton ("New", fMenuIcon);
            fPreviousButton = new JButton (formEditor.fPreviousAction);
            fNextButton = new JButton (formEditor.fNextAction);
            fNewPopupMenu = new JPopupMenu ();
            fButtonBox = new Box (BoxLayout.X_AXIS);
            fPreviousButton.setHorizontalTextPosition (JButton.LEFT);
            fNewButton.setHorizontalTextPosition (JButton.LEFT);
            fButtonBox.add (Box.createGlue ());
            fButtonBox.add (fPreviousButton);
            fButtonBox.add (fNewButton);
            fButtonBox.add (fNextButton);
            fButtonBox.add (Box.createGlue ());
            fButtonPanel.setLayout (new BorderLayout ());
            fButtonPanel.add (fButtonBox, BorderLayout.CENTER);
            fNewButton.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    // Opens the popup at y equal to the button height, so it appears just below
                    // the New button.
                    fNewPopupMenu.show (fNewButton, 0, fNewButton.getHeight ());
                }
            });

            fFields = new HashMap (10);
            fEditors = new HashMap (10);
            fIcons = new HashMap (10);

            this.setLayout (new BorderLayout ());
            fLabel.setHorizontalAlignment (SwingConstants.CENTER);
            fLabel.setFont (new Font ("Lucida", Font.PLAIN, 16));
            this.add (fLabel, BorderLayout.NORTH);

            this.add (fScrollPane, BorderLayout.CENTER);

            this.add (fButtonPanel, BorderLayout.SOUTH);

            configureGridBagConstraints ();

            // Builds the initial display from the editor's current element before registering for
            // events, so a view created mid-session starts in sync.
            formElementChanged ();

            editor.addFormEditorListener (this);
        }

        /**
         * A property row is icon (default one cell), name label (RELATIVE) and editor (REMAINDER).
         * The insets leave 10 pixels left of the label and 5 pixels around the label-editor gap.
         */
        protected void configureGridBagConstraints () {
            fIconConstraints.anchor = GridBagConstraints.WEST;

            fLabelConstraints.insets = new Insets (0, 10, 0, 5);
            fLabelConstraints.gridwidth = GridBagConstraints.RELATIVE;
            fLabelConstraints.anchor = GridBagConstraints.EAST;

            fEditorConstraints.gridwidth = GridBagConstraints.REMAINDER;
            fEditorConstraints.anchor = GridBagConstraints.WEST;
            fEditorConstraints.weightx = 1.0;
            fEditorConstraints.insets = new Insets (0, 5, 0, 5);

            fEditorFillConstraints.gridwidth = GridBagConstraints.REMAINDER;
            fEditorFillConstraints.anchor = GridBagConstraints.WEST;
            fEditorFillConstraints.weightx = 1.0;
            fEditorFillConstraints.insets = new Insets (0, 5, 0, 5);
            fEditorFillConstraints.fill = GridBagConstraints.HORIZONTAL;

            fEditorFillBothConstraints.gridwidth = GridBagConstraints.REMAINDER;
            fEditorFillBothConstraints.anchor = GridBagConstraints.WEST;
            fEditorFillBothConstraints.weightx = 1.0;
            fEditorFillBothConstraints.weighty = 1.0;
            fEditorFillBothConstraints.insets = new Insets (0, 5, 0, 5);
            fEditorFillBothConstraints.fill = GridBagConstraints.BOTH;
        }

        public JComponent getJComponent () {
            return this;
        }

        /**
         * Always asks the field for its column-1 cell editor. Every field must return a
         * TinaTableCellEditor, or the cast fails.
         */
        protected TinaTableCellEditor getTinaFieldEditor (TinaField field) {
            TinaTableCellEditor editor;

            editor = (TinaTableCellEditor) field.getCellEditor (1);

            return editor;
        }

        /**
         * Adds an optional annotation row, then one row of diagnostic icon, name label and editor
         * for the field. The editor component comes from the table editor API with a null table
         * and row and column 0, with the field itself as the value. The field, editor and icon are
         * stored by field name so later property events can refresh just this row. Fields must
         * implement Diagnosable and TinaCSHelp for the casts below.
         */
        protected void displayProperty (TinaField field) {
            JLabel nameLabel = new JLabel (field.getName () + ":", SwingConstants.RIGHT);
            JLabel icon = new JLabel ();
            TinaTableCellEditor editor = getTinaFieldEditor (field);
            Component component = editor.getTableCellEditorComponent (null, field, false, 0, 0);

            fFields.put (field.getName (), field);
            fEditors.put (field.getName (), editor);
            fIcons.put (field.getName (), icon);
            // The callbacks this registers, editingStopped and editingCanceled, do nothing in this
            // view.
            editor.addCellEditorListener (this);

            // The same 20x16 minimum, maximum and preferred size keeps the icon column the same
            // width whatever the icon.
            icon.setMinimumSize (new Dimension (20, 16));
            icon.setMaximumSize (new Dimension (20, 16));
            icon.setPreferredSize (new Dimension (20, 16));

            // Add label for annotation
            if (field.getAnnotation () != null) {
                // An empty label fills the label column so the annotation text lines up in the
                // editor column above the field.
                JLabel labelLabel = new JLabel ("");
                fGridBag.setConstraints (labelLabel, fLabelConstraints);
                fPropertiesPanel.add (labelLabel);
                JLabel labelComponent = new JLabel (field.getAnnotation ());
                fGridBag.setConstraints (labelComponent, fEditorConstraints);
                fPropertiesPanel.add (labelComponent);
            }

            // Add icon
            icon.setIcon (TinaConstants.getDiagnosticIcon (((Diagnosable) field).getMaximumDiagnosticSeverity ()));
            icon.setToolTipText (field.getToolTipText ());
            fGridBag.setConstraints (icon, fIconConstraints);
            fPropertiesPanel.add (icon);

            // Add label and component
            fGridBag.setConstraints (nameLabel, fLabelConstraints);
            fPropertiesPanel.add (nameLabel);
            // Constrained-selection editors keep their natural width; all other editors stretch
            // across the row.
            if (editor instanceof TinaConstrainedSelectionEditor) {
                fGridBag.setConstraints (component, fEditorConstraints);
            }
            else {
                fGridBag.setConstraints (component, fEditorFillConstraints);
            }

            fPropertiesPanel.add (component);

            // The editor component and the name label both get the field's help topic, so context
            // help works on either.
            registerHelpTopic (component, ((TinaCSHelp) field).getHelpTag (), ((TinaCSHelp) field).getHelpSet ());
            registerHelpTopic (nameLabel, ((TinaCSHelp) field).getHelpTag (), ((TinaCSHelp) field).getHelpSet ());
        }

        /**
         * Does nothing without a help tag. With a help set it uses the set-specific registration,
         * otherwise the default one.
         */
        protected void registerHelpTopic (Component component, String helpTag, String helpSet) {
            if (helpTag != null) {
                if (helpSet != null)
                    HelpManager.getInstance ().registerHelpTopic (component, helpTag, helpSet);
                else
                    HelpManager.getInstance ().registerHelpTopic (component, helpTag);
            }
        }

        // FormEditorListener
        //
        public void formElementChanged () {
            // Clearing first removes the status listeners from the previous element's fields
            // before new ones are registered.
            clearPropertiesPanel ();

            // No element shows the about panel. An element with a null type name is treated as a
            // container and shows its actions as buttons. Any other element shows its property
            // form.
            if (formEditor.fElement == null) {
                showAboutPanel ();
            }
            else if (formEditor.fElement.getTypeName () == null) {
                showContainerPanel ();
            }
            else {
                showPropertiesPanel ();
            }

            // Always rerun so the navigation actions and New menu match the new fElement,
            // including when it is null.
            configureActions ();
        }

        /**
         * Listeners must be removed while fFields still holds the fields; the maps are cleared
         * only afterwards.
         */
        protected void clearPropertiesPanel () {
            if (fPropertiesPanel != null) {
                fPropertiesPanel.removeAll ();
                fPropertiesPanel = null;
            }

            TinaField field;
            Iterator fieldIt = fFields.keySet ().iterator ();
            while (fieldIt.hasNext ()) {
                field = (TinaField) fFields.get (fieldIt.next ());
                field.removeStatusChangeListener (this);
            }

            fFields.clear ();
            fEditors.clear ();
            fIcons.clear ();
        }

        /**
         * Removes the title and button bar. The container and properties panels add them back.
         */
        protected void showAboutPanel () {
            fLabel.setIcon (null);
            fLabel.setText (formEditor.fToolName);

            fScrollPane.setViewportView (fAbout);
            this.remove (fLabel);
            this.remove (fButtonPanel);
        }

        /**
         * Stacks one centred button per element action between vertical glue. An element with no
         * actions gives an empty panel.
         */
        protected void showContainerPanel () {
            Container actionsPanel = Box.createVerticalBox ();
            actionsPanel.add (Box.createGlue ());
            Action[] actions = formEditor.fElement.getActions ();
            for (int i = 0; i < actions.length; i++) {
                Container actionPanel = Box.createHorizontalBox ();
                actionPanel.add (Box.createGlue ());
                JButton actionButton = new JButton (actions[i]);
                actionPanel.add (actionButton);
                actionPanel.add (Box.createGlue ());
                actionsPanel.add (actionPanel);
            }
            actionsPanel.add (Box.createGlue ());

            this.add (fLabel, BorderLayout.NORTH);
            this.add (fButtonPanel, BorderLayout.SOUTH);

            fScrollPane.setViewportView (actionsPanel);
        }

        /**
         * Fields that belong to a group are shown once, as their group field. For properties [a,
         * b(g), c(g), d] the rows are a, g, d. A group is displayed again only if a field of
         * another group came in between, because inferredField changes only on grouped fields.
         */
        protected void showPropertiesPanel () {
            fPropertiesPanel = new JPanel (fGridBag);
            JLabel spacer;

            TinaField[] properties = formEditor.fElement.getProperties ();
            AbstractTinaField inferredField = null;
            for (int i = 0; i < properties.length; i++) {
                if (properties[i].getTinaFieldGroup () != null) {
                    if (inferredField != properties[i].getTinaFieldGroup ()) {
                        inferredField = (AbstractTinaField) properties[i].getTinaFieldGroup ();
                        displayProperty (inferredField);

                        inferredField.addStatusChangeListener (this);
                    }
                }
                else {
                    displayProperty (properties[i]);
                    properties[i].addStatusChangeListener (this);
                }
            }

            // Put extra space at the bottom of the panel
            fLabelConstraints.weighty = 1.0;
            // weighty 1.0 on this last row takes all the extra vertical space, so the field rows
            // stay packed at the top. Resetting weighty afterwards works because setConstraints
            // already stored a copy.
            spacer = new JLabel (" ");
            fGridBag.setConstraints (spacer, fLabelConstraints);
            fPropertiesPanel.add (spacer);
            fLabelConstraints.weighty = 0.0;

            this.add (fLabel, BorderLayout.NORTH);
            this.add (fButtonPanel, BorderLayout.SOUTH);
            fLabel.setIcon (formEditor.fElement.getIcon ());
            // The title uses the element's icon and toString.
            fLabel.setText (formEditor.fElement.toString ());
            fScrollPane.setViewportView (fPropertiesPanel);

            // Register help for the entire properties panel
            registerHelpTopic (fPropertiesPanel, ((TinaCSHelp) formEditor.fElement).getHelpTag (), ((TinaCSHelp) formEditor.fElement)
                    .getHelpSet ());
        }

        /**
         * The Properties check compares with ==, so it matches only a String that is the same
         * instance as the literal, such as another compile-time constant "Properties". Names of
         * fields that sit inside a group are not map keys (the group's name is), so events
         * carrying those names are ignored here.
         */
        public void formPropertyChanged (String propertyName) {
            // If the element changed then redisplay its properties.
            //
            if (propertyName == "Properties") {
                formElementChanged ();
                // Requests focus for the rebuilt form.
                this.requestFocus ();
            }
            else if (propertyName == null) {
                // If a null property is propagated, update all editors.
                //
                Iterator fieldIt = fEditors.keySet ().iterator ();
                // Refreshes every editor on display for a null property name.
                while (fieldIt.hasNext ()) {
                    ((TinaTableCellEditor) fEditors.get (fieldIt.next ())).update ();
                }
            }
            else {
                // Only refresh views for properties that this Form Editor knows about.
                //
                if (fFields.get (propertyName) != null) {
                    updateTinaFieldDisplay (propertyName);
                }
            }
        }

        /**
         * The name must be a key in fFields, fEditors and fIcons, or the lookups return null and
         * the calls fail. The title is refreshed too, since the element's toString and icon may
         * depend on the changed field.
         */
        protected void updateTinaFieldDisplay (String propertyName) {
            TinaField field = (TinaField) fFields.get (propertyName);
            // Update the editor.
            //
            ((TinaTableCellEditor) fEditors.get (propertyName)).update ();

            // Update the Icon
            //
            ((JLabel) fIcons.get (propertyName)).setIcon (TinaConstants
                    .getDiagnosticIcon (((Diagnosable) field).getMaximumDiagnosticSeverity ()));
            ((JLabel) fIcons.get (propertyName)).setToolTipText (field.getToolTipText ());

            // Update the title
            //
            fLabel.setIcon (formEditor.fElement.getIcon ());
            fLabel.setText (formEditor.fElement.toString ());
        }

        // Action configuration
        //
        protected void configureActions () {
            // Each action is enabled only when its find method returns an element. At the last
            // element, for example, Next is disabled and named "Edit Next".
            configureNavigationAction (formEditor.fNextAction, formEditor.findNextElement (), "Next");
            configureNavigationAction (formEditor.fPreviousAction, formEditor.findPreviousElement (), "Previous");
            configureNavigationAction (formEditor.fNextPeerAction, formEditor.findNextPeerElement (), "Next Peer");
            configureNavigationAction (formEditor.fPreviousPeerAction, formEditor.findPreviousPeerElement (), "Previous Peer");
            configureNavigationAction (formEditor.fParentAction, formEditor.findParentElement (), "Parent");
            configureNavigationAction (formEditor.fChildAction, formEditor.findChildElement (), "Child");

            configureNewPopupMenu ();
        }

        /**
         * With element X the action becomes "Edit X" with tooltip "Select/Edit X". With null, the
         * default name is used and the action is disabled.
         */
        protected void configureNavigationAction (Action action, TinaDocumentElement element, String defaultName) {
            String name = "Edit " + ((element == null) ? defaultName : element.toString ());

            action.setEnabled (element != null);
            action.putValue (Action.NAME, name);
            action.putValue (Action.SHORT_DESCRIPTION, "Select/" + name);
        }

        protected void configureNewPopupMenu () {
            // Fill the popup menu with the actions of the lead element.
            //
            fNewPopupMenu.removeAll ();
            // Starts disabled and is enabled inside the loop, so the New button is usable only
            // when the element has at least one action.
            fNewButton.setEnabled (false);
            Action[] actions;
            TinaDocumentElement element = formEditor.fElement;

            if (element != null) {

                actions = element.getActions ();

                for (int i = 0; i < actions.length; i++) {
                    fNewPopupMenu.add (actions[i]);
                    fNewButton.setEnabled (true);
                }
            }
        }

        // CellEditorListener
        //
        public void editingStopped (ChangeEvent e) {
            // Do nothing.
        }

        /**
         * Empty, like editingStopped, because editors update their fields themselves.
         */
        public void editingCanceled (ChangeEvent e) {
            // Do nothing.
        }

        /**
         * The event source must be a TinaField. A field inside a group is mapped to its group's
         * name, because only the group row is stored in the maps.
         */
        public void propertyChange (PropertyChangeEvent event) {
            TinaField field = (TinaField) event.getSource ();
            if (field.getTinaFieldGroup () == null)
                updateTinaFieldDisplay (field.getName ());
            else
                updateTinaFieldDisplay (((AbstractTinaField) field.getTinaFieldGroup ()).getName ());
        }

    }

    /**
     * formElementChanged signals that the whole element was replaced. formPropertyChanged passes a
     * single property name, or null to mean all properties.
     */
    public interface FormEditorListener {
        public void formElementChanged ();

        public void formPropertyChanged (String property);
    }

}
