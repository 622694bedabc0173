/*
 * Holds a boolean field value in a CosiBoolean holder, which is created on the first set, and
 * fires a property change only when the value really changes. String input is parsed by Boolean's
 * string constructor, so only "true" in any letter case gives true and every other text gives
 * false.
 */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.CosiBoolean;

public class TinaBooleanField extends AbstractTinaField<Boolean> {

	CosiBoolean fValue;

	public TinaBooleanField(TinaDocumentElement container, String label, Boolean booleanValue) {
		super(container, label);
		setC_value(booleanValue);
	}

	public TinaBooleanField(TinaDocumentElement container, String label) {
		// Defaults to false when no initial value is given.
		this(container, label, new Boolean(false));
	}

	public TinaBooleanField(TinaDocumentElement container, String label, String booleanString) {
		this(container, label, new Boolean(booleanString));
	}

	private void setC_value(Boolean booleanValue) {
		if (fValue == null) {
			fValue = new CosiBoolean();
		}
		fValue.set(booleanValue);
	}

	private Boolean getC_value() {
		if (fValue == null) {
			return null;
		}
		return (Boolean) fValue.get();
	}

	@Override
	public Boolean getValue() {
		return getC_value();
	}

	public boolean getBooleanValue() {
		if (fValue == null) {
			return false;
		}
		return (Boolean) fValue.get();
	}

	@Override
	public void setValueFromString(String string) {
		setValue(string);
	}

	public void setValue(String string) {
		setValue(new Boolean(string));
	}

	@Override
	public void setValue(Boolean newValue) {
		if (newValue == null) {
			// A null value is treated as false, because the Boolean string constructor yields
			// false for a null string.
			newValue = new Boolean(null);
		}

		// The old value is read before setC_value overwrites it; setting true over true fires
		// nothing.
		if (!newValue.equals(getC_value())) {
			final Boolean oldValue = getC_value();
			setC_value(newValue);
			super.setValueAndFirePropertyChange(newValue, oldValue);
		}
	}

	@Override
	public boolean isSpecified() {
		// A stored false counts as not specified, the same as no value.
		return fValue != null && (Boolean) fValue.get();
	}

	@Override
	public String toString() {
		if (fValue == null) {
			return null;
		} else {
			return String.valueOf(getC_value());
		}
	}

}
