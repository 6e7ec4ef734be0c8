/*
 * Checks how SheetDiffPanel compares the first sheet of two designs. Each design is built from
 * inline sheet XML in its own temporary file and loaded with Design.loadDesign. The panel's
 * component, connection and comment table models are flattened into "|"-joined rows and compared
 * with expected lists. The HTML written by reportDiff is checked for its heading and for sections
 * that appear only when they have rows.
 */
package com.norsavia.dashboard.apps.diffapp;

import static com.norsavia.dashboard.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.design.Design;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SheetDiffPanelTest {
    /**
     * Two component class names, so that components with the same name but different classes can
     * be shown to count as different components.
     */
    static final String G = "com.norsavia.design.GAppBean", V = "com.norsavia.design.runtime.ui.LiveTagView";

    @BeforeEach
    void home() throws Exception {
        newHome();
    }

    @AfterEach
    void close() throws Exception {
        disposeAll();
    }

    static String comp(String cls, String name, String speed) {
        // With speed null the component has no property, so two such components have equal
        // configuration.
        return "<component class='" + cls + "' name='" + name + "'>"
                + (speed == null ? "" : "<property name='speed' value='" + speed + "'/>") + "</component>";
    }

    static Design design(String sheet) throws Exception {
        File file = File.createTempFile("dsg", ".gapp");
        Files.writeString(file.toPath(), "<design><sheet name='Main'>" + sheet + "</sheet></design>");
        return Design.loadDesign(file);
    }

    static SheetDiffPanel diff(Design a, Design b) {
        // Only the first sheet of each design is compared, which is always Main here.
        return new SheetDiffPanel(a, a.getSheets().get(0), b, b.getSheets().get(0));
    }

    static List<String> rows(TableModel m) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < m.getRowCount(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < m.getColumnCount(); c++) {
                // Cells are joined with "|", for example "GAppBean|p1|p1|Edited".
                sb.append(c > 0 ? "|" : "").append(m.getValueAt(r, c));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void componentsPairByClassAndNameAndRenamesMatchOnConfiguration() throws Exception {
        Design a = design(comp(G, "p1", "40") + comp(G, "p2", "1") + comp(G, "old", "7") + comp(G, "x", null) + comp(G, "p3", "2"));
        Design b = design(comp(G, "p1", "50") + comp(G, "new", "7") + comp(G, "new2", "7") + comp(V, "x", null) + comp(G, "p3b", "3"));
        SheetDiffPanel panel = diff(a, b);
        assertTrue(panel.isDiff());
        // p1 changes speed and shows Edited. x changes class and shows as one row Removed and one
        // Added. p3 and p3b differ in speed and are not paired. Removed rows come before Added
        // rows.
        assertEquals(List.of("GAppBean|p1|p1|Edited", "GAppBean|p2|p2|Removed", "GAppBean|x|x|Removed",
                "GAppBean|p3|p3|Removed", "GAppBean|new2|new2|Added", "LiveTagView|x|x|Added", "GAppBean|p3b|p3b|Added"), rows(panel.compsTableModel));
        // one renamed pair; the renamed bean of B takes A's name
        assertNotNull(b.getComponentFromName("old"));
        // old and new share speed 7 and are paired as a rename, so they get no rows; new2 also has
        // speed 7 but shows as Added because only one pair is made. Comparing renames B's
        // component to A's name.
        assertNull(b.getComponentFromName("new"));
    }

    @Test
    void linksAndCommentsMatchOneSidedAndTheReportStripsTags() throws Exception {
        String ab = comp(G, "a", null) + comp(G, "b", "1");
        String link = "<link from='a' fromPort='out' to='b' toPort='in'/>";
        Design a = design(ab + link + link + "<link from='a' fromPort='x' to='b' toPort='y'/>"
                + "<comment>Check <b>valves</b></comment><comment>Same</comment><comment>Same</comment>");
        Design b = design(ab + link + "<link from='a' fromPort='x' to='b' toPort='z'/>"
                + "<comment>Check <i>valves</i></comment><comment>Same</comment>");
        SheetDiffPanel panel = diff(a, b);
        assertEquals(List.of(), rows(panel.compsTableModel));
        // The repeated identical link in A is not reported, and the link whose target port changes
        // from y to z shows as one Removed and one Added row.
        assertEquals(List.of("a|x|b|y|Removed", "a|x|b|z|Added"), rows(panel.consTableModel));
        // The comments differ only in their tags, so they show as a removed and an added row that
        // both read "Check valves". The entry keeps the raw text with its tags. The repeated
        // "Same" comment is not reported.
        assertEquals(List.of("Check valves|Removed", "Check valves|Added"), rows(panel.commentsTableModel));
        assertEquals("Check <b>valves</b>", panel.commentsTableModel.entries.get(0).comment);

        StringWriter out = new StringWriter();
        panel.reportDiff(new PrintWriter(out, true));
        String html = out.toString();
        assertTrue(html.startsWith("<h2>Main</h2>"), html);
        // There are no component differences, so the report has no Components section.
        assertFalse(html.contains("<h3>Components</h3>"), html);
        assertTrue(html.contains("<h3>Connections</h3>") && html.contains("<th>From Port</th>") && html.contains("<td>z</td>"), html);
        assertTrue(html.contains("<h3>Comments</h3>") && html.contains("<td>Check valves</td>"), html);

        SheetDiffPanel same = diff(a, a);
        assertFalse(same.isDiff());
        out.getBuffer().setLength(0);
        same.reportDiff(new PrintWriter(out, true));
        // Comparing a design with itself gives no differences, and the report holds only the sheet
        // heading.
        assertEquals("<h2>Main</h2>", out.toString().trim());
    }
}
