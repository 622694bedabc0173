/*
 * Checks where an export file action writes. An anonymous action of type txt writes the root
 * element's name into the file that export chooses.
 */
package edu.belsavel.tina.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TinaExportFileActionTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void exportWritesBesideTheDocumentUnderItsName() throws Exception {
        AbstractTinaDocument lDocument = new AbstractTinaDocument() {
            public Document getDom() { return new Document(getDomElement()); }
            public Element getDomElement() { return new Element("Proposal"); }
        };
        // The name holds two dots, so the check shows that only the last extension, .apt, is
        // replaced: prop.v2.apt becomes prop.v2.txt in the same folder.
        lDocument.setFile(new File(fFolder.getRoot(), "prop.v2.apt"));
        TinaExportFileAction<TinaDocument> lAction = new TinaExportFileAction<TinaDocument>("Export Text", lDocument) {
            public String getType() { return "txt"; }
            public ExportFileResult exportFile(File iFile) throws Exception {
                Files.writeString(iFile.toPath(), "exported " + getDocument().getDom().getRootElement().getName());
                return new ExportFileResult(iFile, ExportStatus.SUCCESS);
            }
        };
        // With a null argument, export still takes its target from the document's file and from
        // getType, as the assertion shows.
        lAction.export(null);
        assertEquals("exported Proposal", Files.readString(new File(fFolder.getRoot(), "prop.v2.txt").toPath()));
    }
}
