/*
 * Filters candidate pointing-and-orient values down to those with guide stars. Only pointings
 * missing from a shared static cache of star lists are sent to the PCG network service. A pointing
 * is kept when its cached list is non-empty or when nothing is cached for it, so unanswered
 * pointings pass the filter, as do all pointings when PCG is disabled. Pointings go to PCG through
 * an adapter that takes V2, V3 and the aperture from the MSA instance. The file also builds an
 * angle-availability service whose theta is the midpoint of the first DVA window PCG returns.
 */
package edu.belsavel.jwst.apt.io;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.collect.ImmutableList;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.PCG;
import edu.belsavel.jwst.PcgFactory;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.mptui.model.AngleAvailabilityService;
import edu.belsavel.msa.model.MsaPointingAndOrient;
import edu.belsavel.pcg.PcgException;
import edu.belsavel.pcg.PcgNetworkClient;
import edu.belsavel.pcg.model.PCGAngle;
import edu.belsavel.pcg.model.PCGDvaResult;
import edu.belsavel.pcg.model.PCGOrientationWindow;
import edu.belsavel.pcg.model.PCGParameters;
import edu.belsavel.pcg.model.PCGPointing;
import edu.belsavel.pcg.model.PCGPointingAngleList;
import edu.belsavel.pcg.model.PCGPointingStarListResult;
import edu.belsavel.pcg.model.PCGStarList;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Wraps the PCG client to provide support for calls specific to MPT
 */
public class PcgCachingClient {

    /**
     * Hits depend on PointingAndOrient equality and hashing. Above 1000 entries older ones are
     * evicted, and recordStats makes cacheStats meaningful.
     */
    private final static Cache<PointingAndOrient, PCGStarList> cache = CacheBuilder.newBuilder()
            .recordStats()
            .maximumSize(1000)
            .build();

    public static CacheStats cacheStats() {
        return cache.stats();
    }

    /**
     * Single-pointing form: true when the one-element list survives the filter.
     */
    public static boolean hasGuideStars(Integer proposalId, Date startDate, Date endDate, PointingAndOrient pointing) {
        return !removePointingsWithoutGuideStars(
                proposalId,
                startDate,
                endDate,
                ImmutableList.of(pointing))
                .isEmpty();
    }

    public static List<PointingAndOrient> hasGuideStars(Integer proposalId,
                                                        Date startDate,
                                                        Date endDate,
                                                        List<PointingAndOrient> pointings) {
        return removePointingsWithoutGuideStars(proposalId, startDate, endDate, pointings);
    }

    static List<PointingAndOrient> removePointingsWithoutGuideStars(Integer proposalId,
                                                                    Date startDate,
                                                                    Date endDate,
                                                                    List<PointingAndOrient> pointings) {
        // Only pointings not already cached are sent to PCG.
        List<PointingAndOrient> pointingsToLookup = pointings
                .stream()
                .filter(pointing -> cache.getIfPresent(pointing) == null)
                .collect(Collectors.toList());
        computeGuideStarsForPointingsRev2(proposalId, startDate, endDate, pointingsToLookup);
        // Filtering runs over the full input list after the lookup, so input order is kept and
        // Stream.toList returns an unmodifiable list.
        return pointings.stream().filter(PcgCachingClient::hasGuideStars).toList();
    }

    private static boolean hasGuideStars(PointingAndOrient pointing) {
        PCGStarList starList = cache.getIfPresent(pointing);
        // A missing entry (null) keeps the pointing; only a cached empty star list removes it.
        return starList == null || !starList.getStar().isEmpty();
    }

    private static void computeGuideStarsForPointingsRev2(Integer proposalId,
                                                          Date startDate,
                                                          Date endDate,
                                                          List<PointingAndOrient> pointings) {
        if (PCG.isEnabled()) {
            PCGPointingAngleList pcgPointings = PcgFactory.makePCGPointingAngleList(
                    pointings.stream().map(MsaPointingAndOrientAdapter::new).collect(Collectors.toList()));

            // Build the input parameters
            PCGParameters parameters = PcgFactory.makePCGParameters(proposalId, startDate, endDate, null, false);

            try {
                PCGPointingStarListResult result = PcgNetworkClient.computeGuideStarsForPointingsRev2(pcgPointings, parameters);
                if (result != null) {
                    if (result.getStars() != null) {
                        for (PCGPointing pcgPointing : result.getStars().getPointing()) {
                            // Sequence numbers are used as zero-based positions both in the list
                            // sent and in the returned star lists. For example, sequence 1 stores
                            // the second star list under the second pointing.
                            int pointingSequenceNumber = pcgPointing.getPointingSequenceNumber();
                            cache.put(pointings.get(pointingSequenceNumber), result.getStars().getStars().get(pointingSequenceNumber));
                        }
                    } else if (result.getDiagnostic() != null) {
                        // A diagnostic with no stars propagates as a RuntimeException. A
                        // PcgException, by contrast, is only printed, which leaves those pointings
                        // uncached and therefore kept.
                        throw new RuntimeException(result.getDiagnostic().getBody());
                    }
                }
            } catch (PcgException e) {
                e.printStackTrace();
            }
        }
    }

