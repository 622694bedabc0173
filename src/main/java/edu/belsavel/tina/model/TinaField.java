package edu.belsavel.tina.model;

import javax.swing.table.TableCellEditor;

/**
 * Defines the basic methods and behavior for a Tina Field.
 * This interface provides support for setting and getting values,
 * and querying and modifying several basic attributes of the field.
 * Listeners can register with the object to receive notification
 * when the field value changes. A Tina Field is contained by
 * a Tina Document Element.
 **/

public interface TinaField
{
    /**
     * Returns the name of the Tina Field.
     * @return the name of the field
     **/

    public String getName();
    /**
     * Returns the value of the Tina field. This may be
     * any instance of a Java class.
     * @return the value of the field
     **/

    public Object   getValue();
    /**
     * Sets the value of the Tina Field. The object is automatically
     * registered with any status change listeners. Note that the listeners
     * will not be notified if an attempt is made to set the same value after
     * it has been set.
     **/

    public void     setValue(Object iValue);
    /**
     * Sets the value of the Tina Field, specifying whether 
     * registered status change listeners should be notified. Note
     * that the listeners will not be notified if an attempt is made
     * to set the same value after it has been set, or if the 
     * <code>iNotify</code> parameter is <code>false</code>.
     **/

    public void     setValue(Object iValue, boolean iNotify);
    /**
     * Determines whether a field value is valid. A field is set to be invalid
     * whenever the user enters an illegal value.
     **/

    public boolean isValid();

    /**
     * Counterpart of isValid. Marking a field invalid records that the user entered an illegal
     * value, and marking it valid again clears that.
     */
    public void    setValid(boolean iValid);
    /**
     * Returns the tool tip text associated with this field.
     * @see #setToolTipText(String iToolTipText)
     **/

    public String   getToolTipText();
    /**
     * Sets the tool tip text associated with this field.
     * The tool tip is meant to provide information about the 
     * field to the user, and is used by various Tina field views.
     **/

    public void     setToolTipText(String iToolTipText);

    /**
     * Tells views whether the field accepts edits. It is changed through setEditable.
     */
    public boolean isEditable();

    /**
     * Changes only the editable flag. The value and its validity are left as they are.
     */
    public void setEditable(boolean iEditable);

    /**
     * An editor for this field: type 1 for a form, type 2 for a table cell.
     */
    public TableCellEditor getCellEditor(int iType);

    //
    //   Status change listener definitions.
    //

    /**
     * Adds the specified status change listener.
     * Listeners are notified whenever the value of the field changes.
     * @param iListener a status change listener
     **/

    public void addStatusChangeListener(StatusChangeListener iListener);
    /**
     * Adds the specified status change listener, 
     * associating it with the specified name.
     * Listeners can be created and associated with a particular name so
     * that classes like views can switch listeners on and off.
     * @param iName a name to associate with the status change listener
     * @param iListener a status change listener
     **/

    public void addStatusChangeListener(String iName, StatusChangeListener iListener);
    /**
     * Removes the specified status change listener.
     * @param iListener the status change listener
     **/

    public void removeStatusChangeListener(StatusChangeListener iListener);
    /**
     * Removes the status change listener associated with the particular name.
     * @param iName a name associated with the status change listener
     **/

    public void removeStatusChangeListener(String iName, StatusChangeListener iListener);
}
