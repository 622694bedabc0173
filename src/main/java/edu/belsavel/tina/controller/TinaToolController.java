package edu.belsavel.tina.controller;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Interface implemented by Tina tools.
 */

public interface TinaToolController extends TinaQuitListener {

    /**
     * Interface version number, currently 2.
     */
    public static final int VERSION= 2; 
    
    /**
     * Reports which version of this interface the implementation follows.
     */
    public int getTinaToolControllerInterfaceVersion();

    public String getToolName();
    
    public String getToolShortName();
    
    public String getToolTipText(); 
    
    public Icon getToolIcon();
    
    public String getToolVersion();
    
    /** Sets the TinaContext for this tool. */
    public void setContext(TinaContext iContext);

    /** Sets the TinaController for this tool. */
    public void setTinaController(TinaController iController);

    /** Construct a new JComponent for the specified view index. */
    public JComponent getNewView(int iViewIndex);

    /** Notify the tool that it is now active. */
    public void activate();

    /** Notify the tool that it is about to be deactivated. */
    public void deactivate();

    /** Return an array of menus specific to this tool. */
    public JMenu[] getToolMenus();
    
    
    /** Return an array of tool buttons to be added to the toolbar. */
    public JComponent[] getToolButtons();

}
