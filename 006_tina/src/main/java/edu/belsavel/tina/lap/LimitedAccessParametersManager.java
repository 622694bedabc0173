/*
 * Decides whether a document element type, one of its named parameters, or a parameter value may
 * be used, with the three isAccessAllowed overloads going from coarse to fine.
 * addLapValueDiagnostic links a field to these checks: it registers a constraint that shows a
 * value-not-allowed diagnostic when the container's manager rejects the field's current value.
 * MODE and the LimitedAccessParameter annotation mark classes as restricted, and RequiresCheck
 * decides which values are checked at all.
 */
package edu.belsavel.tina.lap;

import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.model.fields.CosiFieldDiagnosticText;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Objects;

public interface LimitedAccessParametersManager {

    public boolean isAccessAllowed(Class type, String name, String value);

    public boolean isAccessAllowed(Class type, String name);

    public boolean isAccessAllowed(Class type);

    static <T> void addLapValueDiagnostic(CosiTinaField<T> iField, RequiresCheck<? super T> iRequiresCheck) {
        Propagator.addConstraint(new DiagnosticConstraint(CosiFieldDiagnosticText.VALUE_IS_NOT_ALLOWED, iField) {
            @Override
            public boolean isDiagNeeded() {
                // The && chain short-circuits: nothing is checked when RequiresCheck declines the
                // value, and the manager null test runs before isAccessAllowed is called on it. A
                // container without a manager never shows this diagnostic.
                return iRequiresCheck.shouldCheck(iField.get()) && iField.getContainer().getLapManager() != null
                        && !iField.getContainer().getLapManager().isAccessAllowed(iField.getContainer().getClass(), iField.getName(), iField.getValueAsString());
            }

            @Override
            public Object[] getDiagStringArgs() {
                // Arguments for the diagnostic text: the rejected value string first, then the
                // field name.
                return new Object[]{iField.getValueAsString(), iField.getName()};
            }
        });
    }

    public enum MODE {
        RESTRICTED(true), UNRESTRICTED(false);

        private final boolean fIsRestricted;

        private MODE(boolean iRestricted) {
            fIsRestricted = iRestricted;
        }

        public boolean isRestricted() {
            return fIsRestricted;
        }

        /**
         * Only the presence of the annotation on the class itself matters here; annotations on its
         * fields are not consulted.
         */
        static public <T> MODE modeFromAnnotation(Class<T> iClass) {
            if (iClass.getAnnotation(LimitedAccessParameter.class) == null) {
                return UNRESTRICTED;
            } else {
                return RESTRICTED;
            }
        }

        static public <T> boolean isRestricted(Class<T> iClass) {
            if (iClass.getAnnotation(LimitedAccessParameter.class) == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Documented
    @Target({ElementType.TYPE, ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface LimitedAccessParameter {

    }

    public interface RequiresCheck<T> {

        public boolean shouldCheck(T iValue);

        /**
         * Compares by identity with Boolean.TRUE; null yields false, so an unset flag skips the
         * check.
         */
        final static RequiresCheck<Boolean> CHECK_IF_TRUE = (Boolean b) -> b == Boolean.TRUE;
        final static RequiresCheck<Object> CHECK_IF_NON_NULL = Objects::nonNull;
    }

}
