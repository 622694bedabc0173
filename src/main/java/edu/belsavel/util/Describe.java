package edu.belsavel.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Prints an object for debugging: its class, then the name and value of each of its instance
 * fields, those of its superclasses included.
 */
public class Describe {

    public static void describe(Object iObject) {
        if (iObject == null) {
            System.out.println("null");
            return;
        }
        System.out.println(iObject.getClass().getName() + ":");
        for (Class lClass = iObject.getClass(); lClass != Object.class; lClass = lClass.getSuperclass()) {
            Field[] lFields = lClass.getDeclaredFields();
            for (int i = 0; i < lFields.length; i++) {
                if (Modifier.isStatic(lFields[i].getModifiers())) {
                    continue;
                }
                String lValue;
                try {
                    lFields[i].setAccessible(true);
                    lValue = String.valueOf(lFields[i].get(iObject));
                } catch (Exception ex) {
                    // fields of the JDK's own classes cannot be opened
                    lValue = "(not readable)";
                }
                System.out.println("    " + lFields[i].getName() + " = " + lValue);
            }
        }
    }
}
