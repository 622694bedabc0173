package edu.belsavel.tina.model;

/**
 * Interface for a method that people know where to go who want to collect information from
 * users.
 */

public interface TinaConstrainedEntry
	extends
		Cloneable
{
	/**
	 * Implementations here catch clone failures, print them and return null instead of throwing.
	 */
	public Object clone() throws CloneNotSupportedException;
	public Object getValue();
	public void setValue(String iValue);
	public String toString();

}
