package com.norsavia.dashboard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.memdb.client.LicenseInfo;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AboutDialogTest {
    @AfterEach
    void closeWindows() throws Exception {
        TestSupport.disposeAll();
    }

    @Test
    void showsLicenceDetailsAndCloses() throws Exception {
        // 100 days ahead in milliseconds; the L keeps the product, 8640000000, in long arithmetic,
        // past the int range.
        long expiry = System.currentTimeMillis() + 100L * 24 * 3600 * 1000;
        AboutDialog dialog = new AboutDialog(null, new LicenseInfo("Acme Water Works", 1, 1, expiry, false));
        // setVisible on a modal dialog blocks, so it runs later on the event thread while answer()
        // clicks OK.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        String shown = TestSupport.answer("OK");
        assertTrue(shown.contains("Acme Water Works"));
        assertTrue(shown.contains(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(expiry))));
        assertTrue(shown.contains("Copyright"));
        assertFalse(dialog.isDisplayable());

        AboutDialog noExpiry = new AboutDialog(null, new LicenseInfo("Acme", 1, 1, 0, false));
        assertTrue(TestSupport.text(noExpiry.getContentPane()).contains("Never"));
    }
}
