/*
 * Builds a small preferences frame with a single "General" tab that edits settings as soon as they
 * change, with no apply step. One combo box lists the installed look-and-feel class names; picking
 * one switches the look and feel and repaints this frame and, if given, an outer root component.
 * Three check boxes start from flags read from the TinaSession and write each change straight back
 * to it. The session must be stored before the tab is built, because the check boxes read it while
 * they are created.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.TinaSession;

import java.awt.Component;
import java.awt.Container;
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
    
    protected JTabbedPane   fTabbedPane = new JTabbedPane();
    /**
     * Stays null with the one-argument constructor, in which case a look-and-feel change repaints
     * only this frame.
     */
    protected Component     fRootComponent = null;
    protected TinaSession   fSession;
    
    
    /**
     * TinaPreferences contructor
     */
    public TinaPreferences(TinaSession aSession) {
        setTitle("Preferences");
        setSize(400, 200);
        // Must come before setupGeneralPreferences, which reads the session's flags to set up the
        // check boxes.
        fSession= aSession;
        setupGeneralPreferences();
        getContentPane().add(fTabbedPane);
    }
    
    /**
     * TinaPreferences constructor for visual layout preferences
     * @param aRootComponent The Tina Visual layout component you want to update if the L&F is changed
     */
    public TinaPreferences(Component aRootComponent, TinaSession aSession) {
        this(aSession);
        // Set after the delegated constructor has built the tab; the combo listener reads this
        // field only when a selection is made, so it still sees the value.
        fRootComponent = aRootComponent;
    }
    
    /**
     * Adds all of the general preferences to the fTabbedPane
     * Sets up any associated listeners
     */
    private void setupGeneralPreferences() {
        
        UIManager.LookAndFeelInfo lInfo[] = UIManager.getInstalledLookAndFeels();
        final String[] lLookAndFeels = new String[lInfo.length];
        for (int i = 0; i < lInfo.length; i++) {
            // The combo holds full class names, so the selected item can be passed directly to
            // UIManager.setLookAndFeel.
            lLookAndFeels[i] = lInfo[i].getClassName();
        }
        final JComboBox lCombo = new JComboBox(lLookAndFeels);
        final Container lPanel = new JPanel();
        lPanel.add(lCombo);
        lCombo.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent aEvent) {
        		try {
	        		UIManager.setLookAndFeel((String)lCombo.getSelectedItem());
	        		// Existing components keep their old UI delegates until updateComponentTreeUI
	        		// walks their tree again.
	        		SwingUtilities.updateComponentTreeUI(TinaPreferences.this.getContentPane());
	        		if(fRootComponent!= null) {
	        		    SwingUtilities.updateComponentTreeUI(fRootComponent);
	        		}
        		} catch (Exception aEx) {
        		    // If the look and feel cannot be set, the stack trace is printed and the
        		    // repaint steps after it are skipped.
        		    aEx.printStackTrace();
        		}
        	}
        });
        // The box starts from the session's current flag, and each click writes the new state back
        // immediately.
        final JCheckBox lReload = new JCheckBox("Reload proposals on startup", fSession.getReloadOpenFiles());
        lPanel.add(lReload);
        lReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aEvent) {
                fSession.setReloadOpenFiles(lReload.isSelected());
            }
        });
        final JCheckBox lFolderAsProp = new JCheckBox("Create a folder for each proposal", fSession.getFolderAsProposal());
        lPanel.add(lFolderAsProp);
        lFolderAsProp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aEvent) {
                fSession.setFolderAsProposal(lFolderAsProp.isSelected());
            }
        });
        final JCheckBox lEnableUndoStack = new JCheckBox("Enable the undo stack", fSession.getEnableUndoStack());
        lPanel.add(lEnableUndoStack);
        lEnableUndoStack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aEvent) {
                fSession.setEnableUndoStack(lEnableUndoStack.isSelected());
            }
        });
        fTabbedPane.addTab("General", lPanel);        
    }    
    
    public static void main(String[] args) {
        new TinaPreferences(new TinaSession()).setVisible(true);
    }
}
