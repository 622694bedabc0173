/*
 * Models a JWST fixed (sidereal) target on top of FixedTarget. The constructor configures help
 * text, the name pattern and the extended-source choices, then builds the ordered property array,
 * and calls Cosi.completeInitialization last. Background links run through three fields.
 * fBackground says this target needs background observations. fBackgroundTargets selects them from
 * candidates that getLegalBackgroundTargets draws from the owning proposal's fixed targets.
 * fIsBackground is set by the @CosiConstraint method cosiIsBackgroundTarget whenever another fixed
 * target lists this one. A second constraint derives the crowded-field flag from galactic
 * coordinates through PrdManager. ETC spectral data is read through a replaceable TinaComputation.
 */
package edu.belsavel.jwst.apt.model;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.model.EquatorialPosition;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.NumberedTarget;
import edu.belsavel.jwst.apt.model.prd.PrdManager;
import edu.belsavel.jwst.apt.model.solarsystem.JwstScienceTarget;
import edu.belsavel.jwst.apt.util.JwstHelpInfo;
import edu.belsavel.jwst.apt.view.JwstFixedTargetFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.AutoConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.tina.queries.NullComputation;
import edu.belsavel.tina.queries.TinaComputation;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class JwstFixedTarget extends FixedTarget implements JwstTarget, JwstScienceTarget {

    public static final String ETC_RUN_NUMBER = "ETC Number";

    /**
     * Starts with a NullComputation, so the two getters below always have a computation to query;
     * the setter refuses null to keep it that way.
     */
    private final CosiObject<TinaComputation<String>> fEtcSpectralData = new CosiObject<TinaComputation<String>>(new NullComputation());;
    private final JwstFluxInformation fFlux = new JwstFluxInformation();

    // User wants background data (for this *target*)
    protected final CosiBooleanField fBackground = new CosiBooleanField(this, BACKGROUND_TARGET_REQUIRED, false);

    // This Target has been assigned as a background target for another science target
    protected final CosiBooleanField fIsBackground = new CosiBooleanField(this, "Is Background", false);
    /**
     * Selection may be left empty (minimum 0) and is ordered by target number with null numbers
     * first; its candidate list comes from getLegalBackgroundTargets at the time it is queried.
     */
    protected final AutoConstrainedMultiSelection<JwstFixedTarget> fBackgroundTargets =
            CosiConstrainedMultiSelection.<JwstFixedTarget>builder(this, TARGETS_FIELD, false)
                    .setMinSelections(0)
                    .setComparator(NumberedTarget.COMPARE_TARGET_BY_NUMBER_NULL_FIRST)
                    .buildAuto(this::getLegalBackgroundTargets, 10);

    // The computation of this field is performed by a CoSI constraint.
    private final CosiBoolean fCrowdedField = new CosiBoolean(false);

    static {
        // Runs once when the class is loaded, so FormFactory can build the editor form for any
        // JwstFixedTarget instance.
        FormFactory.registerFormBuilder(JwstFixedTarget.class, new JwstFixedTargetFormBuilder());
    }

    /**
     * Field setup and defaults come first; Cosi.completeInitialization is called only after every
     * field and the delayed diagnostic constraint are in place.
     */
    public JwstFixedTarget() {
        setupFields();
        setPositionType("Equatorial");
        fBackground.set(false);
        // Concatenates identity fields, the equatorial position's own fields, the background
        // fields, then extended, proper-motion, epoch, parallax and comment fields into one
        // property array.
        setProperties(ArrayUtils.addArrays(new TinaField[]{fNumber, fName, fArchiveName, fCategory, fDescription},
                                          fEquatorialPosition.getProperties(),
                                          new TinaField[]{fBackground, fIsBackground, fBackgroundTargets},
                                          new TinaField[]{fExtended, fProperMotion.fNotApplicable, fProperMotion.fRAPMValue,
                                                  fProperMotion.fRAPMUnits, fProperMotion.fDecPMValue, fProperMotion.fDecPMUnits,
                                                  fEpoch, fParallax, fComments}));

        // Restricting to three values with "Unknown" as default means the required flag is
        // satisfied from the start.
        fExtended.setLegalValues(Arrays.asList("Unknown", "YES", "NO"));
        fExtended.setValue("Unknown");
        fExtended.setRequired(true);

        // Read-only because its value is derived by cosiIsBackgroundTarget, not entered by the
        // user.
        fIsBackground.setEditable(false);

        // Registered through delayInitialization before completeInitialization below.
        Cosi.delayInitialization(new JwstUnusedTargetDiagnosticConstraint(this));


        Cosi.completeInitialization(this, JwstFixedTarget.class);
    }

    private void setupFields() {
        fNumber.setHelpInfo(JwstHelpInfo.FT_TARGNUM);
        fName.setHelpInfo(JwstHelpInfo.FT_TARGNAME);
        // The message states the rule the pattern enforces: letters, digits, '.', '+', '_' and
        // '-', no spaces, 2 to 31 characters.
        fName.setRE(
                sJwstStyleTargetNameRegex,
                "Only letters, numerals, '.', '+', '_' and '-' are allowed in target names. Blank spaces are not allowed. Target names are limited to 2 to 31 characters.");
        // Names keep the case the user typed instead of being upper-cased.
        fName.setUpperCase(false);
        fArchiveName.setHelpInfo(JwstHelpInfo.FT_ARCHIVE);
        fCategory.setHelpInfo(JwstHelpInfo.FT_CAT);
        fDescription.setHelpInfo(JwstHelpInfo.FT_DESC);
        fBackground.setHelpInfo(JwstHelpInfo.FT_REQ_BACK);
        fExtended.setHelpInfo(JwstHelpInfo.FT_EXTENDED);
        fProperMotion.fRAPMValue.setHelpInfo(JwstHelpInfo.FT_PM);
        fProperMotion.fDecPMValue.setHelpInfo(JwstHelpInfo.FT_PM);
        fProperMotion.fNotApplicable.setHelpInfo(JwstHelpInfo.FT_PM);
        fEpoch.setHelpInfo(JwstHelpInfo.FT_EPOCH);
        fParallax.setHelpInfo(JwstHelpInfo.FT_PARALLAX);
        fComments.setHelpInfo(JwstHelpInfo.FT_COMMENTS);

        final CosiCoordinatesField coordinatesField = fEquatorialPosition.getCoordinatesField();
        final CosiConstrainedDouble raUncField = fEquatorialPosition.getRAUncField();
        coordinatesField.setHelpInfo(JwstHelpInfo.FT_COORDS);
        raUncField.setHelpInfo(JwstHelpInfo.FT_UNC);
    }

    /*
     * No JWST-specific fields have to be copied from one Target to another
     * when a Target is cloned.
     */
    public void updateAfterCloning(TinaDocumentElement fOriginal) {
    }

    /**
     * Returns false, so callers should not call getReferenceFrame, which throws.
     */
    public boolean useReferenceFrame() {
        return false;
    }

    public String getReferenceFrame() {
        throw new UnsupportedOperationException("JWST requires ICRS Reference Frame, so this field need not be used.");
    }


    /**
     * Returns whatever the current computation reports, which is the NullComputation's result
     * until setEtcSpectralDataComputation is called.
     */
    public String getEtcSpectralData() {
        return fEtcSpectralData.get().getComputationResult();
    }

    public TinaComputation.Stage getEtcSpectralDataStage() {
        return fEtcSpectralData.get().getStageOfComputation();
    }

    public void setEtcSpectralDataComputation(TinaComputation<String> fEtcSpectralData) {
        this.fEtcSpectralData.set(Preconditions.checkNotNull(fEtcSpectralData));
    }

    @Override
    public JwstFluxInformation getFluxInformation() {
        return fFlux;
    }

    public EquatorialPosition getEquatorialPositions() {
        return fEquatorialPosition;
    }

    /**
     * Get the list of {@link JwstFixedTarget}s associated with this Proposal.
     */
    private List<JwstFixedTarget> getFixedTargets() {
        // A target not yet attached to a document yields an empty list instead of failing.
        return Optional.ofNullable((JwstProposalSpecification) getTinaDocument())
                .map(myProposal -> myProposal.getTargets().getFixedTargets())
                .orElse(Collections.emptyList());
    }

    /**
     * Gets a list of the proposal's existing named Targets that are legal to include in this Target's
     * multi-constrained list of Background Targets.
     */
    protected Collection<JwstFixedTarget> getLegalBackgroundTargets() {
        return getFixedTargets().stream()
                .filter(this::isLegalBackgroundTarget)
                .collect(Collectors.toList());
    }

    private boolean isLegalBackgroundTarget(JwstFixedTarget fixedTarget) {
        // A candidate must be editable or already a background target, must not itself require a
        // background, and must not be this target. For example, if target 2 requires a background,
        // it never appears in target 1's list, so background links do not chain.
        return (fixedTarget.isEditable() || fixedTarget.isBackgroundTarget())
                && !fixedTarget.requiresBackgroundTarget()
                && (fixedTarget != this);
    }

    @Override
    public boolean requiresBackgroundTarget() {
        // An unset (null) flag counts as false.
        return Optional.ofNullable(fBackground.get()).orElse(false);
    }

    public void setBackgroundTargetRequired(boolean newValue) {
        fBackground.set(newValue);
    }

    @Override
    public Set<? extends NumberedTarget> getBackgroundTargets() {
        // With the flag off this returns an empty set even though the stored selection is kept, so
        // turning the flag back on restores the earlier choices.
        return requiresBackgroundTarget() ? fBackgroundTargets.get() : Collections.emptySet();
    }

    public List<String> getBackgroundTargetsAsStrings() {
        return fBackgroundTargets.get().stream()
                .map(Object::toString)
                .collect(Collectors.toList());
    }

    public void setBackgroundTargetsFromStrings(List<String> values) {
        // Adds each string to the current selection without clearing it first, so repeated calls
        // accumulate entries.
        values.forEach(fBackgroundTargets::addValueFromString);
    }

    @Override
    public boolean isBackgroundTarget() {
        return Optional.ofNullable(fIsBackground.get()).orElse(false);
    }

    private List<String> legalCategories = null;

    @Override
    public List<String> getLegalCategories() {
        // Built lazily and cached per instance as a copy of the shared list, so removing the
        // category does not change sLegalTargetCategories.
        if (legalCategories == null) {
            legalCategories = new ArrayList<>(sLegalTargetCategories);
            // Fixed targets may not use the Solar System category.
            legalCategories.remove(SOLAR_SYSTEM_CATEGORY);
        }
        return legalCategories;
    }

    @Override
    public List<String> getValidDescriptions(String category) {
        // Uses JwstTarget's default, which looks the category up in sCatsDescriptionsMap.
        return JwstTarget.super.getValidDescriptions(category);
    }

    public boolean isInCrowdedField() {
        return fCrowdedField.get();
    }

    @CosiConstraint
    private void cosiCrowdedField() {
        PrdManager prdManager = PrdManager.getInstance();
        // A target without galactic coordinates is treated as not crowded.
        fCrowdedField.set(
                Optional.ofNullable(getGalacticCoordinates())
                        .map(Coords::asDegreesPoint)
                        .map(prdManager::isInCrowdedField)
                        .orElse(false));
    }

    /**
     * Determine if this FixedTarget is a background target for any other
     * FixedTarget.
     */
    @CosiConstraint
    private void cosiIsBackgroundTarget() {
        // If fixed target 3 requires a background and lists target 5, this evaluates to true on
        // target 5 and false on every target that no one lists.
        final boolean isBackground = getFixedTargets().stream()
                .filter(JwstFixedTarget::requiresBackgroundTarget)
                .map(JwstFixedTarget::getBackgroundTargets)
                .anyMatch(it -> it.contains(this));

        fIsBackground.set(isBackground);
    }

}
