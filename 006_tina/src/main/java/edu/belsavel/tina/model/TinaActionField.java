/*
 * Wraps a Swing Action as a field value and keeps an error diagnostic for the required state,
 * using a message and explanation that can be replaced at any time. setValue keeps only Action
 * values, so getValue returns the last Action stored or null. Two action fields are never reported
 * as different.
 */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import javax.swing.Action;

@Deprecated
public class TinaActionField extends AbstractTinaField {
	/**
	 * Null until an Action is stored; toString then falls back to the field name.
	 */
	Action fAction;

	String fRequiredText = "Please refresh this address as it cannot be verified.";
	String fRequiredExplanation = "This action is required";

	@Deprecated
	public TinaActionField(TinaDocumentElement element, String name) {
		super(element, name);
	}

	@Deprecated
	public TinaActionField(TinaDocumentElement element, String name,
			String requiredText, String requiredExplanation) {
		this(element, name);

		setRequiredExplanation(requiredText, requiredExplanation);
	}

	@Override
	public Object getValue() {
		return fAction;
	}

	public void setRequiredExplanation(String requiredText, String requiredMessage) {
		fRequiredText = requiredText;
		fRequiredExplanation = requiredMessage;
		// Re-runs the required check at once so the existing diagnostic picks up the new text.
		checkRequiredValue(getValue());
	}

	@Override
	public void setValue(Object value) {
		// Values that are not an Action, null included, are ignored and the previous Action stays.
		if (value instanceof Action) {
			fAction = (Action) value;
		}
	}

	// Create an appropriate Diagnostic record.
	@Override
	protected void checkRequiredValue(Object value) {
		// The passed value is not consulted; whether the diagnostic applies rests on fIsRequired
		// alone.
		DiagnosticManager.ensureDiagnostic(this, ISREQUIRED, this, Diagnostic.ERROR, fRequiredText, fRequiredExplanation, fIsRequired);
	}
	
	@Override
	public String toString() {
		return (fAction == null ? fName : fAction.toString());
	}

	@Override
	public boolean diffTinaField(TinaField rhsField) {
		// Any two action fields compare as equal whatever Actions they hold.
		if (rhsField instanceof TinaActionField) {
			return false;
		}
		return super.diffTinaField(rhsField);
	}

}
