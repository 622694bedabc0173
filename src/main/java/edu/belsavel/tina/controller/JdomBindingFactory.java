package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.JdomBinding;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The JdomBindingFactory is used to create a Jdom binding object from a Jdom element.
 * Jdom binding classes can register with the factory to handle creation of the nodes which map to
 * their DTD element.
 */
public class JdomBindingFactory {

    /**
     * Maps each interned element name to its binding class. It is shared by the whole application
     * and not synchronized.
     */
    protected static Map fBindingMap = new HashMap();

    /**
     * Private constructor.  Utility class has no instances.
     */
    private JdomBindingFactory() {
    }

    /**
     * Add a binding class to the factory with the name of the element to which it corresponds.
     *
     * @param iElementName the name of the element type which the class binds to
     * @param iClass       the class that will handle the specified element type
     */
    public static void addJdomBinding(String iElementName, Class iClass) {
        if (JdomBinding.class.isAssignableFrom(iClass)) {
            // A second registration for the same name replaces the first.
            fBindingMap.put(iElementName.intern(), iClass);
        } else {
            // A class that is not a JdomBinding is reported and not registered; no exception
            // reaches the caller.
            new Exception("Class " + iClass + " does not implement the JdomBinding interface.").printStackTrace();
        }
    }

    /**
     * Create an object to handle the binding for the specified element.
     * The appropriate class to create is determined from the name of the XML element passed in.
     *
     * @param iElement the element to create a binding class for
     */
    public static JdomBinding createObject(Element iElement) throws ClassNotFoundException {
        String lTagName = iElement.getQualifiedName();
        // Lookup uses the qualified name, prefix included, so registrations must use the same
        // prefixed form.
        Class lClass = (Class) fBindingMap.get(lTagName.intern());

        if (lClass == null) {
            throw new ClassNotFoundException("Could not find " + lTagName + " in Document Model classes.  " +
                    "Check that the Document Model is loading properly.");
        }

        // If construction or initializeFromDom fails, a ClassNotFoundException carrying the
        // cause is thrown.
        JdomBinding lXmlBinding = null;
        try {
            if (lClass != null) {
                lXmlBinding = (JdomBinding) lClass.newInstance();
                lXmlBinding.initializeFromDom(iElement);
            }
        } catch (Exception E) {
            throw new ClassNotFoundException("Could not create binding for " + lTagName, E);
        }
        return lXmlBinding;
    }
}
