package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TableRow;
import edu.belsavel.util.DnDTree.DnDTreeHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Icon;

/**
 * TinaDocumentElement interface
 *
 */

public interface TinaDocumentElement
  extends Cloneable, Comparable, DnDTreeHelper, TableRow, JdomBinding
{
    public int getNextObjectId();
    public int getObjectId();


    public TinaDocumentTreeNode getTreeNode();
    public void putToolData(String id, JdomBinding data);
    public JdomBinding getToolData(String id);

    public String getTypeName();


    /**
     * The fields of this element.
     */
    public TinaField[] getProperties();




    /**
      Returns true if all it's children are valid (recursive)
    */
    public boolean childrenAreValid();
    public boolean isValid();
    public boolean isValid(int iLevels);
    /**
     * Validity can be asked for the whole element, to a number of levels, or for one field.
     */
    public boolean isValid(TinaField iField);
    public String getToolTipText();
    public String getToolTipText(int iLevels);


    public Object getNamedProperty(Object id);
    public void setNamedProperty(Object id, Object iValue);

    /**
     * A String argument binds to this overload at compile time, so callers must handle the
     * declared Exception.
     */
    public Object getNamedProperty(String id) throws Exception;
    public void setNamedProperty(String id, Object iValue) throws Exception;



    /**
      Returns a Vector of TinaDocumentElements
    */
	public Vector getChildren();
	/**
	 * getChildren and getAllChildren are separate calls and may return different elements.
	 */
	public Vector getAllChildren();
	/**
	 * The same descendants as getAllChildren, with this element first when iIncludeSelf is true.
	 */
	public Vector getAllChildren(boolean iIncludeSelf);
	public TinaDocumentElement getParent();
	/**
	 * Puts the child at the index among this element's children, posting an undoable edit when
	 * iPostEdit is true; remove takes it out and posts one always.
	 */
	public void insert(TinaDocumentElement iChild, int iIndex, boolean iPostEdit);
	public void remove(TinaDocumentElement iChild);

    public TinaDocument getTinaDocument();
    public void setTinaDocument( TinaDocument iDoc );

    /**
     * Redeclared public so that callers outside the package can clone through this interface.
     */
    public Object clone() throws CloneNotSupportedException;

    /**
     * Property name constant, alongside the named and unnamed listener registration below.
     */
    public static final String PROPERTIES = "Properties";
    public void addPropertyChangeListener(PropertyChangeListener iListener);
    public void addPropertyChangeListener(String id, PropertyChangeListener iListener);
    public void removePropertyChangeListener(PropertyChangeListener iListener);
    public void removePropertyChangeListener(String id, PropertyChangeListener iListener);
    public void firePropertyChange(PropertyChangeEvent iEvt);


    /**
      Return an Icon that should be used to display this element.
    */
    public Icon getIcon();

  /**
      Returns true if this element has been changed since reading it from disk
    */
    public boolean isChanged();
    /**
      Use this method to mark the element as changed or not.
    */
    public void setChanged( boolean iChanged );

    /**
      Called after we are moved. Were given the chance to do something.
    */
    public void elementMoved();
}
