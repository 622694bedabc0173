/*
 * Holds the settings for one PCG request as a JAXB-bound bean that is read from and written to
 * XML. Binding goes through the fields directly, and the propOrder list fixes the order of the
 * child elements. Most fields map to hyphenated element names, while a few keep their Java names.
 * The getters and setters only read and write the fields, with no checks or defaults.
 */
package edu.belsavel.pcg.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PCGParameters", propOrder = {
    "version",
    "proposalId",
    "ossVersion",
    "start",
    "end",
    "sampleRate",
    "minObsSizeForSeparateSaSequence",
    "constraintScenario",
    "ppsDbName",
    "ppsDbServer",
    "gssDbName",
    "gssDbServer",
    "properties",
    "pcgTimestamps",
    "prdName",
    "computeSmartAccounting",
    "prdOverride"
})
public class PCGParameters {

    // Fields with no @XmlElement, such as version, start, end and properties, use the field name
    // as the element name.
    protected String version;
    @XmlElement(name = "proposal-id")
    protected String proposalId;
    @XmlElement(name = "oss-version")
    protected String ossVersion;
    // The start and end times are separate PCGTime objects; this class does not check that start
    // comes before end.
    protected PCGTime start;
    protected PCGTime end;
    @XmlElement(name = "sample-rate")
    protected PCGDuration sampleRate;
    @XmlElement(name = "min-obs-size-for-separate-sa-sequence")
    protected Integer minObsSizeForSeparateSaSequence;
    @XmlElement(name = "constraint-scenario")
    protected String constraintScenario;
    @XmlElement(name = "pps-db-name")
    protected String ppsDbName;
    @XmlElement(name = "pps-db-server")
    protected String ppsDbServer;
    @XmlElement(name = "gss-db-name")
    protected String gssDbName;
    @XmlElement(name = "gss-db-server")
    protected String gssDbServer;
    protected PCGPropertyList properties;
    @XmlElement(name = "pcg-timestamps")
    protected PCGTimeStampList pcgTimestamps;
    @XmlElement(name = "prd-name")
    protected String prdName;
    @XmlElement(name = "compute-smart-accounting")
    protected Boolean computeSmartAccounting;
    @XmlElement(name = "prd-override")
    protected String prdOverride;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getProposalId() {
        return proposalId;
    }

    public void setProposalId(String value) {
        this.proposalId = value;
    }

    public String getOssVersion() {
        return ossVersion;
    }

    public void setOssVersion(String value) {
        this.ossVersion = value;
    }

    public PCGTime getStart() {
        return start;
    }

    public void setStart(PCGTime value) {
        this.start = value;
    }

    public PCGTime getEnd() {
        return end;
    }

    public void setEnd(PCGTime value) {
        this.end = value;
    }

    public PCGDuration getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(PCGDuration value) {
        this.sampleRate = value;
    }

    public Integer getMinObsSizeForSeparateSaSequence() {
        return minObsSizeForSeparateSaSequence;
    }

    public void setMinObsSizeForSeparateSaSequence(Integer value) {
        this.minObsSizeForSeparateSaSequence = value;
    }

    public String getConstraintScenario() {
        return constraintScenario;
    }

    public void setConstraintScenario(String value) {
        this.constraintScenario = value;
    }

    public String getPpsDbName() {
        return ppsDbName;
    }

    public void setPpsDbName(String value) {
        this.ppsDbName = value;
    }

    public String getPpsDbServer() {
        return ppsDbServer;
    }

    public void setPpsDbServer(String value) {
        this.ppsDbServer = value;
    }

    public String getGssDbName() {
        return gssDbName;
    }

    public void setGssDbName(String value) {
        this.gssDbName = value;
    }

    public String getGssDbServer() {
        return gssDbServer;
    }

    public void setGssDbServer(String value) {
        this.gssDbServer = value;
    }

    public PCGPropertyList getProperties() {
        return properties;
    }

    public void setProperties(PCGPropertyList value) {
        this.properties = value;
    }

    public PCGTimeStampList getPcgTimestamps() {
        return pcgTimestamps;
    }

    public void setPcgTimestamps(PCGTimeStampList value) {
        this.pcgTimestamps = value;
    }

    public String getPrdName() {
        return prdName;
    }

    public void setPrdName(String value) {
        this.prdName = value;
    }

    // The getter is named with "is" even though it returns a Boolean, and it may return null, so
    // unboxing it directly can throw NullPointerException.
    public Boolean isComputeSmartAccounting() {
        return computeSmartAccounting;
    }

    public void setComputeSmartAccounting(Boolean value) {
        this.computeSmartAccounting = value;
    }

    public String getPrdOverride() {
        return prdOverride;
    }

    // Like the other setters, this stores the value as given, null included.
    public void setPrdOverride(String value) {
        this.prdOverride = value;
    }

}
