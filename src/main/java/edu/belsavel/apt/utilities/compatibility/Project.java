package edu.belsavel.apt.utilities.compatibility;

import java.util.Comparator;

/**
 * A system that proposals are checked against, known by the versions of it that the program
 * supports: from its minimum up to its current version.
 */
public class Project {

    protected final String fName;
    protected final String fProperty;
    protected final String fVersion;
    protected final String fMinVersion;
    protected final VersionComparator fComparator;

    public Project(String iName, String iProperty, String iVersion, String iMinVersion, VersionComparator iComparator) {
        fName = iName;
        fProperty = iProperty;
        fVersion = iVersion;
        fMinVersion = iMinVersion;
        fComparator = iComparator;
    }

    public String getMinVersion() {
        return fMinVersion;
    }

    /**
     * Orders a project's version names.
     */
    public interface VersionComparator extends Comparator<String> {

        /**
         * Dotted numbers, compared part by part: "11.3" before "12.0" before "12.10"; a missing
         * part counts as 0.
         */
        VersionComparator numericVersionComparator = (iLeft, iRight) -> {
            String[] lLeft = iLeft.split("\\.");
            String[] lRight = iRight.split("\\.");
            for (int i = 0; i < Math.max(lLeft.length, lRight.length); i++) {
                int lCompare = Integer.compare(i < lLeft.length ? Integer.parseInt(lLeft[i]) : 0,
                                               i < lRight.length ? Integer.parseInt(lRight[i]) : 0);
                if (lCompare != 0) {
                    return lCompare;
                }
            }
            return 0;
        };

        /**
         * Database versions are whole numbers: "108" before "109".
         */
        VersionComparator ppsdbVersionComparator = (iLeft, iRight) ->
            Long.compare(Long.parseLong(iLeft.trim()), Long.parseLong(iRight.trim()));
    }
}
