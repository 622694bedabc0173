package edu.belsavel.tina;

import java.awt.Toolkit;

/**
 * Constants of the tina views.
 */
public class TinaViewConstants {

    /**
     * The modifier of the platform's menu shortcuts (Ctrl, or Command on a Mac), in the extended
     * (_DOWN_MASK) form.
     */
    public static final int ACTIONKEY_DOWN_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
}
