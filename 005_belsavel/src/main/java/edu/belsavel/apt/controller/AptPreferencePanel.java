package edu.belsavel.apt.controller;

import edu.belsavel.tina.controller.AptPreferences;
import edu.belsavel.tina.view.DefaultTinaPreferencePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Preferences dialog with HST and JWST tabs. applyPreferences writes every box back to the
 * preferences.
 */
public class AptPreferencePanel extends DefaultTinaPreferencePanel {

    // Labels for various checkboxes.
    private static final String OTHER_TIME_UNITS = "Allow Other Time Units for Exposures";
    private static final String FORCE_TEST = "Submission Client Makes Test Submissions by Default";
    private static final String WARN_WHEN_TEST = "Warn When Making a Test Submission";
    private static final String EDIT_V3 = "Edit V3 Angles for JWST";

    private final AptPreferences fPreferences;

    private final JCheckBox fOtherTimeUnits = new JCheckBox(OTHER_TIME_UNITS);
    private final JCheckBox fForceTest = new JCheckBox(FORCE_TEST);
    private final JCheckBox fWarnWhenTest = new JCheckBox(WARN_WHEN_TEST);
    private final JCheckBox fEditV3Angles = new CheckBoxWithAnalytics(EDIT_V3);
    private final JCheckBox fIgnoreMsaStuckShutters = new CheckBoxWithAnalytics("Ignore Stuck MSA Shutters");
    private final JCheckBox fHighPrecisionPointings = new CheckBoxWithAnalytics("High precision pointings report");
    private final JCheckBox fBulkLoadInSQL = new CheckBoxWithAnalytics("Bulk Load MSA Configs In SQL");
    private final JLabel fBulkLoadPathLabel = new JLabel("Bulk Load Path", JLabel.RIGHT);
    private final JTextField fBulkLoadPath = new JTextField();

    public AptPreferencePanel(AptPreferences iPreferences) {
        super(iPreferences);
        // Keeps the bulk-load path field and its label enabled only while the bulk-load box is
        // checked.
        fBulkLoadInSQL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setBulkLoadFieldsEnabled(fBulkLoadInSQL.isSelected());
            }
        });
        // Must be assigned before the setup calls below, which read the stored values from it.
        fPreferences = iPreferences;
        // Call order sets tab order: HST first, then JWST.
        setupHstPreferences();
        setupJwstPreferences();
    }

    /**
     * Set up panel containing HST preferences.
     */
    private void setupHstPreferences() {

        // Arrange preferences in a vertical arrangement of checkboxes.
        Box hstBox = Box.createVerticalBox();

        // Other time units preference.
        fOtherTimeUnits.setSelected(fPreferences.getAllowOtherTimeUnits());
        hstBox.add(fOtherTimeUnits);

        // Test submission preference for the submission client.
        fForceTest.setSelected(fPreferences.getForceTest());
        hstBox.add(fForceTest);

        // Warning preference for test submissions.
        fWarnWhenTest.setSelected(fPreferences.getWarnWhenTest());
        hstBox.add(fWarnWhenTest);

        // Add the HST tab.
        fTabbedPane.addTab("HST", hstBox);
    }

    /**
     * Set up panel containing JWST preferences.
     */
    private void setupJwstPreferences() {

        // Arrange preferences in a vertical arrangement of checkboxes.
        Box jwstBox = Box.createVerticalBox();

        // Edit V3 Angles preferences.
        fEditV3Angles.setSelected(fPreferences.getEditV3Angles());
        jwstBox.add(fEditV3Angles);
        // Empty labels act as vertical spacing between the checkboxes.
        jwstBox.add(new JLabel(""));

        // Stuck MSA shutters preference, only shown in BelsaVel mode
        fIgnoreMsaStuckShutters.setSelected(fPreferences.getIgnoreMsaStuckShutters());
        // The box is loaded from preferences even when hidden. applyPreferences then writes the
        // stored value back unchanged outside BelsaVel mode.
        if (AptController.isBelsavelMode()) {
            jwstBox.add(fIgnoreMsaStuckShutters);
            jwstBox.add(new JLabel(""));
        }

        // Precise pointings
        fHighPrecisionPointings.setSelected(fPreferences.getHighPrecisionPointingsReports());
        fBulkLoadInSQL.setSelected(fPreferences.getBulkLoadInSQL());
        fBulkLoadPath.setText(fPreferences.getBulkLoadPath());
        setBulkLoadFieldsEnabled(fBulkLoadInSQL.isSelected());
        jwstBox.add(fHighPrecisionPointings);
        jwstBox.add(new JLabel(""));

        // Add the JWST tab.
        fTabbedPane.addTab("JWST", jwstBox);

    }

    private void setBulkLoadFieldsEnabled(boolean b) {
        fBulkLoadPath.setEnabled(b);
        fBulkLoadPathLabel.setEnabled(b);
    }

    /**
     * Copies every field, including controls not added to a tab, so each setter runs on every
     * apply.
     */
    @Override
    protected void applyPreferences() {

        // Copy the panel's settings into the preferences.
        fPreferences.setAllowOtherTimeUnits(fOtherTimeUnits.isSelected());
        fPreferences.setForceTest(fForceTest.isSelected());
        fPreferences.setWarnWhenTest(fWarnWhenTest.isSelected());
        fPreferences.setEditV3Angles(fEditV3Angles.isSelected());
        fPreferences.setIgnoreMsaStuckShutters(fIgnoreMsaStuckShutters.isSelected());
        fPreferences.setHighPrecisionPointingsReports(fHighPrecisionPointings.isSelected());
        fPreferences.setBulkLoadInSQL(fBulkLoadInSQL.isSelected());
        // An empty field is stored as an empty string.
        fPreferences.setBulkLoadPath(fBulkLoadPath.getText());
        super.applyPreferences();
    }

}
