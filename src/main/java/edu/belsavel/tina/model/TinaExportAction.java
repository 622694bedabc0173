/*
 * Base for a Swing action that exports a document through a subclass's doExport and reports the
 * outcome. export writes the outcome to the message logger, while actionPerformed passes a null
 * filename so the subclass picks its default name, and shows a dialog. Both catch any exception
 * from doExport and report it as a failure. A helper object can be attached only when a subclass
 * names a helper type and the object is an instance of it.
 */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class TinaExportAction<T extends TinaDocument> extends AbstractAction {

	public static enum ExportStatus {
		SUCCESS, FAILURE, MESSAGE, SKIPPED
	}

	/**
	 * Outcome of one export; message is only shown or logged for MESSAGE status.
	 */
	public static class ExportResult {
		public final ExportStatus result;
		public final String message;

		protected ExportResult(ExportStatus codedResult, String dialogMessage) {
			// Checked only when assertions are enabled.
			assert (codedResult != null);
			result = codedResult;
			message = dialogMessage;
		}

		public ExportResult(ExportStatus codedResult) {
			this(codedResult, null);
		}
	}

	// Instance Variables

	private T fDocument = null;
	/**
	 * A place for an extra argument to be passed to the export call.
	 */
	protected Object fExportHelper = null;

	// Public Methods

	public TinaExportAction(String label) {
		super(label);
	}

	public TinaExportAction(String label, T document) {
		super(label);
		fDocument = document;
	}

	/**
	 * The default of null makes setHelper ignore every helper.
	 */
	public Class<?> getHelperType() {
		return null;
	}

	public void setHelper(Object helper) {
		Class cls = getHelperType();
		// isInstance is false for null, so a null helper leaves fExportHelper unchanged.
		if ((cls != null) && (cls.isInstance(helper))) {
			fExportHelper = helper;
		}
	}

	protected T getDocument() {
		return fDocument;
	}

	public abstract String getType();

	public boolean canExport(String type) {
		// Exact, case-sensitive match; a null type throws NullPointerException.
		return type.equals(getType());
	}

	/**
	 * Exports and logs the outcome.
	 * 
	 * @param filename
	 *            The target name, or null to use the default name.
	 */
	public void export(String filename) {
		try {
			ExportResult result = doExport(filename);
			// SKIPPED reaches the default branch and logs nothing.
			switch (result.result) {
				case SUCCESS:
					// With type "pdf" and filename "a.pdf" this logs "Exported pdf to a.pdf"; with
					// a null filename, just "Exported pdf".
					MessageLogger.getInstance().writeInfo(this, "Exported " + getType() + ((filename != null) ? " to " + filename : ""));
					break;

				case FAILURE:
					MessageLogger.getInstance().writeError(this, "Failed exporting " + getType() + ((filename != null) ? " to " + filename : ""));
					break;

				case MESSAGE:
					MessageLogger.getInstance().writeInfo(this, result.message);
					break;

				default:
					// nothing to do
					break;
			}

		} catch (Exception e) {
			MessageLogger.getInstance().writeError(this, "Failed exporting " + getType() + ((filename != null) ? " to " + filename : ""), e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			// Null asks doExport for its default target name.
			ExportResult result = doExport(null);
			switch (result.result) {
				case SUCCESS:
					TinaOptionPane.showMessageDialog(null, "Exported " + getType(), "Export Succeeded", JOptionPane.INFORMATION_MESSAGE);
					break;

				case FAILURE:
					TinaOptionPane.showMessageDialog(null, "Failed exporting " + getType(), "Export Failed", JOptionPane.ERROR_MESSAGE);
					break;

				case MESSAGE:
					TinaOptionPane.showMessageDialog(null, result.message, "Export Result", JOptionPane.INFORMATION_MESSAGE);
					break;

				default:
					// nothing to do
					break;
			}
		} catch (Exception e) {
			// The failure is both logged with its stack trace and shown to the user.
			MessageLogger.getInstance().writeError(this, "Failed exporting " + getType() + ":\n  " + e.getMessage(), e);
			TinaOptionPane.showMessageDialog(null, "Failed exporting " + getType() + ":\n  " + e.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void actionPerformedAsTool(TinaDocument tinaDoc) {
		// The passed document is not used; the call goes through actionPerformed, so a subclass
		// override of it, such as the file dialog in TinaExportFileAction, runs here too.
		ActionEvent startEvent = new ActionEvent(this, 0, "");
		actionPerformed(startEvent);
	}

	/** A null name indicates you should use the default name. */
	protected abstract ExportResult doExport(String filename) throws Exception;

}
