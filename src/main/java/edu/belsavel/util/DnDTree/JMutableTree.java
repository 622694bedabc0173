package edu.belsavel.util.DnDTree;

/**
 * A tree whose selected nodes can be cut, copied and pasted.
 */
public interface JMutableTree {

    public void cutSelected();

    public void copySelected();

    public void pasteAtSelected();
}