    private static Either<Angle, Exception> calculateTheta(JwstProposalSpecification proposal, Coords coords, Angle maxTheta) {
        // Left(null) is returned when PCG is disabled, when either argument is null, when the
        // result is null, or when there is no window. Right carries a diagnostic or a
        // PcgException.
        if (PCG.isEnabled() && coords != null && maxTheta != null) {
            try {
                // Create PCG object for maximum dva allowed
                PCGAngle iMaxDva = PcgFactory.makePCGAngle(maxTheta.inDegrees());

                // Build the input parameters
                PCGParameters iParameters = PcgFactory.makePCGParameters(proposal.getProposalIDAsInteger(), proposal.getSchedulingStart(), proposal.getSchedulingEnd(), null, false);

                // A single pointing with a fixed ID is placed at the target coordinates with zero
                // V2 and V3 offsets.
                PCGPointing iPcgPointing = new PCGPointing();
                iPcgPointing.setID("00001:001");

                //Set target coordinates
                iPcgPointing.setRa(PcgFactory.makePCGAngle(coords.ra().inDegrees()));
                iPcgPointing.setDec(PcgFactory.makePCGAngle(coords.dec().inDegrees()));

                //Set offsets
                iPcgPointing.setV2(PcgFactory.makePCGAngle(0.0));
                iPcgPointing.setV3(PcgFactory.makePCGAngle(0.0));

                PCGDvaResult result = PcgNetworkClient.computeDvaComponentsRev2(iPcgPointing, iParameters, iMaxDva);
                if (result != null) {
                    if (result.getDva() != null) {
                        List<PCGOrientationWindow> dvaPoints = result.getDva().getWindow();
                        if (!dvaPoints.isEmpty()) {
                            PCGAngle jwstTargetAngle = dvaPoints.get(0).getStart().getJwstTargetAngle();
                            // Only the first window is used, and theta is the mean of its start
                            // and end target angles. For example, 10° and 30° give 20°.
                            return Either.left(Angle.degrees((dvaPoints.get(0).getEnd().getJwstTargetAngle().getValue() + jwstTargetAngle.getValue()) / 2.0));
                        }
                    } else if (result.getDiagnostic() != null) {
                        return Either.right(new Exception(result.getDiagnostic().getBody()));
                    }
                }
            } catch (PcgException e) {
                return Either.right(e);
            }
        }
        return Either.left(null);
    }

    public static AngleAvailabilityService newService(JwstProposalSpecification iProp) {
        assert iProp != null;
        // The service holds the proposal. isEnabled follows PCG.isThetaEnabled, while
        // calculateTheta separately checks PCG.isEnabled.
        return new AngleAvailabilityService() {
            @Override
            public boolean isEnabled() {
                return PCG.isThetaEnabled();
            }

            @Override
            public Either<Angle, Exception> calculateTheta(Coords iCoords, Angle iTheta) {
                return PcgCachingClient.calculateTheta(iProp, iCoords, iTheta);
            }

        };
    }

    /**
     * RA, Dec and V3PA come from the wrapped pointing. V2, V3 and the aperture name come from the
     * MSA instance and are the same for every pointing.
     */
    private static class MsaPointingAndOrientAdapter implements MsaPointingAndOrient {
        final PointingAndOrient delegate;

        private MsaPointingAndOrientAdapter(PointingAndOrient delegate) {
            this.delegate = delegate;
        }

        @Override
        public Angle getRa() {
            return delegate.getRa();
        }

        @Override
        public Angle getDec() {
            return delegate.getDec();
        }

        @Override
        public Angle getV2() {
            return MSA.getInstance().getReferenceCoords().v2();
        }

        @Override
        public Angle getV3() {
            return MSA.getInstance().getReferenceCoords().v3();
        }

        @Override
        public Angle getV3Pa() {
            return delegate.getV3Pa();
        }

        @Override
        public String getApertureName() {
            return MSA.getInstance().getAperture().getApertureName();
        }
    }
}
