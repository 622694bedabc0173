package edu.belsavel.jwst.apt.model.solarsystem;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Calculator;
import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiDerivedProperty;
import edu.belsavel.apt.model.FluxInformation;
import edu.belsavel.apt.model.NumberedTarget;
import edu.belsavel.apt.model.SolarSystemTarget;
import edu.belsavel.apt.model.solarsystem.MovingObjectHorizonsSpecification;
import edu.belsavel.apt.model.solarsystem.MovingTargetSpecification;
import edu.belsavel.apt.model.solarsystem.SolarSystemConstants;
import edu.belsavel.jwst.apt.model.JwstFluxInformation;
import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstTarget;
import edu.belsavel.jwst.apt.model.JwstUnusedTargetDiagnosticConstraint;
import edu.belsavel.jwst.apt.util.JwstHelpInfo;
import edu.belsavel.jwst.apt.view.JwstMovingTargetShadowFormBuilder;
import edu.belsavel.jwst.apt.view.JwstSolarSystemTargetFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.AutoConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;

import jakarta.annotation.Nonnull;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdom2.Element;

/**
 * JWST extension of {@link SolarSystemTarget}.
 * The target is described in up to 3 levels:
 * Level 1: a standard target, a comet or an asteroid
 * Level 2: a standard target or a moving target specification relative to Level 1
 * Level 3: a moving target specification relative to Level 2
 */
public final class JwstSolarSystemTarget extends SolarSystemTarget implements JwstTarget, JwstScienceTarget, JwstMovingTarget {

    /** Regex for parsing the archive name out of a level value */
    private static final Pattern sTargArchiveNameRegEx = Pattern.compile("(?:STD=(?:null$)?)?(.{0,31})");

    static {
        // Runs once when the class loads, so forms requested for this class or its shadow class
        // always find a registered builder.
        FormFactory.registerFormBuilder(JwstSolarSystemTarget.class, new JwstSolarSystemTargetFormBuilder());
        FormFactory.registerFormBuilder(JwstMovingTargetShadow.class, new JwstMovingTargetShadowFormBuilder());
    }

    /**
     * A single flux object kept for the life of the target; getFluxInformation returns this same
     * instance.
     */
    private final JwstFluxInformation fFlux = new JwstFluxInformation();
    /**
     * Starts uninitialized and is computed by CosiArchiveNameCalculator; cosiCalculateArchiveName
     * copies its value into the editable archive name field.
     */
    private final CosiDerivedProperty<String> fCalculatedArchiveName = CosiDerivedProperty.createUninitializedProperty("Archive Name", this,
            null, new CosiArchiveNameCalculator());
    /**
     * Defaults to false; requiresBackgroundTarget treats a null value as false as well.
     */
    protected final CosiBooleanField fBackground = new CosiBooleanField(this, "Observations of this target require companion background observation(s)", false);
    /**
     * Derived by cosiIsBackgroundTarget from the other targets' selections, which is why the
     * constructor makes it read-only.
     */
    protected final CosiBooleanField fIsBackground = new CosiBooleanField(this, "Is Background", false);
    /**
     * Allows zero selections and sorts choices by target number with unnumbered targets first; the
     * offered choices come from getLegalBackgroundTargets.
     */
    protected final AutoConstrainedMultiSelection<JwstSolarSystemTarget> fBackgroundTargets = CosiConstrainedMultiSelection.builder(this, "Target selection", false).setMinSelections(0)
            .setComparator(NumberedTarget.COMPARE_TARGET_BY_NUMBER_NULL_FIRST).buildAuto(this::getLegalBackgroundTargets, 10);

    /**
     * Built by a field initializer, so it already exists when the constructor body passes it to
     * setProperties.
     */
    protected TinaField[] fPhaseIProperties = new TinaField[] { (TinaField) fNumber, (TinaField) fName, (TinaField) fArchiveName, fDescription, fExtended,
            (TinaField) fComments, fLevel1Type, (TinaField) fLevel1, fLevel2Type, (TinaField) fLevel2, fLevel3Type, (TinaField) fLevel3,
            (TinaField) fBackground, (TinaField) fIsBackground, fBackgroundTargets };
    protected TinaField[] fPhaseIIProperties;

