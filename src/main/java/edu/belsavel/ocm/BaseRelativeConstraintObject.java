/*
 * Common base for named constraint objects that carry an availability level, a pure-parallel flag
 * and a set of object-set names, all filled from a JDOM element by initFromDom. After
 * initialisation, registerWithOcm passes the object to the manager through a register method
 * chosen by the object's runtime class, then records it in its object sets. Setting the system
 * property ocm.debug to "yes" makes every constructor print the object's name.
 */
package edu.belsavel.ocm;

import edu.belsavel.util.Range;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public abstract class BaseRelativeConstraintObject extends BaseConstraintObject {

    protected Availability fAvailability = Availability.getAvailability("SUPPORTED");
    /**
     * Static, so one value is shared by this class and all subclasses. Both accessors here read
     * this field even when a subclass declares its own.
     */
    protected static String fAttributeName;
    protected String fName;
    /**
     * Stays null until initFromDom runs, so getObjectSets returns null for an object built only
     * through a constructor.
     */
    protected HashSet fObjectSets;
    
    protected boolean fPureParallelAllowed;

    /**
     * With this constructor fName is still null, so the debug line prints "Created null".
     */
    public BaseRelativeConstraintObject() {
        if (System.getProperty("ocm.debug","").equals("yes"))
            System.out.println("Created " + this.getName());
    }

    public BaseRelativeConstraintObject(String iName) {
        fName = iName;
        if (System.getProperty("ocm.debug","").equals("yes"))
            System.out.println("Created " + this.getName());
    }
    
    public BaseRelativeConstraintObject(String iName,Availability iAvailability) {
        fName = iName;
        fAvailability = iAvailability;
        if (System.getProperty("ocm.debug","").equals("yes"))
            System.out.println("Created " + this.getName());
    }
    
    public boolean isAvailable() {
        // compare looks only at levels, so this holds just when the level is exactly AVAILABLE
        // (1). isRestricted does the same against level 2.
        return fAvailability.compare(Availability.getAvailability("AVAILABLE")) == 0;
    }
    
    public boolean isRestricted() {
        return fAvailability.compare(Availability.getAvailability("RESTRICTED")) == 0;
    }
    
    public Availability getAvailability() {
        return fAvailability;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return getClass().getName() + "=" + fName;
    }

    public HashSet getObjectSets() {
        return fObjectSets;
    }

    public static String getAttributeName() {
        System.out.println("Called the super's getAttributeName...");
        return fAttributeName;
    }

    public String getObjectAttributeName() {
        return fAttributeName;
    }
    
    public Range getRange() {
        return null;
    }

    public boolean isPureParallelAllowed(){
        return this.fPureParallelAllowed;
    }

    /**
     * Only child elements that are present overwrite the current values. A missing Name,
     * Pure_Par_Allowed or Availability keeps what the constructor set. Object_Sets is read either
     * as a list of item children or, when it has none, as its own text taken as one set name.
     */
    public void initFromDom(Element iElement) {
        String lText;
        lText = iElement.getChildText("Name");
        if (lText != null) {
            fName = lText.intern();
        }
        lText = iElement.getChildText("Pure_Par_Allowed");
        if (lText != null) {
	    // The Boolean is unboxed into the primitive field. Only the exact text "1" gives true.
	    this.fPureParallelAllowed = new Boolean(lText.equals("1"));
        } 
        lText = iElement.getChildText("Availability");
        if (lText != null) {
            fAvailability = Availability.getAvailability(lText);
        } 
        //not all objects have objectSets
        fObjectSets = new HashSet();
        Element lOSElement = iElement.getChild("Object_Sets");
        //set Object Sets if any
        if (lOSElement != null) {
            List lSetList = lOSElement.getChildren("item");
            if (!lSetList.isEmpty()) {
                Iterator iter = lSetList.iterator();
                while (iter.hasNext() ) 
                fObjectSets.add( ((Element)iter.next()).getText() );
            }else {
                lText = lOSElement.getText();
                if (lText != null) {
                 //create set from text and assign to "Object Sets"
                 fObjectSets.add(lText);
                 
                }
            }
        }
        
    }
    
    public void registerWithOcm(ObservatoryConstraintManager iOcm) {
        try {
            // getMethod needs an exact parameter-type match with getClass(), so the manager must
            // have a public register method taking this object's concrete class. Otherwise
            // NoSuchMethodException is printed and registerInObjectSets never runs.
            Method lRegister = iOcm.getClass().getMethod("register", new Class[] {getClass()});
            lRegister.invoke(iOcm, new Object[] {this});
            iOcm.registerInObjectSets(this);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

}
