/*
 * Keeps the shared selection state for Tina tools by listening to Swing tree selection and tree
 * model events. A selection event computes added and removed elements, applies them to the current
 * and inferred sets, and fires the inferred event, then the context event. Then it sets the lead
 * element, which can switch the current document. Tree insertions and removals maintain the set of
 * all elements and an id lookup map. Each added/removed set holds only the delta of the latest
 * change: it is readable from listener callbacks and is cleared once its event has been fired.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentTreeNode;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
Implements the TinaContext interface to provide context management
for Tina applications.  This implementation can be directly used
in Tina, or it can be extended to provide additional functionality.
**/
public class DefaultTinaContext implements TinaContext, TreeSelectionListener, TreeModelListener {

  /**
   * One set per event kind; addContextListener can place a single listener in several of them, and
   * as these are HashSets, registering the same listener twice has no effect.
   */
  protected Set fCurrentDocumentListeners = new HashSet();
  protected Set fLeadElementListeners = new HashSet();
  protected Set fContextListeners = new HashSet();
  protected Set fInferredContextListeners = new HashSet();
  protected Set fAllElementsListeners = new HashSet();

  protected TinaDocument fCurrentDocument = null;
  protected TinaDocument fPreviousDocument = null;

  protected TinaDocumentElement fLeadDocumentElement = null;
  protected TinaDocumentElement fPreviousLeadDocumentElement = null;

  /**
   * These TreeSets use no comparator, so their elements must be mutually comparable and are kept
   * in sorted order, which is the order the getters' copies return.
   */
  protected Set fCurrentDocumentElements = new TreeSet();
  protected Set fAddedDocumentElements = new TreeSet();
  protected Set fRemovedDocumentElements = new TreeSet();
  protected Set fInferredDocumentElements = new TreeSet();
  protected Set fAddedInferredElements = new TreeSet();
  protected Set fRemovedInferredElements = new TreeSet();
  /**
   * Holds only the elements a tool supplied beyond the current selection, so that they can be
   * reported as removed when a tool or a user selection replaces them.
   */
  protected List fToolInferredElements = new Vector();
  /**
   * True only while inferred listeners are being notified; setInferredDocumentElements refuses to
   * run while it is set.
   */
  protected boolean fFiringInferredChange = false;

  protected Set fAllDocumentElements = new TreeSet();
  /**
   * Maps an Integer object id to its element; for a duplicate id the element put last wins.
   */
  protected Hashtable fAllDocumentElementsMap = new Hashtable();
  protected Set fAddedAllElements = new TreeSet();
  protected Set fRemovedAllElements = new TreeSet();

  protected List fCurrentAndInferred = new Vector();

  public DefaultTinaContext() {

  }

  @Override
  public TinaDocument getCurrentContextCurrentDocument() {
    return fCurrentDocument;
  }

  @Override
  public TinaDocument getCurrentDocument() {
    return fCurrentDocument;
  }

  @Override
  public TinaDocument getPreviousDocument() {
    return fPreviousDocument;
  }

  @Override
  public TinaDocument setCurrentDocument(TinaDocument doc) {
    // Compared by identity, so passing the current document again fires nothing and leaves the
    // previous document as it was.
    if (doc != fCurrentDocument) {

      fPreviousDocument = fCurrentDocument;

      fCurrentDocument = doc;

      fireCurrentDocumentChangeEvent();
      
    }

    // Returns the argument, not the former document.
    return doc;
  }

  @Override
  public TinaDocumentElement getLeadDocumentElement() {
    return fLeadDocumentElement;
  }

  @Override
  public TinaDocumentElement getOldLeadDocumentElement() {
    return fPreviousLeadDocumentElement;
  }

  @Override
  public TinaDocumentElement getPreviousLeadDocumentElement() {
    return fPreviousLeadDocumentElement;
  }

  @Override
  public TinaDocumentElement setLeadDocumentElement(TinaDocumentElement elem) {
    // Lead listeners are notified before the current document is switched, so during that callback
    // getCurrentDocument still returns the old document; a null lead leaves the document
    // unchanged.
    if (elem != fLeadDocumentElement) {

      fPreviousLeadDocumentElement = fLeadDocumentElement;
      
      fLeadDocumentElement = elem;

      fireLeadElementChangeEvent();

      if (elem != null) {

        setCurrentDocument(elem.getTinaDocument());

      }
      
    }

    return fLeadDocumentElement;
  }

