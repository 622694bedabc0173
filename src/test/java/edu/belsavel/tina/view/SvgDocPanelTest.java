/*
 * Saves an anonymous 200 by 100 drawing with one circle to an SVG file and checks its attributes.
 * It then checks that the save button's export action reports a failure for a path it cannot
 * write.
 */
package edu.belsavel.tina.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.model.TinaExportFileAction;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SvgDocPanelTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void savesTheDrawingAsSvg() throws Exception {
        SvgDocPanel lPanel = new SvgDocPanel() {
            public double getDocumentWidth() { return 200; }
            public double getDocumentHeight() { return 100; }
            protected void populateSvgDocument() {
                svgDoc.getDocumentElement().appendChild(
                    createCircle(svgDoc, new Point2D.Double(50, 40), 10, "fill:red"));
            }
        };
        // refresh is called before saving, and the saved text must then contain the circle that
        // populateSvgDocument adds.
        lPanel.refresh();
        File lFile = new File(fFolder.getRoot(), "drawing.svg");
        lPanel.saveSvg(lFile);
        String lSvg = Files.readString(lFile.toPath());
        // Numbers are written as doubles, so the width 200 appears as 200.0, and the circle's
        // centre and radius appear as 50.0 and 10.0.
        assertTrue(lSvg, lSvg.contains("width=\"200.0\"") && lSvg.contains("<circle")
            && lSvg.contains("cx=\"50.0\"") && lSvg.contains("r=\"10.0\""));
        // A file that cannot be written is reported as a failed export.
        File lMissing = new File(fFolder.getRoot(), "missing/drawing.svg");
        // The folder named missing is never created, so exportFile cannot write the file and
        // returns FAILURE in its result.
        assertEquals(TinaExportAction.ExportStatus.FAILURE,
            ((TinaExportFileAction) lPanel.fSaveButton.getAction()).exportFile(lMissing).result);
    }
}
