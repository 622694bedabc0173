/*
 * Extends a document element with child management: adding at the end or at an index, removing,
 * looking up a child's index, and supplying Swing Actions for creating elements. The boolean
 * overloads choose whether the change posts an undoable edit.
 */
package edu.belsavel.tina.model;

import javax.swing.Action;

/**
 * TinaDocumentElementCollection interface
 *
 */

public interface TinaDocumentElementCollection
	extends
		TinaDocumentElement
{
	public Action[] getCreationActions();
	public void addElement( TinaDocumentElement iElement );
	public void addElement( TinaDocumentElement iElement, boolean iPostEdit );
	public void addElement( TinaDocumentElement iElement, int iIndex );
	public void addElement( TinaDocumentElement iElement, int iIndex, boolean iPostEdit);
	public void removeElement( TinaDocumentElement iElement );
	public void removeElement( TinaDocumentElement iElement, boolean iPostEdit );
	public int indexOf(TinaDocumentElement iElement);
}