  @Override
  public List getCurrentDocumentElements() {

    // Returns a fresh copy, so callers can alter the list without touching the internal set.
    return new Vector(fCurrentDocumentElements);

  }

  @Override
  public List getAddedDocumentElements() {

    return new Vector(fAddedDocumentElements);
    
  }

  @Override
  public List getRemovedDocumentElements() {

    return new Vector(fRemovedDocumentElements);

  }

  @Override
  public List getInferredDocumentElements() {

    return new Vector(fInferredDocumentElements);

  }

  @Override
  public List getAddedInferredElements() {

    return new Vector(fAddedInferredElements);

  }

  @Override
  public List getRemovedInferredElements() {

    return new Vector(fRemovedInferredElements);

  }

  @Override
  public void setInferredDocumentElements(List contents) {
    // Without this guard the added/removed inferred sets would be replaced while listeners are
    // still reading them.
    if (fFiringInferredChange) {

      MessageLogger.getInstance().writeError(this, "Inferred context cannot be " +
                                                   "set during a call to " +
                                                   "inferredContextChanged");

    } else {
      // Drops anything already in the view selection; e.g. with selection {A,B} and contents
      // [B,C], only C becomes tool-inferred.
      List newToolElements = new Vector(contents);
      newToolElements.removeAll(fCurrentDocumentElements);

      fRemovedInferredElements.clear();
      fAddedInferredElements.clear();

      // The whole previous tool list is reported as removed and the whole new list as added, even
      // where they overlap.
      fRemovedInferredElements.addAll(fToolInferredElements);
      fAddedInferredElements.addAll(newToolElements);

      // Removing before adding keeps an element that is in both lists; e.g. previous [C] and new
      // [C] leave C inferred, listed in both the added and the removed lists.
      fInferredDocumentElements.removeAll(fRemovedInferredElements);
      fInferredDocumentElements.addAll(fAddedInferredElements);

      fToolInferredElements = newToolElements;

      fireInferredContextChangeEvent();
    }

  }

  @Override
  public List getAllDocumentElements() {
    return new Vector(fAllDocumentElements);
  }

  @Override
  public List getAddedAllElements() {
    return new Vector(fAddedAllElements);
  }

  @Override
  public List getRemovedAllElements() {
    return new Vector(fRemovedAllElements);
  }

  @Override
  public void addContextListener(EventListener newListener) {
    // Each instanceof test is independent, so a listener implementing several listener interfaces
    // receives every matching kind of event.
    if (newListener instanceof TinaContextListener) {
      fContextListeners.add(newListener);
    }
    if (newListener instanceof TinaInferredContextListener) {
      fInferredContextListeners.add(newListener);
    }
    if (newListener instanceof TinaCurrentDocumentListener) {
      fCurrentDocumentListeners.add(newListener);
    }
    if (newListener instanceof TinaLeadElementListener) {
      fLeadElementListeners.add(newListener);
    }
    if (newListener instanceof TinaAllElementsListener) {
      fAllElementsListeners.add(newListener);
    }
  }

  @Override
  public void addTinaContextListener(TinaContextListener newListener) {
    fContextListeners.add(newListener);
  }

  @Override
  public void addTinaInferredContextListener(TinaInferredContextListener newListener) {
    fInferredContextListeners.add(newListener);
  }

  @Override
  public void addCurrentDocumentListener(TinaCurrentDocumentListener newListener) {
    fCurrentDocumentListeners.add(newListener);

  }

  @Override
  public void addLeadElementListener(TinaLeadElementListener newListener) {
    fLeadElementListeners.add(newListener);

  }

  @Override
  public void addAllElementsListener(TinaAllElementsListener newListener) {
    fAllElementsListeners.add(newListener);
  }

  @Override
  public void removeContextListener(EventListener oldListener) {
    // Removal from a set the listener was never in has no effect, so one call detaches it
    // everywhere.
    fContextListeners.remove(oldListener);
    fInferredContextListeners.remove(oldListener);
    fCurrentDocumentListeners.remove(oldListener);
    fLeadElementListeners.remove(oldListener);
    fAllElementsListeners.remove(oldListener);
  }

