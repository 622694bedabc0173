package edu.belsavel.tina.model;

/**
 * How a document is read from and written to its file: through its JDOM bindings or through JAXB.
 */
public enum FileInterface {
	JDOM, JAXB
}
