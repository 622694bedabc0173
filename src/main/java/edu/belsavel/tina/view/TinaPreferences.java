/*
 * Builds a preferences window with a single "General" tab. A combo box of installed look-and-feel
 * class names switches the look and feel and refreshes this window and, if one was given, a root
 * component. A check box mirrors the session's reload-open-files flag and writes each change
 * straight back to the session.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.TinaSession;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TinaPreferences extends JFrame {
    protected JTabbedPane fTabbedPane = new JTabbedPane();
    protected Component fRootComponent = null;
    protected TinaSession fSession;

    public TinaPreferences(TinaSession iSession) {
        this.setTitle("Preferences");
        this.setSize(400, 200);
        fSession = iSession;

        setupGeneralPreferences();

        getContentPane().add(fTabbedPane);
    }

    /**
     * The root component is set only after this(iSession) has built the listeners. That is fine
     * because the combo listener reads fRootComponent only when it fires.
     */
    public TinaPreferences(Component iRootComponent, TinaSession iSession) {
        this(iSession);
        fRootComponent = iRootComponent;
    }

    private void setupGeneralPreferences() {
        UIManager.LookAndFeelInfo[] lLafs = UIManager.getInstalledLookAndFeels();
        String[] lClasses = new String[lLafs.length];
        for (int i = 0; i < lLafs.length; ++i)
            lClasses[i] = lLafs[i].getClassName();
        // The combo starts on the first installed class, not on the look and feel in use.
        final JComboBox lCombo = new JComboBox(lClasses);
        JPanel lPanel = new JPanel();
        lPanel.add(lCombo);
        lCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    UIManager.setLookAndFeel((String) lCombo.getSelectedItem());
                    // Existing components keep their old UI delegates until refreshed, so both
                    // trees are updated.
                    SwingUtilities.updateComponentTreeUI(getContentPane());
                    if (fRootComponent != null)
                        SwingUtilities.updateComponentTreeUI(fRootComponent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Starts from the session's current value.
        final JCheckBox lReload = new JCheckBox("Reload proposals on startup",
            fSession.getReloadOpenFiles());
        lPanel.add(lReload);
        lReload.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fSession.setReloadOpenFiles(lReload.isSelected());
                }
            });
        fTabbedPane.addTab("General", lPanel);
    }

    /**
     * Shows the window on its own, with a fresh session and no root component.
     */
    public static void main(String[] args) {
        TinaPreferences lPref = new TinaPreferences(new TinaSession());
        lPref.setVisible(true);
    }
}
