package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interface for notifying listeners that the lead document element has changed
 */
public interface TinaLeadElementListener extends EventListener {

    /**
     * Takes no argument. The context has already stored the new lead element, so read it from the
     * context.
     */
    public void leadElementChanged();
}
