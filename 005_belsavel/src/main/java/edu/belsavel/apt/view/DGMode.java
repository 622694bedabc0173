/*
 * A mode-bar panel where the user enters an APT file, a comma-separated search path and an
 * optional visit list, then opens that file by pressing Go. The Go action resolves the file name
 * through getAPTFile. It sets the visit list in AptController only for the duration of openFile
 * and clears it afterwards. activate fills the file field from the current document's file.
 */
package edu.belsavel.apt.view;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.tina.controller.TinaMode;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.FilePath;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class DGMode extends TinaMode {

    protected Action fGoAction = new AbstractAction("Go") {
        public void actionPerformed(ActionEvent aEvent) {
            File apt = getAPTFile();

            // An empty Visits field is passed as null rather than as an empty string.
            if ("".equals(fVisitsField.getText())) {
                AptController.setVisitsToProcess(null);
            } else {
                AptController.setVisitsToProcess(fVisitsField.getText());
            }

            if(apt != null){
                // The typed search path is installed before openFile, so it is in effect while the
                // file loads.
                FilePath.setSearchPath(fRPS2Field.getText());
                fController.openFile(apt);
                TinaDocument doc = fController.getContext().getCurrentDocument();
                if (doc != null)  {
                    // Makes the opened document the sole selection; this is skipped when openFile
                    // leaves no current document.
                    fController.getContext().setSelections(new TinaDocument[] { doc });
                }
            } else {
                MessageLogger.getInstance().writeError(this, "APT File: " + fAPTField.getText() + " not found");
            }

            // Reset after every press, whether or not the file was found, so the visit list
            // applies only to this one open.
            AptController.setVisitsToProcess(null);
        }
    };

    protected JLabel fRPS2Label = new JLabel("Trans/CASM Files:");
    protected JTextField fRPS2Field = new JTextField(25);
    protected JLabel fAPTLabel = new JLabel("APT File:");
    protected JTextField fAPTField = new JTextField(12);
    protected JLabel fVisitsLabel = new JLabel("Visits:");
    protected JTextField fVisitsField = new JTextField(12);
    protected JButton fGo = new JButton(fGoAction);
    protected JPanel fFrame = new JPanel();

    /** First checks for file based on APT File field.  If that fails
     * tries each of the directories in the search path, (a comma
     * separated list of directories).
     */
    protected File getAPTFile() {
        String fileName = fAPTField.getText();
        File result = new File(fileName);
        if(result.exists()) {
            return(result);
        }

        String paths = fRPS2Field.getText();
        // For example, "a, b" splits into "a" and " b", and trim turns the second into "b". The
        // first directory holding the file wins, and null is returned when none does.
        String[] path = paths.split(",");
        for(int i=0; i<path.length; i++) {
            result = new File(path[i].trim(), fileName);
            if(result.exists()) {
                return(result);
            }
        }

        return null;
    }

    public DGMode() {
        fGo.setBorder(new BevelBorder(BevelBorder.RAISED));
        fRPS2Field.setText(FilePath.getSearchPathString());
        // Seeds the Visits field from the apt.visits system property.
        fVisitsField.setText(System.getProperty("apt.visits"));
        fFrame.add(fRPS2Label);
        fFrame.add(fRPS2Field);
        fFrame.add(fAPTLabel);
        fFrame.add(fAPTField);
        fFrame.add(fVisitsLabel);
        fFrame.add(fVisitsField);
        fFrame.add(fGo);
    }

    public JComponent getModeBarComponent() {
        return fFrame;
    }

    public void activate() {
        super.activate();
        TinaDocument doc = fController.getContext().getCurrentDocument();
        // The field is overwritten only when the current document has a backing file.
        if (doc != null && doc.getFile() != null) {
            fAPTField.setText(doc.getFile().getAbsolutePath());
        }
    }

    public void cancelMode() {
        super.cancelMode();
        // Clears the visit list so that it does not persist after the mode is cancelled.
        AptController.setVisitsToProcess(null);
    }

    public Color getBackgroundColor() {
        return null;
    }
}
