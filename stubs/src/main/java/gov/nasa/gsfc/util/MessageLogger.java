/*
 * Stand-in for the message logger of the gov.nasa.gsfc.util library, which no registry serves.
 * Written for this project from its callers: only the members the project calls. Messages go to
 * the standard error stream; a message asked to pop up is also shown in a dialog.
 */
package gov.nasa.gsfc.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class MessageLogger {

    private static final MessageLogger sInstance = new MessageLogger();

    public static MessageLogger getInstance() {
        return sInstance;
    }

    public void writeDebug(Object iSource, String iMessage) {
        write("DEBUG", iSource, iMessage, false);
    }

    public void writeInfo(Object iSource, String iMessage) {
        write("INFO", iSource, iMessage, false);
    }

    public void writeWarning(Object iSource, String iMessage) {
        write("WARNING", iSource, iMessage, false);
    }

    public void writeWarning(Object iSource, String iMessage, boolean iPopup) {
        write("WARNING", iSource, iMessage, iPopup);
    }

    public void writeError(Object iSource, String iMessage) {
        write("ERROR", iSource, iMessage, false);
    }

    public void writeError(Object iSource, String iMessage, boolean iPopup) {
        write("ERROR", iSource, iMessage, iPopup);
    }

    public void writeError(Object iSource, String iMessage, Throwable iThrowable) {
        write("ERROR", iSource, iMessage + ": " + iThrowable, false);
    }

    protected void write(String iLevel, Object iSource, String iMessage, boolean iPopup) {
        String lSource = iSource == null ? "" : iSource.getClass().getName() + ": ";
        System.err.println(iLevel + " " + lSource + iMessage);
        if (iPopup && !GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, iMessage, iLevel,
                "ERROR".equals(iLevel) ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
        }
    }
}