    /*
     * Level 1 Creation Actions
     */
    public final CreationAction fJwstStdLevel1CreationAction;
    public final CreationAction fJwstCometCreationAction;
    public final CreationAction fJwstAsteroidCreationAction;

    /*
     * Level 2 Creation Actions
     */
    public final CreationAction fJwstStdLevel2CreationAction;
    /**
     * Each label passed to these actions is the same string that createLevel2Specification accepts
     * for its type.
     */
    public final CreationAction fJwstPlanetographicLevel2CreationAction;
    public final CreationAction fJwstPlanetocentricLevel2CreationAction;
    public final CreationAction fJwstPositionAngleLevel2CreationAction;
    public final CreationAction fJwstMagnetoLevel2CreationAction;
    public final CreationAction fJwstTorusLevel2CreationAction;
    public final CreationAction fJwstSatelliteLevel2CreationAction;

    /*
     * Level 3 Creation Actions
     */
    public final CreationAction fJwstPlanetographicLevel3CreationAction;
    public final CreationAction fJwstPlanetocentricLevel3CreationAction;
    public final CreationAction fJwstPositionAngleLevel3CreationAction;
    public final CreationAction fJwstMagnetoLevel3CreationAction;
    public final CreationAction fJwstTorusLevel3CreationAction;
    public final CreationAction fJwstSatelliteLevel3CreationAction;

    /**
     * The shadow target of this moving target.
     */
    private final JwstMovingTargetShadow fShadow;

