/*
 * Keeps the shared state of a node in the editable document tree: the node's tree position, its
 * list of typed fields (properties), its per-tool data and its changed flag. Each element owns one
 * TinaDocumentTreeNode whose user object is the element itself, so parent and children are always
 * read back from the Swing tree rather than stored separately. Field and child changes go through
 * firePropertyChange, which notifies bean listeners, marks the element and its ancestors changed,
 * and then tells table row listeners to redraw. Insertions and removals can post undoable edits to
 * the controller's shared undo support, and tool data is written to and read from JDOM elements.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.JdomBindingFactory;
import edu.belsavel.tina.model.undo.TinaDocumentElementAddEdit;
import edu.belsavel.tina.model.undo.TinaDocumentElementRemoveEdit;
import edu.belsavel.tina.table.TableRowEvent;
import edu.belsavel.tina.table.TableRowListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

public abstract class AbstractTinaDocumentElement implements TinaDocumentElement
{
    /**
     * Class-wide counter shared by every element; each new element takes the current value and
     * then increments it, so ids follow creation order starting at 0.
     */
    protected static int NEXT_OBJECT_ID = 0;

    protected int ObjectId = getNextObjectId();
    protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
    protected TinaDocument fDocument;
    protected EventListenerList fEventListeners = new EventListenerList();
    protected Set fTableRowListeners = new HashSet();
    protected Map fToolData = new HashMap();
    /**
     * The node's user object is this element, which is how getParent, getChildren and
     * getAllChildren map tree nodes back to elements.
     */
    protected TinaDocumentTreeNode fTreeNode = new TinaDocumentTreeNode(this);
    /**
     * Starts empty, so the table, validity and tooltip methods see zero columns until
     * setProperties is called.
     */
    private TinaField[] fProperties = new TinaField[0];

    protected boolean fChanged = false;

    // Lazily loaded class objects.
    static Class sTreeModelListenerClass;
    static Class sObjectClass;
    static Class sAbstractTinaDocumentElementClass;

    public final int getNextObjectId()
    {
        return NEXT_OBJECT_ID++;
    }

    public int getObjectId()
    {
        return ObjectId;
    }

    public TinaDocumentTreeNode getTreeNode()
    {
        return fTreeNode;
    }

    /**
     * The document is found lazily: if none was set, it is taken from the parent chain and cached,
     * so a detached element with no document returns null.
     */
    public TinaDocument getTinaDocument()
    {
        TinaDocumentElement lElement = getParent();
        if ((fDocument == null) && (lElement != null))
        {
            fDocument = lElement.getTinaDocument();
        }
        return fDocument;
    }

    public void setTinaDocument(TinaDocument iDocument)
    {
        // A null document is ignored, and an equal one stops the recursion, so re-setting the same
        // document does not walk the subtree again.
        if ((fDocument != iDocument) && (iDocument != null))
        {
            fDocument = iDocument;

            Iterator lIter = getChildren().iterator();
            while (lIter.hasNext())
            {
                TinaDocumentElement lElement = (TinaDocumentElement)lIter.next();
                lElement.setTinaDocument(iDocument);
            }
        }
    }

    public void putToolData(String iKey, JdomBinding iValue)
    {
        fToolData.put(iKey, iValue);
    }

    public JdomBinding getToolData(String iKey)
    {
        return (JdomBinding)fToolData.get(iKey);
    }

    //------------------------------------------------------------------------
    // PropertyChangeListenerSupport
    public void addPropertyChangeListener(PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(iListener);
    }

    public void addPropertyChangeListener(String iPropertyName,
                                          PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(iPropertyName, iListener);
    }

    /**
     * Unlike the normal bean firePropertyChange this one takes an argument of whether the event
     * should mark the element as changed.
     */
    protected void firePropertyChange(PropertyChangeEvent iEvent, boolean iRecordChange)
    {
        // Bean listeners hear the event first, then the element and its ancestors are marked
        // changed, and only then are table rows told that every cell may have changed.
        fPropertyChangeSupport.firePropertyChange(iEvent);

        if (iRecordChange)
        {
            setChanged(true);
        }
        fireTableRowChange(new TableRowEvent(this, TableRowEvent.ALLCHANGED));
    }

    public void firePropertyChange(PropertyChangeEvent iEvent)
    {
        firePropertyChange(iEvent, true);
    }

    public void removePropertyChangeListener(PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(iListener);
    }

    public void removePropertyChangeListener(String iPropertyName,
                                             PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(iPropertyName, iListener);
    }

    /**
     * The listener class object is looked up once and cached in a static field, so add and remove
     * use the same key in the listener list.
     */
    public void addTreeModelListener(TreeModelListener iListener)
    {
        fEventListeners.
            add(sTreeModelListenerClass != null ? sTreeModelListenerClass
                : (sTreeModelListenerClass
                    = classForName("javax.swing.event.TreeModelListener")), iListener);
    }

    public void removeTreeModelListener(TreeModelListener iListener)
    {
        fEventListeners.
            remove(sTreeModelListenerClass != null ? sTreeModelListenerClass :
                (sTreeModelListenerClass
                    = classForName("javax.swing.event.TreeModelListener")), iListener);
    }

    public String getTypeName()
    {
        return null;
    }

    //--------------------------------------------------------------------------------
    // Properties
    public TinaField[] getProperties()
    {
        return fProperties;
    }

    public void setProperties(TinaField[] iProperties)
    {
        TinaField[] lOldProperties = fProperties;
        fProperties = iProperties;

        // Replacing the array is recorded as a change; table listeners get ALLCHANGED from
        // firePropertyChange and then STRUCTURECHANGED, because the column count may differ.
        firePropertyChange(new PropertyChangeEvent(this, "Properties", lOldProperties, fProperties));
        fireTableRowChange(new TableRowEvent(this, TableRowEvent.STRUCTURECHANGED));
    }

    //--------------------------------------------------------------------------------
    // Children
    public Vector getChildren()
    {
        Vector lChildren = new Vector();
        for (Enumeration lEnum = fTreeNode.children(); lEnum.hasMoreElements(); )
        {
            lChildren.add(((TinaDocumentTreeNode)lEnum.nextElement()).getUserObject());
        }
        return lChildren;
    }

    /**
     * Returns all descendants, each child followed by its own descendants.
     */
    public Vector getAllChildren()
    {
        Vector lChildren = new Vector();
        for (Enumeration lEnum = fTreeNode.children(); lEnum.hasMoreElements(); )
        {
            TinaDocumentElement lElement = (TinaDocumentElement)
                ((TinaDocumentTreeNode)lEnum.nextElement()).getUserObject();
            lChildren.add(lElement);
            lChildren.addAll(lElement.getAllChildren());
        }
        return lChildren;
    }

    public Vector getAllChildren(boolean iIncludeSelf)
    {
        Vector lChildren = getAllChildren();
        if (iIncludeSelf)
        {
            lChildren.insertElementAt(this, 0);
        }
        return lChildren;
    }

    public void insert(TinaDocumentElement iChild, int iIndex, boolean iPostEdit)
    {
        // The child's tree node is attached before the document is handed down, so the child's
        // getParent already answers this element when the Elements event fires.
        fTreeNode.insert(iChild.getTreeNode(), iIndex);
        iChild.setTinaDocument(getTinaDocument());
        firePropertyChange(new PropertyChangeEvent(this, "Elements", null, iChild));
        if (iPostEdit)
        {
            DefaultTinaController.sUndoSupport.postEdit(
                new TinaDocumentElementAddEdit(this, iChild, iIndex, "Add " + iChild));
        }
    }

    public void remove(TinaDocumentElement iChild)
    {
        int lIndex = removeChild(iChild);
        DefaultTinaController.sUndoSupport.postEdit(
            new TinaDocumentElementRemoveEdit(this, iChild, lIndex, "Remove " + iChild));
    }

    /**
     * Takes the child out and tells the listeners, posting no edit. Returns the index the child
     * had, read first so that undo can put it back in the same place.
     */
    protected int removeChild(TinaDocumentElement iChild)
    {
        // The index must be read before the node is detached, because it is -1 once the child is
        // gone.
        int lIndex = fTreeNode.getIndex(iChild.getTreeNode());
        fTreeNode.remove(iChild.getTreeNode());
        firePropertyChange(new PropertyChangeEvent(this, "Elements", iChild, null));
        return lIndex;
    }

    public TinaDocumentElement getParent()
    {
        TinaDocumentTreeNode lParent = (TinaDocumentTreeNode)fTreeNode.getParent();
        if (lParent == null)
        {
            return null;
        }
        return (TinaDocumentElement)lParent.getUserObject();
    }

    //--------------------------------------------------------------------------------
    // Tooltip
    public String getToolTipText()
    {
        // Example: an element shown as Foo with one invalid property whose tip is "X is a required
        // property" gives "<html>Foo<ul><li>X is a required property</ul></html>"; with all
        // properties valid it gives "<html>Foo</html>".
        String lToolTip = "<html>" + toString();

        if (!isValid())
        {
            lToolTip += "<ul>";
        }
        for (int i = 0; i < fProperties.length; i++)
        {
            if (!fProperties[i].isValid())
            {
                lToolTip += "<li>" + fProperties[i].getToolTipText();
            }
        }
        if (!isValid())
        {
            lToolTip += "</ul>";
        }
        lToolTip += "</html>";

        return lToolTip;
    }

    public boolean childrenAreValid()
    {
        Iterator lIter = getChildren().iterator();
        while (lIter.hasNext())
        {
            TinaDocumentElement lElement = (TinaDocumentElement)lIter.next();
            // Checks the whole subtree depth-first and stops at the first invalid element.
            if (!lElement.isValid() || !lElement.childrenAreValid())
            {
                return false;
            }
        }
        return true;
    }

    public boolean isValid()
    {
        for (int i = 0; i < fProperties.length; i++)
        {
            if (!fProperties[i].isValid())
            {
                return false;
            }
        }
        return true;
    }

    public boolean isValid(int iIndex)
    {
        // An index at or past the property count is treated as valid; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (iIndex < fProperties.length)
        {
            return fProperties[iIndex].isValid();
        }
        return true;
    }

    public boolean isValid(TinaField iField)
    {
        return iField.isValid();
    }


    public String getToolTipText(int iIndex)
    {
        return fProperties[iIndex].getToolTipText();
    }

    public String getToolTipText(TinaField iField)
    {
        return iField.getToolTipText();
    }

    public Icon getIcon()
    {
        return null;
    }

    //--------------------------------------------------------------------------------
    // Serialization
    public void initializeFromDom(Element iElement)
    {
        // Reads back what initializeDomElement wrote: each ToolDataItem's Key attribute, interned,
        // maps to a binding built by the factory from the item's first child element.
        Element lElement = iElement.getChild("ToolData");
        if (lElement != null)
        {
            Iterator lIter = lElement.getChildren("ToolDataItem").iterator();
            while (lIter.hasNext())
            {
                Element lToolDataItem = (Element)lIter.next();
                String lKey = lToolDataItem.getAttributeValue("Key").intern();
                JdomBinding lObject;
                try
                {
                    lObject = JdomBindingFactory.createObject((Element)lToolDataItem.getChildren().get(0));
                    putToolData(lKey, lObject);
                }
                catch (ClassNotFoundException ex)
                {
                    // A binding whose class cannot be found is skipped and the remaining items are
                    // still loaded.
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void initializeDomElement(Element iElement)
    {
        // No ToolData element is written when the map is empty; the items appear in the map's
        // iteration order, which is not the insertion order.
        if (!fToolData.isEmpty())
        {
            Element lElement = new Element("ToolData");
            iElement.addContent(lElement);
            Iterator lIter = fToolData.keySet().iterator();
            while (lIter.hasNext())
            {
                String lKey = (String)lIter.next();
                Element lToolDataItem = new Element("ToolDataItem");
                lElement.addContent(lToolDataItem);
                lToolDataItem.setAttribute("Key", lKey);
                lToolDataItem.addContent(getToolData(lKey).getDomElement());
            }
        }
    }

    abstract public Element getDomElement();

    //--------------------------------------------------------------------------------
    // Table Model
    public int getColumnCount()
    {
        return getProperties().length;
    }

    public String getColumnName(int iIndex)
    {
        return getProperties()[iIndex].getName();
    }

    public Class getColumnClass(int iIndex)
    {
        TinaField lObject = getTinaFieldAt(iIndex);
        if (lObject != null)
        {
            // The column class is the runtime class of the field object itself, not of its value;
            // past the last property it is Object.
            return lObject.getClass();
        }
        else
        {
            return sObjectClass != null ? sObjectClass : (sObjectClass = classForName("java.lang.Object"));
        }
    }

    public Object getValueAt(int iIndex)
    {
        if (iIndex < fProperties.length)
        {
            return fProperties[iIndex].getValue();
        }
        return null;
    }

    public TinaField getTinaFieldAt(int iIndex)
    {
        if (iIndex < fProperties.length)
        {
            return fProperties[iIndex];
        }
        return null;
    }

    public void setValueAt(int iIndex, Object iNewValue)
    {
        if (iIndex < fProperties.length)
        {
            TinaField lField = fProperties[iIndex];
            Object lOldValue = lField.getValue();
            // The comparison is by reference, so an equal but distinct object is still passed to
            // the field's setValue.
            if (lOldValue != iNewValue)
            {
                lField.setValue(iNewValue);
            }
        }
    }

    public boolean isCellEditable(int iIndex)
    {
        if (iIndex < fProperties.length)
        {
            return fProperties[iIndex].isEditable();
        }
        return false;
    }

    public void addTableRowListener(TableRowListener iListener)
    {
        fTableRowListeners.add(iListener);
    }

    public void removeTableRowListener(TableRowListener iListener)
    {
        fTableRowListeners.remove(iListener);
    }

    public void fireTableRowChange(TableRowEvent iEvent)
    {
        // Listeners are held in a HashSet, so they are called in no fixed order and each listener
        // appears at most once.
        for (Iterator lIter = fTableRowListeners.iterator(); lIter.hasNext(); )
        {
            ((TableRowListener)lIter.next()).tableRowChanged(iEvent);
        }
    }

    //--------------------------------------------------------------------------------
    // Named property access

    public Object getNamedProperty(Object iProperty)
    {
        return ((TinaField)iProperty).getValue();
    }

    public void setNamedProperty(Object iProperty, Object iNewValue)
    {
        TinaField lField = (TinaField)iProperty;
        Object lOldValue = lField.getValue();
        // As in setValueAt, only a different reference reaches the field's setter.
        if (lOldValue != iNewValue)
        {
            lField.setValue(iNewValue);
        }
    }

    protected TinaField findNamedProperty(String iName)
    {
        // Names are matched exactly with equals, and the first field with that name is returned.
        for (int i = 0; i < fProperties.length; i++)
        {
            if (fProperties[i].getName().equals(iName))
            {
                return fProperties[i];
            }
        }
        new Exception("Unknown Property " + iName + " for object " + this).printStackTrace();
        return null;
    }

    public Object getNamedProperty(String iProperty)
    {
        return findNamedProperty(iProperty).getValue();
    }

    public void setNamedProperty(String iProperty, Object iValue)
    {
        findNamedProperty(iProperty).setValue(iValue);
    }

    /**
     * Creates a new instance of this class and initializes it from this element's DOM.
     */
    public Object clone()
    {
        // Needs a public no-argument constructor; if creation fails, the cause is thrown. The copy
        // has a new id and tree node and no parent.
        Class lClass = getClass();
        TinaDocumentElement lNew = null;
        try
        {
            lNew = (TinaDocumentElement)lClass.newInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        ((JdomBinding)lNew).initializeFromDom(getDomElement());
        return lNew;
    }

    /**
     * Returns the class in this object's hierarchy that directly extends
     * AbstractTinaDocumentElement, or null if there is none.
     */
    public Class getRootClass()
    {
        Class lClass = null;
        Class lTemp = getClass();
        // Walks up from the runtime class, remembering the previous class: for C extends B extends
        // AbstractTinaDocumentElement, the loop visits C, then B, then reaches this class and
        // returns B.
        do
        {
            if (lTemp == (sAbstractTinaDocumentElementClass != null ? sAbstractTinaDocumentElementClass :
                (sAbstractTinaDocumentElementClass = classForName("edu.belsavel.tina.model.AbstractTinaDocumentElement"))))
            {
                return lClass;
            }
            lClass = lTemp;
        } while ((lTemp = lTemp.getSuperclass()) != null);
        return null;
    }

    /**
     * Returns the tree node of a clone of this element; iRoot is not used.
     */
    public DefaultMutableTreeNode cloneDescendants(DefaultMutableTreeNode iRoot)
    {
        return ((AbstractTinaDocumentElement)clone()).getTreeNode();
    }

    /**
     * Elements are ordered by object id, that is by the order in which they were created.
     */
    public int compareTo(Object iObject)
    {
        // Integer.compare is used rather than subtraction, so the result cannot overflow.
        return Integer.compare(ObjectId, ((TinaDocumentElement)iObject).getObjectId());
    }

    public boolean isChanged()
    {
        return fChanged;
    }

    public void setChanged(boolean iChanged)
    {
        // Setting the flag propagates up to every ancestor, and clearing it propagates down to
        // every descendant; each branch runs only when the flag actually flips, so an
        // already-changed ancestor ends the upward walk.
        if (iChanged && !fChanged)
        {
            if (getParent() != null)
            {
                getParent().setChanged(true);
            }
            fChanged = true;
        }
        else if (!iChanged && fChanged)
        {
            Iterator lIter = getChildren().iterator();
            while (lIter.hasNext())
            {
                TinaDocumentElement lElement = (TinaDocumentElement)lIter.next();
                lElement.setChanged(false);
            }
            fChanged = false;
        }
    }

    /**
     * A move changes the element and its document. Subclasses may also recalculate values here.
     */
    public void elementMoved()
    {
        setChanged(true);
    }

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class classForName(String iClassName)
    {
        try
        {
            // Resolution uses the class loader of this class, and the result is cached by callers
            // in the static class fields.
            return Class.forName(iClassName);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
