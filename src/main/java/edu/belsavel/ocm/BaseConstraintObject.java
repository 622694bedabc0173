package edu.belsavel.ocm;

/**
 * The common root of the constraint objects, the constraint managers and the constraint contexts.
 */
public abstract class BaseConstraintObject {
}
