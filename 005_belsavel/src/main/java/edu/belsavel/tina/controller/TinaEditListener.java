package edu.belsavel.tina.controller;

/**
Indicates that the class receives notification of cut, copy, paste, delete, and duplicate
events from the edit menu.  The receiver of the events calls the methods in order to ensure
that the user is not able to inadvertantly break the data in the application.  For example,
an outliner would catch glossary edits and prevent them from propagation to the actual glossary,
so that the user could cancel the edits by stopping edit mode.  Ownership is determined by
the TinaEditSupport class, which initializes the notifications.  Applications other than the
current owner should ignore these invocations.
**/
public interface TinaEditListener {

  /**
   * TinaEditSupport passes each edit action only to its current owner, so these calls reach only
   * the listener most recently given to setOwner.
   */
  public void cutSelection();

  public void copySelection();

  public void pasteAtSelection();

  public void duplicateSelection();

  public void deleteSelection();

/**
Editing is no longer possible in the receiver, so responders must take proper action to
relinquish editorial control.
**/
  public void editOwnershipLost();

}
