/*
 * Checks that TinaURLDisplay.getURLText, given a local file's URL, returns that file's whole text
 * unchanged, including its newlines.
 */
package edu.belsavel.tina.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TinaURLDisplayTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void readsTheWholeTextOfALocalFile() throws Exception {
        File lFile = fFolder.newFile("message.html");
        Files.writeString(lFile.toPath(), "<p>APT 2.1</p>\nis out.\n");
        assertEquals("<p>APT 2.1</p>\nis out.\n", TinaURLDisplay.getURLText(lFile.toURI().toURL()));
    }
}
