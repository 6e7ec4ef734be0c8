/*
 * Exercises the data links window and its helpers in a fresh home directory. Each test saves link
 * configs into the data-link directory and writes memdb group files of name=value lines. It then
 * opens the frame and waits until its table model lists the expected number of rows. The tests
 * drive buttons and menus by field name and check rows, opened windows, edited files and saved
 * preferences. Tests call newHome at their start and disposeAll at their end, and the purge test
 * closes its own model.
 */
package com.norsavia.dashboard.datalinks;

import static com.norsavia.dashboard.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.common.PlatformSettings;
import com.norsavia.dashboard.apps.AppPreferences;
import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.datalinks.LinkTagInfo;
import com.norsavia.datalinks.ModbusLinkConfig;
import com.norsavia.datalinks.ui.DataLinkConfigEditorFrame;
import com.norsavia.memdb.client.gui.Browser;
import com.norsavia.memdb.modbus.ModbusServerConfigEditorFrame;
import com.norsavia.memdb.opcserver.OpcUaServerConfigEditorFrame;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class DataLinksFrameTest {

    /**
     * Builds a Modbus config that reads the given variables from one group; each variable v gets
     * tag name "D" + v, for example "x" becomes "Dx".
     */
    static AbstractDataLinkConfig config(String group, String... vars) {
        AbstractDataLinkConfig c = new ModbusLinkConfig();
        c.setReadTags(group, Arrays.stream(vars).map(v -> new LinkTagInfo("D" + v, v)).toArray(LinkTagInfo[]::new));
        return c;
    }

    static File link(String name, AbstractDataLinkConfig c) throws Exception {
        File f = new File(PlatformSettings.GetDataLinkDirectory(), name + PlatformSettings.DATALINK_EXTENSION);
        c.save(f);
        // Returned canonical so that it compares equal to the canonical file reported by the
        // editor.
        return f.getCanonicalFile();
    }

    static File group(String name, String... lines) throws Exception {
        File f = new File(PlatformSettings.GetDirectory("memdb"), name + ".properties");
        // One line per tag. In these tests a suffix after a comma shows up as the quality: ",1"
        // reads back as WARNING, ",2" as BAD, and no suffix as GOOD.
        Files.write(f.toPath(), List.of(lines));
        return f;
    }

    static DataLinksFrame frame(int rows) throws Exception {
        DataLinksFrame[] f = new DataLinksFrame[1];
        onEdt(() -> {
            f[0] = new DataLinksFrame();
            f[0].setVisible(true);
        });
        // Rows fill in asynchronously, so the frame is returned only after the expected count is
        // listed.
        waitFor(() -> f[0].linksTableModel.getRowCount() == rows);
        return f[0];
    }

    static void select(DataLinksFrame f, int row) throws Exception {
        onEdt(() -> ((JTable) field(f, "linksTable")).setRowSelectionInterval(row, row));
    }

    static long windows(Class<?> type) {
        // Counts displayable windows, so a hidden window that has not been disposed still counts
        // and a disposed one does not.
        return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isDisplayable()).count();
    }

    static List<Object> row(TableModel m, int r) {
        List<Object> cells = new ArrayList<>();
        for (int c = 0; c < m.getColumnCount(); c++) {
            cells.add(m.getValueAt(r, c));
        }
        return cells;
    }

    @Test
    void listsLinksWithStatusAndSavesEdits() throws Exception {
        newHome();
        link("b", new ModbusLinkConfig());
        link("a", new ModbusLinkConfig());
        DataLinksFrame f = frame(2);
        // "a" is listed before "b" although it was saved second, with status Stopped and auto
        // start off.
        assertEquals(List.of("a", "Stopped", false), row(f.linksTableModel, 0).subList(0, 3));
        onEdt(() -> {
            JTable t = field(f, "linksTable");
            // Columns 2 to 4 hold auto start, retries and priority. Disposing the frame and
            // opening a new one shows that the edits were saved.
            t.setValueAt(true, 1, 2);
            t.setValueAt(-1, 1, 3);
            t.setValueAt(1, 1, 4);
            f.dispose();
        });
        assertEquals(List.of("b", "Stopped", true, -1, 1), row(frame(2).linksTableModel, 1));
        disposeAll();
    }

    @Test
    void newLinkOpensTheEditorOnANewConfigOfTheChosenType() throws Exception {
        newHome();
        DataLinksFrame f = frame(0);
        click(f, "newLinkButton");
        NewDataLinkDialog d = awaitWindow(NewDataLinkDialog.class, x -> true);
        onEdt(() -> ((JComboBox<?>) field(d, "typeComboBox")).setSelectedItem("OPC UA Client"));
        answer("OK");
        DataLinkConfigEditorFrame e = awaitWindow(DataLinkConfigEditorFrame.class, x -> true);
        // A new link has no saved file yet, and the editor shows the type chosen in the dialog.
        assertNull(e.getSavedFile());
        assertTrue(text(e.getContentPane()).startsWith("Type: OPC UA Client"));
        click(f, "newLinkMenu");
        answer("Cancel");
        // Cancelling the second dialog, opened from the menu, leaves only the first editor open.
        onEdt(() -> assertEquals(1, windows(DataLinkConfigEditorFrame.class)));
        disposeAll();
    }

    @Test
    void openShowsTheSelectedLinkOnceByButtonMenuAndDoubleClick() throws Exception {
        newHome();
        File a = link("a", config("G", "x"));
        DataLinksFrame f = frame(1);
        select(f, 0);
        click(f, "editLinkButton");
        DataLinkConfigEditorFrame e = awaitWindow(DataLinkConfigEditorFrame.class, x -> true);
        assertEquals(a, e.getSavedFile().getCanonicalFile());
        // The editor lists each read group with its tag-to-variable mappings, so the config saved
        // by link is the one that was loaded.
        assertTrue(text(e.getContentPane()).contains("group G:\n  Dx -> x"));
        click(f, "openLinkMenu");
        onEdt(() -> {
            JTable t = field(f, "linksTable");
            // A synthetic click with click count 2 at (5, 5) falls on row 0; with the open menu
            // before it, the single editor must still be the only one.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            assertEquals(1, windows(DataLinkConfigEditorFrame.class));
        });
        disposeAll();
    }

    @Test
    void deleteIsRefusedWhileRunningThenPurgesUnsharedTagsAndTheFile() throws Exception {
        newHome();
        File g = group("G", "x=1", "y=2", "z=3");
        File a = link("a", config("G", "x", "y"));
        link("b", config("G", "y"));
        DataLinksFrame f = frame(2);
        DataLinkTableModel m = f.linksTableModel;
        select(f, 0);
        click(f, "startLinkButton");
        // The test waits for the status code the model reports after starting, and later for the
        // one it reports after stopping.
        waitFor(() -> m.getStatus(0) == 0);
        click(f, "delLinkButton");
        // Delete is refused with a message while the link runs.
        assertTrue(answer("OK").contains("still running"));
        click(f, "stopLinkButton");
        waitFor(() -> m.getStatus(0) == 4);
        click(f, "delLinkButton");
        // The confirmation names the file path.
        assertTrue(answer("Yes").contains(a.getPath()));
        waitFor(() -> m.getRowCount() == 1);
        assertFalse(a.exists());
        // x is purged because only "a" reads it, y stays because "b" also reads it, and z stays
        // because no link reads it.
        assertEquals(List.of("y=2", "z=3"), Files.readAllLines(g.toPath()));
        disposeAll();
    }

    @Test
    void startRunsTheLinkAndSchedulesALoggedLicenceCheckThenStopStopsIt() throws Exception {
        newHome();
        link("a", new ModbusLinkConfig());
        // A one-byte file with the link extension cannot be loaded, so starting it gives an "Error
        // (" status instead of Running.
        Files.write(new File(PlatformSettings.GetDataLinkDirectory(), "bad.glink").toPath(), new byte[]{1});
        DataLinksFrame f = frame(2);
        DataLinkTableModel m = f.linksTableModel;
        select(f, 1);
        click(f, "startMenu");
        waitFor(() -> m.getValueAt(1, 1).toString().startsWith("Error ("));
        select(f, 0);
        click(f, "startLinkButton");
        waitFor(() -> "Running".equals(m.getValueAt(0, 1)));
        onEdt(() -> {
            assertTrue(f.licCheckTimer.isRunning());
            // Starting a link arms the licence-check timer with a 5000 ms initial delay.
            assertEquals(5000, f.licCheckTimer.getInitialDelay());
        });
        // The timer's listener is fired by hand instead of waiting for the delay; the check must
        // end without showing any dialog.
        SwingUtilities.invokeLater(() -> f.licCheckTimer.getActionListeners()[0].actionPerformed(null));
        Thread.sleep(500);
        onEdt(() -> assertNull(showing(JDialog.class, d -> true)));
        click(f, "stopLinkButton");
        waitFor(() -> "Stopped".equals(m.getValueAt(0, 1)));
        disposeAll();
    }

    @Test
    void viewerShowsLiveTagsHidesSectionsAndStopsListeningOnClose() throws Exception {
        newHome();
        File r = group("R", "x=1");
        group("W", "w=7");
        AbstractDataLinkConfig c = config("R", "x");
        c.setWriteTags("W", new LinkTagInfo("Dw", "w"));
        link("a", c);
        DataLinksFrame f = frame(1);
        select(f, 0);
        click(f, "viewLinkTagsButton");
        RealtimeDataLinkTagsViewer v = awaitWindow(RealtimeDataLinkTagsViewer.class, x -> true);
        RealtimeDataLinkTagsViewer.RealtimeDataModel tm = v.tableModel;
        // Read rows come first, so row 0 is x from group R and row 1 is w from group W.
        waitFor(() -> "1".equals(tm.getValueAt(0, 2)) && "7".equals(tm.getValueAt(1, 2)));
        Thread.sleep(500); // the listener takes its first values after the first read
        group("R", "x=2.5,1");
        // Rewriting the group file with a ",1" suffix updates both the value and the quality
        // column of the open viewer.
        waitFor(() -> "2.5".equals(tm.getValueAt(0, 2)) && "WARNING".equals(tm.getValueAt(0, 6)));
        click(v, "viewReadTagsCB");
        // Hiding read tags leaves only the write row; hiding write tags as well leaves no rows.
        waitFor(() -> tm.getRowCount() == 1 && "Dw".equals(tm.getValueAt(0, 0)));
        click(v, "viewWriteTagsCB");
        waitFor(() -> tm.getRowCount() == 0);
        click(f, "viewLinkTagsMenu");
        // The menu brings back the open viewer instead of opening a second one.
        onEdt(() -> assertEquals(1, windows(RealtimeDataLinkTagsViewer.class)));
        click(v, "closeButton");
        // Closing must remove the viewer from the frame's list and end both listener threads.
        waitFor(() -> f.realtimeViewers.isEmpty() && !tm.readTagsListenerThread.isAlive() && !tm.writeTagsListenerThread.isAlive());
        disposeAll();
    }

    @Test
    void toolWindowsOpenOnceAndTheBrowserListsTagValues() throws Exception {
        newHome();
        group("Plant", "t1=4,1");
        DataLinksFrame f = frame(0);
        // Every tool is opened once by its button and once by its menu, and each must still have
        // only one window.
        for (String b : List.of("dbBrowserButton", "browseDBMenu", "modbusServerB", "modbusServerMenu", "opcUaServerB", "opcUaServerMenu")) {
            click(f, b);
        }
        onEdt(() -> {
            for (Class<?> type : List.of(Browser.class, ModbusServerConfigEditorFrame.class, OpcUaServerConfigEditorFrame.class)) {
                assertEquals(1, windows(type), type.getName());
            }
            Browser br = field(f, "dbBrowser");
            ((JList<?>) field(br, "groups")).setSelectedIndex(0);
            // The browser lists the tag with its value and with WARNING for the ",1" suffix.
            assertEquals(List.of("t1", "4", "WARNING"), row(field(br, "tags"), 0));
        });
        disposeAll();
    }

    @Test
    void settingsShowTheSavedStandbyValuesAndSaveOnlyOnOk() throws Exception {
        newHome();
        AppPreferences p = AppPreferences.getAppPreferences();
        int hours = p.getMaxStandbyAppValidHours(), diff = p.getMaxStandbyAppValidFileDifference();
        boolean warn = p.IsWarnStandbyExpiry();
        // The preferences object is shared beyond this test, so the original values are restored
        // in finally even when an assertion fails.
        try {
            p.setMaxStandbyAppValidHours(30);
            p.setMaxStandbyAppValidFileDifference(4096);
            p.setWarnStandbyExpiry(false);
            DataLinksFrame f = frame(0);
            click(f, "settingsMenu");
            SettingsDialog s = awaitWindow(SettingsDialog.class, x -> true);
            onEdt(() -> {
                JSpinner h = field(s, "validHoursSpinner"), d = field(s, "fileDifferenceSpinner");
                JCheckBox w = field(s, "warnExpiryCheckBox");
                // The dialog opens with the saved values, not defaults.
                assertEquals(List.of(30, 4096, false), List.of(h.getValue(), d.getValue(), w.isSelected()));
                h.setValue(12);
                d.setValue(100);
                w.setSelected(true);
            });
            answer("OK");
            assertEquals(List.of(12, 100, true), List.of(p.getMaxStandbyAppValidHours(), p.getMaxStandbyAppValidFileDifference(), p.IsWarnStandbyExpiry()));
            click(f, "settingsMenu");
            SettingsDialog s2 = awaitWindow(SettingsDialog.class, x -> x != s);
            onEdt(() -> ((JSpinner) field(s2, "validHoursSpinner")).setValue(99));
            answer("Cancel");
            // Cancel discards the change to 99 and keeps the value saved by OK.
            assertEquals(12, p.getMaxStandbyAppValidHours());
        } finally {
            p.setMaxStandbyAppValidHours(hours);
            p.setMaxStandbyAppValidFileDifference(diff);
            p.setWarnStandbyExpiry(warn);
            disposeAll();
        }
    }

    @Test
    void purgeSharesTagsByGroupIgnoringCaseAndLinksWithoutReadTags() throws Exception {
        newHome();
        File g = group("G", "x=1", "y=2");
        File h = group("H", "q=1");
        File a = link("a", config("G", "x", "y"));
        link("b", config("g", "y"));
        File c = link("c", config("H", "q"));
        link("d", config("H"));
        File e = new File(a.getParentFile(), "e.glink");
        Files.write(e.toPath(), new byte[]{1});
        DataLinkTableModel m = new DataLinkTableModel();
        // The model is created without a frame and lists all five files, including the unloadable
        // e.glink.
        waitFor(() -> m.getRowCount() == 5);
        // a config that fails to load may share the group, so nothing is purged
        assertThrows(IOException.class, () -> m.purgeLinkTags(c));
        assertEquals(List.of("q=1"), Files.readAllLines(h.toPath()));
        assertTrue(e.delete());
        waitFor(() -> m.getRowCount() == 4);
        // Group names match ignoring case, so "b" reading y from "g" keeps y in G. Link "d" names
        // group H but reads no tags, so it does not keep q, and the file for H is removed once its
        // last tag is purged.
        m.purgeLinkTags(a);
        m.purgeLinkTags(c);
        assertEquals(List.of("y=2"), Files.readAllLines(g.toPath()));
        assertFalse(h.exists());
        // The model was not created by a frame, so the test closes it itself.
        m.close();
        disposeAll();
    }

    @Test
    void viewerRowsAreReadThenWriteTagsWithUnsetLimitsBlank() throws Exception {
        newHome();
        group("R", "x=1");
        group("W", "w=3,2");
        AbstractDataLinkConfig c = new ModbusLinkConfig();
        // x gets limit and description arguments (-5, 10, 0.5, "Flow"), while y has none and is
        // missing from group R.
        c.setReadTags("R", new LinkTagInfo("Dx", "x", -5, 10, 0.5, "Flow"), new LinkTagInfo("Dy", "y"));
        // w gets 0, Double.MAX_VALUE and 0 as its numeric arguments.
        c.setWriteTags("W", new LinkTagInfo("Dw", "w", 0, Double.MAX_VALUE, 0, ""));
        File a = link("a", c);
        RealtimeDataLinkTagsViewer[] v = new RealtimeDataLinkTagsViewer[1];
        onEdt(() -> v[0] = new RealtimeDataLinkTagsViewer(a));
        RealtimeDataLinkTagsViewer.RealtimeDataModel tm = v[0].tableModel;
        // The viewer is built without a frame; the write tag's value in row 2 is the last one to
        // arrive.
        waitFor(() -> "3".equals(tm.getValueAt(2, 2)));
        assertEquals(List.of("Dx", "x", "1", "-5", "10", "0.5", "GOOD", "Flow"), row(tm, 0));
        // A tag missing from its group shows a blank value, UNKNOWN quality and blank limits.
        assertEquals(List.of("Dy", "y", "", "", "", "", "UNKNOWN", ""), row(tm, 1));
        // For w the 0 in the fourth column is shown, while Double.MAX_VALUE and the 0 in the sixth
        // column are shown blank.
        assertEquals(List.of("Dw", "w", "3", "0", "", "", "BAD", ""), row(tm, 2));
        onEdt(() -> {
            tm.setViewWriteTags(false);
            assertEquals(2, tm.getRowCount());
            tm.setViewReadTags(false);
            tm.setViewWriteTags(true);
            // With read tags hidden, the write tag becomes row 0.
            assertEquals(List.of(1, "Dw"), List.of(tm.getRowCount(), tm.getValueAt(0, 0)));
        });
        disposeAll();
    }
}
