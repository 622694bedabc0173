/*
 * Keeps per-session state (the recent and open file lists, the file chooser's last directory and a
 * reload flag) and converts it to and from a JDOM element named TinaSession. initializeFromDom
 * replaces both lists from the RecentFile and OpenFile children, but overwrites the directory and
 * flag only when their child elements exist. getDomElement writes the flag first, then the lists
 * in their stored order, then the directory if set. getDom wraps that element in a Document whose
 * DocType is TinaSession.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.AbstractTinaDocument;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Session state: recent files, open files, the file chooser directory and the reload flag.
 */
public class TinaSession extends AbstractTinaDocument {
    /**
     * Vectors keep insertion order and accept duplicates, and the getters hand out these live
     * Vectors, so a caller's changes alter the session directly.
     */
    protected Vector fRecentFiles = new Vector();
    protected Vector fOpenFiles = new Vector();
    protected File fFileChooserCurrentDirectory;
    /**
     * Stored in the DOM under the element name ReloadProposals.
     */
    protected boolean fReloadOpenFiles = false;


    public TinaSession() { }

    public TinaSession(Element iElement) {
        this();
        initializeFromDom(iElement);
    }

    /**
     * Leaves fReloadOpenFiles unchanged.
     */
    public void clear() {
        fRecentFiles.clear();
        fOpenFiles.clear();
        fFileChooserCurrentDirectory = null;
    }

    public void addRecentFile(File iFile) { fRecentFiles.add(iFile); }
    public Vector getRecentFiles() { return fRecentFiles; }

    public void addOpenFile(File iFile) { fOpenFiles.add(iFile); }
    public Vector getOpenFiles() { return fOpenFiles; }

    public void setFileChooserCurrentDirectory(File iFile) { fFileChooserCurrentDirectory = iFile; }
    public File getFileChooserCurrentDirectory() { return fFileChooserCurrentDirectory; }

    public boolean getReloadOpenFiles() { return fReloadOpenFiles; }
    public void setReloadOpenFiles(boolean iReload) { fReloadOpenFiles = iReload; }
    
    public void initializeFromDom(Element iElement) {
        fRecentFiles.clear();
        Iterator lIter = iElement.getChildren("RecentFile").iterator();
        while (lIter.hasNext()) { fRecentFiles.add(new File(((Element) lIter.next()).getText())); }

        fOpenFiles.clear();
        lIter = iElement.getChildren("OpenFile").iterator();
        while (lIter.hasNext()) { fOpenFiles.add(new File(((Element) lIter.next()).getText())); }

        Element lElement = iElement.getChild("FileChooserCurrentDirectory");
        if (lElement != null) fFileChooserCurrentDirectory = new File(lElement.getText());

        lElement = iElement.getChild("ReloadProposals");
        // new Boolean(String) yields true only for "true" in any letter case; any other text gives
        // false.
        if (lElement != null) { fReloadOpenFiles = (new Boolean(lElement.getText())).booleanValue(); }
    }

    public Element getDomElement() {
        Element lElement = new Element("TinaSession");

        lElement.addContent(new Element("ReloadProposals").setText((new Boolean(fReloadOpenFiles)).toString()));
        Iterator lIter = fRecentFiles.iterator();
        while (lIter.hasNext()) { lElement.addContent(new Element("RecentFile").setText(((File) lIter.next()).getPath())); }
        lIter = fOpenFiles.iterator();
        while (lIter.hasNext()) { lElement.addContent(new Element("OpenFile").setText(((File) lIter.next()).getPath())); }
        // Omitted when null, so reading this element back keeps the reader's existing directory.
        if (fFileChooserCurrentDirectory != null)
            lElement.addContent(new Element("FileChooserCurrentDirectory").setText(fFileChooserCurrentDirectory.getPath()));
        
        return lElement;
    }

    public Document getDom() {
        Document lDocument = new Document(getDomElement());
        lDocument.setDocType(new DocType("TinaSession"));
        return lDocument;
    }

}
