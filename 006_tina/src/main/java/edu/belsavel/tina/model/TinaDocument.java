package edu.belsavel.tina.model;

import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.utilities.diagnostics.DiagnosticMask;
import edu.belsavel.utilities.diagnostics.DiagnosticMaskProvider;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.jdom2.Document;

/**
 * A document is also the root element of its own tree, supplies the diagnostic mask and handles
 * its own file input and output.
 */
public interface TinaDocument extends TinaDocumentElement, DiagnosticMaskProvider, TinaDocumentIoInterface {

	enum ObservatoryName {
		HST, JWST, ROMAN
	}

	String ISCHANGED = "IsChanged";

	String CONTINUE = "Continue";
	String DOWNLOAD = "Download Latest Version";
	String ABORT = "Abort Submit";
	String REFRESHEXPORTS = "Change the Export Menu";

	/** Definition of the property used to govern whether or not to save as JAR file. */
	String SAVE_AS_JAR_PROPERTY = "apt.savemode.jar";

	/** The documentType value of a document that has not yet been submitted or accepted */
	String DRAFT_STATE_DOCUMENT_TAG = "Draft document";
	
	/** The documentType value of a document that has been submitted but is not yet approved */
	String SUBMITTED_STATE_DOCUMENT_TAG = "Submitted document";
	
	/** The documentType value of an approved document */
	String APPROVED_STATE_DOCUMENT_TAG = "Approved document";

	Document getDom();

	void setImportedTextFile(File importedTextFile);

	void setURL(URL url);

	URL getURL();

	File getDirectory(boolean mkdir);

	void addTinaDocumentListener(TinaDocumentListener l);

	void removeTinaDocumentListener(TinaDocumentListener l);

	@Deprecated
	void fireLeadElementRequest(TinaDocumentElement element);

	// Document Status Information

	boolean isChanged();

	void setChanged(boolean isChanged);

	// Export Support

	TinaExportAction[] getExportActions();

	// Document Unclone support

	void removeNonCloneableData();

	// Document Type support

	List<String> getDocumentTypes();

	// Tool Launch Support

	boolean getRunAllToolsSupported();
	
	/**
	 * The default handles no developer action and returns false; documents that support named
	 * actions override this and return true for names they accept.
	 */
	default boolean doDeveloperAction(String actionName) {
		return false;
	}

	// Event Notification support

	void documentOpened();

	void documentSaved();

	// Proposal Phase support
	
	String proposalActionBasedOnVersion(boolean extantPreviousDocument);

	// Proposal ID support
	
	Integer getDocumentID();

	// Program metadata
	List<Properties> getMetadata();

	// Document Initialization Support

	void initializeNewDocument();
	
	String getAptVersion();
	
	DiagnosticMask getDiagnosticMask();
	
	/**
	 * Both take the name of one of the document's exporters.
	 */
	void executeExporterAsTool(String exporterName);
	void executeExporter(String exporterName);
	Statusable.StatusIssue getExporterStatusIssue(String exporterName);
	
	ProposalPhase getProposalPhase();
	
	boolean supportsUnicode();
	
	List<String> getEmailAddresses();

}
