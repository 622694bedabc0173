/*
 * Concatenates two arrays into a new array, with one overload per element type; neither input
 * array is modified.
 */
package edu.belsavel.apt.tools;

import edu.belsavel.tina.model.TinaField;

import java.lang.reflect.Field;

public class Utils
{
    public static String[] addArrays(String[] iArray1, String[] iArray2)
    {
        // The result holds all of iArray1 followed by all of iArray2, e.g. {a,b} and {c} give
        // {a,b,c}. A null argument throws NullPointerException here, and lengths summing past
        // Integer.MAX_VALUE wrap negative and make the allocation throw
        // NegativeArraySizeException.
        int lLength = iArray1.length + iArray2.length;
        String[] result = new String[lLength];
        System.arraycopy(iArray1, 0, result, 0, iArray1.length);
        System.arraycopy(iArray2, 0, result, iArray1.length, iArray2.length);
        return result;
    }

    public static Field[] addArrays(Field[] iArray1, Field[] iArray2)
    {
        int lLength = iArray1.length + iArray2.length;
        Field[] result = new Field[lLength];
        System.arraycopy(iArray1, 0, result, 0, iArray1.length);
        System.arraycopy(iArray2, 0, result, iArray1.length, iArray2.length);
        return result;
    }

    public static Object[] addArrays(Object[] iArray1, Object[] iArray2)
    {
        int lLength = iArray1.length + iArray2.length;
        // The result is always a plain Object[], even when both inputs are narrower arrays, so
        // casting it to String[] throws ClassCastException.
        Object[] result = new Object[lLength];
        System.arraycopy(iArray1, 0, result, 0, iArray1.length);
        System.arraycopy(iArray2, 0, result, iArray1.length, iArray2.length);
        return result;
    }

    public static TinaField[] addArrays(TinaField[] iArray1, TinaField[] iArray2)
    {
        int lLength = iArray1.length + iArray2.length;
        TinaField[] result = new TinaField[lLength];
        System.arraycopy(iArray1, 0, result, 0, iArray1.length);
        System.arraycopy(iArray2, 0, result, iArray1.length, iArray2.length);
        return result;
    }
}
