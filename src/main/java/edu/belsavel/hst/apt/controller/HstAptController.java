package edu.belsavel.hst.apt.controller;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.tina.controller.TinaToolController;

public class HstAptController extends AptController {
    /**
     * Fetched once when this class initializes, before any controller instance is built.
     */
    public static final HstConstraintManager OCM = HstConstraintManager.getInstance();


    // AptController overrides.
    // ------------------------------------------------------------------------

    protected void loadPlugIns() {

        // If present, find the HST specific document model.
        Class lDocumentModel = null;
        // Looked up by name so this still runs without the HST model class; if it is absent, the
        // variable stays null.
        try {
            lDocumentModel = Class.forName("edu.belsavel.hst.apt.model.HSTProposalSpecification");
        } catch (ClassNotFoundException ex) {
        }

        // Load RPS2 gen.
        try {
            // Any failure to load or construct the generator is ignored, and the tool is simply
            // not added. It is added before the choice below, so it is present in both branches.
            addTool((TinaToolController) Class.forName("edu.belsavel.apt.RPS2Gen").newInstance());
        } catch (Exception ex) {
        }

        // Use the HST document model if found, otherwise do the default plugin loading.
        if (lDocumentModel != null)
            addDocumentModel(lDocumentModel);
        else
            super.loadPlugIns();
    }


    // Main.
    // ------------------------------------------------------------------------

    public static void main(String[] args) {
        // When the HST model is found, base plugin loading is skipped entirely.
        new HstAptController();
    }
}
