/*
 * Abstract Swing action whose label, icon and tooltip description are fixed when it is built;
 * subclasses supply actionPerformed.
 */
package edu.belsavel.tina.model;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class SwitchAction extends AbstractAction {

	public SwitchAction(String label, Icon icon, String description) {
		super(label, icon);
		putValue(SHORT_DESCRIPTION, description);
	}

}
