package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.EventListener;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
Provides a single view of all editor selections and stores all related event
listeners.  Editor tools that use selections can either register with
the context and opt out of the gui tree selection and tool selection
frameworks if current selection will not always describe selected objects
completely, or they can simply set and respond to context values.

<p> There are three levels of context supported: view level, inferred context,
and general context.  View level context is the basic, view-specific selection.
This is equivalent to normal Java GUI selection, and is basically mirrored
by the inferred context.  The inferred level of context is intended to be
overriden by advanced selection tools such as editor tools. It is initially
equivalent to view level selection, but can be arbitrarily changed so as
to be different from view level selection.  Finally, the general context
is the full context containing any special objects selected by the tools.

<p> If a tool listens for simple selection, then it can receive and adapt to
input from any view manager in the correct view.  A tool can also listen for
the nearest most complete set of selections by listening for inferred
context changes.  In either case, the tool only needs to be able to provide
a list of document elements to serve as tool context and listen for
context events from the global context.

<p> Initially, the context will only provide basic support for listeners who
need to be notified by selection changes.  These are global selection responders.

<p> The objects stored in the context need not be selected in the GUI,
but for appropriate tools, they should be.
**/
public interface TinaContext extends TreeSelectionListener, TreeModelListener {

/**
Returns the TinaDocument for which current context is set.
**/
  public TinaDocument getCurrentContextCurrentDocument();

/**
Returns the most recent TinaDocument for which a tool has asked.
If a tool never sets a current document, then the frame's current
document will be stored.  Tools should set the current context
document to the document for which they want context information,
then ask for the current context document.
**/
  public TinaDocument getCurrentDocument();

/**
Returns the TinaDocument is was last asked for by a context aware tool.
**/
  public TinaDocument getPreviousDocument();

/**
Sets the current document for which context information is being
retrieved.  This enables tools to ask for the current frame's context
information without automatically changing the context.
**/
  public TinaDocument setCurrentDocument(TinaDocument context);

/**
Returns the most recently clicked document element.  This may not be the
same as the current most recently selected element.
**/
  public TinaDocumentElement getLeadDocumentElement();

/**
Returns the previous most recently clicked document element.  This may not be the
same as the previous most recently clicked element.
**/
  public TinaDocumentElement getOldLeadDocumentElement();

/**
Returns the previous most recently clicked document element.  This may not be the
same as the previous most recently clicked element.
**/
  public TinaDocumentElement getPreviousLeadDocumentElement();

/**
Sets the lead document element for the context. This is the last element selected
in the various view managers.
**/
  public TinaDocumentElement setLeadDocumentElement(TinaDocumentElement elem);

/**
Returns a list of the document elements currently selected in all frames.
All the elements in the list will be unique, and the list will always 
contain references to all selected tool instances.  The context frames'
selections currently take precedence over tool context, particularly in
clearance of inferred context.
**/
  public List getCurrentDocumentElements();

/**
Returns a list of document elements that have been added to the current
document elements, for listener convenience.
**/
  public List getAddedDocumentElements();

/**
Returns a list of document elements that have been removed from the
current document elements, for listener convenience.
**/
  public List getRemovedDocumentElements();

/**
Returns a list of document elements to which a tool has inferred
selection.  The inferred context can be cleared by selection
changes in the original frame, but not by tools.  Stating that the
inferred context has a CurrentEditorContext+DocumentContext indicates
that all of the inferred stuff will be cleared by user selection, and
all of track program current selections.
**/
  public List getInferredDocumentElements();

/**
Returns a list of document elements that have been added to the current
inferred document elements, for listener convenience.
**/
  public List getAddedInferredElements();

/**
Returns a list of document elements that have been removed from the
current inferred document elements, for listener convenience.
**/
  public List getRemovedInferredElements();

/**
Causes the inferred document elements to be set to the corresponding
list.  The list may be the same as the current document elements or
completely different.  Setting the inferred context does not change
the lead or other currently set selections.
**/
  public void setInferredDocumentElements(List contents);

/**
Returns a list containing all the selected document elements in all
the open frames.  This is the union of all the current selections
in the various tree views, and information about the recently added
and removed elements is available.  Additionally, the lead element
is set whenever selection changes, so there is no reason that these
events should only be fired for changes originating from tree selections.
**/
  public List getAllDocumentElements();

/**
Returns a list of document elements that have been added to the current
all document elements, for listener convenience.
**/
  public List getAddedAllElements();

/**
Returns a list of document elements that have been removed from the
current all document elements, for listener convenience.
**/
  public List getRemovedAllElements();

/**
Adds new listener to any of the lists it is a part of.  This proxies
the other listener variables for tools unaware of listener hierarchy.
**/
  public void addContextListener(EventListener newListener);

/**
Adds the listener to the list of context change listeners.
The context listeners receive notification of selection changes
that affect the current context.
**/
  public void addTinaContextListener(TinaContextListener newListener);

/**
Adds the listener to the list of inferred context listeners.
Inferred context listeners are set when selection of tree nodes changes,
and contain all TinaDocumentElements that are selected or selected within
the current gui.
**/
  public void addTinaInferredContextListener(TinaInferredContextListener newListener);

/**
Adds the listener to the list of current document context listeners.
**/
  public void addCurrentDocumentListener(TinaCurrentDocumentListener newListener);

/**
Adds the listener to the list of selected document elements context listeners.
**/
  public void addLeadElementListener(TinaLeadElementListener newListener);

/**
Adds the listener to the list of all document elements context listeners.
**/
  public void addAllElementsListener(TinaAllElementsListener newListener);

/**
Removes the oldlistener from all listener lists that it might exist in.
**/
  public void removeContextListener(EventListener oldListener);

/**
Returns the DocumentElement in any open view that has the queried id.
If the object is not found then null is returned.  The context listens
to document events so that elements can be removed from the map whenever
they are deleted.
**/
  public TinaDocumentElement getDocumentElementForId(int id);

}
