/*
 * Contract for fields chosen from legal values, with sentinel strings that implementations add for
 * an empty choice and a free-entry choice.
 */
package edu.belsavel.tina.model;

import java.util.Vector;

public interface TinaConstrainedSelection extends TinaField {
    public static final String NOSELECTION = "None Selected";

    public static final String OTHER = "Other...";

    public void setLegalValues(Vector v);

    public Vector getLegalValues();

    public Object getSelectedValue();

    public boolean getAllowsOther();

}
