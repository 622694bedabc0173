/*
 * Base class for Tina tools that holds the name, short name, tooltip, icon and version returned by
 * its getters, plus the activation flags. Subclasses must supply getNewView. setContext registers
 * the tool with a TinaContext under each listener interface the concrete class implements, so a
 * subclass only has to implement those interfaces to receive context events. Menus and buttons
 * default to empty arrays, and the quit hooks do nothing.
 */
package edu.belsavel.tina.controller;

import gov.nasa.gsfc.util.MessageLogger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

public abstract class AbstractTinaToolController implements TinaToolController {

    protected boolean fActivated = false;
    protected boolean fActive = false;

    protected String fToolName = "Unknown";
    protected String fToolShortName = "Unknown";
    protected String fToolTipText = null;
    protected Icon fToolIcon;
    protected String fVersion;

    protected TinaContext fContext;
    protected TinaController fController;


    public AbstractTinaToolController() {
        try {
            // If loading the default icon fails, the error is logged and fToolIcon stays null.
            fToolIcon = new ImageIcon(AbstractTinaToolController.class.getResource("/resources/images/DefaultToolIcon.gif"));
        } catch (Exception E) {
            MessageLogger.getInstance().writeError(this,
                    "DefaultToolIcon.gif not found");
        }
        fVersion = null;
    }

    public AbstractTinaToolController(String iName, String iShortname,
                                      String iToolTip, Icon iIcon) {
        // The default constructor runs first, so the default icon is loaded and then replaced by
        // iIcon, which may be null.
        this();
        fToolName = iName;
        fToolShortName = iShortname;
        fToolTipText = iToolTip;
        fToolIcon = iIcon;
    }

    /**
     * Return the version of the tool controller API implemented by this tool.
     *
     * @return The version supported by this tool.
     */
    public int getTinaToolControllerInterfaceVersion() {
        // This is fixed at 2 for every subclass that does not override it.
        return 2;
    }

    public void activate() {
        // fActivated records that the tool has been activated at least once; deactivate clears
        // only fActive.
        fActivated = true;
        fActive = true;
    }

    public void deactivate() {
        fActive = false;
    }

    public String getToolName() {
        return fToolName;
    }

    public String getToolShortName() {
        return fToolShortName;
    }

    public String getToolTipText() {
        return fToolTipText;
    }

    public Icon getToolIcon() {
        return fToolIcon;
    }

    public String getToolVersion() {
        return fVersion;
    }

    public void setContext(TinaContext iContext) {
        // iContext must be non-null. The context keeps its listeners in sets, so calling this
        // again with the same context registers the tool only once.
        fContext = iContext;

        // Sort out which interfaces we implement and add this as a listener
        if (this instanceof TinaContextListener) {
            fContext.addTinaContextListener((TinaContextListener) this);
        }
        if (this instanceof TinaInferredContextListener) {
            fContext.addTinaInferredContextListener((TinaInferredContextListener) this);
        }
        if (this instanceof TinaCurrentDocumentListener) {
            fContext.addCurrentDocumentListener((TinaCurrentDocumentListener) this);
        }
        if (this instanceof TinaLeadElementListener) {
            fContext.addLeadElementListener((TinaLeadElementListener) this);
        }
        if (this instanceof TinaAllElementsListener) {
            fContext.addAllElementsListener((TinaAllElementsListener) this);
        }

    }

    public void setTinaController(TinaController iController) {
        fController = iController;
    }

    public JMenu[] getToolMenus() {
        return new JMenu[0];
    }

    public JComponent[] getToolButtons() {
        return new JComponent[0];
    }

    public void tinaWillQuit() {
    }

    public void tinaDidQuit() {
    }


    public abstract JComponent getNewView(int iViewIndex);
}
