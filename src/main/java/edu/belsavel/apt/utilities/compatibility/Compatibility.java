package edu.belsavel.apt.utilities.compatibility;

/**
 * Base of the lists of projects and of the project versions that each feature needs.
 */
public class Compatibility {

    /**
     * A project known by its name, the property that names its version, its current and its
     * minimum supported version, and the order of its versions.
     */
    protected static Project defineProject(String iName, String iProperty, String iVersion, String iMinVersion,
                                           Project.VersionComparator iComparator) {
        return new Project(iName, iProperty, iVersion, iMinVersion, iComparator);
    }
}
