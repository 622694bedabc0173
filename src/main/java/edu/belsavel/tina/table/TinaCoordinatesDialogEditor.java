/*
 * Edits a coordinates field in a separate window, with the equinox shown, while the cell shows an
 * "Editing..." label. A single dialog holding a coordinates panel is built in the constructor,
 * then refilled, retitled and shown on each edit. Closing it disposes the dialog and stops
 * editing, after which the table reads the panel's coordinates through getCellEditorValue.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaCoordinatesField;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsky.science.Coordinates;
import jsky.util.gui.CoordinatesPanel;

public class TinaCoordinatesDialogEditor  extends AbstractCellEditor 
                                          implements TableCellEditor {
    protected JLabel fLabel;        
    protected CoordinatesPanel fCoordPanel;
    protected JScrollPane fScrollPane;        
    protected JDialog fDialog;
    /**
     * Records that the closing listener is already on the shared dialog, so reusing the editor for
     * many edits attaches it only once and a close stops editing a single time.
     */
    private boolean fListenerAdded;
    
    public TinaCoordinatesDialogEditor() {
        fLabel = new JLabel();        
        fCoordPanel = new CoordinatesPanel();
        fCoordPanel.setEquinoxShown(true);
        fScrollPane = new JScrollPane(fCoordPanel);
        fDialog = new JDialog();
        fDialog.getContentPane().add(fScrollPane);
    }
    
    public Component getTableCellEditorComponent(JTable anJTable,
                                                 Object aObj,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (aObj instanceof TinaCoordinatesField) {
            fCoordPanel.setCoordinates((Coordinates)((TinaCoordinatesField)aObj).getValue());
            fDialog.setTitle("Editing " + ((TinaCoordinatesField)aObj).getName()); 
            // The dialog is sized 600 by 100 before each showing, so a user's resize does not last
            // into the next edit.
            fDialog.setSize(600,100);
            fDialog.show();
            
            if (!fListenerAdded) {
                fListenerAdded = true;
                fDialog.addWindowListener (new WindowAdapter()
                {
                    public void windowClosing (WindowEvent event)
                    {
                        fDialog.dispose();
                        stopCellEditing();
                    }
                });
            }
                                                 
            fLabel.setText("Editing...");
        }
        return fLabel;
    }
    
    public Object getCellEditorValue() {
        return fCoordPanel.getCoordinates();
    }
}
