/**
 * Sets the default XML namespace for JAXB types in edu.belsavel.pcg.
 */
@XmlSchema(namespace = "http://pcg.belsavel.edu/")
package edu.belsavel.pcg;

import jakarta.xml.bind.annotation.XmlSchema;
