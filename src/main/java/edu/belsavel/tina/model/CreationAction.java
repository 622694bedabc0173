/*
 * Abstract Swing action base whose constructors pass an optional name and icon to AbstractAction.
 */
package edu.belsavel.tina.model;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class CreationAction extends AbstractAction {

    public CreationAction() {
        super();
    }

    public CreationAction(String name) {
        super(name);
    }

    public CreationAction(String name, Icon icon) {
        super(name, icon);
    }

}