  /**
   * A listener's exception is logged and printed, and the loop continues with the remaining
   * listeners; the HashSet gives no fixed notification order.
   */
  protected void fireCurrentDocumentChangeEvent() {
    Iterator listenerIterator = fCurrentDocumentListeners.iterator();

    while (listenerIterator.hasNext()) {

      TinaCurrentDocumentListener listener = (TinaCurrentDocumentListener)listenerIterator.next();

      try {
        listener.currentDocumentChanged();
      } catch (Exception exc) {

        MessageLogger.getInstance().writeError(listener, "Tool Error: " + exc);
        exc.printStackTrace();

      }

    }

  }

  protected void fireLeadElementChangeEvent() {
    Iterator listenerIterator = fLeadElementListeners.iterator();

    while (listenerIterator.hasNext()) {

      TinaLeadElementListener listener = (TinaLeadElementListener)listenerIterator.next();

      try {
        listener.leadElementChanged();
      } catch (Exception exc) {

        MessageLogger.getInstance().writeError(listener, "Tool Error: " + exc);
        exc.printStackTrace();

      }

    }

  }

  protected void fireContextChangeEvent() {

    Iterator listenerIterator = fContextListeners.iterator();

    while (listenerIterator.hasNext()) {

      TinaContextListener listener = (TinaContextListener)listenerIterator.next();

      try {
        listener.contextChanged();
      } catch (Exception exc) {

        MessageLogger.getInstance().writeError(listener, "Tool Error: " + exc);
        exc.printStackTrace();

      }

    }

    // Cleared only after all listeners run, so the delta lists are meaningful only inside
    // contextChanged.
    fAddedDocumentElements.clear();
    fRemovedDocumentElements.clear();

  }

  protected void fireInferredContextChangeEvent() {
    // Set before notifying so that a listener calling setInferredDocumentElements is rejected; it
    // is reset before the delta sets are cleared.
    fFiringInferredChange = true;

    Iterator listenerIterator = fInferredContextListeners.iterator();

    while (listenerIterator.hasNext()) {

      TinaInferredContextListener listener = (TinaInferredContextListener)listenerIterator.next();

      try {
        listener.inferredContextChanged();
      } catch (Exception exc) {

        MessageLogger.getInstance().writeError(listener, "Tool Error: " + exc);
        exc.printStackTrace();

      }

    }

    fFiringInferredChange = false;

    fAddedInferredElements.clear();
    fRemovedInferredElements.clear();

  }

  protected void fireAllElementsChangeEvent() {
    Iterator listenerIterator = fAllElementsListeners.iterator();

    while (listenerIterator.hasNext()) {

      TinaAllElementsListener listener = (TinaAllElementsListener)listenerIterator.next();

      try {
        listener.allElementsChanged();
      } catch (Exception exc) {

        MessageLogger.getInstance().writeError(listener, "Tool Error: " + exc);
        exc.printStackTrace();

      }

    }

    fAddedAllElements.clear();
    fRemovedAllElements.clear();

  }

  public void valueChanged(TreeSelectionEvent selEvent) {

    // Any new user selection discards tool-supplied inferred elements, and they are reported as
    // removed in the coming inferred event.
    fRemovedInferredElements.addAll(fToolInferredElements);
    fToolInferredElements.clear();

    TreePath[] changedPaths = selEvent.getPaths();

    for (int currentPath = 0; currentPath < changedPaths.length; currentPath ++) {

      // Assumes every path ends in a DefaultMutableTreeNode holding a TinaDocumentElement;
      // anything else throws ClassCastException.
      DefaultMutableTreeNode pathComponent = (DefaultMutableTreeNode)changedPaths[currentPath].getLastPathComponent();

      TinaDocumentElement pathElement = (TinaDocumentElement)pathComponent.getUserObject();

      // The event reports both newly selected and deselected paths; the index tells which of the
      // two a path is.
      if (selEvent.isAddedPath(currentPath)) {

        fAddedDocumentElements.add(pathElement);
        fAddedInferredElements.add(pathElement);

      } else {

        fRemovedDocumentElements.add(pathElement);
        fRemovedInferredElements.add(pathElement);

      }

    }

    // Removals are applied before additions, so an element both deselected and reselected in one
    // event stays selected.
    fCurrentDocumentElements.removeAll(fRemovedDocumentElements);
    fCurrentDocumentElements.addAll(fAddedDocumentElements);

    fInferredDocumentElements.removeAll(fRemovedInferredElements);
    fInferredDocumentElements.addAll(fAddedInferredElements);

    // The inferred event comes before the context event, and the lead and current document events
    // come last, after both delta sets have been cleared.
    fireInferredContextChangeEvent();

    fireContextChangeEvent();

    TreePath newLeadPath = selEvent.getNewLeadSelectionPath();
    
    // A null lead path, for example when the selection is emptied, clears the lead but keeps the
    // current document.
    if (newLeadPath != null) {

      setLeadDocumentElement((TinaDocumentElement)((DefaultMutableTreeNode)newLeadPath.getLastPathComponent()).getUserObject());

    } else {

      setLeadDocumentElement(null);
    
    }

  }

