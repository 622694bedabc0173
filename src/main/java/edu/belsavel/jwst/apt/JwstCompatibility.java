/*
 * Names the OSS and PPSDB version strings and records, for each feature constant, the OSS version
 * that feature needs. It also registers three compatibility projects through defineProject, two of
 * them under the shared OSS property key and compared numerically.
 */
package edu.belsavel.jwst.apt;

import edu.belsavel.apt.utilities.compatibility.Compatibility;
import edu.belsavel.apt.utilities.compatibility.Project;

public class JwstCompatibility extends Compatibility {

    private static final String OSS_PROPERTY = "OSS";

    //
    // OSS version numbers associated with APT features
    //

    private static final String OSS_11_3 = "11.3";

    private static final String OSS_12_0 = "12.0";

    private static final String OSS_12_2 = "12.2";

    //
    // OSS version required by each feature
    //

    public static final String NIRISS_DARK_MULTISTRIPE_SUBARRAYS = OSS_11_3;

    /**
     * Feature constants are version strings rather than flags, and several features share
     * OSS_12_0.
     */
    public static final String FGA8_LEGAL = OSS_12_0;

    public static final String NIRCAM_SUPERSTRIPE = OSS_12_0;

    public static final String NIRSPEC_BOTS_NEXP = OSS_12_0;

    public static final String NIRSPEC_SUBARRAY = OSS_12_2;

    /////////////////////////////////////////////


    public static Project OSS = defineProject(
            "OSS Cycle 0-5",
            OSS_PROPERTY,
            OSS_12_0,
            OSS_11_3,
            Project.VersionComparator.numericVersionComparator);


    /**
     * This project passes the OSS project's minimum version as its own fourth argument, so it
     * follows OSS if that value changes.
     */
    public static Project OSS_NEXT_CYCLE = defineProject(
            "OSS Cycle 6",
            OSS_PROPERTY,
            OSS_12_2,
            OSS.getMinVersion(),
            Project.VersionComparator.numericVersionComparator);

    /////////////////////////////////////////////

    public static final String PPSDB_108 = "108";

    public static final String PPSDB_109 = "109";

    /**
     * PPSDB versions use a dedicated comparator rather than the numeric one used for OSS.
     */
    public static Project PPSDB = defineProject(
            "PPSDB",
            "PPSDB",
            PPSDB_109,
            PPSDB_108,
            Project.VersionComparator.ppsdbVersionComparator);

}
