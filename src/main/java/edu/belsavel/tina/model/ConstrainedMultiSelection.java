package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaConstrainedMultiSelectionEditor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableCellEditor;

/**
 * A ConstrainedMultiSelection will only allow strings selected
 * from the LegalValues to be placed in the field.  Selected items are
 * remembered by their UIDs and resolved against the legal values at
 * look up (getValue) time.
 *
 **/

public class ConstrainedMultiSelection extends ConstrainedSelection
        implements Cloneable {
    public ConstrainedMultiSelection(TinaDocumentElement doc, String name) {
        this(doc, name, false);
    }

    public ConstrainedMultiSelection(
            TinaDocumentElement doc,
            String name,
           boolean required) {
        super(doc, name, required);
        // fValue and fSelectionUID are both Lists in this class, not a single object or String as
        // in the parent; every cast below relies on that.
        fValue = new Vector(5);
        fSelectionUID = new Vector(5);
    }

    /**
     * Replaces the pending UIDs in place. They are only turned into selected values by the next
     * getValue call.
     */
    public void setSelectionUID(List value) {
        // Clear the old selected items
        ((List)fSelectionUID).clear();
        // Set the new selected items
        ((List)fSelectionUID).addAll(value);
    }

    public void setSelectionUID(Object value) {
                System.err.println("MultiSelection given non-list value");
    }

    /**
     * Built from the resolved selection, followed by any UIDs still waiting in fSelectionUID.
     */
    public Object getSelectionUID() {

        Vector uids = new Vector();

        Iterator it = ((List)fValue).iterator();
        while (it.hasNext()) {
            uids.add(computeUID(it.next()));
        }
        it = ((List)fSelectionUID).iterator();
        while (it.hasNext()) {
            Object uid = it.next();
            if (!uids.contains(uid)) {
                uids.add(uid);
            }
        }
        return uids;
    }

    /**
     * The default UID is toString. An override changes both what is saved and what
     * setSelectionFromUID matches against, so the two stay consistent.
     */
    protected String computeUID(Object v) {
        return v.toString();
    }
  
    public boolean isValidSelection() {
        if (fValue instanceof List) {
            return fLegalValues.containsAll((List)fValue);
        } else {
            return true;
        }
    }
    
    public void addValue(Object s) {
        // Copies into a new Vector so the old List is left intact to be passed to listeners and
        // the edit as oldValue.
        Vector toAdd = new Vector((List)fValue);
        toAdd.add(s);
        setValue(toAdd);
    }
    
    public void removeValue(Object s) {
        Vector toRemove = new Vector((List)fValue);
        toRemove.remove(s);
        setValue(toRemove);
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    /**
     * Sets the value of the object and checks that the value conforms to all constraints and rules.
     */
    public void setValue(Object value, boolean postEdit) {

        if (value instanceof List) {
            Object oldValue = fValue;
            fValue = value;
            checkValidity();
            super.setValue(value, oldValue);

            if (postEdit) {
                postEdit(value, oldValue);
            }
        } else {
            System.err.println(
                    "ConstrainedMultiSelection given a non-Vector value");
        }
    }

    /**
     * Matches are appended in legal-value order, not saved order. UIDs with no legal match are
     * dropped when the pending list is cleared. An empty pending list returns early so fValue is
     * untouched.
     */
    protected void setSelectionFromUID() {
        if (((List)fSelectionUID).isEmpty()) {
            return;
        }
        
        Iterator it = fLegalValues.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (((List)fSelectionUID).contains(computeUID(o))) {
                ((List)fValue).add(o);
            }
        }
        ((List)fSelectionUID).clear();
    }

    public Vector getLegalValues() {
        return new Vector(fLegalValues);
    }

    /**
    * Override the default editor renderer method
    */
    public TableCellEditor getCellEditor(int column) {
        return new TinaConstrainedMultiSelectionEditor();
    }
}
