package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentTreeNode;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The TinaContext is a container class that holds the current context
 * in a Tina session.  The context is made up of a number of TinaDocumentElements that
 * are currently selected and is used to allow tools to adjust to available information.
 * <p>
 * It is meant to be a listener on selection events in the tool.
 * Listeners can register to the context to be notified when the context changes.
 * Tools can also find out what has been added or removed to the context.
 */
public class TinaContext implements TreeSelectionListener, TreeModelListener {

    /**
     * The current "active" Tina context
     */
    protected static TinaContext fCurrentContext = null;

    /**
     * Each listener is notified at most once per event per set, in no fixed order.
     */
    protected Set fContextListeners = new HashSet();
    protected Set fInferredContextListeners = new HashSet();
    protected Set fCurrentDocumentListeners = new HashSet();
    protected Set fLeadElementListeners = new HashSet();
    protected Set fAllElementsListeners = new HashSet();

    protected TinaDocument fCurrentDocument = null;
    protected TinaDocument fPreviousDocument = null;

    protected TinaDocumentElement fLeadDocumentElement = null;
    protected TinaDocumentElement fOldLeadDocumentElement = null;

    /**
     * Explicitly selected elements, plus the adds and removes since the last context change event,
     * which clears both lists.
     */
    protected List fCurrentDocumentElements = new Vector();
    protected List fAddedDocumentElements = new Vector();
    protected List fRemovedDocumentElements = new Vector();

    /**
     * Selected elements and their descendants. A descendant that is already selected is marked in
     * fCurrentAndInferred instead of being walked again.
     */
    protected List fInferredDocumentElements = new Vector();

    /**
     * Every element in the tree, kept up to date from tree model insert and remove events. The
     * added and removed lists are cleared after each all elements event.
     */
    protected List fAllDocumentElements = new Vector();
    protected List fAddedAllElements = new Vector();
    protected List fRemovedAllElements = new Vector();

    /**
     * Elements that are both in the context and inferred context
     */
    protected List fCurrentAndInferred = new Vector();

    /**
     * Constructor
     */
    public TinaContext() {
        // Each new context replaces the static current context, so
        // getCurrentContextCurrentDocument reads the most recently built one.
        setCurrentContext();
    }

    /**
     * Set this as the current context for the application
     */
    public void setCurrentContext() {
        fCurrentContext = this;
    }

    /**
     * Convenience function returns the current document of the current context
     * (returns null if there is no context)
     */
    public static TinaDocument getCurrentContextCurrentDocument() {
        if (fCurrentContext != null) {
            return fCurrentContext.getCurrentDocument();
        } else {
            return null;
        }
    }

    /**
     * Returns the current document or null if there isn't one
     */
    public TinaDocument getCurrentDocument() {
        return fCurrentDocument;
    }

    /**
     * Returns a reference to the previous document or null
     */
    public TinaDocument getPreviousDocument() {
        return fPreviousDocument;
    }

    /**
     * Sets the current document to be the specified document and fires a change event.
     */
    public TinaDocument setCurrentDocument(TinaDocument iDocument) {
        // Identity comparison: setting the same document again fires nothing and leaves the
        // previous document unchanged.
        if (iDocument != fCurrentDocument) {
            fPreviousDocument = fCurrentDocument;
            fCurrentDocument = iDocument;
            fireCurrentDocumentChangeEvent();
        }

        return iDocument;
    }

    /**
     * Returns a reference to the lead element or null if there is none
     */
    public TinaDocumentElement getLeadDocumentElement() {
        return fLeadDocumentElement;
    }

    public TinaDocumentElement getOldLeadDocumentElement() {
        return fOldLeadDocumentElement;
    }

    /**
     * Sets the lead node and fires off a lead node change event. If the object is a document,
     * also set this as the current document
     */
    public TinaDocumentElement setLeadDocumentElement(TinaDocumentElement iElement) {
        // The lead change fires before any document change, so lead listeners still see the old
        // current document.
        if (iElement != fLeadDocumentElement) {
            fOldLeadDocumentElement = fLeadDocumentElement;
            fLeadDocumentElement = iElement;
            fireLeadElementChangeEvent();
            // null is not a TinaDocument, so clearing the lead leaves the current document as it
            // was.
            if (iElement instanceof TinaDocument) {
                setCurrentDocument((TinaDocument) iElement);
            }
        }
        return fLeadDocumentElement;
    }

