package edu.belsavel.tina.model;

import edu.belsavel.tina.table.TableRowEvent;

/**
 * Listener notified when a Tina document changes.
 */

public interface TinaDocumentListener
{

  /**
   * The change is delivered as a table-row event.
   */
  public void documentChanged(TableRowEvent iEvent);


}
