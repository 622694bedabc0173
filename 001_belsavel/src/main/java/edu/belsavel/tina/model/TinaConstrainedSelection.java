package edu.belsavel.tina.model;

import java.util.Vector;

/**
 * Interface for a method that people know where to go who want to collect information from
 * users.
 */

public interface TinaConstrainedSelection
	extends
		TinaField
{
	/**
	 * Fields whose value is picked from a list of legal values.
	 */
	void setLegalValues(Vector iLegals);
	Vector getLegalValues();
}