    /**
     * Returns a reference to the current selection of elements
     */
    public List getCurrentDocumentElements() {
        // The live list is returned; callers that change it bypass the added and removed
        // bookkeeping and fire no events.
        return fCurrentDocumentElements;
    }

    /**
     * Returns a reference to the added elements
     */
    public List getAddedDocumentElements() {
        return fAddedDocumentElements;
    }

    /**
     * Returns a reference to the elements removed most recently
     */
    public List getRemovedDocumentElements() {
        return fRemovedDocumentElements;
    }

    /**
     * Returns a copy of the inferred context consisting of elements in the explicit context and all children
     */
    public List getInferredDocumentElements() {
        // A copy, unlike the other getters, so later selection changes do not alter a returned
        // list.
        return new Vector(fInferredDocumentElements);
    }

    /**
     * Sets the inferred document elements to be the ones given and fires a change event.
     */
    public void setInferredDocumentElements(List iInferred) {
        // The given list is kept, not copied, and later context updates modify it in place.
        fInferredDocumentElements = iInferred;
        fireInferredContextChangeEvent();
    }

    /**
     * Add the given element and its children to the inferred context
     */
    protected void addElementToInferredContext(TinaDocumentElement iElement) {
        // A selected element stops the descent: its subtree is not walked, and it is only marked
        // in fCurrentAndInferred.
        if (!fCurrentDocumentElements.contains(iElement)) {
            // A Vector accepts duplicates, so this relies on the element not already being
            // inferred.
            fInferredDocumentElements.add(iElement);
            Iterator lIter = iElement.getChildren().iterator();
            // recursive add to inferred of all children
            while (lIter.hasNext()) {
                TinaDocumentElement lElement = (TinaDocumentElement) lIter.next();
                addElementToInferredContext(lElement);
            }
        } else {
            // Already in the explicit context
            fCurrentAndInferred.add(iElement);
        }
    }

    /**
     * Add the given element to the context and its children to the inferred context
     */
    protected void addElementToContext(TinaDocumentElement iElement) {

        // If it's already inferred, record it as both current and inferred
        if (fInferredDocumentElements.contains(iElement)) {
            fCurrentAndInferred.add(iElement);
        } else {
            addElementToInferredContext(iElement);
        }

        // The element is added to the selection only after the inferred update. Adding it first
        // would make addElementToInferredContext treat it as selected and skip its children.
        // Vector.add always returns true, so a reselected element appears twice in both lists.
        if (fCurrentDocumentElements.add(iElement)) {
            fAddedDocumentElements.add(iElement);
        }
    }

    /**
     * Removes the given element and its children from the inferred context
     */
    protected void removeElementFromInferredContext(TinaDocumentElement iElement) {
        // Only if not explicit in context
        if (!fCurrentDocumentElements.contains(iElement)) {
            // Removes only the first occurrence if the element was added more than once.
            fInferredDocumentElements.remove(iElement);
            Iterator lIter = iElement.getChildren().iterator();
            while (lIter.hasNext()) {
                TinaDocumentElement lElement = (TinaDocumentElement) lIter.next();
                removeElementFromInferredContext(lElement);
            }
        } else {
            // A selected descendant stays inferred and keeps its own subtree; only its dual
            // marking is dropped.
            fCurrentAndInferred.remove(iElement);
        }
    }

    /**
     * Removes the given element from the explicit context
     */
    protected void removeElementFromContext(TinaDocumentElement iElement) {
        // Removed from the selection first, so the inferred removal below treats it as unselected
        // and walks its subtree.
        if (fCurrentDocumentElements.remove(iElement)) {
            fRemovedDocumentElements.add(iElement);
        }

        // An element that is also inferred from a selected ancestor stays inferred; only its dual
        // marking is dropped.
        if (fCurrentAndInferred.contains(iElement)) {
            fCurrentAndInferred.remove(iElement);
        } else {
            removeElementFromInferredContext(iElement);
        }
    }

