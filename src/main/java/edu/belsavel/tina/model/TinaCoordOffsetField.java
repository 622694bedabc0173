/*
 * Holds a sky-coordinate offset between two coordinate fields. setValue accepts a
 * CoordinatesOffset or null and throws on any other type. A change is detected by reference, and
 * the new and old values then go to the inherited setValue and, if asked, postEdit. The cell
 * editor depends on the table column.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TinaCoordOffsetDialogEditor;
import edu.belsavel.tina.table.TinaCoordOffsetEditor;

import javax.swing.table.TableCellEditor;

import jsky.science.CoordinatesOffset;

/**
 *  CoordOffsetField defines an offset in RA and DEC from one CoordinatesField to another.
 *
 **/
public class TinaCoordOffsetField extends AbstractTinaField {
    CoordinatesOffset fValue;


    public TinaCoordOffsetField(TinaDocumentElement doc, String name, CoordinatesOffset v) {
        super(doc, name);
        fValue = v;
    }

    public TinaCoordOffsetField(TinaDocumentElement doc, String name) {
        // The offset starts unset.
        this(doc, name, null);
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        setValue(value, true);
    }

    public void setValue(Object value, boolean postEdit) {

        // Only CoordinatesOffset values or null are accepted; anything else throws.
        if (value != null && !(value instanceof CoordinatesOffset)) {
            throw new UnsupportedOperationException("An unexpected data type was sent to this field: " + value.getClass());
        } else {
            // A reference comparison: storing the same instance does nothing, while a distinct but
            // equal offset still counts as a change.
            if (fValue != value) {
                CoordinatesOffset oldValue=fValue;
                fValue = (CoordinatesOffset)value;
                super.setValue(value, oldValue);
                if (postEdit) {
                    postEdit(value, oldValue);
                }
            }
        }
    }

    public String toString() {
        // An unset offset yields null, not the text "null".
        if (fValue == null) return null;
        return fValue.toString();
    }

  /**
   * Override default TinaField implementation
   */
  public TableCellEditor getCellEditor(int column) {
    TableCellEditor editor = null;

    // Column 1 gets an inline editor and column 2 a dialog editor; any other column gets null.
    switch (column) {
    case 1:
      editor = new TinaCoordOffsetEditor();
      break;
    case 2:
      editor = new TinaCoordOffsetDialogEditor();
      break;
    }

    return editor;
  }
}
