/*
 * Converts visit-planner visit objects into PCG model objects: visits, pass plans, run parameters
 * and links between visits. makePCGVisits and makePCGPassPlan each adapt an arbitrary object to
 * RpcgVpVisit through TinaAdapterFactory. Each then fills a new model object through private
 * setters, each of which copies one group of data. makePCGParameters builds run-wide settings from
 * a date window and JVM system properties, and createPCGLinkList gathers links of five kinds from
 * all given visits into one sorted list. The class keeps no state; every method is static and
 * builds new objects on each call.
 */
package edu.belsavel.roman;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSequenceLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgTimeSeriesLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit.RpcgPointing;
import edu.belsavel.pcg.roman.model.PCGAbsoluteOrientInterval;
import edu.belsavel.pcg.roman.model.PCGAbsoluteOrientIntervalList;
import edu.belsavel.pcg.roman.model.PCGAngle;
import edu.belsavel.pcg.roman.model.PCGAngleRange;
import edu.belsavel.pcg.roman.model.PCGBncOpticalElementList;
import edu.belsavel.pcg.roman.model.PCGBncTarget;
import edu.belsavel.pcg.roman.model.PCGBncTargetList;
import edu.belsavel.pcg.roman.model.PCGDuration;
import edu.belsavel.pcg.roman.model.PCGIDList;
import edu.belsavel.pcg.roman.model.PCGInstrument;
import edu.belsavel.pcg.roman.model.PCGLink;
import edu.belsavel.pcg.roman.model.PCGLinkList;
import edu.belsavel.pcg.roman.model.PCGParameters;
import edu.belsavel.pcg.roman.model.PCGPassPlan;
import edu.belsavel.pcg.roman.model.PCGPointing;
import edu.belsavel.pcg.roman.model.PCGPointingList;
import edu.belsavel.pcg.roman.model.PCGProperty;
import edu.belsavel.pcg.roman.model.PCGPropertyList;
import edu.belsavel.pcg.roman.model.PCGRequiredTimingInterval;
import edu.belsavel.pcg.roman.model.PCGRequiredTimingIntervalList;
import edu.belsavel.pcg.roman.model.PCGSegmentPointing;
import edu.belsavel.pcg.roman.model.PCGSegmentPointingList;
import edu.belsavel.pcg.roman.model.PCGTime;
import edu.belsavel.pcg.roman.model.PCGVisit;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.util.coords.Coords;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RpcgFactory {
    private static final String TARGET_TYPE_REGION = "REGION_TARGET";
    private static final String TARGET_TYPE_FIXED = "SINGLE_FIXED_TARGET";
    private static final String TARGET_TYPE_MULTIPLE = "MULTIPLE_FIXED_TARGET";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private RpcgFactory() {
    }

    /**
     * Generates a list of PCGVisit objects for a given RpcgVpvisit target.
     *
     * @param target The target for which to generate a list of PCGVisit objects.
     * @return A list of PCGVisit objects.
     */
    public static List<PCGVisit> makePCGVisits(Object target) {
        // When the adapter yields null, the list comes back empty rather than null, so callers get
        // either zero or one visit per call.
        RpcgVpVisit rpcgVpVisit = (RpcgVpVisit) TinaAdapterFactory.adaptTo(target, RpcgVpVisit.class);
        Double regionTargetAngle = null;
        List<PCGVisit> pcgVisitList = new ArrayList<>();

        if (rpcgVpVisit != null) {
            PCGVisit pcgVisit = new PCGVisit();
            pcgVisit.setID(rpcgVpVisit.getID());

            // The pass plan ID is the visit's own ID, the same value makePCGPassPlan puts on the
            // plan, which pairs a visit with its plan.
            pcgVisit.setPassPlanId(rpcgVpVisit.getID());

            pcgVisit.setSurveyStepNumber(rpcgVpVisit.getSurveyStepNumber());
            pcgVisit.setFirstPassNumber(rpcgVpVisit.getFirstPassNumber());
            pcgVisit.setRepeats(rpcgVpVisit.getNumberOfRepeats());
            pcgVisit.setNonInterruptiblePasses(rpcgVpVisit.isNonInterruptiblePasses());
            pcgVisit.setBackgroundLimited(rpcgVpVisit.isBackgroundLimited());

            regionTargetAngle = rpcgVpVisit.getRegionTargetPlannedAngle();
            // The planned orient stays unset when the visit has no planned angle, so null never
            // reaches makePCGAngle's primitive parameter.
            if (regionTargetAngle != null) pcgVisit.setRegionTargetPlannedOrient(makePCGAngle(regionTargetAngle));
            // These three setters write separate fields of the visit, so their order does not
            // matter; the two list setters leave their field unset when there is nothing to copy.
            setDuration(pcgVisit, rpcgVpVisit);
            setBetween(pcgVisit, rpcgVpVisit);
            setAbsOrients(pcgVisit, rpcgVpVisit);
            pcgVisitList.add(pcgVisit);

        }

        return pcgVisitList;
    }

    /**
     * Generates a PCGPassPlan object for a given RpcgVpVisit target.
     *
     * @param target The target for which to generate a PCGPassPlan object.
     * @return A PCGPassPlan object, or null if the target cannot be adapted to a RpcgVpVisit.
     */
    public static PCGPassPlan makePCGPassPlan(Object target) {
        // Stays null when adaptation fails, which is the documented result for an unusable target.
        PCGPassPlan pcgPlan = null;
        RpcgVpVisit tool = (RpcgVpVisit) TinaAdapterFactory.adaptTo(target, RpcgVpVisit.class);

        if (tool != null) {
            pcgPlan = new PCGPassPlan();
            pcgPlan.setID(tool.getID());

            setSegmentPointings(pcgPlan, tool);
            setPaReferencePoint(pcgPlan, tool);
            setBncInputData(pcgPlan, tool);

            pcgPlan.setRegionTargetId(tool.getRegionTargetId());


            pcgPlan.setTargetType(tool.getTargetTypeString());

            PCGInstrument instrument = new PCGInstrument();
            // The instrument is always "WFI", whatever the visit holds.
            instrument.setID("WFI");
            pcgPlan.setInstrument(instrument);

            pcgPlan.setExternalTarget(tool.hasExternalTarget());
        }

        return pcgPlan;
    }

    private static void setDuration(PCGVisit pcgVisit, RpcgVpVisit rpcgVpVisit) {
        PCGDuration duration = new PCGDuration();
        long longe = rpcgVpVisit.getDuration();
        // The duration is floored at 1000, so a value of 250, zero or a negative value becomes
        // 1000, while 5000 passes through unchanged.
        longe = Math.max(longe, 1000);
        duration.setValue(longe);
        pcgVisit.setDuration(duration);
    }

    private static void setSegmentPointings(PCGPassPlan pcgPassPlan, RpcgVpVisit vpVisit) {
        Integer segsPerPass = vpVisit.getNumberOfSegmentsPerFixedTargetPass();
        List<RpcgPointing> allPointings = vpVisit.getPointingAreaPoints();

        // An empty segment list is attached before the early return, so a plan always has a
        // non-null list even when there are no pointings.
        pcgPassPlan.setSegmentPointings(new PCGSegmentPointingList());

        if (allPointings == null || allPointings.isEmpty()) {
            return;
        }

        // Pointings are grouped by region segment, and the groups are sorted by that key so
        // segments come out in ascending order; within a group, pointings keep their original
        // order.
        allPointings.stream()
            .collect(Collectors.groupingBy(RpcgPointing::regionSegment))
            .entrySet()
            .stream()
            .sorted(Map.Entry.comparingByKey())
            .map(entry -> {
                int key = entry.getKey();
                List<RpcgPointing> segmentPointings = entry.getValue();
                // The first pointing decides the type for its whole group, and a group from
                // groupingBy is never empty. Region targets keep their segment key, but any other
                // group is numbered 1, so non-region groups keyed 3 and 5 both come out as segment
                // 1.
                boolean isRegionTarget = segmentPointings.getFirst().isRegion();
                int segmentNumber = isRegionTarget ? key : 1;

                PCGPointingList pointingList = new PCGPointingList();
                segmentPointings.stream()
                    .map(RpcgFactory::makePcgPointing)
                    .forEach(pointingList.getPointing()::add);

                PCGSegmentPointing segmentPointing = makePcgSegmentPointing(segmentNumber, pointingList);
                return segmentPointing;
            })
            .forEach(pcgPassPlan.getSegmentPointings().getSegmentPointing()::add);

        // Segments per pass is set only when pointings exist, because the early return above skips
        // this line.
        pcgPassPlan.setSegmentsPerFixedTargetPass(segsPerPass);
    }

    private static void setPaReferencePoint(PCGPassPlan pcgPlan, RpcgVpVisit tool) {
        PCGPointing pcgPaPointing = new PCGPointing();

        Coords rpt = tool.getReferenceCoordinates();
        // Without reference coordinates, the plan gets no PA reference point at all, not an empty
        // pointing.
        if (rpt != null) {
            PCGAngle pcgAngleRa = makePCGAngle(rpt.ra().inDegrees());
            PCGAngle pcgAngleDec = makePCGAngle(rpt.dec().inDegrees());
            pcgPaPointing.setRa(pcgAngleRa);
            pcgPaPointing.setDec(pcgAngleDec);
            pcgPlan.setPaReferencePoint(pcgPaPointing);
        }
    }

    private static void setBncInputData(PCGPassPlan pcgPlan, RpcgVpVisit tool) {
        Map<Integer, List<Coords>> bncTargetPos = tool.getBncTargetCoords();
        List<edu.belsavel.pcg.roman.model.PCGBncOpticalElement> bncOeArr = tool.getOpticalElements();

        PCGBncOpticalElementList oeBuf = new PCGBncOpticalElementList();
        // The optical element list is attached only when the source is non-null; an empty source
        // still attaches an empty list.
        if (bncOeArr != null) {
            oeBuf.getBncOpticalElement().addAll(bncOeArr);
            pcgPlan.setBncOpticalElements(oeBuf);
        }
        // Each coordinate becomes its own PCGBncTarget tagged with its map key, so an entry of
        // segment 2 with two coordinates yields two targets, both numbered 2, in the map's
        // iteration order.
        if (bncTargetPos != null) {
            PCGBncTargetList bncTargetBuf = new PCGBncTargetList();
            for (Map.Entry<Integer, List<Coords>> bncEntry : bncTargetPos.entrySet()) {
                for (final Coords coords : bncEntry.getValue()) {
                    PCGBncTarget btItem = new PCGBncTarget();
                    btItem.setSegmentNumber(bncEntry.getKey());
                    btItem.setRa(coords.ra().inDegrees());
                    btItem.setDec(coords.dec().inDegrees());
                    bncTargetBuf.getBncTarget().add(btItem);
                }
            }
            pcgPlan.setBncTargets(bncTargetBuf);
        }
    }

    private static void setBetween(PCGVisit pcgVisit, RpcgVpVisit tool) {
        // Each entry is a positional list of segment number, start date and end date. An element
        // of another type throws ClassCastException, and a null date fails at getTime.
        List<List<Object>> betweens = tool.getBetweens();

        if (betweens != null && !betweens.isEmpty()) {
            PCGRequiredTimingIntervalList requiredTimingIntervalList = new PCGRequiredTimingIntervalList();

            for (List<Object> between : betweens) {
                PCGRequiredTimingInterval pcgRequiredTimingInterval = new PCGRequiredTimingInterval();
                PCGTime pcgTimeStart = new PCGTime();
                PCGTime pcgTimeEnd = new PCGTime();

                Integer segmentNumber = (Integer) between.get(0);
                Date startTime = (Date) between.get(1);
                Date endTime = (Date) between.get(2);

                // Date.getTime gives milliseconds since the epoch, which is the value stored in
                // PCGTime.
                pcgTimeStart.setValue(startTime.getTime());
                pcgTimeEnd.setValue(endTime.getTime());
                pcgRequiredTimingInterval.setStart(pcgTimeStart);
                pcgRequiredTimingInterval.setEnd(pcgTimeEnd);
                // The segment number from the entry is stored as the interval's step number.
                pcgRequiredTimingInterval.setStepNumber(segmentNumber);

                requiredTimingIntervalList.getWindow().add(pcgRequiredTimingInterval);

            }
            // The between list is attached only when there was at least one entry, so an absent or
            // empty source leaves the field unset.
            pcgVisit.setBetween(requiredTimingIntervalList);
        }
    }

    private static void setAbsOrients(PCGVisit pcgVisit, RpcgVpVisit tool) {
        // Uses the same positional layout as betweens, with an Integer segment followed by low and
        // high angles as Doubles.
        List<List<Object>> orientRanges = tool.getOrientRanges();

        if (orientRanges != null && !orientRanges.isEmpty()) {
            PCGAbsoluteOrientIntervalList pcgAbsoluteOrientIntervalList = new PCGAbsoluteOrientIntervalList();

            for (List<Object> orientRange : orientRanges) {
                PCGAbsoluteOrientInterval absoluteOrientInterval = new PCGAbsoluteOrientInterval();
                PCGAngle lowAngle = new PCGAngle();
                PCGAngle highAngle = new PCGAngle();

                Integer segmentNumber = (Integer) orientRange.get(0);
                Double startRange = (Double) orientRange.get(1);
                Double endRange = (Double) orientRange.get(2);

                lowAngle.setValue(startRange);
                highAngle.setValue(endRange);
                absoluteOrientInterval.setLow(lowAngle);
                absoluteOrientInterval.setHigh(highAngle);
                // As with timing windows, the segment number becomes the step number of the
                // interval.
                absoluteOrientInterval.setStepNumber(segmentNumber);

                pcgAbsoluteOrientIntervalList.getInterval().add(absoluteOrientInterval);

            }
            pcgVisit.setAbsOrients(pcgAbsoluteOrientIntervalList);
        }
    }

    private static PCGAngle makePCGAngle(double value) {
        PCGAngle angle = new PCGAngle();
        angle.setValue(value);
        return angle;
    }

    private static PCGSegmentPointing makePcgSegmentPointing(int segmentNumber, PCGPointingList value) {
        PCGSegmentPointing pcgSegmentPointing = new PCGSegmentPointing();
        pcgSegmentPointing.setPointings(value);
        pcgSegmentPointing.setSegmentNumber(segmentNumber);
        return pcgSegmentPointing;
    }

    private static PCGPointing makePcgPointing(RpcgVpVisit.RpcgPointing fromPointing) {
        PCGPointing toPointing = new PCGPointing();
        // RA/Dec is copied only when present and not zero, and V2/V3 follows the same rule, so a
        // pointing may carry both pairs, one pair or neither.
        if (fromPointing.raDec() != null && !fromPointing.raDec().isZero()) {
            PCGAngle raAngle = new PCGAngle();
            raAngle.setValue(fromPointing.raDec().ra().inDegrees());
            toPointing.setRa(raAngle);
            PCGAngle decAngle = new PCGAngle();
            decAngle.setValue(fromPointing.raDec().dec().inDegrees());
            toPointing.setDec(decAngle);
        }
        if (fromPointing.v2v3() != null && !fromPointing.v2v3().isZero()) {
            PCGAngle v2Angle = new PCGAngle();
            v2Angle.setValue(fromPointing.v2v3().v2().inDegrees());
            toPointing.setV2(v2Angle);
            PCGAngle v3Angle = new PCGAngle();
            v3Angle.setValue(fromPointing.v2v3().v3().inDegrees());
            toPointing.setV3(v3Angle);
        }
        return toPointing;
    }

    /**
     * minDate and maxDate must be non-null, since getTime is called on both.
     */
    public static PCGParameters makePCGParameters(Integer proposalId, Date minDate, Date maxDate) {
        PCGParameters pcgParameters = new PCGParameters();
        PCGTime pcgTimeStart = new PCGTime();
        PCGTime pcgTimeEnd = new PCGTime();

        pcgTimeStart.setValue(minDate.getTime());
        pcgTimeEnd.setValue(maxDate.getTime());
        pcgParameters.setStart(pcgTimeStart);
        pcgParameters.setEnd(pcgTimeEnd);

        // The proposal ID is zero-padded to five digits, so 42 becomes "00042"; longer values such
        // as 123456 are not cut.
        pcgParameters.setProposalId(String.format("%05d", proposalId));

        // Both database settings come from system properties and are null when those properties
        // are not set.
        pcgParameters.setRpsDbName(System.getProperty("rps.db.name"));
        pcgParameters.setRpsDbServer(System.getProperty("rps.db.server"));
        pcgParameters.setPrdName("UNKNOWN PRD VERSION"); // todo: enhancement, get actual prd name and version
        pcgParameters.setVersion(AbstractTinaController.getController().getApplicationShortVersion());
        // get a list of pcgparams properties
        PCGPropertyList pcgProperties = new PCGPropertyList();

        // Every system property whose name starts with "pcgparameters" is copied. substring(14)
        // drops the 13-character prefix and one separator, so "pcgparameters.foo" becomes "foo".
        // The order follows the properties' enumeration order.
        for (Enumeration<?> allProperties = System.getProperties().propertyNames(); allProperties.hasMoreElements();) {
            String propertyName = (String) allProperties.nextElement();
            if (propertyName.startsWith("pcgparameters")) {
                String propertyValue = System.getProperty(propertyName);
                PCGProperty pcgProperty = new PCGProperty();
                pcgProperty.setPropertyName(propertyName.substring(14));
                pcgProperty.setPropertyValue(propertyValue);
                pcgProperties.getProperty().add(pcgProperty);
            }
        }

        // add properties to parameters
        pcgParameters.setProperties(pcgProperties);
        return pcgParameters;
    }

    /**
     * The list argument must be non-null; an empty list returns an empty link list at once.
     */
    public static PCGLinkList createPCGLinkList(List<RpcgVpVisit> rpcgVpVisits) {

        PCGLinkList pcgLinkList = new PCGLinkList();
        // Handle case with nothing to do.
        if (rpcgVpVisits.isEmpty())
            return pcgLinkList;

        // Each link kind is gathered from every visit's own links and handled in its own loop; the
        // final sort decides the output order.
        List<RpcgAfterLink> afterLinks2 = rpcgVpVisits.stream()
            .map(RpcgVpVisit::getVisitAfterLinks)
            .flatMap(Collection::stream)
            .toList();

        for (RpcgAfterLink afterLink : afterLinks2) {

            PCGLink pcgLink = new PCGLink();
            // An after-by link lists the first visit's ID, then the second's, with the interval
            // bounds copied unchanged as min and max separation.
            pcgLink.setLinkType(":after-by");
            PCGIDList idList = new PCGIDList();
            idList.getIds().add(afterLink.getFirstVisit().getID());
            idList.getIds().add(afterLink.getSecondVisit().getID());
            pcgLink.setIDs(idList);

            PCGDuration minSeparation = new PCGDuration();
            minSeparation.setValue(afterLink.getMinInterval());
            pcgLink.setMinSeparation(minSeparation);

            PCGDuration maxSeparation = new PCGDuration();
            maxSeparation.setValue(afterLink.getMaxInterval());
            pcgLink.setMaxSeparation(maxSeparation);

            pcgLinkList.getLinks().add(pcgLink);
        }

        List<RpcgOrientFromLink> orientFromLinks = rpcgVpVisits.stream()
            .map(RpcgVpVisit::getVisitOrientFromLinks)
            .flatMap(Collection::stream)
            .toList();

        for (RpcgOrientFromLink orientFromLink : orientFromLinks) {
            PCGLink pcgLink = new PCGLink();
            // An orient-from link lists the reference visit first, then the oriented visit,
            // followed by the allowed angle range between them.
            pcgLink.setLinkType(":orient-from");

            PCGIDList idList = new PCGIDList();
            idList.getIds().add(orientFromLink.getReferenceVisit().getID());
            idList.getIds().add(orientFromLink.getOrientedVisit().getID());
            pcgLink.setIDs(idList);

            PCGAngleRange angleRange = new PCGAngleRange();

            PCGAngle minAngle = new PCGAngle();
            minAngle.setValue(orientFromLink.getMinAngle());
            PCGAngle maxAngle = new PCGAngle();
            maxAngle.setValue(orientFromLink.getMaxAngle());

            angleRange.setLow(minAngle);
            angleRange.setHigh(maxAngle);

            pcgLink.setAngleRange(angleRange);

            pcgLinkList.getLinks().add(pcgLink);
        }

        List<RpcgSameOrientLink> sameOrientLinks = rpcgVpVisits.stream()
            .map(RpcgVpVisit::getVisitSameOrientLinks)
            .flatMap(Collection::stream)
            .toList();

        for (RpcgSameOrientLink sameOrientLink : sameOrientLinks) {
            PCGLink pcgLink = new PCGLink();
            pcgLink.setLinkType(":same-orient");

            PCGIDList idList = new PCGIDList();
            // A same-orient link holds only IDs, in the order getVisits returns them, and has no
            // range or duration.
            for (RpcgVpVisit visit : sameOrientLink.getVisits())
                idList.getIds().add(visit.getID());

            pcgLink.setIDs(idList);

            pcgLinkList.getLinks().add(pcgLink);
        }

        List<RpcgTimeSeriesLink> timeSeriesLinks = rpcgVpVisits.stream()
            .map(RpcgVpVisit::getVisitTimeSeriesLinks)
            .flatMap(Collection::stream)
            .toList();

        for (RpcgTimeSeriesLink timeSeriesLink : timeSeriesLinks) {
            PCGLink pcgLink = new PCGLink();
            pcgLink.setLinkType(":time-series");

            PCGIDList idList = new PCGIDList();
            // Any exception from ordering the visits is rethrown as a RuntimeException, which
            // aborts the whole link list instead of skipping one link.
            try {
                List<String> ids = timeSeriesLink.getOrderedVpVisits().stream()
                    .map(RpcgVpVisit::getID)
                    .toList();
                idList.getIds().addAll(ids);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            pcgLink.setIDs(idList);

            PCGDuration sequenceSpacing = new PCGDuration();
            // The time-series period and tolerance become the sequence spacing and tolerance of
            // the link.
            sequenceSpacing.setValue(timeSeriesLink.getTimeSeriesPeriod());
            pcgLink.setSequenceSpacing(sequenceSpacing);

            PCGDuration sequenceTolerance = new PCGDuration();
            sequenceTolerance.setValue(timeSeriesLink.getTimeSeriesTolerance());
            pcgLink.setSequenceTolerance(sequenceTolerance);

            pcgLinkList.getLinks().add(pcgLink);
        }


        List<RpcgSequenceLink> sequenceLinks = rpcgVpVisits.stream()
            .map(RpcgVpVisit::getVisitSequenceLinks)
            .flatMap(Collection::stream)
            .toList();

        for (RpcgSequenceLink rpcgSequenceLink : sequenceLinks) {
            PCGLink pcgLink = new PCGLink();

            pcgLink.setLinkType(":sequence");

            PCGIDList idList = new PCGIDList();
            // A sequence link holds only the ordered visit IDs, with no spacing or tolerance.
            List<String> ids = rpcgSequenceLink.getOrderedVpVisits().stream()
                .map(RpcgVpVisit::getID)
                .toList();
            idList.getIds().addAll(ids);

            pcgLink.setIDs(idList);
            pcgLinkList.getLinks().add(pcgLink);
        }

        // sort links by their ID lists
        pcgLinkList.getLinks().sort(Comparator.comparing(o -> o.getIDs().getIds().toString()));

        return pcgLinkList;
    }
}
