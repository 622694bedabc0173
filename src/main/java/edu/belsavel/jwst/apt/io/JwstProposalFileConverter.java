package edu.belsavel.jwst.apt.io;

import edu.belsavel.apt.io.xml.DocumentConverter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The steps that the converters of JWST proposal files are made of.
 */
public class JwstProposalFileConverter {

    /**
     * The nodes of the list as they are now. A NodeList from getElementsByTagName is live, so
     * removing its nodes while walking it would skip every other one; this copy does not change.
     */
    public static List<Node> nodeListItems(NodeList iNodes) {
        List<Node> lItems = new ArrayList<Node>(iNodes.getLength());
        for (int i = 0; i < iNodes.getLength(); i++) {
            lItems.add(iNodes.item(i));
        }
        return lItems;
    }

    /**
     * Applies its converters in the order they were added, each to the result of the one before.
     */
    public static class CompositeDocumentConverter implements DocumentConverter {

        protected final List<DocumentConverter> fConverters = new ArrayList<DocumentConverter>();

        public CompositeDocumentConverter addConverter(DocumentConverter iConverter) {
            fConverters.add(iConverter);
            return this;
        }

        @Override
        public Document convert(Document iOriginal) {
            Document lDocument = iOriginal;
            for (DocumentConverter lConverter : fConverters) {
                lDocument = lConverter.convert(lDocument);
            }
            return lDocument;
        }
    }

    /**
     * Marks the document as being of the given file version, in its root element's "version"
     * attribute.
     */
    public static class VersionConverter implements DocumentConverter {

        protected final String fVersion;

        public VersionConverter(String iVersion) {
            fVersion = iVersion;
        }

        @Override
        public Document convert(Document iOriginal) {
            iOriginal.getDocumentElement().setAttribute("version", fVersion);
            return iOriginal;
        }
    }
}
