package edu.belsavel.tina.view;

/**
 * A view of a tool, placed by the browser through its component.
 */
public interface TinaToolView {

    /**
     * Returns the component that shows this view.
     */
    public javax.swing.JComponent getJComponent();
}
