/*
 * Holds a URL as a String in the field's fValue, with getURL and setURL as typed access to that
 * value.
 */
package edu.belsavel.tina.model;

/**
 * A Tina String Value stores URL values.
 * The value can be specified as a <code>String</code> object.
 **/

public class TinaURL extends DefaultTinaField
{
    public TinaURL(TinaDocumentElement iContainer, String iName)
    {
        // Defaults to an empty string and a field that is not required.
        this(iContainer, iName, "", false);  
    }

    public TinaURL(TinaDocumentElement iContainer, String iName, boolean iIsRequired)
    {
        this(iContainer, iName, "", iIsRequired);
    }

    public TinaURL(TinaDocumentElement iContainer, String iName, String iString)
    {
        this(iContainer, iName, iString, false);
    }

    public TinaURL(TinaDocumentElement iContainer, String iName, String iString, boolean iIsRequired)
    {
        super(iContainer, iName, iString, iIsRequired);
    }

    public String getURL()
    {
        return (String)fValue;
    }

    public void setURL(String iURL)
    {
        // Assigns fValue directly rather than going through setValue.
        fValue = iURL;
    }
}
