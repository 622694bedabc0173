/*
 * Closing the browser window calls the browser controller's quit with argument 0.
 */
package edu.belsavel.tina.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TinaBrowserWindowListener extends WindowAdapter {
    
    private final TinaBrowser browser;
    
    TinaBrowserWindowListener(TinaBrowser pBrowser) {
        browser = pBrowser;
    }
    
    public void windowClosing(WindowEvent pEvt) {
        browser.fController.quit(0);
    }
}
