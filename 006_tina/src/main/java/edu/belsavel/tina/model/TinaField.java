package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.utilities.differences.Diffable;

import java.io.Serializable;
import java.util.Set;

/**
 * <p>
 * A TinaDocumentElement(TDE) is composed of the data to be bound into XML, and additional fields. TinaFields hide these details from the XML bindings.
 * They are also a source of graphical editor, diagnostics and help information missing from the basic Java datatypes, and act as BeanProperties.
 * </p>
 * 
 * <p>
 * This Interface represents the most general types of information that you would want to hang off of each TinaField.
 * </p>
 */
@SuppressWarnings("rawtypes")
public interface TinaField<T> extends TinaCSHelp, Serializable, Diffable, Comparable<Object>, DiagnosticSource {

	String ISVALID = "IsValid";
	String ISREQUIRED = "IsRequired";
	String ALLOWEDMODE = "AllowedMode";
	String ISEDITABLE = "IsEditable";
	String TOOLTIPTEXT = "ToolTipText";
	String LABELLOCATION = "LabelLocation";

	String VALUE = "Value";

	/**
	 * Regular expression that matches one or more consecutive non-ASCII characters, for example
	 * the "é" in "café".
	 */
	String UNSUPPORTED = "[^\\p{ASCII}]+";
	/**
	 * In String.replaceAll replacements only backslash and dollar are special, so this text would
	 * be inserted literally.
	 */
	String REPLACEMENT = "|*|";

	////////////////////////////////////////////////////////////
	// Basic field and Property access interfaces.
	////////////////////////////////////////////////////////////

	/**
	 * Returns the name of the TinaField.
	 */
	String getName();

	////////////////////////////////////////////////////////////
	// Common Graphical Editor constructs.
	//////////////////////////////////////////////////////////////

	/** Generic Java object access paths, useful for orthogonal implementations. */
	T getValue();

	void setValue(T value);

	void setValueFromString(String value);

	/** The field's tool tip text, if any. */
	String getToolTipText();

	/** Return HTML-formatted string version of field's tool tip text, if any. */
	String getHTMLFormattedToolTipText();

	void setToolTipText(String newValue);

	boolean isEditable();

	public void setEditable(boolean flag);

	void setRequired(boolean state);

	/**
	 * Returns the TDE that owns this TinaField.
	 */
	TinaDocumentElement getContainer();

	/**
	 * Allows the system to be alerted when the status of a TinaField changes.
	 */
	public void addStatusChangeListener(StatusChangeListener listener);

	public void addStatusChangeListener(String chainFilter, StatusChangeListener listener);

	public void removeStatusChangeListener(StatusChangeListener listener);

	public void removeStatusChangeListener(String chainFilter, StatusChangeListener listener);

	/**
	 * Returns the XML name of the field, if it differs from the TinaField name.
	 */
	String getXmlName();

	/** Allows you to set the xmlname attribute on a field. */
	public void setXmlName(String xmlName);

	Object clone() throws CloneNotSupportedException;

	@Override
	boolean diff(Diffable other);

	void setLegalMode(Enum legalMode);

	void addLegalMode(Enum legalMode);

	void setCurrentMode(Enum currentMode);

	/**
	 * The mandatory first argument means at least one mode must always be given.
	 */
	void setCurrentModes(Enum currentMode, Enum... otherModes);

	void addCurrentMode(Enum currentMode);

	Set getLegalModes();

	Set getCurrentModes();

	/**
	 * Implementations decide what counts; TinaBooleanField, for one, treats false as unspecified.
	 */
	boolean isSpecified();

	boolean isAllowedMode();

	/**
	 * Allow a standard String serialized version of the field to be passed in, rather than making the caller parse the serialization method.
	 */
	public void setValueFromSerializationString(String serializedValue);

}
