/*
 * Creates empty instances of the PCG model types for JAXB, which uses an @XmlRegistry class in a
 * package to find the bound types there. Each create method simply calls the no-argument
 * constructor of one type and returns a new object, with no shared state and no required call
 * order. Most types come in pairs, a list type and its element type, such as PCGStarList and
 * PCGStar or PCGVisitList and PCGVisit. There are no JAXBElement factory methods, so only type
 * instances are produced here.
 */
package edu.belsavel.pcg.model;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads this annotation to treat the class as the factory registry for this package.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * The empty public constructor lets JAXB create the registry by reflection.
     */
    public ObjectFactory() {
    }

    /**
     * Every object returned here and below is new and has unset fields, so callers must fill in
     * any values they need before marshalling.
     */
    public PCGProcessID createPCGProcessID() {
        return new PCGProcessID();
    }

    public PCGStarList createPCGStarList() {
        return new PCGStarList();
    }

    public PCGStar createPCGStar() {
        return new PCGStar();
    }

    public PCGAngle createPCGAngle() {
        return new PCGAngle();
    }

    /**
     * PCGResult is created here like any other type; nothing in this class links it to the visit
     * result lists below.
     */
    public PCGResult createPCGResult() {
        return new PCGResult();
    }

    public PCGVisitResultList createPCGVisitResultList() {
        return new PCGVisitResultList();
    }

    public PCGVisitResult createPCGVisitResult() {
        return new PCGVisitResult();
    }

    public PCGAbsoluteWindowList createPCGAbsoluteWindowList() {
        return new PCGAbsoluteWindowList();
    }

    public PCGAbsoluteWindow createPCGAbsoluteWindow() {
        return new PCGAbsoluteWindow();
    }

    public PCGWindowList createPCGWindowList() {
        return new PCGWindowList();
    }

    public PCGWindow createPCGWindow() {
        return new PCGWindow();
    }

    public PCGTime createPCGTime() {
        return new PCGTime();
    }

    public PCGAngleRangeList createPCGAngleRangeList() {
        return new PCGAngleRangeList();
    }

    public PCGAngleRange createPCGAngleRange() {
        return new PCGAngleRange();
    }

    public PCGBackgroundNoiseDataList createPCGBackgroundNoiseDataList() {
        return new PCGBackgroundNoiseDataList();
    }

    public PCGBackgroundNoiseData createPCGBackgroundNoiseData() {
        return new PCGBackgroundNoiseData();
    }

    public PCGDiagnosticList createPCGDiagnosticList() {
        return new PCGDiagnosticList();
    }

    public PCGDiagnostic createPCGDiagnostic() {
        return new PCGDiagnostic();
    }

    public PCGMovingTargetGuideStarUsability createPCGMovingTargetGuideStarUsability() {
        return new PCGMovingTargetGuideStarUsability();
    }

    public PCGDuration createPCGDuration() {
        return new PCGDuration();
    }

    public PCGAngularVelocityList createPCGAngularVelocityList() {
        return new PCGAngularVelocityList();
    }

    public PCGAngularVelocity createPCGAngularVelocity() {
        return new PCGAngularVelocity();
    }

    /**
     * These three methods create the same-scheduling-set list, a set, and the visit-cost type,
     * each empty.
     */
    public PCGSameSchedulingSetsList createPCGSameSchedulingSetsList() {
        return new PCGSameSchedulingSetsList();
    }

    public PCGSameSchedulingSet createPCGSameSchedulingSet() {
        return new PCGSameSchedulingSet();
    }

    public PCGSameSchedulingSetVisitCost createPCGSameSchedulingSetVisitCost() {
        return new PCGSameSchedulingSetVisitCost();
    }

    public PCGVisitList createPCGVisitList() {
        return new PCGVisitList();
    }

    public PCGVisit createPCGVisit() {
        return new PCGVisit();
    }

    public PCGPointingList createPCGPointingList() {
        return new PCGPointingList();
    }

    public PCGPointing createPCGPointing() {
        return new PCGPointing();
    }

    public PCGPhase createPCGPhase() {
        return new PCGPhase();
    }

    /**
     * PCGOrientTable has no matching list factory in this class.
     */
    public PCGOrientTable createPCGOrientTable() {
        return new PCGOrientTable();
    }

    public PCGV3PaRangeDataList createPCGV3PaRangeDataList() {
        return new PCGV3PaRangeDataList();
    }

    public PCGV3PaRangeData createPCGV3PaRangeData() {
        return new PCGV3PaRangeData();
    }

    public PCGUserSpecifiedGuideStar createPCGUserSpecifiedGuideStar() {
        return new PCGUserSpecifiedGuideStar();
    }

    public PCGGuideStarLimits createPCGGuideStarLimits() {
        return new PCGGuideStarLimits();
    }

    public PCGMovingTarget createPCGMovingTarget() {
        return new PCGMovingTarget();
    }

    public PCGInstrument createPCGInstrument() {
        return new PCGInstrument();
    }

    public PCGTemplateList createPCGTemplateList() {
        return new PCGTemplateList();
    }

    public PCGFilterList createPCGFilterList() {
        return new PCGFilterList();
    }

    public PCGBncFilterList createPCGBncFilterList() {
        return new PCGBncFilterList();
    }

    public PCGBncFilter createPCGBncFilter() {
        return new PCGBncFilter();
    }

    public PCGLinkList createPCGLinkList() {
        return new PCGLinkList();
    }

    public PCGLink createPCGLink() {
        return new PCGLink();
    }

    public PCGVisitIDList createPCGVisitIDList() {
        return new PCGVisitIDList();
    }

    /**
     * PCGParameters, created here, holds the request settings, including the property and
     * timestamp lists created just below.
     */
    public PCGParameters createPCGParameters() {
        return new PCGParameters();
    }

    public PCGPropertyList createPCGPropertyList() {
        return new PCGPropertyList();
    }

    public PCGProperty createPCGProperty() {
        return new PCGProperty();
    }

    public PCGTimeStampList createPCGTimeStampList() {
        return new PCGTimeStampList();
    }

    public PCGTimeStamp createPCGTimeStamp() {
        return new PCGTimeStamp();
    }

    public PCGEphemerisResult createPCGEphemerisResult() {
        return new PCGEphemerisResult();
    }

    public PCGEphemeris createPCGEphemeris() {
        return new PCGEphemeris();
    }

    public PCGPointingAngleList createPCGPointingAngleList() {
        return new PCGPointingAngleList();
    }

    /**
     * These types stand alone in this class, with no paired list type.
     */
    public PCGCircularRegion createPCGCircularRegion() {
        return new PCGCircularRegion();
    }

    public PCGStarListResult createPCGStarListResult() {
        return new PCGStarListResult();
    }

    public PCGPointingStarListResult createPCGPointingStarListResult() {
        return new PCGPointingStarListResult();
    }

    public PCGPointingStarList createPCGPointingStarList() {
        return new PCGPointingStarList();
    }

    public PCGDvaResult createPCGDvaResult() {
        return new PCGDvaResult();
    }

    public PCGDvaOrientationWindowList createPCGDvaOrientationWindowList() {
        return new PCGDvaOrientationWindowList();
    }

    public PCGOrientationWindow createPCGOrientationWindow() {
        return new PCGOrientationWindow();
    }

    /**
     * The DVA data, result and orientation window types are created separately; callers put them
     * together.
     */
    public PCGDvaData createPCGDvaData() {
        return new PCGDvaData();
    }

}
