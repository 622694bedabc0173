package edu.belsavel.utilities.metrics;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action whose work, in actionPerformedMetrics, is timed; the time taken is logged at debug
 * level under the action's name.
 */
public abstract class PerformanceMetricAction extends AbstractAction {

    public PerformanceMetricAction(String iName) {
        super(iName);
    }

    public void actionPerformed(ActionEvent iEvent) {
        long lStart = System.currentTimeMillis();
        actionPerformedMetrics(iEvent);
        MessageLogger.getInstance().writeDebug(this, getValue(NAME) + " took "
                                               + (System.currentTimeMillis() - lStart) + " ms");
    }

    public abstract void actionPerformedMetrics(ActionEvent iEvent);
}
