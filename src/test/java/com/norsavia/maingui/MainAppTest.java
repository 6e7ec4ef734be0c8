/*
 * Starts the whole application in a new home, where the licence cannot be loaded. It checks that
 * the application reports this and asks to exit with status 1, and that by then it has applied the
 * language and country stored in preferences and the system look and feel. A security manager that
 * allows everything but refuses exit turns the System.exit call into a recorded status, so the
 * test's own JVM keeps running. The finally block puts back the manager, preferences, default
 * locale and windows.
 */
package com.norsavia.maingui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.dashboard.DashboardFrame;
import com.norsavia.dashboard.TestSupport;

import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class MainAppTest {
    @Test
    @SuppressWarnings("removal")
    void startRefusedByLicenceServerExitsWithOne() throws Exception {
        TestSupport.newHome();
        // Language and Country are read from this node; the test expects them to become the
        // default locale.
        Preferences pref = Preferences.userNodeForPackage(DashboardFrame.class);
        pref.put("Language", "en");
        pref.put("Country", "GB");
        Locale locale = Locale.getDefault();
        // -1 marks that no exit has been tried; the wait below treats any value of 0 or more as an
        // exit.
        AtomicInteger status = new AtomicInteger(-1);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty check grants every permission, so only exit is affected.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // The code is stored before the throw, and the throw stops the exit.
                status.set(code);
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            MainApp.main(new String[0]);
            String message = TestSupport.answer("OK");
            assertTrue(message.startsWith("Unable to load license"), message);
            // The exit may come after the message is dismissed, so the test polls for it.
            TestSupport.waitFor(() -> status.get() >= 0);
            assertEquals(1, status.get());
            assertEquals(new Locale("en", "GB"), Locale.getDefault());
            assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        } finally {
            System.setSecurityManager(previous);
            pref.remove("Language");
            pref.remove("Country");
            Locale.setDefault(locale);
            TestSupport.disposeAll();
        }
    }
}
