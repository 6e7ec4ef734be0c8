/*
 * Starts the desktop app: it sets the default locale from saved user preferences and prefers IPv4,
 * then, on the Swing event thread, runs the system check, applies the native look and feel and
 * shows the dashboard window.
 */
package com.norsavia.maingui;

import com.norsavia.dashboard.DashboardFrame;

import java.awt.EventQueue;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * The main app class (entry point to the app)
 */

public class MainApp
{
    public static void main(final String[] args)
    {
        // Language and country are read from the user node of the dashboard class's package,
        // falling back to English and US when they are unset.
        final Preferences pref = Preferences.userNodeForPackage(DashboardFrame.class);
        final String langCode = pref.get("Language", "en");
        final String countryCode = pref.get("Country", "US");
        Locale.setDefault(new Locale(langCode, countryCode));

        // This is set before the UI starts, so networking done later uses IPv4.
        System.setProperty("java.net.preferIPv4Stack", "true");

        /* Create and display the form */
        EventQueue.invokeLater(() ->
        {
            SystemCheck.doSystemCheck();

            try
            {
                // Set System L&F
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // Set tooltip initial delay
                ToolTipManager.sharedInstance().setInitialDelay(150);
            }
            catch (final Exception ex)
            {
                // A look-and-feel failure is only logged, and the dashboard still opens with the
                // default look.
                System.err.println(ex.getMessage());
                ex.printStackTrace(System.err);
            }

            // Start the app
            new DashboardFrame().setVisible(true);
        });
    }
}
