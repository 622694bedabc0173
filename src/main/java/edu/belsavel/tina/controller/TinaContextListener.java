package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interface for notifying listeners that the selected document elements have changed.
 */
public interface TinaContextListener extends EventListener {

    /**
     * The added and removed elements are read from the context while this call runs.
     */
    public void contextChanged();
}
