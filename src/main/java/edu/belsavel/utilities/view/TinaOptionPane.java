package edu.belsavel.utilities.view;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message dialogs of the tina views: a JOptionPane message, optionally with the given actions as
 * extra buttons beside OK.
 */
public class TinaOptionPane {

    public static void showMessageDialog(Component iParent, Object iMessage, String iTitle, int iMessageType) {
        JOptionPane.showMessageDialog(iParent, iMessage, iTitle, iMessageType);
    }

    /**
     * Shows the message with one button per action, then OK. Choosing an action's button runs the
     * action once the dialog has closed. The dialog is named by iKey, which identifies the message.
     */
    public static void showMessageDialog(Component iParent, Object iMessage, String iTitle, int iMessageType,
                                         String iKey, Action... iActions) {
        Object[] lOptions = new Object[iActions.length + 1];
        for (int i = 0; i < iActions.length; i++) {
            lOptions[i] = iActions[i].getValue(Action.NAME);
        }
        lOptions[iActions.length] = "OK";
        JOptionPane lPane = new JOptionPane(iMessage, iMessageType, JOptionPane.DEFAULT_OPTION, null, lOptions,
                                            lOptions[iActions.length]);
        JDialog lDialog = lPane.createDialog(iParent, iTitle);
        lDialog.setName(iKey);
        lDialog.setVisible(true);
        lDialog.dispose();
        for (int i = 0; i < iActions.length; i++) {
            if (lOptions[i].equals(lPane.getValue())) {
                iActions[i].actionPerformed(new ActionEvent(lPane, ActionEvent.ACTION_PERFORMED, (String) lOptions[i]));
            }
        }
    }
}
