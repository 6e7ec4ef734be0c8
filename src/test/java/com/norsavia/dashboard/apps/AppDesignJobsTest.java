/*
 * Runs the Applications window end to end against a fresh temporary home. Helpers write design
 * files (app, comp) and tag value files (tags) and start applications through
 * ProcessManagerInterface. select() then opens an ApplicationsFrame and selects the row once its
 * running state is as expected. Each test clicks a menu or button by field name and checks the
 * dialogs, report frames, live tables and chart views that appear, reading private state through
 * field().
 */
package com.norsavia.dashboard.apps;

import static com.norsavia.dashboard.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.common.PlatformSettings;
import com.norsavia.dashboard.apps.diffapp.DiffReportFrame;
import com.norsavia.design.Design;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.rtengine.remote.RemoteInterfaceFactory;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AppDesignJobsTest {
    /**
     * Class names written into component elements; the view tests build their views from V and C.
     */
    static final String G = "com.norsavia.design.GAppBean", V = "com.norsavia.design.runtime.ui.LiveTagView",
            C = "com.norsavia.design.runtime.ui.CompositeTagView";
    ApplicationsFrame frame;
    AppTableModel model;

    @BeforeEach
    void home() throws Exception {
        newHome();
        // Each test installs a new RemoteInterfaceFactory before any application is run.
        RuntimeApp.setAppRemoteInterfaceFactory(new RemoteInterfaceFactory());
    }

    @AfterEach
    void close() throws Exception {
        disposeAll();
        // model is null when a test never called select().
        if (model != null) {
            model.close();
        }
    }

    static File app(String name, String sheets) throws Exception {
        File file = PlatformSettings.GetApplicationFileFromName(name);
        // Writing the same name again replaces the design.
        Files.writeString(file.toPath(), "<design>" + sheets + "</design>");
        return file;
    }

    /**
     * Props alternate name and value, so comp(G, "p1", "speed", "40") gives a component p1 with
     * one property speed=40.
     */
    static String comp(String cls, String name, String... props) {
        StringBuilder sb = new StringBuilder("<component class='" + cls + "' name='" + name + "'>");
        for (int i = 0; i < props.length; i += 2) {
            sb.append("<property name='").append(props[i]).append("' value='").append(props[i + 1]).append("'/>");
        }
        return sb.append("</component>").toString();
    }

    static void tags(String app, String lines) throws Exception {
        // One line per tag, written to <app>.properties in the memdb directory; the tests expect
        // flow=5,1 to show WARNING and flow=6 to show GOOD.
        Files.writeString(new File(PlatformSettings.GetDirectory("memdb"), app + ".properties").toPath(), lines);
    }

    /** Opens the Applications window (a second one drops the first) and selects the app. */
    void select(String name, boolean running) throws Exception {
        if (model != null) {
            // The old model is closed before a new frame replaces it.
            model.close();
        }
        onEdt(() -> {
            frame = new ApplicationsFrame(new LicenseInfo("Test", 1, 1, 0, false));
            frame.setVisible(true);
        });
        model = field(frame, "appTableModel");
        // Polls until the app has a row whose running state matches the expected one.
        waitFor(() -> row(name) >= 0 && model.isRunning(row(name)) == running);
        JTable table = field(frame, "appTable");
        onEdt(() -> table.setRowSelectionInterval(row(name), row(name)));
    }

    static void start(String name) throws Exception {
        new ProcessManagerInterface("Griffin Application").startApplication(PlatformSettings.GetApplicationFileFromName(name));
    }

    int row(String name) {
        // Linear search by exact name; returns -1 when the app is not listed.
        AppTableModel.AppEntry[] entries = model.appEntries;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static void choose(File file) throws Exception {
        // Matches any dialog holding a JFileChooser; approving it on the event thread makes the
        // pending chooser call return APPROVE_OPTION.
        JDialog dialog = awaitWindow(JDialog.class, d -> !all(d.getContentPane(), JFileChooser.class).isEmpty());
        JFileChooser chooser = all(dialog.getContentPane(), JFileChooser.class).get(0);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static JFrame view(String title) throws Exception {
        return awaitWindow(JFrame.class, f -> f.getTitle().equals(title));
    }

    @Test
    void applicationInfoShowsModifiedTimeAndCountOrTheError() throws Exception {
        // Three components across two sheets give a count of 3; "broken" names a class that does
        // not exist, so its info must show the error with that class name.
        File file = app("a", "<sheet name='Main'>" + comp(G, "p1") + comp(G, "p2") + "</sheet><sheet name='S2'>" + comp(G, "p3") + "</sheet>");
        app("broken", "<sheet name='Main'>" + comp("no.such.Bean", "p1") + "</sheet>");
        select("a", false);
        click(frame, "appInfoMenu");
        String info = answer("OK");
        assertTrue(info.contains("<td>" + frame.formatter.format(Instant.ofEpochMilli(file.lastModified())) + "</td>"), info);
        assertTrue(info.contains("Component Count:</td><td>3</td>"), info);
        select("broken", false);
        click(frame, "appInfoMenu");
        String error = answer("OK");
        assertTrue(error.contains("Error loading application information: ") && error.contains("no.such.Bean"), error);
    }

    @Test
    void diffShowsEachSheetsChangesAndSavesHtml() throws Exception {
        // A and B share sheet Main, while Old is only in A and New only in B. In Main, p1's speed
        // changes, gone is replaced by fresh, the link moves to fresh's in2 and the comment text
        // changes; old and new differ only in name.
        app("a", "<sheet name='Main'>" + comp(G, "p1", "speed", "40") + comp(G, "gone") + comp(G, "old", "k", "v")
                + "<link from='p1' fromPort='out' to='gone' toPort='in'/><comment>Old <b>note</b></comment></sheet><sheet name='Old'/>");
        File b = app("b", "<sheet name='Main'>" + comp(G, "p1", "speed", "50") + comp(V, "fresh") + comp(G, "new", "k", "v")
                + "<link from='p1' fromPort='out' to='fresh' toPort='in2'/><comment>New note</comment></sheet><sheet name='New'/>");
        select("a", false);
        click(frame, "diffMenuItem");
        choose(b);
        DiffReportFrame report = awaitWindow(DiffReportFrame.class, f -> true);
        // Polled, so the check passes as soon as the summary lines are in the window.
        waitFor(() -> text(report.getContentPane()).contains("Sheet New added"));
        assertTrue(text(report.getContentPane()).contains("Sheet Old removed"));
        JTabbedPane tabs = all(report.getContentPane(), JTabbedPane.class).get(0);
        // Main is the only sheet in both designs, so it must be the first tab.
        assertEquals("Main", tabs.getTitleAt(0));

        File saved = new File(PlatformSettings.GetHomeDirectory(), "diff.html");
        click(report, "saveButton");
        choose(saved);
        // saveReport() writes after the chooser returns, so the test polls for content.
        waitFor(() -> saved.length() > 0);
        String html = Files.readString(saved.toPath());
        for (String part : List.of("<p>Sheet Old removed</p>", "<p>Sheet New added</p>", "<h2>Main</h2>", "<td>p1</td>", "<td>Edited</td>",
                "<td>gone</td>", "<td>fresh</td>", "<td>in2</td>", "<td>Old note</td>", "<td>New note</td>", "</html>")) {
            assertTrue(html.contains(part), part + " in " + html);
        }
        // renamed "old" -> "new": no row for either
        assertFalse(html.contains("<td>old</td>") || html.contains("<td>new</td>"), html);
    }

    @Test
    void liveDataTableIsCurrentAndReshownOnTheSecondClick() throws Exception {
        app("a", "<sheet name='Main'/>");
        tags("a", "temp=20\nflow=5,1\n");
        start("a");
        select("a", true);
        click(frame, "liveDataAppButton");
        RealtimeAppDataFrame live = awaitWindow(RealtimeAppDataFrame.class, f -> f.getTitle().equals("a"));
        JTable table = all(live.getContentPane(), JTable.class).get(0);
        // Row 1 is flow; its WARNING status shows that the first values have arrived.
        waitFor(() -> "WARNING".equals(table.getValueAt(1, 2)));
        assertEquals(List.of("temp", "20", "GOOD"), List.of(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2)));
        tags("a", "temp=21\nflow=5,1\n");
        waitFor(() -> "21".equals(table.getValueAt(0, 1)));

        // dispose() closes the listener, so values written while the window is closed are seen
        // only after it is shown again.
        onEdt(live::dispose);
        tags("a", "temp=22\nflow=6\n");
        click(frame, "liveDataMenu");
        // The menu reshows this same frame instance, and liveTables holds a single entry.
        waitFor(live::isShowing);
        // flow=6, with no status part, is expected to read GOOD.
        waitFor(() -> "22".equals(table.getValueAt(0, 1)) && "GOOD".equals(table.getValueAt(1, 2)));
        assertEquals(1, frame.liveTables.size());
    }

    String viewsDesign(String first) {
        // The composite "panel" lists trend2 and trend3 as its tabs, the first view shows temp and
        // links to trend3, and off is disabled.
        return "<sheet name='Main'>" + comp(C, "panel", "views", "trend2,trend3") + comp(V, first, "tags", "temp", "links", "trend3")
                + comp(V, "trend2", "tags", "flow") + comp(V, "trend3", "tags", "temp") + comp(V, "off", "enabled", "false") + "</sheet>";
    }

    @Test
    void liveTablesAndChartsShowLinkRestoreRefreshAndReset() throws Exception {
        app("idle", "<sheet name='Main'/>");
        start("idle");
        select("idle", true);
        click(frame, "resetChartDataMenuItem");
        // With no view open, the reset only reports that no charts are open.
        assertTrue(answer("OK").contains("No charts open"));

        File file = app("a", viewsDesign("trend1"));
        tags("a", "temp=1\nflow=2\n");
        start("a");
        select("a", true);
        click(frame, "liveChartAppButton");
        JFrame panel = view("a - panel"), trend1 = view("a - trend1");
        JTabbedPane tabs = all(panel.getContentPane(), JTabbedPane.class).get(0);
        assertEquals(List.of("trend2", "trend3"), List.of(tabs.getTitleAt(0), tabs.getTitleAt(1)));
        // Views inside the composite and disabled views get no frame of their own.
        assertNull(showing(JFrame.class, f -> f.getTitle().equals("a - trend2") || f.getTitle().equals("a - off")));

        AbstractButton link = all(trend1.getContentPane(), AbstractButton.class).stream().filter(b -> "trend3".equals(b.getText())).findFirst().get();
        onEdt(link::doClick);
        // The link button in trend1 selects trend3's tab, index 1, in the composite.
        assertEquals(1, tabs.getSelectedIndex());

        Object trendPanel = trend1.getContentPane().getComponent(0);
        // The first series is expected to grow to two entries after temp changes, and to be
        // emptied by the reset.
        List<List<Double>> samples = field(trendPanel, "samples");
        tags("a", "temp=3\nflow=2\n");
        waitFor(() -> samples.get(0).size() == 2);
        click(frame, "resetChartDataMenuItem");
        waitFor(() -> samples.get(0).isEmpty());

        Rectangle bounds = new Rectangle(30, 40, 333, 222);
        onEdt(() -> trend1.setBounds(bounds));
        File prefs = new File(PlatformSettings.GetUserSpecificDataDirectory("a.gapp"), "WindowPrefs.ser");
        // Window bounds are stored per view name in WindowPrefs.ser; the file is read until it
        // holds the new bounds, and a failed read counts as not yet.
        waitFor(() -> {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs))) {
                return bounds.equals(((Map<?, ?>) in.readObject()).get("trend1"));
            } catch (Exception ex) {
                return false;
            }
        });

        // after an edit the stale views close and the new ones open
        app("a", viewsDesign("trend4"));
        // Moving the modification time 2 seconds ahead makes the file newer than the last show, so
        // the next open treats the views as stale.
        assertTrue(file.setLastModified(System.currentTimeMillis() + 2000));
        click(frame, "liveChartsMenu");
        view("a - trend4");
        // trend1 is gone from the design and panel counts as modified, so both old frames are
        // disposed, and panel reopens as a new frame.
        waitFor(() -> !trend1.isDisplayable() && !panel.isDisplayable());
        view("a - panel");

        disposeAll();
        app("a", viewsDesign("trend1"));
        select("a", true);
        click(frame, "liveChartAppButton");
        // Reopening after every window has closed restores the bounds saved for trend1.
        assertEquals(bounds, view("a - trend1").getBounds());
    }

    @Test
    void closeStaleFramesClosesModifiedAndMissingViewsAndTheirComposites() throws Exception {
        File file = app("a", viewsDesign("trend1"));
        start("a");
        select("a", true);
        AppLiveTablesAndCharts live = new AppLiveTablesAndCharts(file);
        onEdt(live::showViews);
        Map<String, JFrame> frames = field(live, "viewFrames");
        // Only the composite and the enabled top-level view get frames, keyed by view name.
        assertEquals(List.of("panel", "trend1"), frames.keySet().stream().sorted().toList());
        long shown = field(live, "lastViewUpdateTime");

        // A file older than the last show changes nothing.
        file.setLastModified(shown - 5000);
        live.design = Design.loadDesign(file);
        onEdt(live::closeStaleFrames);
        assertEquals(2, frames.size());

        app("a", viewsDesign("trend9"));
        file.setLastModified(shown - 5000);
        live.design = Design.loadDesign(file);
        // trend1 no longer exists in the design, so only its frame closes and panel stays.
        onEdt(live::closeStaleFrames);
        assertEquals(List.of("panel"), List.copyOf(frames.keySet()));

        // a bean saved in the very millisecond of the last show counts as modified
        file.setLastModified(shown);
        live.design = Design.loadDesign(file);
        JFrame panel = frames.get("panel");
        onEdt(live::closeStaleFrames);
        assertTrue(frames.isEmpty());
        // The closed composite is disposed, not just removed from the map.
        assertFalse(panel.isDisplayable());
    }
}
