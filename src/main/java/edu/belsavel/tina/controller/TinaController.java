package edu.belsavel.tina.controller;

import java.util.Map;

import javax.swing.undo.UndoableEditSupport;

/**
 * Services a controller offers to its tools, which receive it through setTinaController.
 * TinaEditSupport is for creating and firing edits; UndoableEditSupport is for firing them.
 */
public interface TinaController {

    /**
     * Enable or disable the user interface.  This is use to disable it during load operations and such.
     *
     * @param iEnable indicates whether to enable or disable the user interface.
     */
    public void setEnabled(boolean iEnable);

    /**
     * Return the edit support object to use for creating and firing undoable edits.
     * <p>
     * For context sensitive elements it would be preferrable to use the tina element edit support instead.
     *
     * @return a reference to the TinaEditSupport object associated with the controller.
     */
    public TinaEditSupport getEditSupport();

    /**
     * Return the undo edit support object to use for firing undoable edits
     * <p>
     * For context sensitive elements it would be preferrable to use the tina element edit support instead.
     *
     * @return a reference to the UndoSupport object associated with the controller.
     */
    public UndoableEditSupport getUndoSupport();

    /**
     * Set the status text displayed in the controller.
     *
     * @param iText text used to indicate the current status to the user.
     */
    public void setStatusText(String iText);

    /**
     * For each element of the open documents that has a field whose value's text contains iText,
     * that field (the first such), keyed by the element.
     */
    public Map findAll(String iText);
}
