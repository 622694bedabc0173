package edu.belsavel.tina.controller;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

/** A tool of the Tina application: provides its name, icon, views,
 * menus and buttons, and can be activated and deactivated.
 */
public interface TinaToolController extends TinaQuitListener {
	/** The version of this interface. */
	static final int VERSION = 3;

	/** Return an integer that is this interface's version. */
	public int getTinaToolControllerInterfaceVersion();

	/** Return the name of the Tool. */
	public String getToolName();
	/** Return the tool's menu short name. */
	public String getToolShortName();
	/** Return the tool's tool tip text. */
	public String getToolTipText();
	/** Return the tool's icon. */
	public Icon getToolIcon();
	/** Return the tool's version as a String. */
	public String getToolVersion();

	/**
	 * Every tool is also a TinaQuitListener, so implementers must provide that interface's methods
	 * as well.
	 */
	public void setContext(TinaContext context);
	/**
	 * The controller passed here is the one getTinaController is expected to return.
	 */
	public void setTinaController(TinaController tc);
	public TinaController getTinaController();

	/** Create a new view for the given view id. */
	public JComponent getNewView(int viewID);

	/** Activates the tool. */
	public void activate();
	/** Deactivates the tool. */
	public void deactivate();
	/** Return the tool's menus. */
	public javax.swing.JMenu[] getToolMenus();
	/** Return the tool's buttons. */
	public JComponent[] getToolButtons();
}
