package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.view.TinaToolView;

import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * A tool that displays information about the generic Tina tool.
 */
public class TinaAboutBox extends AbstractTinaToolController {

    /******************************************************************************************
     * Instance variables
     */

    protected URL fURL = this.getClass().getResource("/resources/AboutTina.html");
    /**
     * Set only by the frame constructor; null otherwise.
     */
    private JFrame fFrame;


    /******************************************************************************************
     * Constructors
     */

    /**
     * Create a TinaAboutBox that renders the bundled About page.
     */
    public TinaAboutBox() {
        fToolName = "About Tina";
        fToolShortName = "About Tina";
        fToolTipText = "Information about the Tina Framework";
    }

    /**
     * Fills and sizes the frame but does not show it; the caller must make it visible. Throws
     * IOException when the page cannot be read.
     */
    public TinaAboutBox(JFrame iFrame) throws IOException {
        this();
        fFrame = iFrame;
        fFrame.setTitle("About Tina");
        fFrame.setSize(400, 200);
        fFrame.setResizable(false);
        fFrame.getContentPane().add(new TinaAboutBoxView(this));
    }

    /******************************************************************************************
     * Accessors
     */

    public JComponent getNewView(int iLocation) {
        TinaToolView lView = getNewToolView(iLocation);
        return lView == null ? null : lView.getJComponent();
    }

    public TinaToolView getNewToolView(int iLocation) {
        TinaAboutBoxView lView = null;
        // Returns null when the page cannot be loaded. The error is only printed.
        try {
            lView = new TinaAboutBoxView(this);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return lView;
    }

    /******************************************************************************************
     * Class TinaAboutBoxView
     */

    public static class TinaAboutBoxView extends JEditorPane implements TinaToolView {

        private final TinaAboutBox aboutBox;

        /**
         * Create a view that displays the contents of the about box's URL.
         */
        public TinaAboutBoxView(TinaAboutBox aboutBox) throws IOException {
            this.aboutBox = aboutBox;
            // The about text is for display only. This is set before the page loads, because an
            // HTML page goes on loading on a thread of its own while the views are rebuilt.
            setEditable(false);
            // setPage throws IOException when fURL is null or cannot be read.
            setPage(aboutBox.fURL);
        }

        public JComponent getJComponent() {
            return this;
        }

    }


    /******************************************************************************************
     * Usual static methods
     */

    public static void main(String[] iArgs) {
        // Shows the about box on its own in a new frame.
        try {
            JFrame lFrame = new JFrame();
            new TinaAboutBox(lFrame);
            lFrame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
