/*
 * Stand-in for jsky.science.Quantity of the JSky library, which no registry serves. Written for
 * this project from its callers: a value with units, and for each kind of quantity the units that
 * its panels show, shared by the panels that listen for a change of them.
 */
package jsky.science;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Quantity {

    /** For each kind of quantity, the units it is shown in, and the listeners to a change. */
    private static final Map sDefaultUnits = new HashMap();
    private static final Map sListeners = new HashMap();

    /** The value in the first of getUnits(). */
    protected final double fValue;

    protected Quantity(double iValue) {
        fValue = iValue;
    }

    /** Unit names, the first being the one the value is kept in. */
    public abstract String[] getUnits();

    /** How many of the first unit make one of each unit. */
    protected abstract double[] getUnitFactors();

    public double getValue(String iUnits) {
        String[] lUnits = getUnits();
        for (int i = 0; i < lUnits.length; i++) {
            if (lUnits[i].equals(iUnits)) {
                return fValue / getUnitFactors()[i];
            }
        }
        throw new IllegalArgumentException("Unknown units " + iUnits + " for " + getClass().getName());
    }

    /** The units the kind of quantity is shown in: the last set, else its first unit. */
    public static synchronized String getDefaultUnits(Class iClass, Quantity iQuantity) {
        String lUnits = (String) sDefaultUnits.get(iClass);
        return lUnits == null ? iQuantity.getUnits()[0] : lUnits;
    }

    /** Tells the kind's listeners when the units change. */
    public static void setDefaultUnits(Class iClass, String iUnits) {
        Object lOld;
        Set lListeners;
        synchronized (Quantity.class) {
            lOld = sDefaultUnits.put(iClass, iUnits);
            lListeners = new HashSet(getListeners(iClass));
        }
        if (!iUnits.equals(lOld)) {
            for (Iterator lIter = lListeners.iterator(); lIter.hasNext(); ) {
                ((PropertyChangeListener) lIter.next()).propertyChange(
                        new PropertyChangeEvent(iClass, "Units", lOld, iUnits));
            }
        }
    }

    public static synchronized void addDefaultUnitsChangeListener(Class iClass, PropertyChangeListener iListener) {
        getListeners(iClass).add(iListener);
    }

    public static synchronized void removeDefaultUnitsChangeListener(Class iClass, PropertyChangeListener iListener) {
        getListeners(iClass).remove(iListener);
    }

    private static Set getListeners(Class iClass) {
        Set lListeners = (Set) sListeners.get(iClass);
        if (lListeners == null) {
            lListeners = new HashSet();
            sListeners.put(iClass, lListeners);
        }
        return lListeners;
    }

    public String toString() {
        String lUnits = getDefaultUnits(getClass(), this);
        return getValue(lUnits) + " " + lUnits;
    }
}
