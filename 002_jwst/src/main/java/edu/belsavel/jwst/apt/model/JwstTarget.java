/*
 * Defines the shared JWST target contract. Category-to-description lists are loaded from a bundled
 * text resource when the interface is initialized. The defaults describe a target with no
 * background requirement, and implementers such as JwstFixedTarget override them.
 * getBackgroundGroup combines these answers to collect the science observations of a target
 * together with the observations of its background targets.
 */
package edu.belsavel.jwst.apt.model;

import com.google.common.io.Resources;

import edu.belsavel.apt.model.CategoriesAndKeywords;
import edu.belsavel.apt.model.NumberedTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface JwstTarget {

    String SOLAR_SYSTEM_CATEGORY = "Solar System";

    /**
     * Loaded once, at interface initialization; if the resource is absent, Resources.getResource
     * throws and the interface cannot initialize.
     */
    Map<String, List<String>> sCatsDescriptionsMap
            = CategoriesAndKeywords.loadListsFromResource(Resources.getResource(JwstTarget.class, "TargetCategoriesAndDescriptions.txt"));

    /**
     * Category order follows the map's key iteration order.
     */
    List<String> sLegalTargetCategories = new ArrayList<>(sCatsDescriptionsMap.keySet());

    String TARGETS_FIELD = "Target selection";
    String BACKGROUND_TARGET_REQUIRED = "Observations of this target require companion background observation(s)";
    String BACKGROUND_TARGETS = "Target(s) to be used as background observation(s):";
    String BACKGROUND_TARGET = "<html><I>Target has been selected as a background target for another target in this proposal.</I></html>";

    default List<String> getLegalCategories() {
        return sLegalTargetCategories;
    }

    default List<String> getValidDescriptions(String aCategory) {
        // An unknown or null category gives an empty list rather than null.
        return Optional.ofNullable(sCatsDescriptionsMap.get(aCategory)).orElse(Collections.emptyList());
    }

    /*
     * Returning 'true' means that this target requires a background target.
     */
    default boolean requiresBackgroundTarget() {
        return false;
    }

    default boolean isBackgroundTarget() {
        return false;
    }

    default Set<? extends NumberedTarget> getBackgroundTargets() {
        return Collections.emptySet();
    }

    /**
     * Returns a new list, empty unless the target requires a background, some observation's
     * expanded target list contains this target, and some observation's own target is one of the
     * background targets.
     */
    default Collection<JwstObservation> getBackgroundGroup(Collection<JwstObservation> allScienceObservations) {
        if (!requiresBackgroundTarget()) {
            return new ArrayList<>();
        }
        // The instanceof filter guards the cast below; an implementer that is not a Target matches
        // no observation.
        List<JwstObservation> matchingObservations = allScienceObservations.stream()
                .filter(observation -> this instanceof edu.belsavel.apt.model.Target)
                .filter(observation -> observation.getTargetsExpandingTargetGroups().contains((edu.belsavel.apt.model.Target) this))
                .collect(Collectors.toList());

        if (matchingObservations.isEmpty()) {
            return new ArrayList<>();
        }

        Set<? extends NumberedTarget> backgroundTargets = getBackgroundTargets();

        List<JwstObservation> backgroundObservations = allScienceObservations.stream()
                .filter(observation -> {
                    edu.belsavel.apt.model.Target target = observation.getTarget();
                    // Only the observation's single getTarget value is checked here, unlike the
                    // expanded target list used for the matching observations.
                    return target instanceof NumberedTarget && backgroundTargets.contains(target);
                })
                .collect(Collectors.toList());

        if (backgroundObservations.isEmpty()) {
            return new ArrayList<>();
        }

        // For example, observation 1 of this target plus observation 4 of its background gives [1,
        // 4]; an observation found by both filters appears once, and the order follows
        // JwstObservation's natural ordering.
        return Stream.concat(matchingObservations.stream(), backgroundObservations.stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

}
