/*
 * Stand-in for the platform's UI library: the dialog that splits a CSV data file NAME.csv into
 * NAME_train.csv and NAME_test.csv beside it. Both get the header row; the first rows, as many as
 * the training percentage asks for, go to the training file and the rest to the test file, in order.
 */
package com.norsavia.utils.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class SplitDataFileDialog extends JDialog {
    private final JTextField fileField = new JTextField(30);
    private final JSpinner percentSpinner = new JSpinner(new SpinnerNumberModel(70, 1, 99, 1));

    public SplitDataFileDialog(Frame owner) {
        super(owner, "Split Data File", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton browse = new JButton("Browse...");
        JButton split = new JButton("Split");
        JButton cancel = new JButton("Cancel");
        browse.addActionListener(e -> {
            ExtFileChooser chooser = new ExtFileChooser("csv", "CSV data files");
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                fileField.setText(chooser.getSelectedFile().getPath());
            }
        });
        split.addActionListener(e -> split());
        cancel.addActionListener(e -> dispose());
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        form.add(new JLabel("Data file (CSV)"));
        JPanel file = new JPanel(new BorderLayout());
        file.add(fileField);
        file.add(browse, BorderLayout.EAST);
        form.add(file);
        form.add(new JLabel("Training rows (%)"));
        form.add(percentSpinner);
        JPanel buttons = new JPanel();
        buttons.add(split);
        buttons.add(cancel);
        add(form);
        add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private void split() {
        String path = fileField.getText().trim();
        try {
            if (path.isEmpty()) {
                throw new IOException("no data file chosen");
            }
            File file = new File(path).getAbsoluteFile();
            List<String> rows = readLines(file);
            String header = rows.remove(0);
            int train = (int) Math.round(rows.size() * (Integer) percentSpinner.getValue() / 100.0);
            String base = file.getName().replaceFirst("\\.[^.]*$", "");
            File trainFile = new File(file.getParentFile(), base + "_train.csv");
            File testFile = new File(file.getParentFile(), base + "_test.csv");
            write(trainFile, header, rows.subList(0, train));
            write(testFile, header, rows.subList(train, rows.size()));
            dispose();
            JOptionPane.showMessageDialog(getOwner(), "Wrote " + train + " rows to " + trainFile + "\nand "
                    + (rows.size() - train) + " rows to " + testFile, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Cannot split " + path + ":\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The file's lines that are not blank, the header row first; throws when it has none. */
    static List<String> readLines(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath());
        lines.removeIf(String::isBlank);
        if (lines.isEmpty()) {
            throw new IOException(file + " has no header row");
        }
        return lines;
    }

    static void write(File file, String header, List<String> rows) throws IOException {
        List<String> lines = new ArrayList<>(rows.size() + 1);
        lines.add(header);
        lines.addAll(rows);
        Files.write(file.toPath(), lines);
    }
}
