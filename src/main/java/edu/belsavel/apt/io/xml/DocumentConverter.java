package edu.belsavel.apt.io.xml;

import org.w3c.dom.Document;

/**
 * One step that upgrades a proposal file's DOM as it is read.
 */
public interface DocumentConverter {

    /**
     * Returns the converted document, which may be the one given, changed in place.
     */
    public Document convert(Document iOriginal);
}
