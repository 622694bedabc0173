/*
 * Defines the contract for every node of a document tree. It joins cloning, drag-and-drop in a
 * tree, table display, help, binding to JDOM, ordering, property-change dispatch, serialization
 * and diagnostics. Elements link to a parent and to child lists and belong to a TinaDocument. They
 * expose fields through getProperties and named properties, carry index numbers that can span
 * several slots, and report diagnostics either for themselves alone or recursively.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TableRow;
import edu.belsavel.util.DnDJTree.TreeDragSource;
import edu.belsavel.util.DnDJTree.TreeDropTarget;
import edu.belsavel.util.PropertyChangeDispatcher;
import edu.belsavel.util.diagnostics.Diagnosable;
import edu.belsavel.util.jdombinding.JdomBinding;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;

public interface TinaDocumentElement extends Cloneable, TreeDragSource,
        TreeDropTarget, TableRow, TinaCSHelp, JdomBinding,
        Comparable, PropertyChangeDispatcher, Serializable, Diagnosable {

    public static final String PROPERTIES = "Properties";
    public static final String ELEMENTS = "Elements";
    public static final String PARENT = "Parent";


    public int getNextObjectId();
    public int getObjectId();

	public Action[] getActions();
    public TinaDocumentTreeNode getTreeNode() ;

    /**
     * Extra data is keyed by a type string and stored as a JdomBinding, so it can take part in the
     * JDOM binding.
     */
    public void putToolData(String type, JdomBinding tct);
    public JdomBinding getToolData(String type);

    public String getTypeName();

    // An anonymous page of fields.
    public TinaField[] getProperties();

    public String getToolTipText();

    public Object getNamedProperty(Object id);

    /**
     * Named properties can be reached by an identifier object or by a name string; only the string
     * getter declares a checked Exception.
     */
    public void setNamedProperty(Object id, Object value);

    public Object getNamedProperty(String name) throws Exception;

    public void setNamedProperty(String name, Object value);


    /**
     * Mode values accepted by getChildren(int) and getAllChildren(boolean, int).
     */
    public static final int ALL = 0;
    public static final int VISIBLE = 1;
    public static final int HIDDEN = 2;

    public Vector getChildren();

    public Vector getChildren(int mode);

    public Vector getAllChildren();

    public Vector getAllChildren(boolean includeSelf);

    public Vector getAllChildren(boolean includeSelf, int mode);

    public void setParent(TinaDocumentElement act);

    public TinaDocumentElement getParent();

    public void setTinaDocument(TinaDocument doc);

    // Called when this element is inserted into the document hierarchy.

    public void elementInsertedIntoHierarchy();

    public TinaDocument getTinaDocument();

  /**
   * clone this element.
   */
  public Object clone() throws CloneNotSupportedException;
  /**
   * Listener registration for one property name, undone by the matching remove call below.
   */
  public void addPropertyChangeListener(String propertyName,
                                        PropertyChangeListener listener) ;
  public void removePropertyChangeListener(String propertyName,
          PropertyChangeListener listener);

  public Icon getIcon();

  public int setNumber(int i);

  public int getIndexNumber() ;

  public int getFinalIndexNumber() ;

  /**
   * Marks an element whose numbering covers a range, read with getIndexNumber and
   * getFinalIndexNumber.
   */
  public boolean getConsumesMultipleIndeces();

  public void setConsumesMultipleIndeces(boolean newConsumesMultipleIndeces);

  public void renumberIndeces() ;

  /**
   * add and insert share one flag that decides whether the change is posted as an edit and a
   * command is fired; insert also takes the position loc.
   */
  public void add(TinaDocumentElement addMe, boolean postEditAndFireCommand);
  public void insert(TinaDocumentElement addMe, int loc, boolean postEditAndFireCommand);

  public void remove(TinaDocumentElement removeMe);
  public boolean isVisible();
  public void setVisible(boolean visible);

  // Diagnostic API
  public List getDiagnostics( boolean recursive );
  /**
   * With recursive set, diagnostics of child elements are included as well as the element's own.
   */
  public int getMaximumDiagnosticSeverity( boolean recursive );
  public void runValidation(Object property, String category);

}
