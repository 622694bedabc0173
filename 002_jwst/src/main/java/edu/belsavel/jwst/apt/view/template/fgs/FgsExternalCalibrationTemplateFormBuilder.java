/*
 * Builds the editing form for an FGS external calibration template and defines undoable edits for
 * some of its string-valued settings. appendEditors lays out field rows from top to bottom. The
 * pointing type row appears only when the observation is not a coordinated parallel non-prime one.
 * An embedded dither sub-form appears only while the dither is active. The form ends with an
 * editable exposure table backed by the template's exposure container. Each of the three nested
 * edit classes keeps an old and a new string and reapplies one of them through a setter on undo or
 * redo.
 */
package edu.belsavel.jwst.apt.view.template.fgs;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.apt.model.template.JwstExposureSpecification.ExposureType;
import edu.belsavel.jwst.apt.model.template.fgs.FgsExposureSpecification;
import edu.belsavel.jwst.apt.model.template.fgs.FgsExternalCalibrationTemplate;
import edu.belsavel.jwst.apt.view.JwstFormBuilder;
import edu.belsavel.jwst.apt.view.template.etc.EtcActionColumn;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementColumnModel.SpecialColumn;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.undo.AbstractTinaFieldUndoableEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Form builder typed on the template, so getFormModel() returns the FgsExternalCalibrationTemplate
 * whose fields are laid out below.
 */
public class FgsExternalCalibrationTemplateFormBuilder extends JwstFormBuilder<FgsExternalCalibrationTemplate> {

    public FgsExternalCalibrationTemplateFormBuilder() {
        Cosi.completeInitialization(this, FgsExternalCalibrationTemplateFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        // FormLayout columns: a right-aligned label column at least 85dlu wide, a 5dlu gap, then
        // six content columns separated by 3dlu gaps; only the last one grows to take extra width.
        return "right:max(85dlu;pref), 5dlu,fill:pref, 3dlu, fill:pref, 3dlu, fill:pref, 3dlu, fill:pref, 3dlu, fill:pref, 3dlu, fill:pref:grow";
    }

    @Override
    public void appendEditors() {
        // The pointing type is left out for coordinated parallel observations that are not prime.
        if (!getFormModel().isCoordinatedParallelAndNonPrime()) {
            appendFieldRow("Pointing Type", 1);
        }
        appendFieldRow("Target type", 1);
        // The dither form is embedded only while the dither is active, and nextLine moves past it
        // so the detector row starts on a fresh line.
        if (getFormModel().getDither().isActive()) {
            append(FormFactory.getForm(getFormModel().getDither(), this, false), -1000);
            nextLine(1);
        }
        appendFieldRow("Detector", 1);
        // The exposure table always comes last, below the detector row.
        appendImagingExposureTable();

    }

    protected void appendImagingExposureTable() {
        // Two special columns (diagnostics, row number), then the ETC action column, then seven
        // data columns whose names come from the SCIENCE exposure type: readout pattern, groups,
        // integrations, total dithers, total integrations, total exposure time and ETC id.
        DocumentElementColumnModel columnModel = DocumentElementColumnModel
                .makeDocumentElementColumnModel(
                        new SpecialColumn[] {SpecialColumn.DIAGNOSTICS, SpecialColumn.ROW_NUMBER},
                        new EtcActionColumn(), new String[] {
                                ExposureType.SCIENCE.getReadoutPatternFieldName(),
                                ExposureType.SCIENCE.getNumberOfGroupsFieldName(),
                                ExposureType.SCIENCE.getNumberOfIntegrationsFieldName(),
                                ExposureType.SCIENCE.getTotalDithersFieldName(),
                                ExposureType.SCIENCE.getTotalIntegrationsFieldName(),
                                ExposureType.SCIENCE.getTotalExposureTimeFieldName(),
                                ExposureType.SCIENCE.getEtcIdFieldName(),});
        // Rows are the FgsExposureSpecification elements of the template's exposure container,
        // shown through the column model above.
        DocumentElementRowModel rowModel = new DocumentElementRowModel(
                getFormModel().getExposureContainer(), FgsExposureSpecification.class, columnModel);
        rowModel.setTableAllowsEditing(true);
        DocumentElementJTable table = new DocumentElementJTable(rowModel);
        // The controls wrap the table and receive the container's factory and the current form
        // context; remove and reorder buttons are switched on below.
        DocumentElementTableControls controls = new DocumentElementTableControls(table,
                getFormModel().getExposureContainer().getFactory(), FormFactory.getContext());
        controls.updateTableHeightDynamically();
        controls.setShowRemoveButton(true);
        controls.setShowOrderingButtons(true);
        appendFieldLabel("Exposures");
        // The exposure container is tied to the "Exposures" label and its separator before the
        // table controls are appended under them.
        addTdeToCurrentLabelAndSeparator(getFormModel().getExposureContainer());
        append(controls, -1000);
        nextLine(1);
    }

    /**
     * Undo record for the primary dither string: undo reapplies fOld and redo reapplies fNew
     * through setPrimaryDithersFromString, so the template itself parses each string.
     */
    private static class PrimaryDitherEdit extends AbstractTinaFieldUndoableEdit {
        final FgsExternalCalibrationTemplate fContainer;
        final String fOld;
        final String fNew;

        protected PrimaryDitherEdit(FgsExternalCalibrationTemplate container, String oldValue, String newValue) {
            super(container.getTinaDocument());
            fContainer = container;
            fOld = oldValue;
            fNew = newValue;
        }

        @Override
        public void undo() throws CannotUndoException {
            fContainer.setPrimaryDithersFromString(fOld);
        }

        @Override
        public void redo() throws CannotRedoException {
            fContainer.setPrimaryDithersFromString(fNew);
        }
    }

    /**
     * Undo record for the target name; the observation is looked up through the template at each
     * undo and redo rather than being stored in the edit.
     */
    private static class TargetEdit extends AbstractTinaFieldUndoableEdit {
        final FgsExternalCalibrationTemplate fContainer;
        final String fOld;
        final String fNew;

        protected TargetEdit(FgsExternalCalibrationTemplate container, String oldValue, String newValue) {
            super(container.getTinaDocument());
            fContainer = container;
            fOld = oldValue;
            fNew = newValue;
        }

        @Override
        public void undo() throws CannotUndoException {
            fContainer.getObservation().setTarget(fOld);
        }

        @Override
        public void redo() throws CannotRedoException {
            fContainer.getObservation().setTarget(fNew);
        }
    }

    /**
     * Undo record for the subpixel positions string, reapplied as text through
     * setSubpixelPositionsFromString in the same way as the dither edit.
     */
    private static class SubpixelPositionsEdit extends AbstractTinaFieldUndoableEdit {
        final FgsExternalCalibrationTemplate fContainer;
        final String fOld;
        final String fNew;

        protected SubpixelPositionsEdit(FgsExternalCalibrationTemplate container, String oldValue, String newValue) {
            super(container.getTinaDocument());
            this.fContainer = container;
            this.fOld = oldValue;
            this.fNew = newValue;
        }

        @Override
        public void undo() throws CannotUndoException {
            fContainer.setSubpixelPositionsFromString(fOld);
        }

        @Override
        public void redo() throws CannotRedoException {
            fContainer.setSubpixelPositionsFromString(fNew);
        }
    }
}
