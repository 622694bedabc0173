package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaCategorizedSelectionEditor;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.TableCellEditor;

public class CategorizedSelection extends ConstrainedSelection {

    protected HashMap fCategoryMap = new HashMap();
    protected String fCurrentCategory = "";
    protected Vector fCategories;

    /* The category array contains the selection categories and values:
     *   -Each row represents a category. Each further element in the row is a value for that category's drop down list.
     *   -The first value of each row is the name of that category. */
    public CategorizedSelection(TinaDocumentElement document, String name, String defaultValue, Object[][] categoryArray, boolean required) {
        // Rows are keyed by their first element. A one-element row yields an empty value list, and
        // a repeated category name keeps the last row.
        super(document, name, defaultValue, required);
        for (int i=0;i<categoryArray.length;i++) {
            Vector vector = new Vector();
            for (int j=1;j<categoryArray[i].length;j++) {
                vector.add(categoryArray[i][j]);
            }
            fCategoryMap.put(categoryArray[i][0], vector);
        }
        // Categories follow HashMap key order, not array order; "None Selected" is always placed
        // first.
        fCategories = new Vector(fCategoryMap.keySet());
        fCategories.insertElementAt("None Selected", 0);
    }

    public void setSelectedCategory(String category) {
        // A category change resets the value before the legal values are swapped, so the old value
        // never sits under the new list.
        if (category == null ? fCurrentCategory != null : !category.equals(fCurrentCategory)) setValue("None Selected");
        fCurrentCategory = category;
        setLegalValues((Vector)fCategoryMap.get(category));
    }
    public String getSelectedCategory() { return fCurrentCategory; }
    
    public Vector getCategoryValues() { return fCategories; }
    
    /**
     * With a category chosen this gives "category : value", e.g. "Filter : Red".
     */
    public String toString() {
        if (fCurrentCategory != "") {
            return fCurrentCategory + " : " + fValue;
        }
        else {
            return fValue.toString();
        }
    }
    
    public TableCellEditor getCellEditor(int type) {
        return new TinaCategorizedSelectionEditor();
    }
}
