/*
 * Shows a frame with a two-column table listing each illegal value from an InferenceResults
 * together with the message saying why it is illegal.
 */
package edu.belsavel.ocm.hst.test;

import edu.belsavel.ocm.InferenceResults;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class IllegalTable extends JFrame
{
    JScrollPane fScrollPane;
    JTable fTable;
    IllegalTableModel fTableModel;
    
    public IllegalTable(InferenceResults iInferred)
    {
        super("Illegal Values");
        
        // Closing hides just this table and leaves the main window running.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        
        String[] headings = {"Value", "Why it is illegal"};
        
        fTableModel = new IllegalTableModel(convertInferred(iInferred), headings);

        fTable = new JTable(fTableModel);
        fScrollPane = new JScrollPane(fTable);

        getContentPane().add(fScrollPane, BorderLayout.CENTER);
        
        setSize(1000, 500);
        setVisible(true);
    }

    /**
     * The row count comes from getIllegalValues, while rows are filled from the illegal-message
     * map in its key order, each key beside its message.
     */
    public Object[][] convertInferred(InferenceResults iInferred)
    {
        Object[][] lData = null;
        
        // get the list of illegal values
        int lNumElements = iInferred.getIllegalValues().size();
        lData = new Object[lNumElements][2];
        HashMap lMessages = iInferred.getIllegalMessages();
        Iterator lIter = lMessages.keySet().iterator();
        int i = 0;
        while (lIter.hasNext()) {
            Object lKey = lIter.next();
            lData[i][0] = lKey;
            lData[i][1] = lMessages.get(lKey);
            i++;
        }
        
        return lData;
    }
}
