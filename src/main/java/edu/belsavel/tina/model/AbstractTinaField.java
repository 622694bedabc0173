package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.model.undo.TinaFieldEdit;
import edu.belsavel.tina.table.DefaultTinaFieldEditor;
import edu.belsavel.util.diagnostics.Diagnosable;
import edu.belsavel.util.diagnostics.Diagnostic;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.undo.UndoableEdit;

/**
 * The abstract parts are getting and setting the value. See DefaultTinaField.
 */
public abstract class AbstractTinaField implements TinaField, Diagnosable
{
    // Status property names
    public static final String ISVALID = "IsValid";
    public static final String ISREQUIRED = "IsRequired";
    public static final String ISEDITABLE = "IsEditable";
    public static final String TOOLTIPTEXT = "ToolTipText";
    public static final String DIAGNOSTICS = "Diagnostics";

    protected String fName;
    protected boolean fIsValid = true;
    protected boolean fIsRequired = false;
    protected boolean fIsEditable = true;
    protected String fToolTipText;
    protected TinaDocumentElement fContainer;
    protected TinaFieldGroup fGroup = null;
    protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    public AbstractTinaField()
    {
    }
    
    public AbstractTinaField(TinaDocumentElement iContainer, String iName)
    {
        fName = iName;
        fContainer = iContainer;
    }

    public AbstractTinaField(TinaDocumentElement iContainer, String iName,  boolean iIsRequired)
    {
        this(iContainer, iName);
        fIsRequired = iIsRequired;
        if (fIsRequired)
        {
            // The value is still null here, so a required field starts invalid with its tool tip
            // set.
            checkRequiredValue(null);
        }
    }


    //------------------------------------------------------------------------
    // Status change listeners

    public void addStatusChangeListener(StatusChangeListener iListener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(iListener);
    }

    public void addStatusChangeListener(String iProperty, StatusChangeListener iListener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(iProperty, iListener);
    }

    public void removeStatusChangeListener(StatusChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(iListener);
    }

    public void removeStatusChangeListener(String iProperty, StatusChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(iProperty, iListener);
    }

    //----------------------------------------------
    public String getName()
    {
        return fName;
    }

    public boolean isEditable()
    {
        return fIsEditable;
    }

    public void setEditable(boolean iIsEditable)
    {
        if (iIsEditable != fIsEditable)
        {
            fIsEditable = iIsEditable;
            // A boolean that changed, so the old value is the negation of the new one.
            fireStatusChange(ISEDITABLE, !fIsEditable, fIsEditable);
        }
    }

    protected boolean isRequired()
    {
        return fIsRequired;
    }

    public void setRequired(boolean iIsRequired)
    {
        if (iIsRequired != fIsRequired)
        {
            fIsRequired = iIsRequired;
            fireStatusChange(ISREQUIRED, !fIsRequired, fIsRequired);
        }
    }

    /**
     * Null and the empty string fail only while the field is required; whitespace passes.
     */
    protected boolean valueIsValidRequiredValue(Object iValue)
    {
        return !fIsRequired || (iValue != null && !iValue.equals(""));
    }

    /**
     * Marks a required field invalid, with a tool tip, when the value is null or empty.
     */
    protected void checkRequiredValue(Object iValue)
    {
        setValid(valueIsValidRequiredValue(iValue));
        if (!isValid())
        {
            setToolTipText(fName + " is a required property");
        }
    }

    /**
     * Forwards a value change to the container, if there is one.
     */
    protected void firePropertyChange(Object iOldValue, Object iNewValue)
    {
        if (fContainer != null)
        {
            // The event source is the container and its name is the field name; an
            // AbstractTinaDocumentElement container marks itself changed and refreshes table rows.
            fContainer.firePropertyChange(new PropertyChangeEvent(fContainer, fName,
                                                                  iOldValue, iNewValue));
        }
    }

