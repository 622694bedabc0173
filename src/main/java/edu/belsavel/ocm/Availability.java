/*
 * Represents an availability level as an ordered integer. Three shared instances exist: SUPPORTED
 * 0, AVAILABLE 1 and RESTRICTED 2. Levels are looked up by case-insensitive name, compared by
 * number and turned back into a name.
 */
package edu.belsavel.ocm;

public class Availability {
    public static final int SUPPORTED_NUM = 0;
    public static final int AVAILABLE_NUM = 1;
    public static final int RESTRICTED_NUM = 2;
    
    public static final Availability SUPPORTED = new Availability(SUPPORTED_NUM);
    public static final Availability AVAILABLE = new Availability(AVAILABLE_NUM);
    public static final Availability RESTRICTED = new Availability(RESTRICTED_NUM);
    
    
    private int fLevel;
    
    public Availability(int iLevel) {
        fLevel = iLevel;
    }
    
    public int getLevel() {
        return fLevel;
    }
    
    /**
     * Any text other than "RESTRICTED" or "AVAILABLE", ignoring case, falls back to SUPPORTED. A
     * null argument throws NullPointerException at toUpperCase.
     */
    public static final Availability getAvailability(String iAvailability) {
        String lAvailability = iAvailability.toUpperCase();
        if (lAvailability.equals("RESTRICTED")) return Availability.RESTRICTED;
        if (lAvailability.equals("AVAILABLE")) return Availability.AVAILABLE;
        return Availability.SUPPORTED;
    }

    /* Compare against another availability level.
       Returns -1 if less than, 0 if equal to, 1 if greater than */
    public int compare(Availability iAvailability) {
        // Only the integer levels are compared, so an instance made with new Availability(1)
        // compares equal to AVAILABLE.
        if (fLevel > iAvailability.fLevel) return 1;
        else if (fLevel < iAvailability.fLevel) return -1;
        return 0;
    }

    /* Determines if the caller is allowed to use the specified
       availability level. */
    public boolean isAllowedToUse(Availability iAvailability) {
        // compare never returns less than -1, so this is true when this level is greater than or
        // equal to the argument. For example, AVAILABLE (1) may use SUPPORTED (0) but not
        // RESTRICTED (2).
        return compare(iAvailability) > -1;
    }

    public String toString() {
        String lLevelName;
        switch(fLevel) {
        case SUPPORTED_NUM:
            lLevelName = "SUPPORTED";
            break;
        case AVAILABLE_NUM:
            lLevelName = "AVAILABLE";
            break;
        case RESTRICTED_NUM:
            lLevelName = "RESTRICTED";
            break;
        // Reached by levels built through the public constructor with integers other than 0, 1 or
        // 2.
        default:
            lLevelName = "UNKNOWN AVAILABILTY";
            break;
        }
        return lLevelName;
    }
}
