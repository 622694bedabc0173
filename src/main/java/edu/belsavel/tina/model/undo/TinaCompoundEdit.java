package edu.belsavel.tina.model.undo;

import javax.swing.undo.CompoundEdit;

/**
 * A compound edit for Tina, which is useful for specifying
 * the presentation name of edits.
 **/

public class TinaCompoundEdit extends CompoundEdit
{
    String fDescription = "edit";
    
    public TinaCompoundEdit(String iDescription)
    {
        // Replaces the default "edit" in every case. A null description makes the names read "Undo
        // null".
        fDescription = iDescription;
    }
    
    /**
     * Returns the <code>fDescription</code> string.
     **/
    
    public String getPresentationName()
    {
        return fDescription;
    }
    
    public String getUndoPresentationName()
    {
        // For a description of "Move" this gives "Undo Move".
        return new StringBuffer().append("Undo ").append(fDescription).toString();
    }
    
    public String getRedoPresentationName()
    {
        return new StringBuffer().append("Redo ").append(fDescription).toString();
    }
}
