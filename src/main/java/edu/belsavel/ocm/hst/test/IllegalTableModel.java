package edu.belsavel.ocm.hst.test;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of IllegalTable, one illegal value and its reason each. The cells cannot be edited.
 */
public class IllegalTableModel extends DefaultTableModel
{
    public IllegalTableModel(Object[][] iData, String[] iHeadings)
    {
        super(iData, iHeadings);
    }

    public boolean isCellEditable(int iRow, int iColumn)
    {
        return false;
    }
}
