/*
 * Edits a coordinate offset field in a separate window instead of inside the cell. One dialog,
 * built once in the constructor around a scroll pane holding an offset panel, is refilled and
 * shown for each edit, while the cell itself shows an "Editing..." label. Closing the window
 * disposes the dialog and stops editing, so the table then reads the panel's offset through
 * getCellEditorValue.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaCoordOffsetField;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsky.science.CoordinatesOffset;
import jsky.util.gui.CoordinatesOffsetPanel;

public class TinaCoordOffsetDialogEditor  extends AbstractCellEditor 
                                          implements TableCellEditor {
    protected JLabel fLabel;        
    protected CoordinatesOffsetPanel fCoordPanel;
    protected JScrollPane fScrollPane;        
    protected JDialog fDialog;
    
    public TinaCoordOffsetDialogEditor() {
        fLabel = new JLabel();        
        fCoordPanel = new CoordinatesOffsetPanel();
        fScrollPane = new JScrollPane(fCoordPanel);
        fDialog = new JDialog();
        fDialog.getContentPane().add(fScrollPane);
    }
    
    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aObj,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (aObj instanceof TinaCoordOffsetField) {
            fCoordPanel.setCoordinatesOffset((CoordinatesOffset)((TinaCoordOffsetField)aObj).getValue());
            fDialog.setTitle("Editing " + ((TinaCoordOffsetField)aObj).getName()); 
            fDialog.setSize(600,100);
            // A JDialog built with no owner and no modality is modeless, so show returns at once
            // and the label is returned while the dialog stays open.
            fDialog.show();
            
            fDialog.addWindowListener (new WindowAdapter()
            {
                public void windowClosing (WindowEvent event)
                {
                    fDialog.dispose();
                    stopCellEditing();
                }
            });
                        
            fLabel.setText("Editing...");
        }
        // For a value that is not an offset field, the dialog is left alone and the label keeps
        // its earlier text.
        return fLabel;
    }
    
    public Object getCellEditorValue() {
        return fCoordPanel.getCoordinatesOffset();
    }
}
