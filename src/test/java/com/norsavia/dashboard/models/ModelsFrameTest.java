/*
 * Drives the models window through its real Swing UI, with each test in a new home folder from
 * newHome. Model files are written straight into the models folder, the frame is built on the
 * event thread, and its private table, dialogs and fields are reached by name so tests can type,
 * click and answer prompts as a user would. The table catches up with folder changes later, not at
 * the write, so checks wait on a condition rather than assert at once. Windows and the table model
 * are left for the after-each hook, which is why open keeps both in fields.
 */
package com.norsavia.dashboard.models;

import static com.norsavia.dashboard.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.common.PlatformSettings;
import com.norsavia.models.compoundneural.CompoundNeuralModel;
import com.norsavia.models.neuralnet.NeuralNetModel;
import com.norsavia.models.ui.MasterIOListFrame;
import com.norsavia.models.ui.ModelEditorFrame;
import com.norsavia.models.ui.NewModelDialog;
import com.norsavia.utils.ui.MergeDataFilesDialog;
import com.norsavia.utils.ui.SplitDataFileDialog;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModelsFrameTest {
    /**
     * The class line used by the test model files; the editor shows this type as "Neural Network".
     */
    private static final String NN = NeuralNetModel.class.getName();
    private ModelsFrame frame;
    private ModelTableModel model;

    /**
     * Runs after every test, even a failed one. The last test sets model itself and builds a
     * ModelTableModel with no frame, so the model is closed here rather than through the window.
     * It stays null when a test fails before either open or that step.
     */
    @AfterEach
    void close() throws Exception {
        disposeAll();
        if (model != null) {
            model.close();
        }
    }

    /**
     * Writes the model file for name into the current home's models folder, replacing any file
     * already there, so a second call with the same name edits that model in place; the path is
     * returned so a test can delete the file later.
     */
    private static Path gmdl(String name, String text) throws Exception {
        return Files.writeString(PlatformSettings.GetModelFileFromName(name).toPath(), text);
    }

    /**
     * Builds and shows the frame on the event thread, then pulls its private table model and table
     * out by field name; the lookups must come after onEdt so that frame is already set.
     */
    private JTable open() throws Exception {
        onEdt(() -> {
            frame = new ModelsFrame();
            frame.setVisible(true);
        });
        model = field(frame, "modelTableModel");
        return field(frame, "modelTable");
    }

    /**
     * Model names in row order, read from column 0, so the whole order can be compared with an
     * expected list in one check.
     */
    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            names.add(model.getValueAt(i, 0));
        }
        return names;
    }

    /**
     * Types into one of a dialog's text fields, found by field name, on the event thread as Swing
     * expects.
     */
    private static void set(Object dialog, String field, String text) throws Exception {
        JTextField f = field(dialog, field);
        onEdt(() -> f.setText(text));
    }

    @Test
    void listFollowsTheFolderAndKeepsTheSelectionByName() throws Exception {
        newHome();
        gmdl("Beta", "class=" + CompoundNeuralModel.class.getName() + "\ndescription=second");
        gmdl("alpha", "class=" + NN + "\ndescription=first");
        JTable table = open();
        // Sorting ignores case: "alpha" comes before "Beta" even though 'B' sorts before 'a' by
        // char code.
        waitFor(() -> names().equals(List.of("alpha", "Beta")));
        // Row 1 is Beta: column 1 holds the type's display name and column 2 the description.
        assertEquals(List.of("Compound Neural Network", "second"), List.of(model.getValueAt(1, 1), model.getValueAt(1, 2)));
        // The frame's cursor must be back to normal before the selection is touched.
        waitFor(() -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR);
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        Path aa = gmdl("Aa", "class=" + NN);
        // Aa sorts first and pushes Beta from row 1 to row 2; the selection has to move with it,
        // so it follows the name, not the row index.
        waitFor(() -> names().equals(List.of("Aa", "alpha", "Beta")) && table.getSelectedRow() == 2);
        gmdl("alpha", "class=" + NN + "\ndescription=changed");
        // Rewriting an existing file updates its row in place: alpha stays at row 1 with the new
        // description.
        waitFor(() -> "changed".equals(model.getValueAt(1, 2)));
        Files.delete(aa);
        // With Aa gone, Beta returns to row 1 and stays selected.
        waitFor(() -> names().equals(List.of("alpha", "Beta")) && table.getSelectedRow() == 1);
        click(frame, "closeMenu");
        // Closing from the menu must also end the table model's monitor thread.
        waitFor(() -> !model.monitorThread.isAlive());
    }

    @Test
    void newModelShowsTheBuiltModelInTheEditor() throws Exception {
        Path home = newHome();
        // The header names the columns; yield, the last one, ends up as the only output and the
        // others as inputs. The blank line does not end the data: the row after it, 2,30,6, is
        // what raises temp's upper bound to 30.
        Path csv = Files.writeString(home.resolve("data.csv"), "flow,temp,yield\n1,20,5\n3,10,7.5\n\n2,30,6\n");
        open();
        // Both types use the same name m1, so each pass tells its editor apart by the Type line.
        for (String type : new String[]{"Neural Network", "Compound Neural Network"}) {
            click(frame, "newModelButton");
            NewModelDialog dialog = awaitWindow(NewModelDialog.class, d -> true);
            JComboBox<?> types = field(dialog, "typeBox");
            onEdt(() -> types.setSelectedItem(type));
            set(dialog, "nameField", "m1");
            set(dialog, "descriptionField", "Yield model");
            set(dialog, "dataFileField", csv.toString());
            answer("OK");
            String shown = text(awaitWindow(ModelEditorFrame.class, f -> text(f).contains("Type: " + type + "\n")));
            // Each range runs from min to max over the data rows: flow 1, 3, 2 gives 1 to 3 and
            // yield 5, 7.5, 6 gives 5 to 7.5. The same file serves as both data file and training
            // file.
            assertTrue(shown.contains("Name: m1\nType: " + type + "\nDescription: Yield model\nInputs:\nflow: 1 to 3\n"
                    + "temp: 10 to 30\nOutputs:\nyield: 5 to 7.5\nData file: " + csv + "\nTrain data file: " + csv), shown);
        }
        // A repeated header name must make creation fail.
        Files.writeString(csv, "x,x\n1,2\n");
        click(frame, "newModelButton");
        NewModelDialog dialog = awaitWindow(NewModelDialog.class, d -> true);
        set(dialog, "nameField", "m2");
        set(dialog, "dataFileField", csv.toString());
        // The first OK submits the dialog; the second closes the error that follows and returns
        // its text. The type box is left at its default here.
        answer("OK");
        assertTrue(answer("OK").contains("Error creating the new model.\nDuplicate input/output name x"));
    }

    @Test
    void openShowsOneEditorForTheFileFromButtonMenuAndDoubleClick() throws Exception {
        newHome();
        gmdl("pump", "class=" + NN + "\ndescription=Feed pump");
        JTable table = open();
        waitFor(() -> model.getRowCount() == 1);
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(frame, "editModelButton");
        // The editor is found by the File line that an opened model file shows.
        ModelEditorFrame editor = awaitWindow(ModelEditorFrame.class, f -> text(f).contains("File: "));
        assertTrue(text(editor).contains("Name: pump\nType: Neural Network\nDescription: Feed pump\nFile: "
                + PlatformSettings.GetModelFileFromName("pump")));
        // Opening the same model again, from the menu and by double-click, must not add a second
        // editor.
        click(frame, "openModelMenu");
        // A click count of 2 at 5,5, which lies inside row 0, the selected pump row.
        onEdt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        // An empty task on the event thread lets the events queued by the clicks run before the
        // windows are counted.
        onEdt(() -> { });
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof ModelEditorFrame && w.isShowing()).count());
    }

    @Test
    void deleteRemovesTheSelectedModelsOnlyOnceConfirmed() throws Exception {
        newHome();
        for (String name : new String[]{"a", "b", "c"}) {
            gmdl(name, "class=" + NN);
        }
        JTable table = open();
        waitFor(() -> model.getRowCount() == 3);
        // Selects rows 0 and 1, models a and b.
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        click(frame, "delModelButton");
        // Refusing the prompt must leave all three files on disk.
        answer("No");
        // Lets the No answer be handled before the files are counted.
        onEdt(() -> { });
        assertEquals(3, PlatformSettings.GetModelFiles().length);
        click(frame, "deleteModelMenu");
        // The prompt lists each selected model by file name; after Yes only c remains.
        assertTrue(answer("Yes").contains("delete these models?\na.gmdl\nb.gmdl\n"));
        waitFor(() -> names().equals(List.of("c")));
    }

    @Test
    void toolsSplitAndMergeDataFilesAndOpenTheMasterList() throws Exception {
        Path home = newHome();
        // Four data rows with a blank line between them; the split drops the blank line.
        Path data = Files.writeString(home.resolve("data.csv"), "a,b\n1,2\n3,4\n\n5,6\n7,8\n");
        open();
        click(frame, "splitFileMenuItem");
        SplitDataFileDialog split = awaitWindow(SplitDataFileDialog.class, d -> true);
        set(split, "fileField", data.toString());
        JSpinner percent = field(split, "percentSpinner");
        // 75% of 4 rows gives 3 to the training file and 1 to the test file, kept in file order.
        onEdt(() -> percent.setValue(75));
        // Split runs the dialog; the OK that follows closes the report and returns its text.
        answer("Split");
        assertTrue(answer("OK").contains("Wrote 3 rows"));
        // Both outputs land beside the input as data_train.csv and data_test.csv, each with the
        // header.
        assertEquals(List.of("a,b", "1,2", "3,4", "5,6"), Files.readAllLines(home.resolve("data_train.csv")));
        assertEquals(List.of("a,b", "7,8"), Files.readAllLines(home.resolve("data_test.csv")));
        click(frame, "mergeFilesMenuItem");
        MergeDataFilesDialog merge = awaitWindow(MergeDataFilesDialog.class, d -> true);
        // Files go into the merge list straight through its list model, the test file first.
        DefaultListModel<File> files = field(merge, "files");
        onEdt(() -> {
            files.addElement(home.resolve("data_test.csv").toFile());
            files.addElement(home.resolve("data_train.csv").toFile());
        });
        set(merge, "outputField", home.resolve("all.csv").toString());
        answer("Merge");
        assertTrue(answer("OK").contains("Wrote 4 rows"));
        // Merge keeps list order and writes the header once: the 1 test row, then the 3 training
        // rows, 4 rows in all.
        assertEquals(List.of("a,b", "7,8", "1,2", "3,4", "5,6"), Files.readAllLines(home.resolve("all.csv")));
        click(frame, "masterListMenuItem");
        // The master list item only has to open its window.
        awaitWindow(MasterIOListFrame.class, f -> true);
    }

    @Test
    void helpShowsTheErrorWithThePathWhenTheDocsAreMissing() throws Exception {
        // The new home has no docs folder, so help must fail and name the page it looked for.
        Path home = newHome();
        open();
        click(frame, "helpDocMenuItem");
        assertTrue(answer("OK").contains(home.resolve("docs/modeltypes/index.html").toString()));
    }

    @Test
    void tableSkipsFilesThatFailToLoadAndKeepsTheLastGoodEntry() throws Exception {
        newHome();
        gmdl("b", "class=" + NN + "\ndescription=good");
        // Three files that must never be listed: one with no class line, one whose class is not a
        // model, and c.txt, which lacks the .gmdl extension.
        gmdl("noclass", "description=x");
        gmdl("odd", "class=java.lang.String");
        Files.writeString(new File(PlatformSettings.GetModelDirectory(), "c.txt").toPath(), "class=" + NN);
        // Built without a frame; the after-each hook closes it.
        model = new ModelTableModel();
        waitFor(() -> names().equals(List.of("b")));
        // Breaking b after it has loaded keeps its last good row instead of dropping it, so its
        // description stays "good".
        gmdl("b", "description=broken");
        gmdl("a", "class=" + NN);
        waitFor(() -> names().equals(List.of("a", "b")));
        assertEquals("good", model.getValueAt(1, 2));
        // Deleting the file does remove the row, even though its last load failed.
        Files.delete(PlatformSettings.GetModelFileFromName("b").toPath());
        waitFor(() -> names().equals(List.of("a")));
    }
}
