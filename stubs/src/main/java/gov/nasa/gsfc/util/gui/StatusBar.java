/*
 * Stand-in for the status bar of the gov.nasa.gsfc.util library, which no registry serves.
 * Written for this project from its callers: a panel with components on the left and one in the
 * center.
 */
package gov.nasa.gsfc.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class StatusBar extends JPanel {

    protected JPanel fLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    protected Component fCenter;

    public StatusBar() {
        super(new BorderLayout());
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        add(fLeft, BorderLayout.WEST);
    }

    public void addLeftComponent(Component iComponent) {
        fLeft.add(iComponent);
        revalidate();
    }

    public void setCenterComponent(Component iComponent) {
        if (fCenter != null) {
            remove(fCenter);
        }
        fCenter = iComponent;
        add(fCenter, BorderLayout.CENTER);
        revalidate();
    }

    public Component getCenterComponent() {
        return fCenter;
    }
}
