package edu.belsavel.tina.model;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Vector;

import org.jdom.Document;

public abstract class AbstractTinaDocument extends AbstractTinaDocumentElementCollection implements TinaDocument{

    protected File fFile=null;
    protected File fRps2File=null;

    protected Object fCurrentEditingMode;
    /**
     * Static, so one mode list is shared by every document of every subclass. While it is null,
     * setEditingMode accepts no mode.
     */
    protected static Vector fEditingModes=null;

    public Vector getEditingModes() { return fEditingModes; }

    public abstract Document getDom();

    public File getFile() { return fFile; }

    public File getRps2File() { return fRps2File; }

    /**
     * The folder of the document's file, or the user's home while the document has no file.
     */
    public File getDirectory(boolean iCreate) {
        File lDirectory = fFile == null ? new File(System.getProperty("user.home"))
                                        : fFile.getAbsoluteFile().getParentFile();
        if (iCreate) lDirectory.mkdirs();
        return lDirectory;
    }

    public void setFile(File iFile) { fFile = iFile; }

    public void setRps2File(File iFile) { fRps2File = iFile; }

     /** Set the current editing mode. The mode must be one of the accepted modes for the document,
      * otherwise the current mode is left unchanged. */
     public void setEditingMode(Object iEditingMode) {
         // Membership is tested with equals via Vector.contains. Otherwise the mode is left
         // unchanged and no exception reaches the caller.
         if ( (fEditingModes!=null) && (fEditingModes.contains(iEditingMode)) ) {
             fCurrentEditingMode = iEditingMode;
         } else {
             Exception lException = new Exception ("Editing Mode "+iEditingMode+" is not a known editing mode for this document.");
         }
     }

    public Object getEditingMode() { return fCurrentEditingMode; }


    public void setChanged(boolean iChanged) {
        // The event fires only on an actual change; its old value is always the opposite of the
        // new one.
        if ( iChanged != super.fChanged ) {
            super.setChanged(iChanged);
            firePropertyChange(new PropertyChangeEvent( this, "IsChanged", new Boolean(!iChanged), new Boolean(iChanged) ), false);
        }
    }

    public TinaDocument getTinaDocument() {
        // Also records this document as its own owning document.
        super.fDocument = this;
        return this;
    }

}
