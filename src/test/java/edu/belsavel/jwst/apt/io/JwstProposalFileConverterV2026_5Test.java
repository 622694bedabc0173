/*
 * Checks that converting a version 70 JWST proposal document removes every parallel pointing
 * element, at any depth, keeps other elements, and sets the version to 71.
 */
package edu.belsavel.jwst.apt.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class JwstProposalFileConverterV2026_5Test {

    @Test
    public void dropsEveryParallelPointingAndSetsTheVersion() throws Exception {
        // Two exclude pointings sit directly under Observation and one include pointing is nested
        // in Visit. The converter must therefore remove repeated and nested elements alike, while
        // Target and Visit survive.
        String lXml = "<Proposal version='70'><Observation><ParallelExcludePointing/><ParallelExcludePointing/>"
            + "<Target/><Visit><ParallelIncludePointing/></Visit></Observation></Proposal>";
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(lXml.getBytes(StandardCharsets.UTF_8)));

        Document lConverted = new JwstProposalFileConverterV2026_5().convert(lDocument);

        assertEquals(0, lConverted.getElementsByTagName("ParallelExcludePointing").getLength());
        assertEquals(0, lConverted.getElementsByTagName("ParallelIncludePointing").getLength());
        assertEquals(1, lConverted.getElementsByTagName("Target").getLength());
        assertEquals(1, lConverted.getElementsByTagName("Visit").getLength());
        // The root's version attribute goes from 70 to 71.
        assertEquals("71", lConverted.getDocumentElement().getAttribute("version"));
    }
}
