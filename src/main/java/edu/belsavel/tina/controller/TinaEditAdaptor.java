package edu.belsavel.tina.controller;

/**
 * Provides an empty implementation for use as a default edit listener.
 */
public abstract class TinaEditAdaptor implements TinaEditListener {

  /**
   * The editOwnershipLost method does nothing since there is nothing to report
   * in most cases when possession of the edit ownership has been lost.
   **/
  public void editOwnershipLost() {
    // override to monitor
  }

  /**
   * The duplicateSelection method does nothing.  Override this method.
   **/
  public void duplicateSelection() {
    // override to implement
  }

  /**
   * The cutSelection method does nothing.  Override this method.
   **/
  public void cutSelection() {
    // override to implement
  }

  /**
   * The copySelection method does nothing.  Override this method.
   **/
  public void copySelection() {
    // override to implement
  }

  /**
   * The deleteSelection method does nothing.  Override this method.
   **/
  public void deleteSelection() {
    // override to implement
  }

  /**
   * The pasteAtSelection method does nothing.  Override this method.
   **/
  public void pasteAtSelection() {
    // override to implement
  }
}