  /**
   * Structure changes are ignored, so the all-elements set and id map are not rebuilt here.
   */
  public void treeStructureChanged(TreeModelEvent changeEvent) {
  }

/**
Records additions to the tree, showing which objects have been added
through editor tools.
**/
  public void treeNodesInserted(TreeModelEvent changeEvent) {

    TinaDocumentElement newElement = null;

    Object[] newObjects = changeEvent.getChildren();
    
    for (int currentObject = 0; currentObject < newObjects.length; currentObject ++) {

      // Tree nodes must be TinaDocumentTreeNode instances whose user object is a
      // TinaDocumentElement.
      newElement = (TinaDocumentElement)((TinaDocumentTreeNode)newObjects[currentObject]).getUserObject();

      // add returns false when the element is already collected, such as a descendant of a node
      // earlier in this event, so its children are not gathered again.
      if (fAddedAllElements.add(newElement)) {

        fAddedAllElements.addAll(newElement.getAllChildren(false));

      }

    }

    // The added set is applied and indexed before listeners are told; fireAllElementsChangeEvent
    // then empties it.
    fAllDocumentElements.addAll(fAddedAllElements);

    addDocumentElementsToMap(fAddedAllElements);

    fireAllElementsChangeEvent();

  }

  /**
   * Keys each element by its object id; an element sharing an id with an existing entry replaces
   * it.
   */
  public void addDocumentElementsToMap(Collection elements) {
    Iterator iterator = elements.iterator();
    while (iterator.hasNext()) {

      TinaDocumentElement nextElement = (TinaDocumentElement)iterator.next();
      
      Integer elementKey = new Integer(nextElement.getObjectId());

      fAllDocumentElementsMap.put(elementKey,
                                  nextElement);

    }

  }

/**
Records removals from the tree, showing which objects have been removed
through editor tools.
**/
  public void treeNodesRemoved(TreeModelEvent changeEvent) {

    TinaDocumentElement removedElement = null;

    Object[] removedObjects = changeEvent.getChildren();
    
    for (int currentObject = 0; currentObject < removedObjects.length; currentObject ++) {

      removedElement = (TinaDocumentElement)((TinaDocumentTreeNode)removedObjects[currentObject]).getUserObject();

      // As with insertion, a node already collected as a descendant is not expanded a second time.
      if (fRemovedAllElements.add(removedElement)) {

        fRemovedAllElements.addAll(removedElement.getAllChildren(false));

      }

    }

    fAllDocumentElements.removeAll(fRemovedAllElements);

    removeDocumentElementsFromMap(fRemovedAllElements);

    fireAllElementsChangeEvent();
  }

  /**
   * Ids that are not in the map are ignored.
   */
  public void removeDocumentElementsFromMap(Collection elements) {
    Iterator iterator = elements.iterator();
    while (iterator.hasNext()) {

      TinaDocumentElement nextElement = (TinaDocumentElement)iterator.next();
      
      Integer elementKey = new Integer(nextElement.getObjectId());

      fAllDocumentElementsMap.remove(elementKey);

    }

  }

  /**
   * Returns null for an id never inserted or already removed.
   */
  public TinaDocumentElement getDocumentElementForId(int elementId) {

    return (TinaDocumentElement)fAllDocumentElementsMap.get(new Integer(elementId));

  }

  /**
   * Node changes do not alter any set, so an element whose object id changes keeps its old key in
   * the map.
   */
  public void treeNodesChanged(TreeModelEvent changeEvent) {
  }

}
