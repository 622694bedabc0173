/*
 * Converts a proposal DOM for this format step. Every ParallelExcludePointing and
 * ParallelIncludePointing element is deleted wherever it appears. A version converter with "71" is
 * then applied, with both steps chained through a composite converter.
 */
package edu.belsavel.jwst.apt.io;

import edu.belsavel.apt.io.xml.DocumentConverter;

import org.w3c.dom.Document;

public class JwstProposalFileConverterV2026_5 implements DocumentConverter {

    // Convert a proposal file that references legacy parallel pointing SRS
    // to one that does not.

    private static final DocumentConverter REMOVE_PARALLEL_POINTING_SRS = (Document document) -> {

        // Each matching node is detached from its own parent, so the elements are removed at any
        // nesting depth.
        JwstProposalFileConverter.nodeListItems(document.getElementsByTagName("ParallelExcludePointing"))
                .forEach(node -> node.getParentNode().removeChild(node));

        JwstProposalFileConverter.nodeListItems(document.getElementsByTagName("ParallelIncludePointing"))
                .forEach(node -> node.getParentNode().removeChild(node));

        // The same document is returned after being modified in place.
        return document;

    };

    private static final DocumentConverter ACTUAL_CONVERTER = new JwstProposalFileConverter.CompositeDocumentConverter()
            .addConverter(REMOVE_PARALLEL_POINTING_SRS)
            .addConverter(new JwstProposalFileConverter.VersionConverter("71"));

    @Override
    public Document convert(Document original) {
        return ACTUAL_CONVERTER.convert(original);
    }

}
