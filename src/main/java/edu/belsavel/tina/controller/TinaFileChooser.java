package edu.belsavel.tina.controller;

import edu.belsavel.utilities.FileExtensionFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The one file chooser of the tina views, so each dialog opens where the last one left off.
 */
public class TinaFileChooser {

    protected static JFileChooser sChooser = null;

    protected static JFileChooser getChooser() {
        if (sChooser == null) {
            sChooser = new JFileChooser();
        }
        return sChooser;
    }

    public static void setSelectedFile(File iFile) {
        getChooser().setSelectedFile(iFile);
    }

    public static File getSelectedFile() {
        return getChooser().getSelectedFile();
    }

    /**
     * Asks for a file to save to, showing the files that the filters accept; the first filter is
     * the one in use. Returns the JFileChooser option chosen.
     */
    public static int showSaveDialog(FileExtensionFilter[] iFilters, String iTitle) {
        JFileChooser lChooser = getChooser();
        lChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        lChooser.resetChoosableFileFilters();
        for (FileExtensionFilter lFilter : iFilters) {
            lChooser.addChoosableFileFilter(lFilter);
        }
        if (iFilters.length > 0) {
            lChooser.setFileFilter(iFilters[0]);
        }
        lChooser.setDialogTitle(iTitle);
        return lChooser.showSaveDialog(null);
    }

    /**
     * True when the user agrees to replace the existing file.
     */
    public static boolean confirmFileReplace(File iFile) {
        return JOptionPane.showConfirmDialog(null, iFile + " already exists.\nDo you want to replace it?",
                "Replace File", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Asks for a folder. Returns the JFileChooser option chosen.
     */
    public static int showDirectoryDialog() {
        JFileChooser lChooser = getChooser();
        lChooser.resetChoosableFileFilters();
        lChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        lChooser.setDialogTitle("Choose Folder");
        return lChooser.showOpenDialog(null);
    }

    public static File getSelectedDirectory() {
        return getChooser().getSelectedFile();
    }
}
