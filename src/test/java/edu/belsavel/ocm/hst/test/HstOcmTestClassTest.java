/*
 * Runs HstOcmTestClass.main with System.out captured, and checks that it prints a debug-setting
 * line and then a bracketed set of inferred configs.
 */
package edu.belsavel.ocm.hst.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HstOcmTestClassTest {

    @Test
    public void mainPrintsTheInferredConfigs() throws Exception {
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        // The autoflushing stream makes sure everything printed has reached the byte buffer before
        // it is read.
        System.setOut(new PrintStream(lBytes, true));
        try {
            HstOcmTestClass.main(new String[0]);
        } finally {
            // Restored in finally, so later tests print to the real output even if main throws.
            System.setOut(lOut);
        }
        // Trimmed first, so a trailing newline does not leave an empty last line.
        String[] lLines = lBytes.toString().trim().split("\n");
        assertTrue(lLines[0].startsWith("Debug Output (ocm.debug) ="));
        // then the set of configs inferred for its context
        assertTrue(lLines[1], lLines[1].startsWith("[") && lLines[1].endsWith("]"));
    }
}