    /**
     * return a reference to the list of all document elements
     */
    public List getAllDocumentElements() {
        return fAllDocumentElements;
    }

    /**
     * Return a reference to the most recently added document elements
     */
    public List getAddedAllElements() {
        return fAddedAllElements;
    }

    /**
     * Return a reference to the most recently removed document elements
     */
    public List getRemovedAllElements() {
        return fRemovedAllElements;
    }

    /**
     * Adds the listener to each listener list whose interface it implements
     */
    public void addContextListener(EventListener iListener) {
        // A listener implementing none of these interfaces is silently ignored.
        if (iListener instanceof TinaContextListener) {
            fContextListeners.add(iListener);
        }
        if (iListener instanceof TinaInferredContextListener) {
            fInferredContextListeners.add(iListener);
        }
        if (iListener instanceof TinaCurrentDocumentListener) {
            fCurrentDocumentListeners.add(iListener);
        }
        if (iListener instanceof TinaLeadElementListener) {
            fLeadElementListeners.add(iListener);
        }
        if (iListener instanceof TinaAllElementsListener) {
            fAllElementsListeners.add(iListener);
        }
    }

    /**
     * Add the specified object as a context listener
     */
    public void addTinaContextListener(TinaContextListener iListener) {
        fContextListeners.add(iListener);
    }

    /**
     * Add the specified object as an inferred context listener
     */
    public void addTinaInferredContextListener(TinaInferredContextListener iListener) {
        fInferredContextListeners.add(iListener);
    }

    /**
     * Add the specified object as a current document listener
     */
    public void addCurrentDocumentListener(TinaCurrentDocumentListener iListener) {
        fCurrentDocumentListeners.add(iListener);
    }

    /**
     * Add the specified object as a lead element listener
     */
    public void addLeadElementListener(TinaLeadElementListener iListener) {
        fLeadElementListeners.add(iListener);
    }

    /**
     * Add the specified object as a all elements listener
     */
    public void addAllElementsListener(TinaAllElementsListener iListener) {
        fAllElementsListeners.add(iListener);
    }

    /**
     * Removes the specified listener from all the listeners lists
     */
    public void removeContextListener(EventListener iListener) {
        // Removing from a set that lacks the listener has no effect, so no type checks are needed.
        fContextListeners.remove(iListener);
        fInferredContextListeners.remove(iListener);
        fCurrentDocumentListeners.remove(iListener);
        fLeadElementListeners.remove(iListener);
        fAllElementsListeners.remove(iListener);
    }

    /**
     * Fire a current document change event
     */
    protected void fireCurrentDocumentChangeEvent() {
        Iterator lIter = fCurrentDocumentListeners.iterator();
        while (lIter.hasNext()) {
            ((TinaCurrentDocumentListener) lIter.next()).currentDocumentChanged();
        }
    }

    /**
     * Fire a lead element change event
     */
    protected void fireLeadElementChangeEvent() {
        Iterator lIter = fLeadElementListeners.iterator();
        while (lIter.hasNext()) {
            ((TinaLeadElementListener) lIter.next()).leadElementChanged();
        }
    }

    /**
     * Fire a context change event and then clear "newly" added or removed
     * elements. This event  occurs when an element or elements are (de)selected
     */
    protected void fireContextChangeEvent() {
        // Listeners read the added and removed lists during this loop; the lists are emptied only
        // after every listener has run.
        Iterator lIter = fContextListeners.iterator();
        while (lIter.hasNext()) {
            ((TinaContextListener) lIter.next()).contextChanged();
        }
        fAddedDocumentElements.clear();
        fRemovedDocumentElements.clear();
    }

    /**
     * Fire an inferred context change event
     */
    protected void fireInferredContextChangeEvent() {
        Iterator lIter = fInferredContextListeners.iterator();
        while (lIter.hasNext()) {
            ((TinaInferredContextListener) lIter.next()).inferredContextChanged();
        }
    }

