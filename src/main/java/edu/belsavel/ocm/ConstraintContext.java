/*
 * Abstract base for an evaluation context tied to a constraint manager. Its lookup methods return
 * null here for subclasses to override, and it records which attribute names were inferred.
 */
package edu.belsavel.ocm;

import java.util.HashSet;

public abstract class ConstraintContext extends BaseConstraintObject {

    protected Availability fAllowedAvailability = Availability.getAvailability("SUPPORTED");

    protected ObservatoryConstraintManager fOcm;
    protected HashSet fInferredAttributeList;

    public ObservatoryConstraintManager getOcm() {
        return fOcm;
    }

    public HashSet getAllElements(String iAttribute) {
        return null;
    }

    public HashSet getLegalElements(String iAttribute) {
        return null;
    }

    public HashSet getInferredElements(String iAttribute) {
        return null;
    }

    protected Object getAttributeValue(String iAttribute) {
        return null;
    }

    public String getAttributeValueAsString(String iAttribute)  {
        // Requires getAttributeValue to return non-null. With this class's version it throws
        // NullPointerException.
        return getAttributeValue(iAttribute).toString();
    }

    public void recordInferredAttribute(String iAttribute) {
        // fInferredAttributeList is never created in this class, so a subclass must set it before
        // this is called.
        fInferredAttributeList.add(iAttribute);
    }
}
