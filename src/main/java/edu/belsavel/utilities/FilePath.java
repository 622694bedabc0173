package edu.belsavel.utilities;

import java.io.File;

/**
 * Where the program writes its output files.
 */
public class FilePath {

    /**
     * A folder that all output goes to, when one is set. None is set in this version, so output
     * goes beside its document.
     */
    protected static File sOutputDirectory = null;

    public static File getOutputDirectory() {
        return sOutputDirectory;
    }
}
