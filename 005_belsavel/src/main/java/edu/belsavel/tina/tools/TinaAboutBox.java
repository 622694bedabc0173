/*
 * Presents application information as a tool: each view is a scroll pane that builds a
 * ToolAboutBox on its first getJComponent call and keeps it for later calls. The box shows the
 * application name and version reported by the controller's fController. The frame constructor
 * titles a fixed 400 by 200 window and adds one such view, and main opens that window on its own.
 */
package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.view.TinaToolView;
import edu.belsavel.tina.view.ToolAboutBox;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class TinaAboutBox extends AbstractTinaToolController {

    private JFrame fFrame;

    /**
     * No arg constructor. Sets the default text
     * descriptors for the tool.
     */
    public TinaAboutBox() {
        fToolName = "About Tina";
        fToolShortName = "About Tina";
        fToolTipText = "Information about the Tina Framework";
    }

        public TinaAboutBox(JFrame frame) throws IOException {
            this();
            fFrame = frame;
            fFrame.setTitle("About Tina");
            fFrame.setSize(400,200);
            fFrame.setResizable(false);
            fFrame.getContentPane().add(new TinaAboutBoxView(this));
        }

    public JComponent getNewView(int location) {
        // Builds a fresh view on every call, so each placement gets its own scroll pane and about
        // box rather than sharing one component between containers.
        return getNewToolView(location).getJComponent();
    }

    public TinaToolView getNewToolView(int location) {
        return new TinaAboutBoxView(this);
    }

    public static void main(String args[]) {
        try {
            JFrame frame = new JFrame();
                new TinaAboutBox(frame);
            frame.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class TinaAboutBoxView extends JScrollPane implements TinaToolView {

        protected ToolAboutBox fAboutBox;

        private final TinaAboutBox controller;


        public TinaAboutBoxView(TinaAboutBox controller) {
            this.controller = controller;
            fAboutBox = null;
        }

        public JComponent getJComponent() {
            // Created on the first call and reused afterwards, so fController is read when
            // getJComponent is first called, not when the view is constructed.
            if (fAboutBox == null) {
                fAboutBox = new ToolAboutBox(controller.fController.getApplicationName(),controller.fController.getApplicationVersion());
            }
            JScrollPane scroll = this;
            scroll.setViewportView(fAboutBox);
            return scroll;
        }
    }
}
