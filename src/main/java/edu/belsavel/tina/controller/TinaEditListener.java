package edu.belsavel.tina.controller;

/**
 * The Tina Edit Listener is used to hook into the main Tina Edit menu
 * and be notified when editing actions such as Cut and Paste are
 * performed.
 */
public interface TinaEditListener {

    /**
     * This gets called when the tool receives the 'cut the current selection request.
     */
    public void cutSelection();

    /**
     * This gets called when the tool receives the 'copy the current request.
     */
    public void copySelection();

    /**
     * This gets called when the tool receives the 'paste at the current selection' request.
     */
    public void pasteAtSelection();

    /**
     * Return true if the tool's views currently have the focus.
     *
     * @return true if the tool has the current edit focus.
     */
    public boolean hasEditFocus();
}
