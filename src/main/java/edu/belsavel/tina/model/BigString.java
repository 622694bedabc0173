package edu.belsavel.tina.model;

/**
 * A string field for larger text values.
 */
public class BigString extends DefaultTinaField
{
    /**
     * Constructs a string field attached to the given record, with the given name.
     * @param iContainer the TinaDocumentElement container
     * @param iName the name of the string.
     */
    public BigString(TinaDocumentElement iContainer, String iName)
    {
        // Defaults to an empty, not required value.
        this( iContainer, iName, "", false);
    }

    /**
     * Constructs a string field attached to the given record, with the given name.
     * @param iContainer the TinaDocumentElement container
     * @param iName the name of the string.
     * @param iIsRequired a logical defining whether the value of the string is required.
     */
    public BigString(TinaDocumentElement iContainer, String iName, boolean iIsRequired)
    {
        this( iContainer, iName, "", iIsRequired);
    }

    /**
     * Constructs a string field attached to the given record, with the given name and value.
     * @param iContainer the TinaDocumentElement container
     * @param iName the name of the string.
     * @param iString the initial value of this field.
     */
    public BigString(TinaDocumentElement iContainer, String iName, String iString)
    {
        this( iContainer, iName, iString, false);
    }

    /**
     * Constructs a string field attached to the given record, with the given name and value.
     * @param iContainer the TinaDocumentElement container
     * @param iName the name of the string.
     * @param iString the initial value of this field.
     * @param iIsRequired a logical defining whether the value of the string is required.
     */
    public BigString(TinaDocumentElement iContainer, String iName, String iString, boolean iIsRequired)
    {
        // The super constructor sets the value directly (no event or undo edit) and checks it.
        super(iContainer, iName, iString, iIsRequired);
    }
}