    /**
     * Fire an all elements change event and then clear newly added or removed elements. This
     * happens when an element is added to or removed from the hierachy.
     */
    protected void fireAllElementsChangeEvent() {
        Iterator lIter = fAllElementsListeners.iterator();
        while (lIter.hasNext()) {
            ((TinaAllElementsListener) lIter.next()).allElementsChanged();
        }
        fAddedAllElements.clear();
        fRemovedAllElements.clear();
    }

    // Tree Selection Listener

    /**
     * Implementation for TreeSelectionListener
     */
    public void valueChanged(TreeSelectionEvent iEvent) {
        // add and remove any of the types of elements
        TreePath[] lPaths = iEvent.getPaths();
        // All adds and removes in the event are applied before any listener runs, so each listener
        // sees the whole selection change at once.
        for (int i = 0; i < lPaths.length; i++) {
            DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) lPaths[i].getLastPathComponent();
            TinaDocumentElement lElement = (TinaDocumentElement) lNode.getUserObject();
            if (iEvent.isAddedPath(i)) {
                addElementToContext(lElement);
            } else {
                removeElementFromContext(lElement);
            }
        }
        // and fire off events for both types of contexts
        fireContextChangeEvent();
        // Fired after every selection event, even when the inferred list did not change.
        fireInferredContextChangeEvent();

        // Deal with the lead node role
        TreePath lPath = iEvent.getNewLeadSelectionPath();
        // The lead is set after the context events, so context listeners still see the previous
        // lead element.
        if (lPath != null) {
            DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) lPath.getLastPathComponent();
            setLeadDocumentElement((TinaDocumentElement) lNode.getUserObject());
        } else {
            // if selection was cleared set lead to null;
            setLeadDocumentElement(null);
        }
    }

    // -- TreeModelListener implementation --

    public void treeStructureChanged(TreeModelEvent iEvent) {
    }

    public void treeNodesChanged(TreeModelEvent iEvent) {
    }

    public void treeNodesInserted(TreeModelEvent iEvent) {
        Object[] iNodes = iEvent.getChildren();
        for (int i = 0; i < iNodes.length; i++) {
            // not using addElementToContext!!
            TinaDocumentTreeNode lNode = (TinaDocumentTreeNode) iNodes[i];
            TinaDocumentElement lElement = (TinaDocumentElement) lNode.getUserObject();
            // A new node joins the inferred context only under a selected or inferred parent, and
            // an inferred event fires for each such node.
            if (fCurrentDocumentElements.contains(lElement.getParent()) ||
                    fInferredDocumentElements.contains(lElement.getParent())) {
                addElementToInferredContext(lElement);
                fireInferredContextChangeEvent();
            }
            fAddedAllElements.add(lElement);
            fAddedAllElements.addAll(lElement.getAllChildren());
        }
        // Collected over all inserted nodes, then one all elements event clears the list
        // afterwards.
        fAllDocumentElements.addAll(fAddedAllElements);
        fireAllElementsChangeEvent();
    }

    public void treeNodesRemoved(TreeModelEvent iEvent) {
        Object[] iNodes = iEvent.getChildren();
        for (int i = 0; i < iNodes.length; i++) {
            // not using removeElementFromContext!!
            TinaDocumentTreeNode lNode = (TinaDocumentTreeNode) iNodes[i];
            TinaDocumentElement lElement = (TinaDocumentElement) lNode.getUserObject();
            // Only the inferred list is checked, so a removed node that is selected stays in
            // fCurrentDocumentElements.
            if (fInferredDocumentElements.contains(lElement)) {
                removeElementFromInferredContext(lElement);
                fireInferredContextChangeEvent();
            }
            fRemovedAllElements.add(lElement);
            fRemovedAllElements.addAll(lElement.getAllChildren());
        }
        // removeAll drops every occurrence, unlike remove.
        fAllDocumentElements.removeAll(fRemovedAllElements);
        fireAllElementsChangeEvent();
    }
}
