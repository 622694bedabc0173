/*
 * Queues a replan request for one observation to the MSA planning tools. For each MsaPlanner tool
 * the controller reports, performAction makes that tool active and then schedules
 * replan(observation) on the Swing event thread.
 */
package edu.belsavel.jwst.apt.actions;

import edu.belsavel.apt.model.toolinterfaces.mpt.MptObservation;
import edu.belsavel.apt.model.toolinterfaces.mpt.MsaPlanner;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.controller.TinaToolController;
import edu.belsavel.tina.form.actions.TinaAction;

import javax.swing.SwingUtilities;

public class MsaReplanAction extends TinaAction {
    private final MptObservation fObservation;

    public MsaReplanAction(MptObservation observation) {
        fObservation = observation;
    }

    @Override
    public void performAction(TinaController controller) {

        for (MsaPlanner planner : controller.getToolsOfType(MsaPlanner.class)) {
            // Each MsaPlanner is cast to TinaToolController, so a planner that is not also a tool
            // controller throws ClassCastException here.
            controller.setActiveTool((TinaToolController) planner);
            // The replan is queued with invokeLater rather than called directly, so this loop does
            // not wait for it.
            SwingUtilities.invokeLater(() -> planner.replan(fObservation));
        }
    }

    public String getActionDescription() {
        return "Sending Replan Request To MPT";
    }

}
