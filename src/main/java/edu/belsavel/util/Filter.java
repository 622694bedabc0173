package edu.belsavel.util;

/**
 * Decides which objects pass.
 */
public interface Filter {

    /**
     * Returns true if the object passes the filter.
     */
    public boolean accept(Object iObject);
}
