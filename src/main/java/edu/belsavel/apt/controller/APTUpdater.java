package edu.belsavel.apt.controller;

import edu.belsavel.tina.view.TinaURLDisplay;
import edu.belsavel.utilities.BrowserLauncher;
import edu.belsavel.utilities.metrics.PerformanceMetricAction;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Utility class for updating APT.
 */
public class APTUpdater {

    // Pattern for matching version string (i.e. "1.x").
    private static final String VERSION_REGEXP = "^\\d+\\.\\d+.*";

    // URL for download root.
    private static final String sDownloadRoot = "https://downloads.example/apt/external/downloads/installers/";

    // URL for the latest APT version.
    private static final String sVersionURL = sDownloadRoot + "APT.version";

    // URL with installer names.
    private static final String sInstallersRoot = sDownloadRoot + "Installers/";
    private static final String sInstallerNamesURL = sInstallersRoot + "installers.properties";

    // An <code>ExecutorService</code> with which to monitor the message file from the Web server
    private static final ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();

    // Current version of APT.
    private static String sCurrentVersion = null;

    /**
     * Latest version read from the server. It stays null until a response matches VERSION_REGEXP,
     * and a later non-matching response keeps the previous value.
     */
    private static String sLatestVersion = null;

    // An <code>Action</code> which hooks up to a button that we only want to enable when there's an update available.
    public static Action DownloadUpdate = new PerformanceMetricAction("Download APT Update...") {
        public void actionPerformedMetrics(ActionEvent event) {
            BrowserLauncher.openURL(getInstallerDownloadURL(), true);
            TinaOptionPane.showMessageDialog(null,
                    "<html>APT version " + sLatestVersion + " should now be downloading.<p>Please quit APT before running the new installer.</html>",
                    "APT Update", JOptionPane.WARNING_MESSAGE);
        }
    };

    /**
     * Attempts to determine what the latest version of APT is.
     */
    public static void getLatestVersion() throws MalformedURLException, IOException {
        // The server text is trimmed so a trailing newline does not stop the version pattern from
        // matching.
        String latestVersion = TinaURLDisplay.getURLText(new URL(sVersionURL)).trim();
        if (latestVersion.matches(VERSION_REGEXP)) {
            sLatestVersion = latestVersion;
        }
        // The download action is enabled only when the server reports a version different from
        // this one.
        DownloadUpdate.setEnabled(isOutOfDate());
        DownloadUpdate.putValue(Action.NAME, "Download APT " + sLatestVersion);
    }

    /**
     * Determines whether or not this version of APT is out of date.
     */
    public static boolean isOutOfDate() throws MalformedURLException, IOException {
        // Null or empty means no usable server version. Any difference from the current version
        // counts, not only a higher one.
        return sLatestVersion != null && !sLatestVersion.isEmpty() && !sLatestVersion.equals(sCurrentVersion);
    }


    /**
     * Returns a URL that points to an APT installer with which to update the currently-running APT instance.
     */
    private static String getInstallerDownloadURL() {

        // Default to a web page explaining how to download APT if we can't figure out a more direct URL.
        String installerURL = sDownloadRoot + "install.html";

        // Go find the explicit URL for the proper APT installer.
        try {

            // Determine the operating system.
            String osName = System.getProperty("os.name").substring(0, 3).toLowerCase();

            // Determine if we're running in 64- or 32-bit mode.
            String bits = System.getProperty("os.arch").contains("64") ? "64" : "32";

            // Load an installers property file that tells us where to find the right installer.
            Properties installers = new Properties();
            // Keys are the first three letters of os.name in lower case, a dot, and the bitness.
            // For example "Windows 10" on "amd64" gives "win.64".
            try (InputStream in = new URL(sInstallerNamesURL).openStream()) {
                installers.load(in);
            }

            // Find the right installer.
            String installer = installers.getProperty(String.format("%s.%s", osName, bits));

            // If we found an installer file name, make a URL to go with it.
            if (installer != null) {
                // Installer names in the properties file are relative to the Installers directory.
                installerURL = sInstallersRoot + installer;
            }

        } catch (IOException e) {
            // Any failure to fetch or read the properties leaves the install.html page as the
            // result.
            e.printStackTrace();
        }

        // Return our best guess at a URL from which an APT installer should be possible.
        return installerURL;

    }

    /**
     * Monitor the message file at the given URL for updates.  Display the file after each check.
     */
    public static void monitorMessageURL(
            final Component iComponent,
            final URL iURL,
            String iCurrentVersion,
            int intervalSeconds) {
        // Set before scheduling so the first check, which runs at once, compares against this
        // version.
        sCurrentVersion = iCurrentVersion;
        // Fixed delay counts from the end of each check, so a slow fetch pushes the next one back.
        sExecutorService.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Every exception is caught, because a scheduled task that throws is never run
                // again.
                try {
                    getLatestVersion();
                    if (isOutOfDate()) {
                        TinaURLDisplay.showURL(iComponent, "APT Message", iURL, new Action[]{DownloadUpdate});
                    } else {
                        TinaURLDisplay.showURL(iComponent, "APT Message", iURL, new Action[0]);
                    }
                } catch (Exception e) {
                }
            }
        }, 0, intervalSeconds, TimeUnit.SECONDS);
    }

}
