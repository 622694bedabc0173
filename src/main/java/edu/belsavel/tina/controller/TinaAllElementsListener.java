package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interface for notifying listeners that elements were added to or removed from the
 * documents.
 */
public interface TinaAllElementsListener extends EventListener {

    /**
     * The added and removed elements are read from the context while this call runs.
     */
    public void allElementsChanged();
}
