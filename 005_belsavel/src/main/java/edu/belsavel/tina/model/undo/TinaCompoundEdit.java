/*
 * Groups several undoable edits into one step whose menu labels come from a single description.
 * For example, "Paste" gives "Undo Paste" and "Redo Paste".
 */
package edu.belsavel.tina.model.undo;

import javax.swing.undo.CompoundEdit;

public class TinaCompoundEdit extends CompoundEdit {
    String
	fDescription = "edit";
    
    public TinaCompoundEdit(String aDescription) { fDescription = aDescription; }
    public  String getPresentationName() { return fDescription; }
    public  String getUndoPresentationName() { return "Undo " + fDescription; }
    public  String getRedoPresentationName() { return "Redo " + fDescription; }
}
