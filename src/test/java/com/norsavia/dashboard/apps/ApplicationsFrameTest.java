/*
 * Exercises the applications window end to end in a fresh home directory. Each test writes design
 * files, opens the frame and reads its private table model and table by field name. It then drives
 * buttons, menus, cell editors and dialogs, and checks rows (name in column 0, status in column
 * 1), selection and button states. The model updates rows asynchronously from file changes and
 * process status, so most checks wait for a condition instead of asserting at once. open() closes
 * any earlier model before building a new frame, and close() disposes every window and closes the
 * last model after each test.
 */
package com.norsavia.dashboard.apps;

import static com.norsavia.dashboard.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.common.PlatformSettings;
import com.norsavia.dashboard.apps.logviewer.LogViewerFrame;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.rtappbuilder.AppBuilder;
import com.norsavia.rtengine.remote.RemoteInterfaceFactory;
import com.norsavia.versioning.AppVersionHistoryViewer;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplicationsFrameTest {
    /**
     * A minimal design with a single sheet named Main; tests write "not xml" instead when they
     * need a design that fails to load.
     */
    static final String DESIGN = "<design><sheet name=\"Main\"/></design>";
    ApplicationsFrame frame;
    AppTableModel model;
    JTable table;

    @BeforeEach
    void home() throws Exception {
        newHome();
        // Installed before every test because the tests start applications and reach running ones
        // through RuntimeApp.getRemoteInterface.
        RuntimeApp.setAppRemoteInterfaceFactory(new RemoteInterfaceFactory());
    }

    @AfterEach
    void close() throws Exception {
        disposeAll();
        // model stays null in tests that never call open, such as the one that drives NewAppDialog
        // on its own.
        if (model != null) {
            model.close();
        }
    }

    File app(String name, String content) throws Exception {
        // The path comes from PlatformSettings so the file lands where the frame looks for
        // applications and carries the expected extension.
        File file = PlatformSettings.GetApplicationFileFromName(name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    void open() throws Exception {
        // A test may reopen the window after disposing it, so the model of the first frame is
        // closed before the fields point at the new one.
        if (model != null) {
            model.close();
        }
        onEdt(() -> {
            frame = new ApplicationsFrame(new LicenseInfo("Test", 1, 1, 0, false));
            frame.setVisible(true);
        });
        // The model and table are private to the frame and are read reflectively by field name.
        model = field(frame, "appTableModel");
        table = field(frame, "appTable");
    }

    /**
     * Joins column 0 in row order with single spaces, for example "a b Delta". The trim drops the
     * trailing space, and an empty model gives "".
     */
    String names() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < model.getRowCount(); i++) {
            sb.append(model.getValueAt(i, 0)).append(' ');
        }
        return sb.toString().trim();
    }

    int row(String name) {
        for (int i = 0; i < model.getRowCount(); i++) {
            if (name.equals(model.getValueAt(i, 0))) {
                return i;
            }
        }
        // -1 means the name is not listed yet; select waits until this turns non-negative.
        return -1;
    }

    void select(String name) throws Exception {
        waitFor(() -> row(name) >= 0);
        // The row is looked up again inside the task because a file event can shift rows between
        // the wait and the selection.
        onEdt(() -> table.setRowSelectionInterval(row(name), row(name)));
    }

    String selected() throws Exception {
        String[] name = new String[1];
        // The one-element array carries the result out of the lambda; null means no row is
        // selected.
        onEdt(() -> name[0] = table.getSelectedRow() < 0 ? null : (String) model.getValueAt(table.getSelectedRow(), 0));
        return name[0];
    }

    void waitStatus(String name, String status) throws Exception {
        waitFor(() -> row(name) >= 0 && status.equals(model.getValueAt(row(name), 1)));
        // The empty task lets event-thread work queued by the status change, such as button
        // updates, finish before the caller asserts.
        onEdt(() -> { });
    }

    boolean enabled(String button) throws Exception {
        return ((AbstractButton) field(frame, button)).isEnabled();
    }

    /** Answers the next message box (a dialog holding a JOptionPane) and returns its text. */
    static String msg(String button) throws Exception {
        // Only a modal dialog that contains a JOptionPane counts, so other windows such as the
        // designer are never answered by mistake.
        awaitWindow(JDialog.class, d -> d.isModal() && !all(d.getContentPane(), JOptionPane.class).isEmpty());
        return answer(button);
    }

    long count(Class<? extends Window> type) {
        // Counts only windows still showing, so a disposed or hidden window of the same type is
        // not counted.
        return List.of(Window.getWindows()).stream().filter(w -> type.isInstance(w) && w.isShowing()).count();
    }

    /** Clicks the button just after another client changed the app, before the table shows it. */
    void meanwhile(EdtTask other, String button) throws Exception {
        AbstractButton action = field(frame, button);
        // The other client's change and the click run in one queued event, so the table cannot
        // update in between. The frame must therefore decide from the application's real state
        // rather than from the status shown in the row.
        SwingUtilities.invokeLater(() -> {
            try {
                other.run();
            } catch (Exception ex) {
                // Runnable cannot throw checked exceptions, so failures are rethrown unchecked.
                throw new IllegalStateException(ex);
            }
            action.doClick();
        });
    }

    void startAndWait(String name) throws Exception {
        select(name);
        click(frame, "startAppButton");
        waitStatus(name, "Running");
    }

    @Test
    void listsAppsSortedAndFollowsFilesAndSelection() throws Exception {
        app("b", DESIGN);
        app("Delta", DESIGN);
        // A file without the application extension in the same directory must not become a row.
        Files.writeString(new File(PlatformSettings.GetAppDirectory(), "notes.txt").toPath(), "x");
        open();
        // "b" before "Delta" shows that the sort ignores case, since plain string order would put
        // "Delta" first.
        waitFor(() -> names().equals("b Delta"));
        assertEquals("Stopped", model.getValueAt(0, 1));
        assertEquals("Name", table.getColumnName(0));
        select("Delta");
        app("a", DESIGN);
        waitFor(() -> names().equals("a b Delta"));
        // The selection follows the name "Delta" while a new row is inserted above it; the same
        // holds after "b" is deleted below.
        assertEquals("Delta", selected());
        assertTrue(PlatformSettings.GetApplicationFileFromName("b").delete());
        waitFor(() -> names().equals("a Delta"));
        assertEquals("Delta", selected());
        // The listener thread is captured before closing, so its end proves that the close menu
        // stops the model's file listener.
        Thread listener = field(field(model, "appListenerClient"), "thread");
        click(frame, "closeMenu");
        waitFor(() -> !listener.isAlive());
    }

    @Test
    void editsOfAutoStartRetriesAndPriorityAreSaved() throws Exception {
        app("pump", DESIGN);
        open();
        waitFor(() -> model.getRowCount() == 1);
        onEdt(() -> table.setValueAt(true, 0, 2));
        // Switching auto start on makes the retries column read -1.
        assertEquals(-1, model.getValueAt(0, 3));
        onEdt(() -> {
            table.editCellAt(0, 3);
            ((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(4);
            table.editCellAt(0, 4);
            ((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(3);
        });
        // Choosing a combo item ends the edit, so the values are committed without a call to
        // stopCellEditing.
        assertFalse(table.isEditing());
        // Disposing and reopening builds a new model from what was saved, so the final check
        // proves the edits were persisted rather than only held in memory.
        disposeAll();
        open();
        waitFor(() -> model.getRowCount() == 1);
        assertEquals(List.of(true, 5, 3), List.of(model.getValueAt(0, 2), model.getValueAt(0, 3), model.getValueAt(0, 4)));
    }

    @Test
    void newAppOpensTheDesignerAndCancelDoesNothing() throws Exception {
        open();
        click(frame, "newAppButton");
        NewAppDialog dialog = awaitWindow(NewAppDialog.class, d -> true);
        onEdt(() -> {
            // The text fields are the name and the description, in that order; the spinner value
            // of 250 later appears in the designer as "250 ms".
            all(dialog.getContentPane(), JTextField.class).get(0).setText("mixer");
            all(dialog.getContentPane(), JTextField.class).get(1).setText("Tank mixer");
            all(dialog.getContentPane(), JSpinner.class).get(0).setValue(250);
        });
        answer("OK");
        AppBuilder builder = awaitWindow(AppBuilder.class, b -> true);
        assertEquals(PlatformSettings.GetApplicationFileFromName("mixer").getAbsolutePath(), builder.getAppPath());
        assertTrue(text(builder.getContentPane()).contains("Tank mixer"));
        assertTrue(text(builder.getContentPane()).contains("250 ms"));
        click(frame, "fileNewMenu");
        // Cancelling the second new-app dialog, opened from the menu, must not open another
        // designer; one designer stays open from the first run.
        answer("Cancel");
        onEdt(() -> { });
        assertEquals(1, count(AppBuilder.class));
    }

    @Test
    void newAppDialogRefusesEmptyAndExistingNames() throws Exception {
        app("pump", DESIGN);
        NewAppDialog dialog = new NewAppDialog(null, true);
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        waitFor(dialog::isShowing);
        JTextField name = all(dialog.getContentPane(), JTextField.class).get(0);
        // A blank name and an existing name are both refused with a message; the dialog stays open
        // and its result stays CANCEL_OPTION.
        for (String text : new String[] {" ", "pump"}) {
            onEdt(() -> name.setText(text));
            click(dialog, "okButton");
            // The message box is any dialog other than the new-app dialog itself.
            JDialog box = awaitWindow(JDialog.class, d -> d != dialog);
            assertTrue(text(box.getContentPane()).contains(text.isBlank() ? "enter a name" : "already exists"));
            onEdt(box::dispose);
            onEdt(() -> { });
            assertTrue(dialog.isShowing());
            assertEquals(JOptionPane.CANCEL_OPTION, dialog.dialogResult);
        }
    }

    @Test
    void openRaisesOneDesignerPerApp() throws Exception {
        File pump = app("pump", DESIGN);
        open();
        select("pump");
        onEdt(() -> {
            java.awt.Rectangle cell = table.getCellRect(0, 0, true);
            // A synthetic click with click count 2, a couple of pixels inside row 0, acts as a
            // double click that opens the designer.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
        });
        AppBuilder builder = awaitWindow(AppBuilder.class, b -> true);
        assertEquals(pump.getCanonicalPath(), builder.getAppPath());
        click(frame, "editAppButton");
        click(frame, "fileOpenMenu");
        onEdt(() -> { });
        // The edit button and the open menu for the same application raise the existing designer
        // instead of opening a second one.
        assertEquals(1, count(AppBuilder.class));
    }

    @Test
    void deleteIsRefusedWhileRunningThenRemovesFileRuntimeAndHistory() throws Exception {
        File pump = app("pump", DESIGN);
        File runtime = new File(PlatformSettings.GetApplicationRuntimeDataDirectory("pump"), "state.bin");
        // Runtime data and memdb history both live in directories named after the application;
        // deleting the application must remove both directories, not only the files in them.
        File history = new File(PlatformSettings.GetDirectory("memdb"), "history/pump/h.dat");
        Files.createDirectories(history.toPath().getParent());
        Files.writeString(runtime.toPath(), "x");
        Files.writeString(history.toPath(), "x");
        open();
        startAndWait("pump");
        click(frame, "delAppButton");
        // The delete is refused with a message while the application runs, and the message box
        // must be answered before the test goes on.
        assertTrue(msg("OK").contains("still running"));
        click(frame, "stopAppButton");
        waitStatus("pump", "Stopped");
        click(frame, "fileDeleteMenu");
        answer("Yes");
        waitFor(() -> model.getRowCount() == 0);
        assertFalse(pump.exists() || runtime.getParentFile().exists() || history.getParentFile().exists());
    }

    @Test
    void startAndStopReportTheirStatesAndErrors() throws Exception {
        app("bad", "not xml");
        File good = app("good", DESIGN);
        open();
        List<Object> seen = new CopyOnWriteArrayList<>();
        select("good");
        // Records the status cell of "good" on every model event, so the transitional Starting and
        // Stopping states can be checked to come before the final state.
        model.addTableModelListener(e -> seen.add(model.getValueAt(row("good"), 1)));
        click(frame, "startAppButton");
        waitStatus("good", "Running");
        assertTrue(seen.indexOf("Starting") >= 0 && seen.indexOf("Starting") < seen.indexOf("Running"));
        assertFalse(enabled("startAppButton"));
        assertTrue(enabled("stopAppButton") && enabled("refreshAppButton") && enabled("logViewButton"));
        seen.clear();
        click(frame, "stopAppButton");
        waitStatus("good", "Stopped");
        assertTrue(seen.indexOf("Stopping") >= 0 && seen.indexOf("Stopping") < seen.indexOf("Stopped"));
        assertTrue(enabled("startAppButton"));
        assertFalse(enabled("stopAppButton") || enabled("refreshAppButton") || enabled("logViewButton"));
        // another client starts or stops the app just before the click, while the table lags
        meanwhile(() -> new ProcessManagerInterface("Griffin Application").startApplication(good), "startMenu");
        assertTrue(msg("OK").contains("already running"));
        waitStatus("good", "Running");
        meanwhile(() -> RuntimeApp.getRemoteInterface(good).shutdownApplication(), "stopMenu");
        assertTrue(msg("OK").contains("not running"));
        // a design that fails to load shows error with the process id
        select("bad");
        click(frame, "startAppButton");
        // The expected pid is the test JVM's own, so the error status shows that the failing
        // application was run in this process.
        waitStatus("bad", "Error (" + ProcessHandle.current().pid() + ")");
        click(frame, "stopAppButton");
        waitStatus("bad", "Stopped");
    }

    @Test
    void errorRowsAreRedUnlessSelected() throws Exception {
        app("bad", "not xml");
        app("c", DESIGN);
        app("good", DESIGN);
        open();
        select("bad");
        click(frame, "startAppButton");
        waitStatus("bad", "Error (" + ProcessHandle.current().pid() + ")");
        // Rows sort as bad, c, good. colors[0] is taken while "bad" (row 0) is still selected; the
        // rest are taken after row 2 is selected; colors[4] is row 0 in column 4.
        Color[] colors = new Color[5];
        onEdt(() -> {
            colors[0] = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground();
            table.setRowSelectionInterval(2, 2);
            for (int row = 0; row < 3; row++) {
                colors[row + 1] = table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getBackground();
            }
            colors[4] = table.prepareRenderer(table.getCellRenderer(0, 4), 0, 4).getBackground();
        });
        Color red = new Color(255, 192, 192);
        // A selected error row shows the selection colour, while an unselected error row is light
        // red in every column, not only the status cell. Other rows keep the table background.
        assertArrayEquals(new Color[] {table.getSelectionBackground(), red, table.getBackground(), table.getSelectionBackground(), red}, colors);
    }

    @Test
    void refreshFromButtonAndBothMenusReloadsTheDesign() throws Exception {
        File pump = app("pump", DESIGN);
        open();
        startAndWait("pump");
        // The refresh button and both menu items must each report success for a running
        // application.
        for (String item : new String[] {"refreshAppButton", "fileReloadMenu", "refreshMenu"}) {
            click(frame, item);
            assertTrue(msg("OK").contains("refreshed successfully"), item);
        }
        Files.writeString(pump.toPath(), "not xml");
        click(frame, "refreshMenu");
        assertTrue(msg("OK").contains("Error refreshing application"));
        // A failed reload reports an error but leaves the application running on its old design.
        assertEquals("Running", model.getValueAt(0, 1));
    }

    @Test
    void logWindowShowsColouredLinesOnceAndStopsOnClose() throws Exception {
        File pump = app("pump", DESIGN);
        open();
        startAndWait("pump");
        click(frame, "logViewButton");
        LogViewerFrame log = awaitWindow(LogViewerFrame.class, f -> true);
        JTextPane pane = all(log.getContentPane(), JTextPane.class).get(0);
        Files.writeString(pump.toPath(), "not xml");
        // Refreshing row 0 with a broken design throws and writes ERROR and WARN lines that the
        // open log window then shows.
        assertThrows(Exception.class, () -> model.refreshApplication(0));
        waitFor(() -> pane.getText().contains(" WARN "));
        StyledDocument doc = pane.getStyledDocument();
        String text = pane.getText();
        assertTrue(text.contains("INFO Starting pump.gapp"));
        // Colours are read at the first index of each level tag: ERROR text is red and WARN text
        // is blue.
        assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(text.indexOf(" ERROR ")).getAttributes()));
        assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(text.indexOf(" WARN ")).getAttributes()));
        click(frame, "logWindowMenu");
        onEdt(() -> { });
        // The log menu reuses the already open window instead of opening a second one.
        assertEquals(1, count(LogViewerFrame.class));
        // The listener thread is captured before closing, so its end proves that closing the
        // window stops reading the log.
        Thread thread = field(field(log, "panel"), "listenerThread");
        onEdt(() -> log.dispatchEvent(new WindowEvent(log, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !thread.isAlive());
    }

    @Test
    void versionHistoryOpensForTheSelectedApp() throws Exception {
        app("pump", DESIGN);
        open();
        select("pump");
        click(frame, "viewVersionMenu");
        AppVersionHistoryViewer viewer = awaitWindow(AppVersionHistoryViewer.class, v -> true);
        // The history viewer is opened for the selected application and shows its name.
        assertTrue(text(viewer.getContentPane()).contains("pump"));
    }

    @Test
    void retriesAndPriorityEditorsAndRenderersMapTheirValues() throws Exception {
        app("pump", DESIGN);
        open();
        waitFor(() -> model.getRowCount() == 1);
        Object[] shown = new Object[6];
        onEdt(() -> {
            int i = 0;
            // Retries renderer: -1 shows "Always", 3 shows "3" and 7 shows "10".
            for (int value : new int[] {-1, 3, 7}) {
                shown[i++] = ((JLabel) table.getColumnModel().getColumn(3).getCellRenderer()
                        .getTableCellRendererComponent(table, value, false, false, 0, 3)).getText();
            }
            shown[i++] = ((JLabel) table.getColumnModel().getColumn(4).getCellRenderer()
                    .getTableCellRendererComponent(table, 4, false, false, 0, 4)).getText();
            javax.swing.table.TableCellEditor retries = table.getColumnModel().getColumn(3).getCellEditor();
            retries.getTableCellEditorComponent(table, 7, true, 0, 3);
            // Given 7, the retries editor returns -1, while the priority editor returns 1
            // unchanged. The priority renderer shows entry 4 of PRIORITIES_NAMES for value 4.
            shown[i++] = retries.getCellEditorValue();
            javax.swing.table.TableCellEditor priority = table.getColumnModel().getColumn(4).getCellEditor();
            priority.getTableCellEditorComponent(table, 1, true, 0, 4);
            shown[i] = priority.getCellEditorValue();
        });
        assertArrayEquals(new Object[] {"Always", "3", "10", ProcessManagerInterface.PRIORITIES_NAMES[4], -1, 1}, shown);
    }

    @Test
    void deletingTheSelectedAppLeavesNoSelectionAndActionsOff() throws Exception {
        app("a", DESIGN);
        app("b", DESIGN);
        open();
        select("b");
        assertTrue(enabled("delAppButton"));
        click(frame, "delAppButton");
        answer("Yes");
        waitFor(() -> names().equals("a"));
        // Deleting the selected row leaves no selection, so the actions that need a selected
        // application are all disabled.
        assertNull(selected());
        assertFalse(enabled("delAppButton") || enabled("editAppButton") || enabled("startAppButton"));
    }
}
