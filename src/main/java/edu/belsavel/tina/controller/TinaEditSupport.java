/*
 * Holds shared Cut, Copy and Paste Swing actions, each bound to the platform menu-shortcut
 * modifier plus X, C or V, and routes each fired action to registered TinaEditListener objects.
 * When an action fires, each listener is asked whether it has edit focus, and only those answering
 * true receive the matching cut, copy or paste call. Enabling is set per action, so every
 * component built from the same Action object follows its state.
 */
package edu.belsavel.tina.controller;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class TinaEditSupport  {
    /**
     * Read once when the class loads, so every instance's accelerators use the same modifier.
     */
    static int fKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are called is not fixed.
     */
    protected Set fListeners = new HashSet();
    
    /**
     * The instance initializer block sets the accelerator when each action is created.
     */
    public Action CUTACTION= new AbstractAction("Cut") {
        { this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, fKeyMask));  }
        public void actionPerformed(ActionEvent e) { cutActionPerformed(); }
    };

    public Action COPYACTION= new AbstractAction("Copy") {
        { this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, fKeyMask));  }
        public void actionPerformed(ActionEvent e) { copyActionPerformed(); }
    };

    public Action PASTEACTION= new AbstractAction("Paste") {
        { this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, fKeyMask));  }
        public void actionPerformed(ActionEvent e) { pasteActionPerformed(); }
    };
    
    public Action getCutAction() { return CUTACTION; }
    public Action getCopyAction() { return COPYACTION; }
    public Action getPasteAction() { return PASTEACTION; }

    /**
     * Applies one flag to all three actions; use the single setters when only some edits are
     * possible.
     */
    public void setEnabled(boolean iEnabled) {
        setCutEnabled(iEnabled);
        setCopyEnabled(iEnabled);
        setPasteEnabled(iEnabled);
    }
    
    public void setCutEnabled(boolean iEnabled) { CUTACTION.setEnabled(iEnabled); }
    public void setCopyEnabled(boolean iEnabled) { COPYACTION.setEnabled(iEnabled); }
    public void setPasteEnabled(boolean iEnabled) { PASTEACTION.setEnabled(iEnabled); }

    public void addTinaEditListener(TinaEditListener iListener) { fListeners.add(iListener); }
    public void removeTinaEditListener(TinaEditListener iListener) { fListeners.remove(iListener); }

    /**
     * Calls every listener that reports edit focus; if none has focus, nothing happens. A listener
     * must not add or remove listeners during this call, since the HashSet iterator is fail-fast.
     */
    protected void cutActionPerformed() {
        // Notify interested parties...
        Iterator lIter = fListeners.iterator();
        while (lIter.hasNext()) {
            TinaEditListener lListener = (TinaEditListener) lIter.next();
            if (lListener.hasEditFocus()) { lListener.cutSelection(); }
        }
    }

    protected void copyActionPerformed() {
        // Notify interested parties...
        Iterator lIter = fListeners.iterator();
        while (lIter.hasNext()) {
            TinaEditListener lListener = (TinaEditListener) lIter.next();
            if (lListener.hasEditFocus()) { lListener.copySelection(); }
        }
    }

    protected void pasteActionPerformed() {
        // Notify interested parties...
        Iterator lIter = fListeners.iterator();
        while (lIter.hasNext()) {
            TinaEditListener lListener = (TinaEditListener) lIter.next();
            if (lListener.hasEditFocus()) { lListener.pasteAtSelection(); }
        }
    }
}
