package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.BackgroundTool;
import edu.belsavel.tina.controller.TinaToolController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * 
 * Serves as the handler for Tool Menu items and the ToolBar Buttons set to
 * switch to a specific tool, it sets the methodical aspects for actually
 * performing the switch.
 */
class TinaBrowserToolAction extends AbstractAction {

    /**
     * The toggle button and menu item for one tool, kept in step when the user picks either.
     */
    private final TinaToolController tool;
    private final AbstractButton toolButton;
    private final AbstractButton toolMenu;
    private final TinaBrowser browser;

    /**
     * Creates a representation of the calling tool controller to it buttons and
     * menu items.
     */
    TinaBrowserToolAction(TinaBrowser pBrowser, TinaToolController pTTC,
            AbstractButton pBT, AbstractButton pMI) {
        super();
        browser = pBrowser;
        tool = pTTC;
        toolButton = pBT;
        toolMenu = pMI;
    }

    /**
     * Sets the controller to the tool specified by this action item
     */
    public void actionPerformed(ActionEvent pEvt) {
        // Activation goes through the controller, not straight to the browser.
        browser.fController.setActiveTool(tool);
        // Background tools have plain, ungrouped buttons with no selection to sync.
        if (!(tool instanceof BackgroundTool)) {
            // setSelected fires no action event, so syncing the other control does not call this
            // again.
            if (pEvt.getSource() == toolButton) {
                toolMenu.setSelected(true);
            }
            if (pEvt.getSource() == toolMenu) {
                toolButton.setSelected(true);
            }
        }
    }
}
