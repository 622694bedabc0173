package edu.belsavel.util.diagnostics;

import java.beans.PropertyChangeListener;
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

    /**
     * Listeners to the property "Diagnostics" hear each diagnostic added (old value null),
     * removed (new value null) or replaced.
     */
    public void addPropertyChangeListener(String iProperty, PropertyChangeListener iListener);

    public void removePropertyChangeListener(String iProperty, PropertyChangeListener iListener);
}
