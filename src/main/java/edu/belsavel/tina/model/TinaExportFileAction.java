/*
 * Exports a document to a file. doExport builds the target from the default directory and either
 * the given name or a default made from the document's file name with its extension swapped for
 * the export type. actionPerformed instead asks the user through a save dialog, adds the extension
 * if it is missing, asks before overwriting, and shows a dialog for the outcome. The file filter
 * is static and shared, so configureFileChooser resets it to this action's extension before each
 * dialog.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class TinaExportFileAction<T extends TinaDocument> extends TinaExportAction<T> {

	// Class Variables

	protected static FileExtensionFilter fAptFileFilter = new FileExtensionFilter(false, true);

	// Public Methods

	public TinaExportFileAction(String label, T document) {
		super(label, document);
	}

	public abstract ExportFileResult exportFile(File saveFile) throws Exception;

	/** A null name indicates you should use the default name. */
	@Override
	public ExportResult doExport(String filename) throws Exception {
		if (filename == null) {
			filename = getDefaultFilename();
		}

		// The name is always placed under the default directory, whether it came from the caller
		// or the default.
		File saveFile = new File(getDefaultDirectory(), filename);
		return exportFile(saveFile);
	}

	// Overrides

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Null when the dialog is cancelled or overwriting is declined; nothing is exported and no
		// dialog follows.
		File saveFile = browseForFilename();
		if (saveFile != null) {
			try {
				ExportFileResult result = exportFile(saveFile);
				// SKIPPED shows nothing.
				switch (result.result) {
					case SUCCESS:
						TinaOptionPane.showMessageDialog(null, "Exported " + getType() + " to " + saveFile, "Export Succeeded", JOptionPane.INFORMATION_MESSAGE);
						break;

					case FAILURE:
						TinaOptionPane.showMessageDialog(null, "Failed exporting " + getType() + " to " + saveFile, "Export Failed", JOptionPane.ERROR_MESSAGE);
						break;

					case MESSAGE:
						TinaOptionPane.showMessageDialog(null, result.message, "Export Result", JOptionPane.INFORMATION_MESSAGE);
						break;

					default:
						// nothing to do
						break;
				}
			} catch (Exception e) {
				MessageLogger.getInstance().writeError(this, "Failed exporting " + getType() + " to " + saveFile, e);
				TinaOptionPane.showMessageDialog(null, "Failed exporting " + getType() + " to " + saveFile + ":\n  " + e.getMessage(), "Export Failed",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public File browseForFilename() {
		File saveFile = null;
		File defaultDirectory = null;
		File defaultFile = null;

		// Modify the file chooser.
		configureFileChooser();
		// Preselects the default target, so accepting the dialog unchanged gives the same file
		// doExport(null) would use.
		TinaFileChooser.setSelectedFile(getDefaultFile());
		FileExtensionFilter[] fileFilters = new FileExtensionFilter[] { fAptFileFilter };
		int returnVal = TinaFileChooser.showSaveDialog(fileFilters, "Export " + getType().toUpperCase() + " from " + getDocument() + " to:");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			saveFile = TinaFileChooser.getSelectedFile();

			// Add the filename extension if necessary.
			String filename = saveFile.getName();
			File directory = saveFile.getParentFile();
			String extension = "." + getExtension();
			// With type "xml", "plan" becomes "plan.xml" while "plan.xml" is kept. The check is
			// case-sensitive, so "plan.XML" becomes "plan.XML.xml".
			if (!filename.endsWith(extension)) {
				String newBasename = filename + extension;
				saveFile = new File(directory, newBasename);
			}

			// Shall we replace the file?
			boolean replaceIt = true;
			// Checked after the extension is added, so the prompt concerns the file that will
			// actually be written.
			if (saveFile.exists()) {
				replaceIt = TinaFileChooser.confirmFileReplace(saveFile);
			}
			if (!replaceIt) {
				saveFile = null;
			}
		}

		return saveFile;
	}

	public File browseForDirectory() {
		File saveFile = null;

		if (TinaFileChooser.showDirectoryDialog() == JFileChooser.APPROVE_OPTION) {
			saveFile = TinaFileChooser.getSelectedDirectory();
		}
		return saveFile;
	}

	protected void configureFileChooser() {
		fAptFileFilter.clearExtensions();
		fAptFileFilter.addExtension(getExtension());
	}

	protected File getDefaultDirectory() {
		// Order of choice: the global output directory, then the user's home when there is no
		// document, then the document's own directory, with mkdir set to true.
		if (FilePath.getOutputDirectory() != null) {
			return FilePath.getOutputDirectory();
		}

		if (getDocument() == null) {
			// Falls back to "/" when user.home is not set.
			return new File(System.getProperty("user.home", "/"));
		}
		return getDocument().getDirectory(true);
	}

	protected String getFileBasename() {
		if (getDocument() == null) {
			return "unknown";
		}
		File docFile = getDocument().getFile();
		if (docFile == null) {
			return "unknown";
		}
		String filename = docFile.getName();
		// Strips only the last extension: "prop.apt" gives "prop", "a.b.c" gives "a.b", "README"
		// stays whole, and ".cfg" gives an empty name.
		int dotIndex = filename.lastIndexOf('.');
		return (dotIndex == -1) ? filename : filename.substring(0, dotIndex);
	}

	protected String getDefaultFilename() {
		// With basename "prop" and type "xml" this is "prop.xml"; with no document or file,
		// "unknown.xml".
		return getFileBasename() + "." + getExtension();
	}

	/**
	 * Subclasses override this when the file extension differs from the export type.
	 */
	protected String getExtension() {
		return getType();
	}

	protected File getDefaultFile() {
		return new File(getDefaultDirectory(), getDefaultFilename());
	}

	// Public Supporting Classes

	public static class ExportFileResult extends ExportResult {
		/**
		 * The target file, or null for the message-only result.
		 */
		public final File file;

		public ExportFileResult(File saveFile, ExportStatus codedResult, String dialogMessage) {
			super(codedResult, dialogMessage);
			file = saveFile;
		}

		public ExportFileResult(File saveFile, ExportStatus codedResult) {
			this(saveFile, codedResult, null);
		}

		public ExportFileResult(String dialogMessage) {
			// Message-only result with no file, always of MESSAGE status.
			this(null, ExportStatus.MESSAGE, dialogMessage);
		}
	}

}
