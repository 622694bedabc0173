package edu.belsavel.utilities;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens pages in the user's web browser.
 */
public class BrowserLauncher {

    /**
     * Opens the URL in the system browser. A failure is logged as an error, shown to the user in
     * a dialog when iPopupOnError is set.
     */
    public static void openURL(String iURL, boolean iPopupOnError) {
        try {
            Desktop.getDesktop().browse(new URI(iURL));
        } catch (Exception ex) {
            MessageLogger.getInstance().writeError(BrowserLauncher.class, "Cannot open " + iURL + ": " + ex, iPopupOnError);
        }
    }
}
