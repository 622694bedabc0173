/*
 * Tests an HST proposal end to end. An exposure's instrument narrows its configs, an invalid
 * config is reported in its tooltip, and a saved proposal reads back through JdomBindingFactory
 * with its values intact. The proposal comes from a controller's New Document action, and
 * exposures are added through its first creation action.
 */
package edu.belsavel.hst.apt.model;

import static edu.belsavel.ocm.hst.HstExposureConstraintContext.*;
import static org.junit.Assert.*;

import edu.belsavel.hst.apt.controller.HstAptController;
import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.JdomBindingFactory;
import edu.belsavel.tina.controller.ProgramTestSupport;

import java.io.File;
import java.util.Vector;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class HSTProposalSpecificationTest {

    @Test
    public void exposuresAreCheckedSavedAndReopened() throws Exception {
        ProgramTestSupport.newHome();
        DefaultTinaController lController = new HstAptController();
        lController.NewDocumentAction.actionPerformed(null);
        HSTProposalSpecification lProposal = (HSTProposalSpecification) lController.getContext().getCurrentDocument();
        // Each run of the first creation action appends one exposure, so after two runs children 0
        // and 1 are the two new exposures, in that order.
        lProposal.getCreationActions()[0].actionPerformed(null);
        lProposal.getCreationActions()[0].actionPerformed(null);
        Exposure lFirst = (Exposure) lProposal.getChildren().get(0);
        Exposure lSecond = (Exposure) lProposal.getChildren().get(1);

        // Choosing an instrument narrows the configs to that instrument's.
        lFirst.getSelection(INSTRUMENT_ATTRIBUTE).setValue("ACS");
        // With the instrument set to ACS, the legal configs include ACS/VIS but not LSP/CCD.
        Vector lConfigs = lFirst.getSelection(CONFIG_ATTRIBUTE).getLegalValues();
        assertTrue(lConfigs.contains("ACS/VIS"));
        assertFalse(lConfigs.contains("LSP/CCD"));

        // A config of another instrument is reported with the context's message.
        lSecond.getSelection(INSTRUMENT_ATTRIBUTE).setValue("LSP");
        // The value is stored even though it is illegal for LSP. Validity is then reported on the
        // selection instead of the set being refused.
        lSecond.getSelection(CONFIG_ATTRIBUTE).setValue("ACS/VIS");
        assertFalse(lSecond.getSelection(CONFIG_ATTRIBUTE).isValid());
        // The tooltip carries the context's error text, which starts with the attribute and value,
        // as in "Config = ACS/VIS".
        assertTrue(lSecond.getSelection(CONFIG_ATTRIBUTE).getToolTipText().contains("Config = ACS/VIS"));
        lSecond.getSelection(CONFIG_ATTRIBUTE).setValue("LSP/CCD");
        // Set as text and read back after reopening as the float 42.5f.
        lSecond.getExposureTime().setValue("42.5");
        assertTrue(lSecond.isValid());

        File lFile = File.createTempFile("proposal", ".apt");
        lProposal.setFile(lFile);
        // Written to the temporary file that was set on the document just before.
        lController.saveDocument(lProposal);
        HSTProposalSpecification lReopened = (HSTProposalSpecification)
            JdomBindingFactory.createObject(new SAXBuilder().build(lFile).getRootElement());
        Exposure lCopy = (Exposure) lReopened.getChildren().get(1);
        assertEquals(2, lReopened.getChildren().size());
        assertEquals("ACS", ((Exposure) lReopened.getChildren().get(0)).getSelection(INSTRUMENT_ATTRIBUTE).getValue());
        assertEquals("LSP/CCD", lCopy.getSelection(CONFIG_ATTRIBUTE).getValue());
        assertEquals(42.5f, lCopy.getExposureTime().getValue());
    }
}
