/*
 * Base class for elements of a tree-shaped document that act as a Swing tree node, a table row of
 * properties and a source of validation. Children live in fChildren in document order, and only
 * visible children have their tree node attached under this element's tree node. add, insert and
 * remove keep parent, document, visibility and index numbers in step, then fire an "Elements"
 * change and record an undo edit. Changes fired through fPropertyChangeSupport reach a listener
 * set up in the constructor that calls runValidation, which runs ancestors' validators before this
 * element's own. Tool data is a key-to-binding map written to and read from a "ToolData" child
 * element, and clone rebuilds a new instance from getDomElement.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.model.undo.TinaDocumentElementAddEdit;
import edu.belsavel.tina.model.undo.TinaDocumentElementRemoveEdit;
import edu.belsavel.tina.table.TableRowEvent;
import edu.belsavel.tina.table.TableRowListener;
import edu.belsavel.util.RefreshUndoManager;
import edu.belsavel.util.diagnostics.Diagnosable;
import edu.belsavel.util.diagnostics.Diagnostic;
import edu.belsavel.util.diagnostics.DiagnosticManager;
import edu.belsavel.util.diagnostics.MultiObjectStaticValidater;
import edu.belsavel.util.diagnostics.MultiObjectValidater;
import edu.belsavel.util.diagnostics.Validater;
import edu.belsavel.util.diagnostics.Validation;
import edu.belsavel.util.jdombinding.JdomBinding;
import edu.belsavel.util.jdombinding.JdomBindingFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jdom.Element;

/**
 * A default implementation of TinaDocumentElement.
 * Subclasses still have to implement getDomElement().
 */
public abstract class AbstractTinaDocumentElement implements TinaDocumentElement, Validation {

    public static final String DOCUMENT = "Document";


    /**
     * Counter shared by all instances: each new element takes the current value and advances it,
     * so the first element created gets 0 and the next gets 1.
     */
    protected static int NEXT_OBJECT_ID = 0;

    /**
     * Assigned during field initialisation, before the constructor body runs.
     */
    protected int ObjectId = getNextObjectId();

    public final synchronized int getNextObjectId() {
        return NEXT_OBJECT_ID++;
    }

    public int getObjectId() {
        return ObjectId;
    }


    protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Both lists keep registration order; runValidation and runAllValidation walk them in that
     * order.
     */
    protected Vector fValidationListeners = new Vector();
    protected Vector fStaticValidationListeners = new Vector();

    /**
     * May stay null until getTinaDocument copies it from the parent.
     */
    protected TinaDocument fDocument;

    /**
     * After setNumber(i), fFinalIndexNumber holds i (this element's own number) and fIndexNumber
     * holds i + 1, the next free number returned to the caller.
     */
    protected int fIndexNumber = 1;
    protected int fFinalIndexNumber = 1;
    /**
     * Read by findRenumberRoot to decide how far up renumbering must start.
     */
    protected boolean fConsumesMultipleIndeces = false;
    /**
     * True when this element's tree node is attached under the parent's tree node.
     */
    protected boolean fIsVisible = false;

    protected EventListenerList fEventListeners = new EventListenerList();
    /**
     * A set, so adding the same listener twice keeps one entry; notification order follows the
     * hash set, not registration.
     */
    protected Set fTableRowListeners = new HashSet();
    /**
     * Keys are interned by putToolData and getToolData.
     */
    protected Map fToolData = new HashMap();

    /**
     * One tree node per element, wrapping this element; the parent inserts it into its own node
     * when this element becomes visible.
     */
    protected TinaDocumentTreeNode fTreeNode = new TinaDocumentTreeNode(this);
    /**
     * Holds visible and hidden children alike; positions here are child-list indices, unlike the
     * visible-only tree indices used by drop.
     */
    protected Vector fChildren = new Vector();
    protected AbstractTinaDocumentElement fParent = null;

    public static final String LABEL = "Label";
    protected TinaField fLabel = new DefaultTinaField(this, LABEL, false);
    private TinaField[] fProperties = new TinaField[0];
    /**
     * An empty array means getActions defers to the parent.
     */
    protected Action[] fActions = new Action[0];

    protected String fHelpSet = null;
    protected String fHelpTag = null;

