package edu.belsavel.tina.controller;

import java.util.EventListener;

/**
 * Listener interface for notifying listeners that tina is quitting.
 */
public interface TinaQuitListener extends EventListener {

    /**
     * Called before the session is saved and the documents are closed.
     */
    public void tinaWillQuit();

    /**
     * Called once tina has quit.
     */
    public void tinaDidQuit();
}
