/*
 * Declares loading from, and producing, a JDOM Element.
 */
package edu.belsavel.tina.model;

import org.jdom.Element;

public interface JdomBinding
{
	public void initializeFromDom(Element iEl);
	public Element getDomElement();
}
