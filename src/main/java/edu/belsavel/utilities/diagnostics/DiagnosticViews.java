package edu.belsavel.utilities.diagnostics;

import edu.belsavel.util.diagnostics.Diagnostic;

import java.util.List;

/**
 * How diagnostics are shown in the views.
 */
public class DiagnosticViews {

    /**
     * The diagnostics' texts as an HTML list, or null when there are none. With iStandalone the
     * list is a whole tool tip, wrapped in html tags; else it is for a caller's own html.
     */
    public static String asToolTip(List<Diagnostic> iDiagnostics, boolean iStandalone) {
        if (iDiagnostics.isEmpty()) {
            return null;
        }
        StringBuilder lToolTip = new StringBuilder(iStandalone ? "<html><ul>" : "<ul>");
        for (Diagnostic lDiagnostic : iDiagnostics) {
            lToolTip.append("<li>").append(lDiagnostic.getText()).append("</li>");
        }
        return lToolTip.append(iStandalone ? "</ul></html>" : "</ul>").toString();
    }
}
