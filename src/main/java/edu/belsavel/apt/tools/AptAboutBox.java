package edu.belsavel.apt.tools;

import edu.belsavel.tina.tools.TinaAboutBox;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AptAboutBox extends TinaAboutBox {


    public AptAboutBox() {
        super();
        fURL = getClass().getResource("/resources/AboutAPT.html");
        fToolName = "About APT";
        fToolShortName = "About";
        fToolTipText = "Information about this version of the APT";
        // A missing icon resource is ignored, and fToolIcon keeps whatever value it had before.
        try {
            fToolIcon = new ImageIcon(getClass().getResource("/resources/images/APT.gif"));
        } catch (Exception E) {
        }
    }


    /**
     * Standalone preview that shows view 0 of the about box in a frame; any failure is only
     * printed.
     */
    static public void main(String args[]) {
        try {
            JFrame lFrame = new JFrame();
            AptAboutBox lAboutBox = new AptAboutBox();
            lFrame.getContentPane().add(lAboutBox.getNewToolView(0).getJComponent());
            // Sized as TinaAboutBox sizes its frame; a frame never sized shows nothing.
            lFrame.setSize(400, 200);
            lFrame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
