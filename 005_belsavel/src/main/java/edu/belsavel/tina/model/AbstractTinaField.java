/*
 * Base for a named value field that belongs to a document element. Subclasses store the value and
 * implement getValue and setValue, then call the protected setValue(newValue, oldValue) to run the
 * shared steps: required check, container event, "Value" status event and group notice. They call
 * postEdit to push an undo record. Status properties such as IsEditable, IsRequired, ToolTipText
 * and IsValid go to listeners on the field's own PropertyChangeSupport, while value changes also
 * go to the container as an event named after the field. Diagnostics are kept by DiagnosticManager
 * for this field and are also listed in the tool tip.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.model.undo.TinaFieldEdit;
import edu.belsavel.tina.table.DefaultTinaFieldEditor;
import edu.belsavel.util.PropertyChangeDispatcher;
import edu.belsavel.util.RefreshUndoManager;
import edu.belsavel.util.diagnostics.Diagnosable;
import edu.belsavel.util.diagnostics.Diagnostic;
import edu.belsavel.util.diagnostics.DiagnosticManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableCellEditor;

public abstract class AbstractTinaField implements TinaField, Cloneable {

    protected String fName;
    protected boolean fIsRequired = false;
    protected boolean fIsEditable = true;
    protected String fToolTipText = null;
    protected String fAnnotation = null;
    protected TinaDocumentElement fContainer;
    protected TinaFieldGroup fGroup = null;
    protected String fXmlName = null;
    protected String fHelpTag = null;
    protected String fHelpSet = null;

    /**
     * Carries the status events with this field as their source; listeners can subscribe to every
     * property or to a single name.
     */
    protected PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    public AbstractTinaField() {
    }

    public AbstractTinaField(TinaDocumentElement container, String name) {
        fName = name;
        fContainer = container;
    }

    /**
     * A required field starts with no value, so the required diagnostic is evaluated against null
     * right away.
     */
    public AbstractTinaField(TinaDocumentElement container, String name, boolean required) {
        this(container, name);
        fIsRequired = required;
        if (fIsRequired) {
            checkRequiredValue(null);
        }
    }

    public TinaDocumentElement getContainer() {
        return fContainer;
    }

    public void addStatusChangeListener(StatusChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addStatusChangeListener(String name, StatusChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(name, listener);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(name, listener);
    }

    public void removeStatusChangeListener(StatusChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }
       
    public void removeStatusChangeListener(String name, StatusChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(name, listener);
    }
       
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(name, listener);
    }
       
    public String getName() { return fName; }


    public boolean isEditable() { return fIsEditable; }

    /**
     * The guard stops repeated calls with the same flag from firing; the event reports the
     * previous and the new flag.
     */
    public void setEditable(boolean isEditable) {
        if (isEditable != fIsEditable) {
            fIsEditable = isEditable;
            fireStatusChange("IsEditable", !fIsEditable, fIsEditable);
        }
    }

    protected boolean isRequired() { return fIsRequired; }

    /**
     * Re-evaluates the current value under the new rule before telling listeners, so turning the
     * flag off clears the failing state and turning it on flags an empty value.
     */
    public void setRequired(boolean isRequired) {
        if (isRequired != fIsRequired) {
            fIsRequired = isRequired;
            checkRequiredValue(getValue());
            fireStatusChange("IsRequired", !fIsRequired, fIsRequired);
        }
    }

    /**
     * Every value passes when the field is not required; when it is required, null and the exact
     * empty string fail, while a blank " " or any non-null non-String passes.
     */
    protected boolean valueIsValidRequiredValue(Object value) {
        return (!fIsRequired || (value != null && !"".equals(value)));
    }

    /**
     * The final argument is true when the value fails the required test; the field name goes into
     * the message, so a field named Title gives "Title is a required field".
     */
    protected void checkRequiredValue(Object value) {
        String diagText = fName + " is a required field";
        String diagDescription = "This field may not be left empty. Please enter a suitable value.";
        DiagnosticManager.ensureDiagnostic(this,"IsRequired",this,3, diagText,diagDescription,
                !valueIsValidRequiredValue(value));
    }

    protected void firePropertyChange(Object oldValue, Object newValue) {
        // Sends the change through the container rather than the field's own listeners, with the
        // container as source and the field name as the property. The container must implement
        // PropertyChangeDispatcher, and a field with no container sends nothing.
        if (fContainer != null) {
            ((PropertyChangeDispatcher)fContainer).firePropertyChange(new PropertyChangeEvent(fContainer, fName, oldValue, newValue));
        }
    }

    protected void fireStatusChange(String propertyName, Object oldValue, Object newValue) {
        fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireStatusChange(String propertyName, boolean oldValue, boolean newValue) {
        fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Subclasses call this after storing the new value. The order is required check, container
     * event, "Value" status event, then group notice, so group handlers see the field already
     * updated and its diagnostics current.
     */
    protected void setValue(Object newValue, Object oldValue) {
        
        if (fIsRequired) {
            checkRequiredValue(newValue);
        }
        
        firePropertyChange(oldValue, newValue);
        
        // Fire off two events: one to tell people to refresh their screen
        // and another to let people know the value has changed.
        fireStatusChange("Value", oldValue, newValue);
        
        // If we're in a group, let that group know we've been modified.
        if (fGroup != null) {
            fGroup.tinaFieldModified(this);
        }
    }

    /**
     * Labels the undo record with the field name and the new value's text cut to 15 characters:
     * the 16-character "abcdefghijklmnop" becomes "abcdefghijkl..." (12 characters plus three
     * dots), and null shows as nothing.
     */
    protected void postEdit(Object newValue, Object oldValue) {
        String newValueString = (newValue == null ? "" : newValue.toString());
        if (newValueString.length() > 15) newValueString = newValueString.substring(0,12)+"...";
        TinaFieldEdit edit = new TinaFieldEdit(this, oldValue, newValue, fName+" "+newValueString);
        RefreshUndoManager.getActiveUndoManager().addEdit(edit);
    }

    public String getToolTipText() {
        // Builds HTML such as "<html>Size: tip<ul><li><FONT color=Red>diag</FONT></ul></html>";
        // the list is added only when the field has diagnostics, and each item is that
        // diagnostic's toString.
        StringBuffer s = new StringBuffer("<html>"+fName);
        if (fToolTipText != null) { s.append(": "+fToolTipText); }

        Iterator i = getDiagnostics().iterator();
        if (i.hasNext()) {
            s.append("<ul>");
            while (i.hasNext()) {
                s.append("<li><FONT color=Red>"+i.next()+"</FONT>");
            }
            s.append("</ul>");
        }
        s.append("</html>");
        return s.toString();
    }

    public void setToolTipText(String toolTipText) {
        String oldToolTipText = fToolTipText;
        fToolTipText = toolTipText;
        // PropertyChangeSupport drops the event when the old and new text are equal and non-null.
        fireStatusChange("ToolTipText", oldToolTipText, fToolTipText);
    }

    /**
     * Substring match on toString(), lowercasing both sides unless caseSensitive. A null target throws
     * NullPointerException.
     */
    public boolean containsString(String target, boolean caseSensitive) {
        String tmp;
        if (((tmp = toString()) != null) && (caseSensitive ? tmp.indexOf(target) != -1
                : tmp.toLowerCase().indexOf(target.toLowerCase()) != -1)) return true;
        return false;
    }

    /**
     * A null value shows as an empty string, so containsString on an empty field matches only an
     * empty target.
     */
    public String toString() { return (getValue() == null ? "" : getValue().toString()); }

    public TableCellEditor getCellEditor(int type) {
        // Ignores the type argument; subclasses can pick an editor per type.
        return new DefaultTinaFieldEditor();
    }

    public TinaFieldGroup getTinaFieldGroup() { return fGroup; }

    /**
     * Records the group and registers this field with it; the group must be non-null because
     * addTinaField is called on it.
     */
    public void setTinaFieldGroup(TinaFieldGroup group) {
        fGroup = group;
        fGroup.addTinaField(this);
    }

    public void setAnnotation(String annotation) { fAnnotation=annotation; }

    public String getAnnotation() { return fAnnotation; }

    public String getXmlName() { return fXmlName; }

    public void setXmlName(String xmlName) { fXmlName=xmlName; }

    public void setHelpSetAndTag(String helpTag,String helpSet) {fHelpSet=helpSet; fHelpTag=helpTag;}
    public String getHelpSet() {return fHelpSet;}
    public String getHelpTag() {return fHelpTag;}

    public List getDiagnostics() { return DiagnosticManager.getDiagnostics(this); }

    public int getMaximumDiagnosticSeverity() { return DiagnosticManager.getMaximumDiagnosticSeverity(this); }
    
    public boolean hasErrors() { return DiagnosticManager.hasErrors(this); }
    
    /**
     * Fires IsValid on the field's own listeners, then forwards the same pair to the container,
     * which must implement Diagnosable.
     */
    public void diagnosticChange(Diagnostic oldDiagnostic, Diagnostic newDiagnostic) {
        fireStatusChange("IsValid", oldDiagnostic, newDiagnostic);
        ((Diagnosable) fContainer).diagnosticChange(oldDiagnostic, newDiagnostic);
    }

    /*
     *  Generally, most TinaField types will only need these two methods:
     *  - getValue()
     *  - setValue(Object newValue, boolean recordEdit)
     */

    public abstract Object getValue();
    /**
     * The subclasses shown here convert the input, store it, call the protected setValue(newValue,
     * oldValue), and call postEdit only when recordEdit is true.
     */
    public abstract void setValue(Object newValue, boolean recordEdit) ;
    /**
     * The subclasses shown here delegate to setValue(newValue, true), so plain calls record an
     * undo edit.
     */
    public abstract void setValue(Object newValue) ;
}
