/*
 * Multi-line text field built on DefaultTinaField that defaults to an empty, non-required value,
 * with an inline editor for type 1 and a dialog editor for type 2.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.table.BigStringDialogEditor;
import edu.belsavel.tina.table.BigStringEditor;

import javax.swing.table.TableCellEditor;

public class BigString extends DefaultTinaField {

    // The number of lines to display before cutting off the field.
    protected int fMaxLines = 0;

    public BigString(TinaDocumentElement container, String name) { 
        this(container, name, "", false);
    }

    public BigString(TinaDocumentElement container, String name, boolean required) {
        this(container, name, "", required);
    }
    
    public BigString(TinaDocumentElement container, String name, String value) { 
        this(container, name, value, false);
    }

    public BigString(TinaDocumentElement container, String name, String value, boolean required) { 
        super(container, name, value, required); 
    }

    /**
     * fMaxLines starts at 0 and nothing here limits its range; it only takes effect where callers
     * read getMaxLines.
     */
    public int getMaxLines() { return fMaxLines; }
    public void setMaxLines(int maxLines) { fMaxLines = maxLines; }

    public TableCellEditor getCellEditor(int type) {
        // Any type other than 1 or 2 returns null, unlike the base class, which always returns an
        // editor.
        TableCellEditor editor = null;
        switch (type) {
            case 1 : {
                editor = new BigStringEditor();
                break;
            }
            case 2 : {
                editor = new BigStringDialogEditor();
                break;
            }
            default: {
                break;
            }
        }
        return editor;
    }
}