    /**
     * For internal property changes like validity and required
     */
    protected void fireStatusChange(String iProperty, Object iOldValue, Object iNewValue)
    {
        fPropertyChangeSupport.firePropertyChange(iProperty, iOldValue, iNewValue);
    }

    protected void fireStatusChange(String iProperty, boolean iOldValue, boolean iNewValue)
    {
        fPropertyChangeSupport.firePropertyChange(iProperty, iOldValue, iNewValue);
    }

    /**
     * Checks a required value and notifies the container of the change.
     */
    public void setValue(Object iNewValue, Object iOldValue)
    {
        // Validity is updated before the container is told, so its listeners see the new state.
        if (fIsRequired)
        {
            checkRequiredValue(iNewValue);
        }
        firePropertyChange(iOldValue, iNewValue);
    }

    /**
     * Posts an Undoable object to the Controller Provided
     * Undo system.
     */
    protected void postEdit(Object iNewValue, Object iOldValue)
    {
        // A null value is shown as empty. A 20-character value becomes its first 12 characters
        // plus "..." (15 in all); values up to 15 characters stay whole.
        String lStringValue = iNewValue == null ? "" : iNewValue.toString();
        String lTrimValue = lStringValue.length() > 15 ?
            lStringValue.substring(0, 12) + "..." : lStringValue;
        UndoableEdit lEdit = new TinaFieldEdit(this, iOldValue, iNewValue, fName + " " + lTrimValue);
        DefaultTinaController.sUndoSupport.postEdit(lEdit);
    }


    //-----------------------------------------------------------------
    // Validity and Tool Tips
    //-----------------------------------------------------------------
    /**
     * Invalid when marked so, or when an error diagnostic is asserted on the field.
     */
    public boolean isValid()
    {
        return fIsValid && !DiagnosticManager.hasErrors(this);
    }

    public void setValid(boolean iIsValid)
    {
        if (fIsValid != iIsValid)
        {
            fIsValid = iIsValid;
            fireStatusChange(ISVALID, !fIsValid, fIsValid);
        }
    }

    /**
     * The text of the first diagnostic asserted on the field, else the tool tip that was set.
     */
    public String getToolTipText()
    {
        List lDiagnostics = getDiagnostics();
        return lDiagnostics.isEmpty() ? fToolTipText : lDiagnostics.get(0).toString();
    }

    public void setToolTipText(String iToolTip)
    {
        String lOldToolTipText = fToolTipText;
        fToolTipText = iToolTip;
        // PropertyChangeSupport drops the event when old and new are equal and not null.
        fireStatusChange(TOOLTIPTEXT, lOldToolTipText, fToolTipText);
    }

    //-----------------------------------------------------------------
    // Diagnostics
    //-----------------------------------------------------------------
    public List getDiagnostics()
    {
        return DiagnosticManager.getDiagnostics(this);
    }

    /**
     * A diagnostic changes the field's validity, so listeners hear it as a validity change.
     */
    public void diagnosticChange(Diagnostic iOldDiagnostic, Diagnostic iNewDiagnostic)
    {
        fireStatusChange(ISVALID, iOldDiagnostic, iNewDiagnostic);
        fireStatusChange(DIAGNOSTICS, iOldDiagnostic, iNewDiagnostic);
    }

    public void addPropertyChangeListener(String iProperty, PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.addPropertyChangeListener(iProperty, iListener);
    }

    public void removePropertyChangeListener(String iProperty, PropertyChangeListener iListener)
    {
        fPropertyChangeSupport.removePropertyChangeListener(iProperty, iListener);
    }

    /**
     * Fields whose type has no editor of its own are edited as text.
     */
    public TableCellEditor getCellEditor(int iType)
    {
        return new DefaultTinaFieldEditor();
    }

    public String toString()
    {
        // A null value gives a null string, not "null".
        if (getValue() == null)
        {
            return null;
        }
        else
        {
            return getValue().toString();
        }
    }

    abstract public void setValue( Object iValue, boolean iRecordChange);
    abstract public void setValue(Object iValue);
    abstract public Object getValue();
}
