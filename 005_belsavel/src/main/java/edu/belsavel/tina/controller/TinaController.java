package edu.belsavel.tina.controller;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

/**
Defines the interface that various parts of a Tina application must
query in order to discover the correct information about the environment.
For example, view managers and tools must ask for the correct help to
display, the name of their application, and the name of their author.

@see TinaToolController
@see TinaViewManager
**/
public interface TinaController {
    /**************************************************************************/
    /**************************** Editability *********************************/
    /**************************************************************************/

    /**
     * Allows a tool or other adaptor to declare that the application is
     * now editable or read only.
     *
     * @param newEditableStatus the read-only status of the application
     **/
    public void setEnabled(boolean newEditableStatus);
    
    /**************************************************************************/
    /***************************** Global Context *****************************/
    /**************************************************************************/

    /**
     * Returns the global context for the application.
     **/
    public TinaContext getContext();
    
    /**************************************************************************/
    /**************************** Global Edits ********************************/
    /**************************************************************************/

    /**
     * Returns the default edit adaptor, which the tools can use instead of
     * having to maintain their own set of abstract Edit actions.  The
     * adaptor itself can be changed at any time to cause the menu enabling
     * to change.  Also, the programmer must is free to enable copy, paste,
     * cut, and duplicate (or not) at any time, manually.  When the current undo
     * edit adaptor is changed, the actions are all enabled based on the enabled
     * status of the abstract actions.  Note that each action must have an
     * actionPerformed method that calls the same public method of the adaptor.
     * This gives each tool the flexibility to customize its response at will.
     **/
    public TinaEditSupport getEditSupport();
    
    /**************************************************************************/
    /************************** Status Reporting ******************************/
    /**************************************************************************/

    /**
     * Displays the given text.  If the text is null or an empty string, the
     * status bar is reset to display the controller's standard message.
     *
     * @param statusText text to display in the application status bar. If
     *        undefined or null then default text is displayed
     */
    public void setStatusText(String statusText);

    //* * * * * * * * * * * * * Tool GUI Locator * * * * * * * * * * * * *

    /**
     * <p>Provides a way for editor tools to find a map of menu items
     * given the name of a top level menu.  This will make the tool
     * much more insensitive to edits or changes in the menu bar.
     *
     * <p>The controller stores the mapping between menu name and
     * editor tool menu.
     *
     * @param menuKey name for the top-level menu of interest
     * @return a map of all items in the menu defined by <code>menuKey</code>
     **/
    public Map findAll(String menuKey);

    /**
     * <p>This method is a convenience method for tools that want to add status
     * bar objects, ranging from text fields to buttons.</p>
     *
     * <p>For each specific tool, this sort of thing should be implemented using
     * a factory method and a new status bar bean, or using a method of the
     * controller that maps from remote beans to the internal parent.
     *
     * @param requestingTool <code>TinaToolController</code> requesting that
     *        the status bar component be added to the status bar
     * @param statusBarComponent <code>JComponent</code> for the status bar
     * @see findAll
     */
    public void addStatusBarComponent(TinaToolController requestingTool
            , JComponent statusBarComponent);

    /**
     * Removes <code>statusBarComponent</code> from the status bar.  The tools
     * are expected to keep track of their own components that are added and
     * remove them when necessary.
     *
     * @param requestingTool <code>TinaToolController</code> requesting that
     *        the status bar component be removed from the status bar
     * @param statusBarComponent <code>JComponent</code> for the status bar
     **/
    public void removeStatusBarComponent(TinaToolController requestingTool
            , JComponent statusBarComponent);

    /**************************************************************************/
    /**************************** File Management *****************************/
    /**************************************************************************/

    /**
     * <p>Opens a file that the user has specified.  This can fail if the
     * user has canceled.
     **/
    public void openFile(File fileToOpen);

    /**
     * <p>Saves the document being edited.  This can fail if the user has
     * canceled or not specified a unique name.  Any windows that are
     * closed during this process are not closed until the user has
     * successfully saved.
     **/
    public void saveDocument();

    /**
     * <p>Returns the browsable temporary directory for the given controller.
     * The directory must be created by the caller, but exists already
     * whenever the application is running.  After assembling the required files,
     * the directory and its contents should be deleted.  This directory may
     * be placed in a slightly different out of the way location for unix
     * platforms.
     **/
    public File getTemporaryDirectory();

    /**
     * <p>Returns the readable application name for this application.</p>
     **/
    public String getApplicationName();

    /**
     * <p>Returns the application version for this running application.</p>
     **/
    public String getApplicationVersion();

    /**
     * Allows a tool to easily interface with the menu bar to show the task
     * progress bar.
     *
     * @param progressVisible the new visibility state of the task display
     **/
    public void setTaskManagementVisible(boolean progressVisible);

    /**************************************************************************/
    /************************** Plug In Management ****************************/
    /**************************************************************************/

    /**
     * <p>Provides a raw collection of all tools and view adaptors loaded
     * into the JVM.</p>
     **/
    public Collection getLoadedPlugIns();

}
