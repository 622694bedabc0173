package edu.belsavel.tina.table;

import java.util.EventListener;

/**
 * Listener notified when the data of a table row changes.
 */
public interface TableRowListener extends EventListener {

    public void tableRowChanged(TableRowEvent iEvent);
}
