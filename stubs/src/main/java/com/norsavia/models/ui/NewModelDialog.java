/*
 * Stand-in for the platform's model tools: the dialog that starts a new model. The user picks the
 * type, a name, a description and a CSV data file: its header row names the inputs and, in the
 * last column, the output; each column's smallest and largest values give its range.
 */
package com.norsavia.models.ui;

import com.norsavia.common.DoubleRange;
import com.norsavia.models.ModelTypes;
import com.norsavia.utils.ui.ExtFileChooser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewModelDialog extends JDialog {
    private final JComboBox<String> typeBox = new JComboBox<>(ModelTypes.getModelTypes());
    private final JTextField nameField = new JTextField(25);
    private final JTextField descriptionField = new JTextField(25);
    private final JTextField dataFileField = new JTextField(25);
    private int result = JOptionPane.CANCEL_OPTION;
    private String[] inputNames;
    private String[] outputNames;
    private DoubleRange[] inputRanges;
    private DoubleRange[] outputRanges;
    private File ioFile;

    /** modelType: the type selected at first, or null for the first one. */
    public NewModelDialog(Frame owner, String modelType) {
        super(owner, "New Model", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (modelType != null) {
            typeBox.setSelectedItem(modelType);
        }
        JButton browse = new JButton("Browse...");
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        browse.addActionListener(e -> {
            ExtFileChooser chooser = new ExtFileChooser("csv", "CSV data files");
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                dataFileField.setText(chooser.getSelectedFile().getPath());
            }
        });
        ok.addActionListener(e -> accept());
        cancel.addActionListener(e -> dispose());
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        form.add(new JLabel(LocaleData.getMessage("type")));
        form.add(typeBox);
        form.add(new JLabel(LocaleData.getMessage("name")));
        form.add(nameField);
        form.add(new JLabel(LocaleData.getMessage("description")));
        form.add(descriptionField);
        form.add(new JLabel("Data file (CSV)"));
        JPanel file = new JPanel(new BorderLayout());
        file.add(dataFileField);
        file.add(browse, BorderLayout.EAST);
        form.add(file);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        add(form);
        add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** Returns JOptionPane.OK_OPTION once accepted, else CANCEL_OPTION. */
    public int showDialog() {
        setVisible(true);
        return result;
    }

    private void accept() {
        String path = dataFileField.getText().trim();
        String error = getModelName().isEmpty() ? "Please enter a model name." : path.isEmpty() ? "Please choose a data file."
                : !new File(path).isFile() ? "There is no data file " + path + "." : null;
        if (error == null) {
            try {
                readDataFile(new File(path));
                result = JOptionPane.OK_OPTION;
                dispose();
                return;
            } catch (Exception ex) {
                error = "Cannot use the data file " + path + ":\n" + ex.getMessage();
            }
        }
        JOptionPane.showMessageDialog(this, error, LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
    }

    private void readDataFile(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath());
        lines.removeIf(String::isBlank);
        if (lines.size() < 2) {
            throw new IOException("it needs a header row and at least one data row");
        }
        String[] names = lines.get(0).split(",", -1);
        int n = names.length;
        if (n < 2) {
            throw new IOException("it needs at least one input and one output column");
        }
        double[] mins = new double[n];
        double[] maxs = new double[n];
        Arrays.fill(mins, Double.POSITIVE_INFINITY);
        Arrays.fill(maxs, Double.NEGATIVE_INFINITY);
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            if (values.length != n) {
                throw new IOException("the row \"" + line + "\" has " + values.length + " values, not " + n);
            }
            for (int i = 0; i < n; i++) {
                double v = Double.parseDouble(values[i].trim());
                mins[i] = Math.min(mins[i], v);
                maxs[i] = Math.max(maxs[i], v);
            }
        }
        DoubleRange[] ranges = new DoubleRange[n];
        for (int i = 0; i < n; i++) {
            names[i] = names[i].trim();
            ranges[i] = new DoubleRange(mins[i], maxs[i]);
        }
        inputNames = Arrays.copyOf(names, n - 1);
        outputNames = new String[]{names[n - 1]};
        inputRanges = Arrays.copyOf(ranges, n - 1);
        outputRanges = new DoubleRange[]{ranges[n - 1]};
        ioFile = file;
    }

    public String getModelType() {
        return (String) typeBox.getSelectedItem();
    }

    public String getModelName() {
        return nameField.getText().trim();
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    public String[] getInputNames() {
        return inputNames;
    }

    public String[] getOutputNames() {
        return outputNames;
    }

    public DoubleRange[] getInputRanges() {
        return inputRanges;
    }

    public DoubleRange[] getOutputRanges() {
        return outputRanges;
    }

    /** The data file the inputs and outputs were taken from. */
    public File getIOFileUsed() {
        return ioFile;
    }
}
