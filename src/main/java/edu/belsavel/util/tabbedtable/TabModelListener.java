package edu.belsavel.util.tabbedtable;

import java.util.EventListener;

/**
 * Listener told when a named tab is added to or removed from a set of tabs.
 */
public interface TabModelListener extends EventListener {

    public void tabAdded(String iTabName);

    public void tabRemoved(String iTabName);
}
