package edu.belsavel.tina.view;

import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class TinaURLDisplay {

    /**
     * Static, so each content is shown only once across all callers for as long as the class is
     * loaded. It is read and written only inside the invokeAndWait runnable, which runs on the
     * event-dispatch thread.
     */
    private static final Set<String> sShownMessages = new HashSet<String> ();

    public static String getURLText (URL url) throws IOException {
        // "\\A" matches only at the start of input, so next() returns the whole stream as one
        // token. An empty stream makes next() throw.
        Scanner lScanner = new Scanner (url.openStream ());
        try {
            return lScanner.useDelimiter ("\\A").next ();
        } finally {
            lScanner.close ();
        }
    }

    /**
     * Shows the HTML content of the URL in a message dialog, at most once per distinct content.
     * The dialog is shown through javax.swing.SwingUtilities.invokeAndWait, so this method must
     * not be called from the Swing event-dispatch thread.
     *
     * InvocationTargetException wraps an exception that was thrown from within the Swing event
     * loop.
     */
    public static void showURL (final Component iParentComponent, final String iTitle, URL url, Action... iActions)
            throws IOException, InterruptedException, InvocationTargetException {
        final JTextPane pane = new JTextPane ();
        final JScrollPane lScroll = new JScrollPane (pane);
        pane.setContentType("text/html");
        pane.setEditable (false);
        pane.setText (getURLText (url));

        // With no horizontal scrolling and a fixed 400x200 size, long lines wrap and only vertical
        // scrolling is used.
        lScroll.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        lScroll.setMinimumSize (new Dimension (400,200));
        lScroll.setPreferredSize (new Dimension (400,200));
        lScroll.setSize (new Dimension (400,200));

        // The key is the hash of the text as the pane returns it, not of the raw URL text.
        // Identical content gives the same key, which is also passed to the dialog.
        final String lKey = new Integer (pane.getText ().hashCode ()).toString ();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                Thread.yield ();
                if (!sShownMessages.contains (lKey)) {
                    TinaOptionPane.showMessageDialog (iParentComponent, lScroll, iTitle, JOptionPane.INFORMATION_MESSAGE, lKey, iActions);
                    // Recorded only after the dialog call returns.
                    sShownMessages.add (lKey);
                }
            }
        });
    }
}