    /**
     * The listener sends every delivered property change, whether from this element or a
     * validater-watched field, into runValidation with the event's source and property name.
     */
    public AbstractTinaDocumentElement() {
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                runValidation(event.getSource(), event.getPropertyName());
            }
        });

    }

    @Override
    public Action[] getActions() {
        // Walks up the ancestors until one has actions; the root returns its own array even when
        // empty.
        if (fActions.length != 0 || getParent() == null) {
            return fActions;
        }
        return (getParent().getActions());
    }

    @Override
    public TinaDocumentTreeNode getTreeNode() {
        return fTreeNode;
    }

    @Override
    public TinaDocument getTinaDocument() {
        TinaDocumentElement parent;
        parent = getParent();

        // Lazy inheritance: the first call on a child of an element whose document is D sets D on
        // the child and, through setTinaDocument, on its whole subtree.
        if (fDocument == null && parent != null) {
            setTinaDocument(parent.getTinaDocument());
        }
        return fDocument;
    }

    @Override
    public void setTinaDocument(TinaDocument doc) {
        TinaDocument tmp = fDocument;
        fDocument = doc;
        // 0 selects all children, visible or not
        Iterator iterator = getChildren(0).iterator();
        TinaDocumentElement element;
        while (iterator.hasNext()) {
            element = (TinaDocumentElement) iterator.next();
            element.setTinaDocument(doc);
        }
    }

    /**
     * Depth first: each child subtree runs its validation before this element runs its own
     * validators.
     */
    public void elementInsertedIntoHierarchy() {
        Iterator iterator = getChildren(0).iterator();
        TinaDocumentElement element;
        while (iterator.hasNext()) {
            element = (TinaDocumentElement) iterator.next();
            element.elementInsertedIntoHierarchy();
        }
        runAllValidation();
    }

    /**
     * Add arbitrary JDOM data that tools can read and write, in order to
     * store extra information in the document.
     * @param key a key for this data
     * @param object a binding object for this data
     */
    public void putToolData(String key, JdomBinding object) {
        // A second put with the same key replaces the earlier binding.
        fToolData.put(key.intern(), object);
    }

    /**
     * Get the tool data for the given key.
     * @param key the key
     * @return the JDOM binding object for this key, or null if none is defined.
     */
    public JdomBinding getToolData(String key) {
        return (JdomBinding) fToolData.get(key.intern());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Removing first means a listener registered twice is still notified once, since
        // PropertyChangeSupport would otherwise keep both copies.
        fPropertyChangeSupport.removePropertyChangeListener(listener);
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(property, listener);
        fPropertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    /**
     * Fires the property change, marks the document as changed if change is true,
     * and notifies the table row listeners.
     */

    protected void firePropertyChange(PropertyChangeEvent event, boolean change) {
        fPropertyChangeSupport.firePropertyChange(event);
        if (change && getTinaDocument() != null) {
            getTinaDocument().setChanged(true);
        }
        fireTableRowChange(new TableRowEvent(this, TableRowEvent.ALLCHANGED));
    }

    /**
     * Fires a property change, and marks the document as changed.
     */

    public void firePropertyChange(PropertyChangeEvent event) {
        firePropertyChange(event, true);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(property, listener);
    }

    /**
     * Add a TreeModelListener for TreeNode related events.
     */
    public void addTreeModelListener(TreeModelListener listener) {
        // The Class object is looked up once and cached in a static field; add and remove must use
        // the same key for removal to match.
        fEventListeners.add((treeModelListenerClass == null) ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass, listener);
    }

    /**
     * Remove a TreeModelListener for TreeNode related events.
     */
    public void removeTreeModelListener(TreeModelListener listener) {
        fEventListeners.remove((treeModelListenerClass == null) ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass, listener);
    }

    /**
     * Default has no type name, so getColumnName also returns null unless a subclass overrides
     * this.
     */
    public String getTypeName() {
        return null;
    }

    public TinaField[] getProperties() {
        return fProperties;
    }

    /**
     * Replacing the array fires a "Properties" change (marking the document changed and notifying
     * rows), then a structure change so tables rebuild columns.
     */
    public void setProperties(TinaField[] properties) {

        TinaField[] oldProperties = fProperties;
        fProperties = properties;

        firePropertyChange(new PropertyChangeEvent(this, "Properties", oldProperties, fProperties));
        fireTableRowChange(new TableRowEvent(this, TableRowEvent.STRUCTURECHANGED));

        // A different column count may add or drop fields with their own diagnostics, so a
        // "Diagnostics" change with null values is fired to refresh views.
        if (oldProperties.length != properties.length) {
            diagnosticChange(null, null);
        }
    }

    public Vector getChildren() {
        return getChildren(1);
    }

    /**
     * type 1 selects the visible children, 2 the hidden ones, anything else all of them.
     */
    public Vector getChildren(int type) {
        // Returns a fresh Vector in child-list order, so callers may modify it without touching
        // fChildren.
        Vector result = new Vector();
        Iterator iterator = fChildren.iterator();
        TinaDocumentElement element;

        while (iterator.hasNext()) {
            element = (TinaDocumentElement) iterator.next();
            switch (type) {
                case 1:
                    if (element.isVisible()) {
                        result.add(element);
                    }
                    break;
                case 2:
                    if (!element.isVisible()) {
                        result.add(element);
                    }
                    break;
                default:
                    result.add(element);
                    break;
            }
        }
        return result;
    }

    /**
     * Pre-order walk. Example: root with visible A (whose child B is hidden) and hidden C; type 1
     * from root without self gives [A] because hidden subtrees are skipped, type 2 gives [B, C]
     * because each child is added only when hidden but every subtree is still searched.
     */
    protected Vector _getAllChildren(Vector vector, boolean self, int type) {
        Iterator iterator;

        if (self) {
            vector.add(this);
        }

        iterator = fChildren.iterator();
        TinaDocumentElement element;

        while (iterator.hasNext()) {
            element = (TinaDocumentElement) iterator.next();
            switch (type) {
                case 1:
                    if (element.isVisible()) {
                        vector.addAll(element.getAllChildren(true, type));
                    }
                    break;
                case 2:
                    vector.addAll(element.getAllChildren(!element.isVisible(), type));
                    break;
                default:
                    vector.addAll(element.getAllChildren(true, type));
                    break;
            }
        }

        return vector;
    }

    public Vector getAllChildren(boolean self, int type) {
        return _getAllChildren(new Vector(), self, type);
    }

    public Vector getAllChildren(boolean self) {
        return _getAllChildren(new Vector(), self, 1);
    }

    public Vector getAllChildren() {
        return _getAllChildren(new Vector(), false, 1);
    }

    /**
     * Fires "Parent" only on a real change; that also marks the document changed through
     * firePropertyChange.
     */
    public void setParent(TinaDocumentElement parent) {
        if (fParent != parent) {
            AbstractTinaDocumentElement tmp = fParent;
            fParent = (AbstractTinaDocumentElement) parent;
            firePropertyChange(new PropertyChangeEvent(this, "Parent", tmp, fParent));
        }
    }

    public TinaDocumentElement getParent() {
        return fParent;
    }

    /**
     * Tooltips are HTML, and diagnostics are in RED underneath their parent
     * objects.
     */

    public String getToolTipText() {
        // Builds HTML with the element text followed by a bulleted list of diagnostics, each in
        // red; with no diagnostics no list is written.
        StringBuffer buf = new StringBuffer("<html>");
        buf.append(toString());

        Iterator diagnostics = getDiagnostics().iterator();

        if (diagnostics.hasNext()) {
            buf.append("<ul>");
            while (diagnostics.hasNext()) {
                buf.append("<li><FONT color=Red>" + diagnostics.next() + "</FONT>");
            }
            buf.append("</ul>");
        }

        buf.append("</html>");
        return buf.toString();
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * Each ToolDataItem must carry a Key attribute; its first child element is turned into a
     * binding by JdomBindingFactory, and an item that fails is printed and skipped so later items
     * still load.
     */
    public void initializeFromDom(Element element) {
        Element toolData = (Element) element.getChild("ToolData");
        String key;
        JdomBinding binding;

        if (toolData != null) {
            Element toolDataItem;
            Iterator iterator = toolData.getChildren("ToolDataItem").iterator();
            while (iterator.hasNext()) {
                toolDataItem = (Element) iterator.next();
                key = toolDataItem.getAttributeValue("Key").intern();
                try {
                    binding = (JdomBinding) JdomBindingFactory.createObject((Element) toolDataItem.getChildren().get(0));
                    putToolData(key, binding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Drops every existing child after tool data is read, without undo edits or renumbering.
        clear();
    }

    /**
     * Writes a ToolData element only when tool data exists; keys whose binding is null are left
     * out, and item order follows the hash map.
     */
    protected void initializeDomElement(Element element) {
        if (!fToolData.isEmpty()) {
            Element toolData = new Element("ToolData");
            element.addContent(toolData);

            String key;
            JdomBinding binding;

            Iterator iterator = fToolData.keySet().iterator();
            Element toolDataItem;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                binding = getToolData(key);

                if (binding != null) {
                    toolDataItem = new Element("ToolDataItem");
                    toolData.addContent(toolDataItem);
                    toolDataItem.setAttribute("Key", key);
                    toolDataItem.addContent(binding.getDomElement());
                }
            }
        }
    }

    public int getColumnCount() {
        // One column per property, in fProperties order.
        return getProperties().length;
    }

    /**
     * The column name of this element is its type name.
     */

    public String getColumnName() {
        return getTypeName();
    }

    public String getColumnName(int columnIndex) {
        // Unlike the other column accessors, this one has no range check, so an index past the
        // properties throws.
        return getProperties()[columnIndex].getName();
    }

    /**
     * Returns the class of the TinaField object itself, not of its value; past the last property
     * it returns Object.
     */
    public Class getColumnClass(int columnIndex) {
        TinaField tinaField = getTinaFieldAt(columnIndex);
        return (tinaField != null) ? tinaField.getClass() : objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
    }

    public Object getValueAt(int columnIndex) {
        if (columnIndex < fProperties.length) {
            return fProperties[columnIndex].getValue();
        }
        return null;
    }

    public TinaField getTinaFieldAt(int columnIndex) {
        if (columnIndex < fProperties.length) {
            return fProperties[columnIndex];
        }
        return null;
    }

    public void setValueAt(int columnIndex, Object aValue) {
        if (columnIndex < fProperties.length) {
            TinaField tf = fProperties[columnIndex];
            // Compared by identity, so an equal but distinct value is still set.
            if (tf.getValue() != aValue) {
                tf.setValue(aValue);
            }
        }
    }

    public boolean isCellEditable(int column) {
        if (column < fProperties.length) {
            return fProperties[column].isEditable();
        }
        return false;
    }

    public void addTableRowListener(TableRowListener listener) {
        fTableRowListeners.add(listener);
    }
    public void removeTableRowListener(TableRowListener listener) {
        fTableRowListeners.remove(listener);
    }

    /**
     * Calls each registered TableRowListener with the same event object.
     */
    public void fireTableRowChange(TableRowEvent event) {
        Iterator iterator = fTableRowListeners.iterator();
        TableRowListener listener;
        while (iterator.hasNext()) {
            listener = (TableRowListener) iterator.next();
            listener.tableRowChanged(event);
        }
    }

    /**
     * The "name" here is the TinaField itself, so the value is read straight from it; any other
     * non-null type fails the cast.
     */
    public Object getNamedProperty(Object propertyName) {
        // Just grab the value right from the TinaField.

        if (propertyName != null) {
            return ((TinaField) propertyName).getValue();
        }
        return null;
    }

    public void setNamedProperty(Object propertyName, Object propertyValue) {
        // Just set the value right on the TinaField.
        TinaField tf = (TinaField) propertyName;
        if (tf.getValue() != propertyValue) {
            tf.setValue(propertyValue);
        }
    }

    /**
     * Linear search returning the first property whose name matches, or null when none does.
     */
    protected TinaField findNamedProperty(String propertyName) {
        int i;
        for (i = 0; i < fProperties.length; i++) {
            if (fProperties[i].getName().equals(propertyName)) {
                return fProperties[i];
            }
        }
        return null;
    }

    public Object getNamedProperty(String propertyName) {
        TinaField tf = findNamedProperty(propertyName);
        if (tf != null) {
            return tf.getValue();
        } else {
            return null;
        }
    }

    /**
     * Unlike the getter, no null check: the name must match a property in fProperties.
     */
    public void setNamedProperty(String propertyName, Object propertyValue) {
        TinaField tf = findNamedProperty(propertyName);
        tf.setValue(propertyValue);
    }

    /**
     * The tag comes first in the arguments, the set second.
     */
    public void setHelpSetAndTag(String helpTag, String helpSet) {
        fHelpSet = helpSet;
        fHelpTag = helpTag;
    }

    public String getHelpSet() {
        return fHelpSet;
    }

    public String getHelpTag() {
        return fHelpTag;
    }

    /**
     * Needs a no-argument constructor on the runtime class; the copy is rebuilt from this
     * element's DOM, so it gets a new object id and no parent.
     */
    public Object clone() {
        Class c = this.getClass();
        TinaDocumentElement tde = null;
        try {
            tde = (TinaDocumentElement) c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        tde.initializeFromDom(getDomElement());
        return tde;
    }

    public int compareTo(Object object) {
        // Ordering follows the tree nodes, not the index numbers.
        return fTreeNode.compareTo(((TinaDocumentElement) object).getTreeNode());
    }

    /*
        this element's index in the document.
    */

    public int getIndexNumber() {
        return fIndexNumber;
    }

    public int getFinalIndexNumber() {
        return fFinalIndexNumber;
    }

    public abstract Element getDomElement();

    /**
     * Example: setNumber(5) with two visible children sets 5 as the final number; the children are
     * numbered from 1 on their own, getting 1 and 2, then fIndexNumber becomes 6 and 6 is
     * returned. Hidden children keep their old numbers.
     */
    public int setNumber(int i) {

        fIndexNumber = i;
        fFinalIndexNumber = fIndexNumber;
        int j = 1;
        Iterator iterator = getChildren().iterator();
        TinaDocumentElement tde;
        while (iterator.hasNext()) {
            tde = (TinaDocumentElement) iterator.next();
            j = tde.setNumber(j);
        }
        fIndexNumber += 1;
        return fIndexNumber;
    }

    public boolean getConsumesMultipleIndeces() {
        return fConsumesMultipleIndeces;
    }

    public void setConsumesMultipleIndeces(boolean flag) {
        fConsumesMultipleIndeces = flag;
    }

    /**
     * Some indeces to elements need to be renumbered, but not all.
     * Renumbering starts at the root found by findRenumberRoot().
     */

    public void renumberIndeces() {
        TinaDocumentElement topLevelOfRenumber = findRenumberRoot();
        // The root keeps its current number and only its subtree's numbers are recomputed.
        topLevelOfRenumber.setNumber(((AbstractTinaDocumentElement) topLevelOfRenumber).getFinalIndexNumber());
    }

    /**
     * Climbs while elements consume multiple indices and returns the first one that does not.
     * Example: a child C that consumes under a parent P that does not returns P; a child that does
     * not consume returns itself; if every ancestor consumes, the topmost is returned.
     */
    protected TinaDocumentElement findRenumberRoot() {
        TinaDocumentElement r = this;
        TinaDocumentElement result = r;
        for (; r != null && r.getConsumesMultipleIndeces() == true; r = r.getParent()) {
            result = r;
        }
        if (r == null) {
            r = result;
        }
        return r;
    }


    public String getLabel() {
        // Goes through the TinaField overload, so the label field need not be listed in
        // fProperties; its value must be a String.
        return (String) getNamedProperty(fLabel);
    }

    public void setLabel(String label) {
        setNamedProperty(fLabel, label);
    }

    /**
     * @return Drag is always acceptable from any tree object.
     */
    public boolean isDragAcceptable() {
        return true;
    }

    public boolean isDropAcceptable(MutableTreeNode mtn, int index) {
        return false;
    }

    /**
     * index is a position among visible tree children; movingNode must be a DefaultMutableTreeNode
     * whose user object is the moving element.
     */
    public void drop(MutableTreeNode movingNode, int index) {
        TinaDocumentElement movingElement = (TinaDocumentElement) ((DefaultMutableTreeNode) movingNode).getUserObject();
        TinaDocumentElement movingParent = movingElement.getParent();

        // Removing the node from this element first shifts the later
        // positions down by one.

        if (movingParent == this &&
                ((DefaultMutableTreeNode) getTreeNode()).getIndex(movingNode) < index) {
            index--;
        }

        if (movingParent != null) {
            // Removal also hides the element and records a remove edit, so the later add or insert
            // records a separate add edit.
            movingParent.remove(movingElement);
        }

        // An index of -2 appends the element instead of inserting it at a position.

        if (index == -2) {
            add(movingElement, true);
        } else {
            insert(movingElement, getChildListIndex(index), true);
        }
    }

    /**
     * Converts a position among the visible children into a position in the full child list.
     */
    private int getChildListIndex(int treeIndex) {
        Vector visible = getChildren();
        if (treeIndex < visible.size()) {
            return fChildren.indexOf(visible.get(treeIndex));
        }
        return fChildren.size();
    }

    /**
     * Order matters: the child must be in fChildren and have this element as parent before
     * setVisible, since the parent computes the tree position from fChildren.
     */
    public void add(TinaDocumentElement element, boolean showInTree) {
        fChildren.add(element);
        element.setParent(this);
        element.setTinaDocument(getTinaDocument());
        element.setVisible(showInTree);
        renumberIndeces();

        element.elementInsertedIntoHierarchy();

        firePropertyChange(new PropertyChangeEvent(this, "Elements", null, element));
        RefreshUndoManager m = RefreshUndoManager.getActiveUndoManager();
        // The undo edit stores the child's list index, found after the append.
        m.addEdit(new TinaDocumentElementAddEdit(this, element, fChildren.indexOf(element), "Add " + element));
    }

    /**
     * if showInTree == true, the element's tree node is shown under this element's tree node
     */

    public void insert(TinaDocumentElement element, int index, boolean showInTree) {
        // Removing first turns inserting an existing child into a move; index counts positions
        // after that removal.
        fChildren.remove(element);
        fChildren.insertElementAt(element, index);
        element.setParent(this);
        element.setTinaDocument(getTinaDocument());
        element.setVisible(showInTree);
        renumberIndeces();

        element.elementInsertedIntoHierarchy();

        firePropertyChange(new PropertyChangeEvent(this, "Elements", null, element));
        RefreshUndoManager m = RefreshUndoManager.getActiveUndoManager();
        m.addEdit(new TinaDocumentElementAddEdit(this, element, index, "Add " + element));
    }

    public void remove(TinaDocumentElement childToRemove) {
        int indexOfChildToRemove = fChildren.indexOf(childToRemove);
        // Hidden while the parent link still exists, so the parent can detach the tree node; the
        // index is captured earlier for the undo edit.
        childToRemove.setVisible(false);
        fChildren.remove(childToRemove);
        childToRemove.setParent(null);
        renumberIndeces();

        firePropertyChange(new PropertyChangeEvent(this, "Elements", childToRemove, null));
        RefreshUndoManager m = RefreshUndoManager.getActiveUndoManager();
        m.addEdit(new TinaDocumentElementRemoveEdit(this, childToRemove, indexOfChildToRemove, "Remove " + childToRemove));
    }

    public void clear() {
        // Detaches every child, hidden ones too, but records no undo edit and does not renumber.
        Iterator iterator = getChildren(0).iterator();
        TinaDocumentElement element;
        while (iterator.hasNext()) {
            element = (TinaDocumentElement) iterator.next();
            element.setVisible(false);
            element.setParent(null);
        }
        fChildren.clear();
    }

    public boolean isVisible() {
        return fIsVisible;
    }
    public void setVisible(boolean flag) {
        // The parent compares the new flag against the still-old fIsVisible, so the field must
        // change only afterwards; with no parent just the flag changes.
        if (getParent() != null)
            ((AbstractTinaDocumentElement) getParent()).setVisible(this, flag);
        fIsVisible = flag;
    }

    /**
     * Does nothing when visibility is unchanged; otherwise attaches or detaches the tree node and
     * fires "Elements".
     */
    private void setVisible(TinaDocumentElement element, boolean flag) {
        if (flag != element.isVisible()) {
            TinaDocumentTreeNode treeNode = element.getTreeNode();
            if (flag) {
                fTreeNode.insert(treeNode, getInsertionIndex(element));
                firePropertyChange(new PropertyChangeEvent(this, "Elements", null, element));
            } else {
                fTreeNode.remove(treeNode);
                firePropertyChange(new PropertyChangeEvent(this, "Elements", element, null));
            }
        }
    }

    /**
     * Counts visible children before the element in fChildren, the element itself not yet counted
     * as visible. Example: [A visible, H hidden, E] gives 1 for E. An element not found gets the
     * count of all visible children.
     */
    protected int getInsertionIndex(TinaDocumentElement element) {
        int count = 0;
        TinaDocumentElement candidate;
        Iterator iterator = getChildren(0).iterator();

        while (iterator.hasNext()) {
            candidate = (TinaDocumentElement) iterator.next();
            if (candidate == element) {
                return count;
            }
            if (candidate.isVisible()) {
                count += 1;
            }
        }
        return count;
    }

    public List getDiagnostics() {
        // Combines this element's own diagnostics with those of each property; every property must
        // be Diagnosable.
        List list = DiagnosticManager.getDiagnostics(this);
        for (int i = 0; i < fProperties.length; i++) {
            list.addAll(((Diagnosable) fProperties[i]).getDiagnostics());
        }
        return list;
    }

    public int getMaximumDiagnosticSeverity() {
        return DiagnosticManager.getMaximumDiagnosticSeverity(this);
    }

    public void diagnosticChange(Diagnostic oldDiagnostic, Diagnostic newDiagnostic) {
        firePropertyChange(new PropertyChangeEvent(this, "Diagnostics", oldDiagnostic, newDiagnostic));
    }

    public List getDiagnostics(boolean recursive) {
        List list = getDiagnostics();
        Iterator iterator;
        if (recursive) {
            // Only visible children are included, each with its whole visible subtree.
            for (iterator = getChildren().iterator(); iterator.hasNext(); ) {
                list.addAll(((TinaDocumentElement) iterator.next()).getDiagnostics(true));
            }
        }
        return list;
    }

    public int getMaximumDiagnosticSeverity(boolean recurse) {
        int severity = getMaximumDiagnosticSeverity();
        if (recurse) {
            Iterator iterator = getChildren().iterator();
            // stops early once severity 4 is reached
            while (iterator.hasNext() && severity < 4) {
                // Each child's value already covers its own visible subtree.
                severity = Math.max(severity, ((TinaDocumentElement) iterator.next()).getMaximumDiagnosticSeverity(true));
            }
        }
        return severity;
    }

    public boolean hasErrors() {
        return DiagnosticManager.hasErrors(this);
    }

    public void addValidater(Validater validater) {
        // The validater is itself a PropertyChangeListener registered once per watched property
        // name.
        String[] properties = validater.getWatchProperties();
        for (int i = 0; i < properties.length; i++) {
            addPropertyChangeListener(properties[i], validater);
        }
    }

    public void addMultiObjectValidater(MultiObjectValidater validater) {
        // A Vector, so the same validater added twice runs twice.
        fValidationListeners.add(validater);
    }

    public void addMultiObjectValidater(MultiObjectStaticValidater validater) {
        fStaticValidationListeners.add(validater);
    }

    public void runValidation(Object source, String property) {
        // Ancestors run first, so the root's validators see a change before the element where it
        // happened.
        if (getParent() != null) {
            getParent().runValidation(source, property);
        }
        for (Iterator iter = fValidationListeners.iterator(); iter.hasNext();) {
            MultiObjectValidater validater = (MultiObjectValidater) iter.next();
            if (validater.shouldRun(source, property)) {
                validater.runValidation(source, property);
            }
        }
        for (Iterator iter = fStaticValidationListeners.iterator(); iter.hasNext();) {
            MultiObjectStaticValidater validater = (MultiObjectStaticValidater) iter.next();
            if (validater.shouldRun(source, property)) {
                // Static validaters get this element as context because they keep no element of
                // their own.
                validater.runValidation(this, source, property);
            }
        }
    }

    /**
     * Runs only this element's validaters, unfiltered by shouldRun, and not the ancestors'.
     */
    protected void runAllValidation() {
        Iterator iter = fValidationListeners.iterator();
        while (iter.hasNext()) {
            MultiObjectValidater validater = (MultiObjectValidater) iter.next();
            validater.runAllValidation();
        }
        iter = fStaticValidationListeners.iterator();
        while (iter.hasNext()) {
            MultiObjectStaticValidater validater = (MultiObjectStaticValidater) iter.next();
            validater.runAllValidation(this);
        }
    }

    /**
     * Both caches are filled lazily on first use through classForName.
     */
    static Class treeModelListenerClass;
    static Class objectClass;

    /* Looks up a class by name for the cached class fields above. */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
