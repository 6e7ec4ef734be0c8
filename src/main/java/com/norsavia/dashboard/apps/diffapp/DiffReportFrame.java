/*
 * Compares two designs sheet by sheet and shows the result in one window. The caller builds the
 * frame, runs diffDesign() once to fill the tabs and summaryLines, and then shows it. A differing
 * sheet pair gets a SheetDiffPanel as a tab, and a sheet present on only one side becomes a line
 * in the read-only area above the tabs. saveReport(), run from the button or the File menu, writes
 * those same lines followed by each SheetDiffPanel's own report.
 */
package com.norsavia.dashboard.apps.diffapp;

import com.norsavia.design.Design;
import com.norsavia.design.DesignSheet;
import com.norsavia.utils.ui.GFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Shows the differences between design A and design B: a tab for each pair of sheets with the
 * same name that differ, and a line for each sheet found in only one of them. The report can be
 * saved as an HTML page.
 */
public class DiffReportFrame extends GFrame {
    Design aDesign;
    Design bDesign;
    /** The sheet pairs that differ, in sheet order of design A. */
    ArrayList<SheetDiffPanel> diffPanels = new ArrayList<>();
    /** Sheets found in only one design, or the single "no differences" line. */
    ArrayList<String> summaryLines = new ArrayList<>();
    private final JTabbedPane tabPane = new JTabbedPane();
    private final JTextArea summaryArea = new JTextArea();
    private final JButton saveButton = new JButton("Save Report...");
    private final JMenuItem saveMenu = new JMenuItem("Save Report...");

    public DiffReportFrame(Design a, Design b) {
        aDesign = a;
        bDesign = b;
        setTitle("Application Differences");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        summaryArea.setEditable(false);
        getContentPane().add(summaryArea, BorderLayout.NORTH);
        getContentPane().add(tabPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        saveButton.addActionListener(evt -> saveReport());
        buttonPanel.add(saveButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        JMenu fileMenu = new JMenu("File");
        saveMenu.addActionListener(evt -> saveReport());
        fileMenu.add(saveMenu);
        JMenuItem closeMenu = new JMenuItem("Close");
        closeMenu.addActionListener(evt -> dispose());
        fileMenu.add(closeMenu);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);
        // pack() uses this preferred size, so the window opens 700 by 450.
        setPreferredSize(new Dimension(700, 450));
        pack();
    }

    /**
     * Sheets are paired by name. Must run once: SheetDiffPanel gives B's renamed components the
     * names they have in A.
     */
    public void diffDesign() {
        for (DesignSheet aSheet : aDesign.getSheets()) {
            // Names are matched with equals, so case matters; when names are duplicated, the first
            // sheet wins.
            DesignSheet bSheet = findSheet(bDesign, aSheet.getSheetName());
            if (bSheet == null) {
                summaryLines.add("Sheet " + aSheet.getSheetName() + " removed");
                continue;
            }
            // A panel is built for every matched pair but kept only when it reports a difference.
            SheetDiffPanel panel = new SheetDiffPanel(aDesign, aSheet, bDesign, bSheet);
            if (panel.isDiff()) {
                diffPanels.add(panel);
                tabPane.addTab(aSheet.getSheetName(), panel);
            }
        }
        // A second pass over B finds the added sheets, so the summary lists removed sheets in A's
        // order and then added ones in B's order.
        for (DesignSheet bSheet : bDesign.getSheets()) {
            if (findSheet(aDesign, bSheet.getSheetName()) == null) {
                summaryLines.add("Sheet " + bSheet.getSheetName() + " added");
            }
        }
        if (diffPanels.isEmpty() && summaryLines.isEmpty()) {
            summaryLines.add("No differences found");
        }
        summaryArea.setText(String.join("\n", summaryLines));
        // The area is hidden only when sheet contents differ and no sheet was added or removed; in
        // every other case it holds at least one line.
        summaryArea.setVisible(!summaryLines.isEmpty());
    }

    private static DesignSheet findSheet(Design design, String name) {
        return design.getSheets().stream().filter(s -> s.getSheetName().equals(name)).findFirst().orElse(null);
    }

    /** Writes the summary lines and each differing sheet's report to a file the user picks. */
    private void saveReport() {
        JFileChooser chooser = new JFileChooser();
        // Cancelling the chooser writes nothing.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The page is written in UTF-8 and declares it; try-with-resources closes the file even
        // when writing fails, and an existing file is overwritten.
        try (PrintWriter doc = new PrintWriter(chooser.getSelectedFile(), StandardCharsets.UTF_8)) {
            doc.println("<html><head><meta charset=\"UTF-8\"><title>Application Differences</title></head><body>");
            // Summary lines come first, in the order shown, then one report per differing sheet in
            // tab order.
            summaryLines.forEach(line -> doc.println("<p>" + line + "</p>"));
            diffPanels.forEach(panel -> panel.reportDiff(doc));
            doc.println("</body></html>");
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error saving report: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
