package edu.belsavel.util.diagnostics;

import java.util.List;

/**
 * An object that diagnostics can be asserted on.
 */
public interface Diagnosable {

    /**
     * The diagnostics now asserted on this object.
     */
    public List getDiagnostics();

    /**
     * Called by the DiagnosticManager when a diagnostic of this object is added (old value null),
     * removed (new value null) or replaced.
     */
    public void diagnosticChange(Diagnostic iOldDiagnostic, Diagnostic iNewDiagnostic);
}
