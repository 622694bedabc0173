package edu.belsavel.tina;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * INVALIDICON is built during class initialization, so a missing image resource makes loading this
 * class fail.
 */
public class TinaConstants {


    /**
     * The color to use in components to indicate invalid input
     */
    public static final Color INVALIDCOLOR = Color.pink;

    /**
     * The icon to use in components to indicate invalid input
     */
    public static final ImageIcon INVALIDICON = new ImageIcon(TinaConstants.class.getResource("/resources/images/InvalidIcon.gif"));

    /**
     * The icons that tell whether diagnostics are asserted: none, or errors (the invalid icon).
     */
    public static final ImageIcon VALIDICON = new ImageIcon(TinaConstants.class.getResource("/resources/images/ValidIcon.gif"));
    public static final ImageIcon ERRORICON = INVALIDICON;
}
