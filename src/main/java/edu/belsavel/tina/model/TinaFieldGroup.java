package edu.belsavel.tina.model;

import java.util.List;

/**
 * Fields edited together as one, each with an optional label and a separator in front of it.
 */
public interface TinaFieldGroup {

    /**
     * The fields of the group, in the order they are shown.
     */
    public List getTinaFields();

    public String getSeparator(TinaField iField);

    public boolean hasLabels();

    public String getLabel(TinaField iField);

    /**
     * True when only one field of the group holds a value, so any single value is valid.
     */
    public boolean getSingleSelectMode();
}
