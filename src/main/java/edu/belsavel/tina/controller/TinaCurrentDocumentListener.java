package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interaface for notifying listeners that the current document has changed
 */
public interface TinaCurrentDocumentListener extends EventListener {

    /**
     * Takes no argument. The context has already stored the new document, so read it from the
     * context.
     */
    public void currentDocumentChanged();
}
