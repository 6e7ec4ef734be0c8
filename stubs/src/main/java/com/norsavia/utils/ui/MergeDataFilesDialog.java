/*
 * Stand-in for the platform's UI library: the dialog that merges CSV data files with the same
 * header row into one output file, holding that header once and then every row of each file in
 * the order the files are listed.
 */
package com.norsavia.utils.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MergeDataFilesDialog extends JDialog {
    private final DefaultListModel<File> files = new DefaultListModel<>();
    private final JList<File> fileList = new JList<>(files);
    private final JTextField outputField = new JTextField(30);

    public MergeDataFilesDialog(Frame owner) {
        super(owner, "Merge Data Files", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton add = new JButton("Add...");
        JButton remove = new JButton("Remove");
        JButton browse = new JButton("Browse...");
        JButton merge = new JButton("Merge");
        JButton cancel = new JButton("Cancel");
        add.addActionListener(e -> {
            ExtFileChooser chooser = new ExtFileChooser("csv", "CSV data files");
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                for (File f : chooser.getSelectedFiles()) {
                    files.addElement(f);
                }
            }
        });
        remove.addActionListener(e -> fileList.getSelectedValuesList().forEach(files::removeElement));
        browse.addActionListener(e -> {
            ExtFileChooser chooser = new ExtFileChooser("csv", "CSV data files");
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                outputField.setText(chooser.getSelectedFile().getPath());
            }
        });
        merge.addActionListener(e -> merge());
        cancel.addActionListener(e -> dispose());
        JPanel listButtons = new JPanel(new GridLayout(0, 1, 5, 5));
        listButtons.add(add);
        listButtons.add(remove);
        JPanel list = new JPanel(new BorderLayout(5, 5));
        list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        list.add(new JLabel("Data files (CSV) to merge"), BorderLayout.NORTH);
        list.add(new JScrollPane(fileList));
        list.add(listButtons, BorderLayout.EAST);
        JPanel output = new JPanel(new BorderLayout(5, 5));
        output.add(new JLabel("Output file"), BorderLayout.WEST);
        output.add(outputField);
        output.add(browse, BorderLayout.EAST);
        JPanel buttons = new JPanel();
        buttons.add(merge);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        south.add(output);
        south.add(buttons, BorderLayout.SOUTH);
        add(list);
        add(south, BorderLayout.SOUTH);
        pack();
    }

    private void merge() {
        String path = outputField.getText().trim();
        try {
            if (files.size() < 2 || path.isEmpty()) {
                throw new IOException("choose at least two data files and the output file");
            }
            String header = null;
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                List<String> lines = SplitDataFileDialog.readLines(files.get(i));
                if (header == null) {
                    header = lines.get(0);
                } else if (!header.equals(lines.get(0))) {
                    throw new IOException("the header of " + files.get(i) + " differs from that of " + files.get(0));
                }
                rows.addAll(lines.subList(1, lines.size()));
            }
            SplitDataFileDialog.write(new File(path), header, rows);
            dispose();
            JOptionPane.showMessageDialog(getOwner(), "Wrote " + rows.size() + " rows to " + path, getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Cannot merge the files:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
