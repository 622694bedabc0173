/*
 * Holds a java.awt.Color field value that starts as null and fires a property change only when the
 * colour really changes.
 */
package edu.belsavel.tina.model;

import java.awt.Color;

public class TinaColor extends AbstractTinaField<Color> {

	private Color fColor = null;

	public TinaColor(TinaDocumentElement element, String name) {
		super(element, name);
	}

	@Override
	public Color getValue() {
		return fColor;
	}

	@Override
	public void setValue(Color newColor) {

		// Fires for null to colour and for colour to a different colour or null; null to null is
		// no change.
		if (((fColor == null) && (newColor != null))
				|| ((fColor != null) && (!fColor.equals(newColor)))) {
			Color oldColor = fColor;
			fColor = newColor;
			super.setValueAndFirePropertyChange(fColor, oldColor);
		}
	}

	@Override
	public String toString() {
		if (fColor == null) {
			return this.fName + ": <null>";
		}
		// Alpha is left out: name "Fill" with Color(255, 0, 10) gives "Fill: R=255, G=0, B=10".
		StringBuilder sb = new StringBuilder(this.fName).append(": R=").append(fColor.getRed())
				.append(", G=").append(fColor.getGreen()).append(", B=").append(fColor.getBlue());
		return sb.toString();
	}

}
