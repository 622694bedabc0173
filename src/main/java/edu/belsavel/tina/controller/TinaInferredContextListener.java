package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interface for notifying listeners that the inferred document elements have changed.
 */
public interface TinaInferredContextListener extends EventListener {

    /**
     * The added and removed inferred elements are read from the context while this call runs.
     */
    public void inferredContextChanged();
}
