/*
 * Declares document file input and output: the backing file, a loading flag, save and load that
 * return a coded outcome, and the registering and lookup of tool data streams keyed by name or
 * supplier and MIME type.
 */
package edu.belsavel.tina.model;

import java.io.File;
import java.io.InputStream;
import java.util.Optional;

public interface TinaDocumentIoInterface {

	public void setFile(File file);

	public File getFile();

	String getFilenameExtension();

	boolean isLoading();

	void setIsLoading(boolean isLoading);

	public FileInterface getFileInterface();

	public TinaDocumentIoInterface.FILE_RETURN_CODE saveDocument(File file);

	public TinaDocumentIoInterface.FILE_RETURN_CODE loadDocument(File file);

	boolean saveAsJar();

	/**
	 * Outcome codes returned by saveDocument and loadDocument.
	 */
	public static enum FILE_RETURN_CODE {
		RET_SUCCESS, RET_SUCCESS_WITH_ISSUE, RET_FAILURE, RET_EXCEPTION
	};

	void registerData(final String name, final String mimeType, final InputStream source);

	Optional<InputStream> lookupToolData(String supplier, String mimeType);
}
