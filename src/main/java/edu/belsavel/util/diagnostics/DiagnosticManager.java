package edu.belsavel.util.diagnostics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Holds the diagnostics asserted on each object, one per key, and tells a Diagnosable object when
 * one of its diagnostics changes.
 */
public class DiagnosticManager {

    /**
     * Diagnostics of this severity or higher are errors.
     */
    public static final int ERROR = 3;

    /**
     * For each object, its diagnostics by key. Weak keys, so objects that are gone take their
     * diagnostics with them.
     */
    protected static final Map sDiagnostics = new WeakHashMap();

    /**
     * Asserts the diagnostic under the key on the object when iPresent is true, and clears it
     * otherwise. An unchanged diagnostic is left as it is, and nothing is told.
     */
    public static synchronized void ensureDiagnostic(Object iObject, Object iKey, Object iSource, int iSeverity,
                                                     String iText, String iExplanation, boolean iPresent) {
        Map lDiagnostics = (Map) sDiagnostics.get(iObject);
        Diagnostic lOld = lDiagnostics == null ? null : (Diagnostic) lDiagnostics.get(iKey);
        Diagnostic lNew = null;
        if (iPresent) {
            if (lOld != null && lOld.getSeverity() == iSeverity && lOld.getText().equals(iText)) {
                return;
            }
            if (lDiagnostics == null) {
                lDiagnostics = new LinkedHashMap();
                sDiagnostics.put(iObject, lDiagnostics);
            }
            lNew = new Diagnostic(iSource, iSeverity, iText, iExplanation);
            lDiagnostics.put(iKey, lNew);
        } else if (lOld != null) {
            lDiagnostics.remove(iKey);
        } else {
            return;
        }
        if (iObject instanceof Diagnosable) {
            ((Diagnosable) iObject).diagnosticChange(lOld, lNew);
        }
    }

    /**
     * A new list of the diagnostics asserted on the object, in the order they were first asserted.
     */
    public static synchronized List getDiagnostics(Object iObject) {
        Map lDiagnostics = (Map) sDiagnostics.get(iObject);
        return lDiagnostics == null ? new Vector() : new Vector(lDiagnostics.values());
    }

    /**
     * The highest severity of the object's diagnostics, or 0 when it has none.
     */
    public static int getMaximumDiagnosticSeverity(Object iObject) {
        int lMax = 0;
        for (Iterator lIter = getDiagnostics(iObject).iterator(); lIter.hasNext(); ) {
            lMax = Math.max(lMax, ((Diagnostic) lIter.next()).getSeverity());
        }
        return lMax;
    }

    public static boolean hasErrors(Object iObject) {
        return getMaximumDiagnosticSeverity(iObject) >= ERROR;
    }
}
