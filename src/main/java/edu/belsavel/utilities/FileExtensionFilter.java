package edu.belsavel.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts the files whose names end in one of its extensions.
 */
public class FileExtensionFilter extends FileFilter {

    protected final boolean fIgnoreCase;
    protected final boolean fAcceptDirectories;
    protected final List<String> fExtensions = new ArrayList<String>();

    /**
     * @param iIgnoreCase        whether "a.XML" matches the extension "xml"
     * @param iAcceptDirectories whether folders are shown, so the user can move through them
     */
    public FileExtensionFilter(boolean iIgnoreCase, boolean iAcceptDirectories) {
        fIgnoreCase = iIgnoreCase;
        fAcceptDirectories = iAcceptDirectories;
    }

    /**
     * The extension is given without its dot, e.g. "xml".
     */
    public void addExtension(String iExtension) {
        fExtensions.add(iExtension);
    }

    public void clearExtensions() {
        fExtensions.clear();
    }

    @Override
    public boolean accept(File iFile) {
        if (iFile.isDirectory()) {
            return fAcceptDirectories;
        }
        String lName = fIgnoreCase ? iFile.getName().toLowerCase() : iFile.getName();
        for (String lExtension : fExtensions) {
            if (lName.endsWith("." + (fIgnoreCase ? lExtension.toLowerCase() : lExtension))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        StringBuilder lDescription = new StringBuilder();
        for (String lExtension : fExtensions) {
            lDescription.append(lDescription.length() == 0 ? "*." : ", *.").append(lExtension);
        }
        return lDescription.toString();
    }
}
