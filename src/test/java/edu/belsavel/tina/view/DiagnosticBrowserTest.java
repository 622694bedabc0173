/*
 * Checks that the browser's button text follows a watched field's validity as it changes, with no
 * further call to the browser.
 */
package edu.belsavel.tina.view;

import static org.junit.Assert.assertEquals;

import edu.belsavel.tina.model.ConstrainedDouble;

import org.junit.Test;

public class DiagnosticBrowserTest {

    @Test
    public void theButtonCountsTheDiagnosticsAsTheyComeAndGo() {
        DiagnosticBrowser lBrowser = new DiagnosticBrowser();
        // The default 5.0 lies outside 0.0 to 1.0, so the field starts with one diagnostic.
        // Setting 0.5 clears it and setting 2 brings it back.
        ConstrainedDouble lField = new ConstrainedDouble(null, "Exposure", 5.0, 0.0, 1.0);
        lBrowser.addDiagnosable(lField);
        assertEquals("1 diagnostics.", lBrowser.getDiagnosticsButton().getText());

        lField.setValue("0.5", false);
        assertEquals("0 diagnostics.", lBrowser.getDiagnosticsButton().getText());
        lField.setValue("2", false);
        assertEquals("1 diagnostics.", lBrowser.getDiagnosticsButton().getText());
        lBrowser.dispose();
    }
}