    /**
     * Create a new jwst moving target
     */
    public JwstSolarSystemTarget() {
        setProperties(fPhaseIProperties);
        fPhaseIIProperties = new TinaField[] { (TinaField) fNumber, (TinaField) fName, (TinaField) fArchiveName, fDescription, fExtended,
                (TinaField) fComments, fLevel1Type, (TinaField) fLevel1, fLevel2Type, (TinaField) fLevel2, fLevel3Type, (TinaField) fLevel3,
                (TinaField) fBackground, (TinaField) fIsBackground, fBackgroundTargets };

        // Level 1 actions:
        fJwstStdLevel1CreationAction = new SimpleCreationActionLevel1<>(this, JwstStandardTargetLevel1Specification.class, this,
                "Standard Target") {
        };
        // Each action is an empty anonymous subclass of the level-specific action type, tied to
        // its specification class and a label matching the level type strings.
        fJwstCometCreationAction = new SimpleCreationActionLevel1<>(this, JwstCometSpecification.class, this, "Comet") {
        };
        fJwstAsteroidCreationAction = new SimpleCreationActionLevel1<>(this, JwstAsteroidSpecification.class, this, "Asteroid") {
        };

        // Level 2 actions:
        fJwstStdLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstStandardTargetLevel2Specification.class, this,
                "Standard Target") {
        };
        fJwstPlanetographicLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstPlanetographicLevel2Specification.class, this,
                "Planetographic") {
        };
        fJwstPlanetocentricLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstPlanetocentricLevel2Specification.class, this,
                "Planetocentric") {
        };
        fJwstPositionAngleLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstPositionAngleLevel2Specification.class, this,
                "Position Angle") {
        };
        fJwstMagnetoLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstMagnetoLevel2Specification.class, this,
                "Magneto") {
        };
        fJwstTorusLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstTorusLevel2Specification.class, this, "Torus") {
        };
        fJwstSatelliteLevel2CreationAction = new SimpleCreationActionLevel2<>(this, JwstSatelliteLevel2Specification.class, this,
                "Satellite") {
        };

        // Level 3 actions:
        fJwstPlanetographicLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstPlanetographicLevel3Specification.class, this,
                "Planetographic") {
        };
        fJwstPlanetocentricLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstPlanetocentricLevel3Specification.class, this,
                "Planetocentric") {
        };
        fJwstPositionAngleLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstPositionAngleLevel3Specification.class, this,
                "Position Angle") {
        };
        fJwstMagnetoLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstMagnetoLevel3Specification.class, this,
                "Magneto") {
        };
        fJwstTorusLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstTorusLevel3Specification.class, this, "Torus") {
        };
        fJwstSatelliteLevel3CreationAction = new SimpleCreationActionLevel3<>(this, JwstSatelliteLevel3Specification.class, this,
                "Satellite") {
        };

        // Setup the moving target shadow.
        fShadow = new JwstMovingTargetShadow(this);

        // Boilerplate Cosi and TinaField handling.
        setupFields();
        // Extended status is a required three-way choice that starts at Unknown rather than empty.
        fExtended.setLegalValues(Arrays.asList("Unknown", "YES", "NO"));
        fExtended.setValue("Unknown");
        fExtended.setRequired(true);
        // The user cannot edit this flag because a constraint recomputes it from other targets.
        fIsBackground.setEditable(false);

        // The diagnostic constraint is registered for delayed initialization before
        // completeInitialization, which runs last so that every field and action above already
        // exists.
        Cosi.delayInitialization(new JwstUnusedTargetDiagnosticConstraint(this));
        Cosi.completeInitialization(this, JwstSolarSystemTarget.class);
    }

    /**
     * Does nothing after cloning, so no state is rebuilt here when a copy is made.
     */
    @Override
    public void updateAfterCloning(TinaDocumentElement pModel) {
    }

    /**
     * The legal Level 1 target specification types
     * 
     * @return The array of creation actions for Level 1 specifications
     */
    private CreationAction[] getLevel1Actions() {
        // With no level 1 specification yet, only the three level 1 kinds are offered.
        return new CreationAction[] { fJwstStdLevel1CreationAction, fJwstCometCreationAction, fJwstAsteroidCreationAction };
    }

    /**
     * The legal level 2 specification type.
     * 
     * @return The array of creation actions for Level 2 specifications
     */
    private CreationAction[] getLevel2Actions() {
        // A standard level 2 specification is offered only under a standard level 1 target; under
        // a comet or asteroid the list keeps every other level 2 kind but drops the standard one,
        // giving nine actions instead of ten.
        if ("Standard Target".equals(getLevel1Type())) {
            return new CreationAction[] { fJwstStdLevel1CreationAction, fJwstCometCreationAction, fJwstAsteroidCreationAction,
                    fJwstStdLevel2CreationAction, fJwstPlanetographicLevel2CreationAction, fJwstPlanetocentricLevel2CreationAction,
                    fJwstPositionAngleLevel2CreationAction, fJwstMagnetoLevel2CreationAction, fJwstTorusLevel2CreationAction,
                    fJwstSatelliteLevel2CreationAction };
        }

        return new CreationAction[] { fJwstStdLevel1CreationAction, fJwstCometCreationAction, fJwstAsteroidCreationAction,
                fJwstPlanetographicLevel2CreationAction, fJwstPlanetocentricLevel2CreationAction, fJwstPositionAngleLevel2CreationAction,
                fJwstMagnetoLevel2CreationAction, fJwstTorusLevel2CreationAction, fJwstSatelliteLevel2CreationAction };
    }

    /**
     * The legal Level 3 specification types
     * 
     * @return The array of creation actions for Level 3 specifications
     */
    private CreationAction[] getLevel3Actions() {
        // Once level 3 is available, every action from all three levels is offered: three level 1,
        // seven level 2 and six level 3, sixteen in total.
        return new CreationAction[] { fJwstStdLevel1CreationAction, fJwstCometCreationAction, fJwstAsteroidCreationAction,
                fJwstStdLevel2CreationAction, fJwstPlanetographicLevel2CreationAction, fJwstPlanetocentricLevel2CreationAction,
                fJwstPositionAngleLevel2CreationAction, fJwstMagnetoLevel2CreationAction, fJwstTorusLevel2CreationAction,
                fJwstSatelliteLevel2CreationAction, fJwstPlanetographicLevel3CreationAction, fJwstPlanetocentricLevel3CreationAction,
                fJwstPositionAngleLevel3CreationAction, fJwstMagnetoLevel3CreationAction, fJwstTorusLevel3CreationAction,
                fJwstSatelliteLevel3CreationAction };
    }

    /**
     * The legal specification types
     * 
     * @return The array of creation actions for allowed specifications, Based on the currently populated levels.
     */
    @Override
    public CreationAction[] getHiddenCreationActions() {
        // Checks from the deepest level down: non-empty level 3 legal values give all sixteen
        // actions, otherwise an existing level 1 specification gives the level 2 set, and
        // otherwise only level 1 choices are returned.
        if (!fLevel3Type.getLegalValues().isEmpty()) {
            return getLevel3Actions();
        }
        if (getLevel1Specification() != null) {
            return getLevel2Actions();
        }
        return getLevel1Actions();
    }

    /**
     * Create a Level 1 MT specification
     * 
     * @param pType
     *            The type of specification to create
     * @return The Level 1 specification for this type.
     */
    protected MovingTargetSpecification createLevel1Specification(String pType) {
        // Matches the exact, case-sensitive type string; any other value, including null, falls
        // through to the exception.
        if ("Standard Target".equals(pType)) {
            return new JwstStandardTargetLevel1Specification();
        }
        if ("Comet".equals(pType)) {
            return new JwstCometSpecification();
        }
        if ("Asteroid".equals(pType)) {
            return new JwstAsteroidSpecification();
        }
        throw new InvalidParameterException("Wrong type for leve 1 specification: " + pType);
    }

    /**
     * Create a Level 2 MT specification
     * 
     * @param pType
     *            The type of specification to create
     * @return The Level 2 specification for this type.
     */
    protected MovingTargetSpecification createLevel2Specification(String pType) {
        // Same exact-match scheme as level 1, over the seven level 2 kinds.
        if ("Standard Target".equals(pType)) {
            return new JwstStandardTargetLevel2Specification();
        }
        if ("Planetographic".equals(pType)) {
            return new JwstPlanetographicLevel2Specification();
        }
        if ("Planetocentric".equals(pType)) {
            return new JwstPlanetocentricLevel2Specification();
        }
        if ("Position Angle".equals(pType)) {
            return new JwstPositionAngleLevel2Specification();
        }
        if ("Magneto".equals(pType)) {
            return new JwstMagnetoLevel2Specification();
        }
        if ("Torus".equals(pType)) {
            return new JwstTorusLevel2Specification();
        }
        if ("Satellite".equals(pType)) {
            return new JwstSatelliteLevel2Specification();
        }
        throw new InvalidParameterException("Wrong type for leve 2 specification: " + pType);
    }

    /**
     * Create a Level 3 MT specification
     * 
     * @param pType
     *            The type of specification to create
     * @return The Level 3 specification for this type.
     */
    protected MovingTargetSpecification createLevel3Specification(String pType) {
        // Level 3 has no standard target kind, so passing "Standard Target" here throws.
        if ("Planetographic".equals(pType)) {
            return new JwstPlanetographicLevel3Specification();
        }
        if ("Planetocentric".equals(pType)) {
            return new JwstPlanetocentricLevel3Specification();
        }
        if ("Position Angle".equals(pType)) {
            return new JwstPositionAngleLevel3Specification();
        }
        if ("Magneto".equals(pType)) {
            return new JwstMagnetoLevel3Specification();
        }
        if ("Torus".equals(pType)) {
            return new JwstTorusLevel3Specification();
        }
        if ("Satellite".equals(pType)) {
            return new JwstSatelliteLevel3Specification();
        }
        throw new InvalidParameterException("Wrong type for leve 3 specification: " + pType);
    }

    /**
     * Setup the help data for the fields and the list of available specifications.
     */
    private void setupFields() {
        // Builds one specification per type and keys it by its type string; the level 2 and 3
        // lists are checked for null entries, but a null level 1 entry would reach
        // createLevel1Specification and throw.
        for (String levelType : SolarSystemConstants.sLEVEL_1_TYPES) {
            fLevel1Specs.put(levelType, createLevel1Specification(levelType));
        }
        for (String levelType : SolarSystemConstants.sLEVEL_2_TYPES) {
            if (levelType != null) {
                fLevel2Specs.put(levelType, createLevel2Specification(levelType));
            }
        }
        for (String levelType : SolarSystemConstants.sLEVEL_3_TYPES) {
            if (levelType != null) {
                fLevel3Specs.put(levelType, createLevel3Specification(levelType));
            }
        }
        fNumber.setHelpInfo(JwstHelpInfo.SS_TARGNUM);
        fName.setHelpInfo(JwstHelpInfo.SS_TARGNAME);
        // Names are checked against the shared JWST name pattern, with the message shown to the
        // user when it fails.
        fName.setRE(sJwstStyleTargetNameRegex,
                "Only letters, numerals, '.', '+', '_' and '-' are allowed in target names. Blank spaces are not allowed. Target names are limited to 2 to 31 characters.");
        // Names keep the case the user typed instead of being upper-cased.
        fName.setUpperCase(false);
        fArchiveName.setHelpInfo(JwstHelpInfo.SS_ARCHNAME);
        fDescription.setHelpInfo(JwstHelpInfo.SS_DESC);
        fExtended.setHelpInfo(JwstHelpInfo.SS_EXTENDED);
        fLevel1Type.setHelpInfo(JwstHelpInfo.SS_LEVEL1);
        fLevel2Type.setHelpInfo(JwstHelpInfo.SS_LEVEL2);
        fLevel3Type.setHelpInfo(JwstHelpInfo.SS_LEVEL3);
        fBackground.setHelpInfo(JwstHelpInfo.SS_REQ_BACK);
        fComments.setHelpInfo(JwstHelpInfo.SS_COMMENTS);
    }

    @Override
    public String getDefaultStepInterval() {
        // The default ephemeris step interval for this target type is seven days.
        return "7 DAY";
    }

    @Override
    public void propagateEditingMode(ProposalPhase pPhase) {
        // The superclass propagates the mode first, and then the visible field set is replaced.
        super.propagateEditingMode(pPhase);
        // We make only the phase I properties visible in phase I
        if (pPhase != null && pPhase.isApproved()) {
            setProperties(fPhaseIIProperties);
        } else {
            setProperties(fPhaseIProperties);
        }
    }

    @Override
    public JwstFluxInformation getFluxInformation() {
        return fFlux;
    }

    @Override
    public List<String> getLegalCategories() {
        // Solar System is the only category offered for these targets.
        return ImmutableList.of("Solar System");
    }

    @Override
    public List<String> getValidDescriptions(String pCategory) {
        // Explicitly uses the JwstTarget interface default to supply the valid descriptions.
        return JwstTarget.super.getValidDescriptions(pCategory);
    }

    /**
     * Computes the archive name as at most 31 characters taken from one level value, or from the
     * Horizons name of a comet or asteroid specification.
     */
    final class CosiArchiveNameCalculator implements Calculator<String> {

        @Override
        public String calculate() {
            Matcher m;
            // A standard level 2 target takes priority over whatever level 1 holds.
            if (fLevel2Type.getValueAsString().equals("Standard Target")) {
                // The archive name is up to 31 characters of the Level 2 value
                m = sTargArchiveNameRegEx.matcher(fLevel2.getValueAsString());
            } else {
                // With no level 1 type chosen there is nothing to derive, so the result is empty
                // rather than an error.
                if (fLevel1Type.getValueAsString().isEmpty()) {
                    // No value for now
                    return "";
                }
                if (fLevel1Type.getValueAsString().equals("Standard Target")) {
                    m = sTargArchiveNameRegEx.matcher(fLevel1.getValueAsString());
                } else if (fLevel1Type.getValueAsString().equals("Comet") || fLevel1Type.getValueAsString().equals("Asteroid")) {
                    try {
                        // The cast fails if the level 1 specification is not a Horizons-based one,
                        // and either that failure or a null in the chain yields an empty name.
                        MovingObjectHorizonsSpecification movingSpec = (MovingObjectHorizonsSpecification) fLevel1MTSpec.get();
                        if (movingSpec != null && movingSpec.getHorizonsName() != null) {
                            m = sTargArchiveNameRegEx.matcher(movingSpec.getHorizonsName());
                        } else {
                            return "";
                        }
                    } catch (ClassCastException | NullPointerException e) {
                        return "";
                    }
                } else {
                    // Any level 1 type other than the three known kinds is rejected instead of
                    // producing a name.
                    throw new IllegalArgumentException("Unsupported Level1 Solar System Target Type: " + fLevel1Type.getValueAsString());
                }
            }
            // lookingAt anchors the pattern at the start and always succeeds, because the optional
            // prefix and the zero-to-31 character group can match empty text; it must be called
            // before group is used. For "STD=JUPITER" the group is "JUPITER", for "STD=null" it is
            // empty, and a 40-character value without the prefix keeps its first 31 characters.
            m.lookingAt();
            return m.group(1);
        }
    }

    private List<JwstSolarSystemTarget> getSolarSystemTargets() {
        // A target not yet placed in a document, so with a null document, has no candidates and
        // gets an empty list.
        return Optional.ofNullable((JwstProposalSpecification) getTinaDocument())
                .map(jps -> jps.getTargets().getSolarSystemTargets())
                .orElse(Collections.emptyList());
    }

    private Collection<JwstSolarSystemTarget> getLegalBackgroundTargets() {
        // Collected into a fresh list that supplies the background selection choices.
        return getSolarSystemTargets().stream()
                .filter(this::isLegalBackgroundTarget)
                .collect(Collectors.toList());
    }

    private boolean isLegalBackgroundTarget(JwstSolarSystemTarget pTarget) {
        // A candidate must be editable or already serving as a background target, must not itself
        // require a background, and must not be this target; so a target with the
        // require-background box ticked never appears as a choice.
        return (pTarget.isEditable() || pTarget.isBackgroundTarget())
                && !pTarget.requiresBackgroundTarget()
                && pTarget != this;
    }

    @Override
    public boolean requiresBackgroundTarget() {
        // A null field value counts as not required.
        return Optional.<Boolean>ofNullable(fBackground.get()).orElse(false);
    }

    public void setBackgroundTargetRequired(boolean pEnable) {
        fBackground.set(pEnable);
    }

    @Override
    public Set<? extends NumberedTarget> getBackgroundTargets() {
        // When the requirement is switched off, the stored selection is kept but reported as
        // empty.
        return requiresBackgroundTarget() ? fBackgroundTargets.get() : Collections.emptySet();
    }

    public List<String> getBackgroundTargetsAsStrings() {
        // Each selected target is converted through its own toString.
        return fBackgroundTargets.get().stream().map(Object::toString).collect(Collectors.toList());
    }

    public void setBackgroundTargetsFromStrings(List<String> sourceLists) {
        // Adds each string to the current selection without clearing what is already selected.
        sourceLists.forEach(fBackgroundTargets::addValueFromString);
    }

    @Override
    public boolean isBackgroundTarget() {
        // A null value counts as not being a background target.
        return Optional.<Boolean>ofNullable(fIsBackground.get()).orElse(false);
    }

    /**
     * Is this a Moving target used by a Moving Target shadow observation?
     * 
     * @return True if any observation using this target is a moving target shadow observation.
     */
    public boolean isMtShadowTarget() {
        // Only users that are JWST observations are checked; the result is true as soon as one of
        // them is a moving target shadow observation.
        return getTargetUsers().stream()
                .filter(JwstObservation.class::isInstance)
                .map(JwstObservation.class::cast)
                .anyMatch(JwstObservation::isMtShadowObservation);
    }

    /**
     * Get the moving target shadow target 
     * 
     * @return The JwstMovingTargetShadow attached to this target.
     */
    public JwstSolarSystemTarget.JwstMovingTargetShadow getShadow() {
        return fShadow;
    }

    /**
     * Constraint to manage the shadow target of this moving target.
     */
    @CosiConstraint
    private void cosiManageShadow() {
        // Recomputed by Cosi: the shadow is active only while some observation of this target is a
        // shadow observation, and its name tracks this target's name, so a target named IO gets a
        // shadow named IO-Shadow.
        fShadow.setActive(isMtShadowTarget());
        fShadow.setName(getName() + "-Shadow");
    }

    /**
     * Copy the calculated archive name into the archive name field and make it read-only.
     */
    @CosiConstraint
    private void cosiCalculateArchiveName() {
        // An empty or null calculated name leaves the field untouched, so the user can still type
        // a name until the levels yield one.
        String name = fCalculatedArchiveName.get();
        if (name != null && !name.isEmpty()) {
            // Once a name is derived, the field becomes read-only, and this method never makes it
            // editable again.
            fArchiveName.set(name);
            fArchiveName.setEditable(false);
        }
    }

    @CosiConstraint
    private void cosiIsBackgroundTarget() {
        // This target is marked as background if any solar system target in the proposal requires
        // a background and has this target among its selections.
        boolean isBkg = getSolarSystemTargets().stream()
                .filter(JwstSolarSystemTarget::requiresBackgroundTarget)
                .map(JwstSolarSystemTarget::getBackgroundTargets)
                .anyMatch(bgTargets -> bgTargets.contains(this));
        fIsBackground.set(isBkg);
    }

    /**
     * Our target shadow for moving targets.
     */
    public static class JwstMovingTargetShadow extends NumberedTarget implements JwstMovingTarget {
        /** Icon for this shadow target */
        private static final ImageIcon ICON = Optional.ofNullable(JwstMovingTargetShadow.class.getResource("/resources/images/MovingTargetShadowIcon.jpg"))
                .map(ImageIcon::new)
                .orElse(null);

        /** The science target that this shadow is assigned to */
        private final JwstSolarSystemTarget fScienceTarget;

        /**
         * The shadow shows only number and name fields and keeps a reference to the science target
         * that owns it.
         */
        private JwstMovingTargetShadow(@Nonnull JwstSolarSystemTarget pSolarSystemTarget) {
            setProperties(new TinaField[] { (TinaField) fNumber, (TinaField) fName });
            fScienceTarget = pSolarSystemTarget;
            fNumber.setHelpInfo(JwstHelpInfo.SS_TARGNUM);
            fName.setHelpInfo(JwstHelpInfo.SS_TARGNAME);
            fName.setRE(sJwstStyleTargetNameRegex,
                    "Only letters, numerals, '.', '+', '_' and '-' are allowed in target names. Blank spaces are not allowed. Target names are limited to 2 to 31 characters.");
            fName.setUpperCase(false);
            // The user cannot edit the name, because the owning target's cosiManageShadow sets it.
            fName.setEditable(false);

            // Cosi initialization is completed only after the fields and the owner reference are
            // in place.
            Cosi.completeInitialization(this, JwstMovingTargetShadow.class);
        }

        public JwstSolarSystemTarget getScienceTarget() {
            return fScienceTarget;
        }

        @Override
        public Icon getIcon() {
            // Returns null if the icon image resource was not found when the class loaded.
            return ICON;
        }

        @Override
        public String getTypeName() {
            return "Moving Target Shadow";
        }

        @Override
        public String toString() {
            // Unnamed shadows print a fallback label, so number 5 with no name prints as "5
            // Shadow".
            return getNumber() + " " + Optional.ofNullable(fName.get())
                    .orElse("Shadow");
        }

        @Override
        public List<String> getLegalCategories() {
            // A shadow has no categories and, below, no descriptions.
            return List.of();
        }

        @Override
        public List<String> getValidDescriptions(String pCategory) {
            return List.of();
        }

        @Override
        public FluxInformation getFluxInformation() {
            // A shadow carries no flux information, so callers receive null.
            return null;
        }

        @Override
        public Element getDomElement() {
            // No DOM element is produced for a shadow; callers receive null.
            return null;
        }

    }
}
