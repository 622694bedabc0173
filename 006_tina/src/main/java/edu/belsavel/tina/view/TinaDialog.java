/*
 * Base Swing dialog: every constructor parents it to a window and installs close keys, undo/redo
 * keys limited to this dialog, and a tooltip toggle on focus loss. Escape, the action-mask W chord
 * and the title-bar close button all go through one listener, which runs the optional external
 * listener and the subclass hooks around dispose(). Undo is limited to entries recorded after the
 * dialog was built, because the constructor captures the starting undo index.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaViewConstants;
import edu.belsavel.tina.undo.TinaUndoManager;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

public class TinaDialog extends JDialog {
    private TinaDialogCloseListener fTinaDialogCloseListener = null;
    /**
     * Fixed close sequence: the external listener's beforeClose, the subclass beforeClose,
     * dispose, the subclass afterClose, then the external afterClose. The event argument is never
     * read, which is why the window listener below can pass null.
     */
    private ActionListener fClosingActionListener = e -> {
        if (fTinaDialogCloseListener != null) fTinaDialogCloseListener.beforeClose();
        beforeClose();
        dispose();
        afterClose();
        if (fTinaDialogCloseListener != null) fTinaDialogCloseListener.afterClose();
    };

    /**
     * Both shorter constructors parent the dialog to TinaBrowser.DefaultTinaBrowser; the
     * no-argument one uses an empty title.
     */
    public TinaDialog() {
        this(TinaBrowser.DefaultTinaBrowser, "");
    }
    public TinaDialog(String title) {
        this(TinaBrowser.DefaultTinaBrowser, title);
    }
    /**
     * Every subclass gets the key bindings without calling anything itself. The undo limit is
     * fixed at construction, not when the dialog is shown.
     */
    public TinaDialog(Window window, String title) {
        super(window, title);
        registerWindowClosingKeys();
        registerLocalUndoForDialog();
        closeTooltipOnFocusChange();
    }

    /**
     * Only one external listener is held; a second call replaces the first, and null turns it off.
     */
    public void setTinaDialogCloseListener(TinaDialogCloseListener closeListener) { fTinaDialogCloseListener = closeListener; }
    protected void beforeClose() {}
    protected void afterClose() {}

    private void registerWindowClosingKeys() {
        registerWindowClosingKeys(this, fClosingActionListener);
    }

    /**
     * Static so other RootPaneContainers can reuse the same bindings. WHEN_IN_FOCUSED_WINDOW makes
     * both keys fire whichever component in the window holds focus. The window-closing hook is
     * added only for JDialog containers; any other container gets just the two keys.
     */
    public static void registerWindowClosingKeys(RootPaneContainer frame, ActionListener closingActionListener) {
        int escapeKey = KeyEvent.VK_ESCAPE;
        KeyStroke escape = KeyStroke.getKeyStroke(escapeKey, 0);
        frame.getRootPane().registerKeyboardAction(closingActionListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

        int closingKey = KeyEvent.VK_W;
        KeyStroke close = KeyStroke.getKeyStroke(closingKey, TinaViewConstants.ACTIONKEYMASK);
        frame.getRootPane().registerKeyboardAction(closingActionListener, close, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The window's close button runs the same closing listener, and then disposes the dialog.
        if (frame instanceof JDialog) {
            ((JDialog) frame).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            ((JDialog) frame).addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closingActionListener.actionPerformed(null);
                }
            });
        }
    }

    private void registerLocalUndoForDialog() {
        // Example: the dialog opens at index 5 and two edits bring it to 7, so undo works twice
        // and then stops at 5, leaving edits made before the dialog opened alone. Redo below has
        // no such limit.
        int undoSizeWhenOpened = TinaUndoManager.getInstance().getCurrentUndoIndex();
        KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, TinaViewConstants.ACTIONKEYMASK);
        getRootPane().registerKeyboardAction(e -> {
            if (TinaUndoManager.getInstance().canUndo() && TinaUndoManager.getInstance().getCurrentUndoIndex() > undoSizeWhenOpened) {
                TinaUndoManager.getInstance().undo();
            }
        }, undoKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, TinaViewConstants.ACTIONKEYMASK + 1);
        getRootPane().registerKeyboardAction(e -> {
            if (TinaUndoManager.getInstance().canRedo()) {
                TinaUndoManager.getInstance().redo();
            }
        }, redoKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void closeTooltipOnFocusChange() {
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
            }
            @Override
            public void windowLostFocus(WindowEvent e) {
                // Tooltips are switched off and straight back on each time the dialog loses focus;
                // gaining focus does nothing.
                TinaBrowser.enableTooltips(false);
                TinaBrowser.enableTooltips(true);
            }
        });
    }

    /**
     * Listener to enable Actions to do work before and after closing a TinaDialog without having to subclass TinaDialog
     */
    public interface TinaDialogCloseListener {
        default void beforeClose() {}
        default void afterClose() {}
    }
}
