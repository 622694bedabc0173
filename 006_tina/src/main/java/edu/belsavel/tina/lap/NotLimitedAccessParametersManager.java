/*
 * Grants every request: each isAccessAllowed overload returns true whatever its arguments, so a
 * container using this manager never raises the value-not-allowed diagnostic from
 * addLapValueDiagnostic.
 */
package edu.belsavel.tina.lap;

import edu.belsavel.CoSI.Cosi;

public class NotLimitedAccessParametersManager implements LimitedAccessParametersManager {

    public NotLimitedAccessParametersManager() {
        Cosi.completeInitialization(this, NotLimitedAccessParametersManager.class);
    }

    @Override
    public boolean isAccessAllowed(Class type, String name, String value) {
        return true;
    }

    @Override
    public boolean isAccessAllowed(Class type, String name) {
        return true;
    }

    @Override
    public boolean isAccessAllowed(Class type) {
        return true;
    }
}
