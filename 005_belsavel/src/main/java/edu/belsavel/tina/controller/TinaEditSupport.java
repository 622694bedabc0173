package edu.belsavel.tina.controller;

import edu.belsavel.tina.TinaConstants;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
Provides cut, copy, paste, and duplicate capabilities using the abstract action
framework.  Note that when a TinaEditAdaptor is set for the tina tools that are
responsible for use of the edit menu, the menu items sensitize their enabled
status based on the current adaptor's reported accessibility.  Also, the listener
can respond to the firing of these actions in whatever manner is appropriate.
The adaptor need not be linked to only one item in the edit menu, as all are
freely active at the same time -- the adaptor must only honor the actions it
supports.

The TinaEditAdaptor is safe for use across multi-document frames, since it is
owned by the tool.
**/
public class TinaEditSupport {

  protected TinaEditListener fSupportOwner;

  /**
   * The system clipboard is fetched once, when this object is built.
   */
  protected Clipboard fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  protected Vector fObjectClipboard = new Vector();

  public TinaEditSupport() {
    super();

    // The action fields are initialized before this body runs. All five actions start disabled
    // until the owner enables them.
    CUTACTION.setEnabled(false);
    COPYACTION.setEnabled(false);
    PASTEACTION.setEnabled(false);
    DUPLICATEACTION.setEnabled(false);
    DELETEACTION.setEnabled(false);
    
  }

  public Clipboard getSystemClipboard() {

    return fClipboard;

  }

/**
Returns the contents of the object clipboard, for copying into other
selected UNDO-DOCUMENT-FRAMEs.  The contents returned are NOT a copy
of the actual clipboard data, with correctly scaled and repositioned
editor objects.
**/
  public Vector getObjectClipboardContents() {
    // Returns the live vector rather than a copy, so changes made by the caller alter the object
    // clipboard.
    return fObjectClipboard;
  }

  public void setObjectClipboardContents(Vector contents) {

    // The argument's elements are copied in, so later changes to the passed vector do not affect
    // the clipboard.
    fObjectClipboard.clear();
    fObjectClipboard.addAll(contents);

  }

  public void setEnabled(TinaEditListener adaptor, boolean enable) {
    // Only the current owner can change enablement, and requests from any other listener are
    // ignored. With no owner, only null matches.
    if (adaptor == fSupportOwner) {

      setCutEnabled(adaptor, enable);
      setCopyEnabled(adaptor, enable);
      setPasteEnabled(adaptor, enable);
      setDuplicateEnabled(adaptor, enable);
      setDeleteEnabled(adaptor, enable);

    }

  }

  public void setCutEnabled(TinaEditListener adaptor, boolean enable) {

    if (adaptor == fSupportOwner) {

      CUTACTION.setEnabled(enable);

    }

  }

  public void setCopyEnabled(TinaEditListener adaptor, boolean enable) {

    if (adaptor == fSupportOwner) {

      COPYACTION.setEnabled(enable);

    }

    
  }

  public void setPasteEnabled(TinaEditListener adaptor, boolean enable) {

    if (adaptor == fSupportOwner) {

      PASTEACTION.setEnabled(enable);

    }

    
  }

  public void setDuplicateEnabled(TinaEditListener adaptor, boolean enable) {

    if (adaptor == fSupportOwner) {

      DUPLICATEACTION.setEnabled(enable);

    }

    
  }

  public void setDeleteEnabled(TinaEditListener adaptor, boolean enable) {

    if (adaptor == fSupportOwner) {

      DELETEACTION.setEnabled(enable);

    }

    
  }

/**
Sets the current edit support owner (editable source) to the indicated
editSupportOwner.  Note that notifications of the ownership change are
broadcast to the current owner if it is different from the new owner
of the current edit support.  The busy and enabled status of the
current adaptor is not affected, however.  This is because the
tools have no way of knowing whether or not a given edit should
be enabled or disabled at this time, and the user must be left
unaffected.
**/
  public void setOwner(TinaEditListener lister) {
    // The owner is replaced before the former owner is notified. The actions keep whatever enabled
    // state the former owner left.
    if (fSupportOwner != lister) {

      TinaEditListener formerOwner = fSupportOwner;

      fSupportOwner = lister;

      if (formerOwner != null) {

        formerOwner.editOwnershipLost();

      }

    }

  }

/**
Awakens the edit support mechanism, causing the ownership to be
released and disabling all edit supports.  The editor should
not be locked, since many activities may cause a clearing of
ownership.
**/
  public void removeOwner(TinaEditListener oldListener) {
    if (fSupportOwner == oldListener) {

      // The owner must be cleared before setEnabled runs, because only then does the null argument
      // match the owner and disable all five actions.
      fSupportOwner.editOwnershipLost();

      fSupportOwner = null;
  
      setEnabled((TinaEditListener)null, false);

    }

  }

  /**
   * Each action forwards to the owner at the time it fires. The action's enabled state changes
   * only through the setters above, and only for the owner.
   */
  public Action CUTACTION = new AbstractAction("Cut") {
    {
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, TinaConstants.ACTIONKEYMASK));
    }

    public void actionPerformed(ActionEvent event) {
      cutActionPerformed();
    }

  };

  public Action COPYACTION = new AbstractAction("Copy") {
    {
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, TinaConstants.ACTIONKEYMASK));
    }

    public void actionPerformed(ActionEvent event) {
      copyActionPerformed();
    }

  };

  public Action PASTEACTION = new AbstractAction("Paste") {
    {
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, TinaConstants.ACTIONKEYMASK));
    }

    public void actionPerformed(ActionEvent event) {
      pasteActionPerformed();
    }

  };

  public Action DUPLICATEACTION = new AbstractAction("Duplicate") {
    {
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, TinaConstants.ACTIONKEYMASK));
    }

    public void actionPerformed(ActionEvent event) {
      duplicateActionPerformed();
    }

  };

  public Action DELETEACTION = new AbstractAction("Delete") {
    {
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, TinaConstants.ACTIONKEYMASK));
    }

    public void actionPerformed(ActionEvent event) {
      deleteActionPerformed();
    }

  };

  protected void cutActionPerformed() {
    fSupportOwner.cutSelection();
  }

  protected void copyActionPerformed() {
    fSupportOwner.copySelection();
  }

  protected void pasteActionPerformed() {
    fSupportOwner.pasteAtSelection();
  }

  protected void duplicateActionPerformed() {
    fSupportOwner.duplicateSelection();
  }

  protected void deleteActionPerformed() {
    fSupportOwner.deleteSelection();
  }
}
