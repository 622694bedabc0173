package edu.belsavel.tina.model;

import java.beans.PropertyChangeListener;

/**
 * Listener for changes to a field's status: validity, required, editable and tool tip.
 */
public interface StatusChangeListener extends PropertyChangeListener {
}
