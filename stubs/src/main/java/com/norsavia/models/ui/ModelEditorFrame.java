/*
 * Plain stand-in for the platform's model editor: a frame that shows the model or model file it
 * was handed.
 */
package com.norsavia.models.ui;

import com.norsavia.common.DoubleRange;
import com.norsavia.common.PlatformSettings;
import com.norsavia.models.AbstractModel;
import com.norsavia.models.IModel;
import com.norsavia.models.ModelFile;
import com.norsavia.models.ModelTypes;
import com.norsavia.utils.text.TextUtils;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ModelEditorFrame extends JFrame {
    private final JTextArea text = new JTextArea(20, 60);

    public ModelEditorFrame() {
        super("Model Editor");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        text.setEditable(false);
        add(new JScrollPane(text));
        pack();
    }

    /** Both model types extend AbstractModel. */
    public ModelEditorFrame(IModel model) {
        this();
        AbstractModel m = (AbstractModel) model;
        StringBuilder sb = header(m.getName(), m.getClass().getName(), m.getDescription()).append("Inputs:\n");
        io(sb, m.getInputNames(), m.getInputRanges()).append("Outputs:\n");
        io(sb, m.getOutputNames(), m.getOutputRanges());
        text.setText(sb.append("Data file: ").append(m.getDataFile())
                .append("\nTrain data file: ").append(m.getTrainingConfig().getTrainDataFile()).toString());
    }

    public void initialize(ModelFile modelFile) {
        text.setText(header(PlatformSettings.GetModelNameFromFile(modelFile.getFile()), modelFile.getModelClassName(),
                modelFile.getDescription()).append("File: ").append(modelFile.getFile()).toString());
    }

    private StringBuilder header(String name, String className, String description) {
        setTitle("Model Editor - " + name);
        return new StringBuilder("Name: ").append(name).append("\nType: ").append(ModelTypes.getModelTypeFromClass(className))
                .append("\nDescription: ").append(description).append('\n');
    }

    private static StringBuilder io(StringBuilder sb, String[] names, DoubleRange[] ranges) {
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append(": ").append(TextUtils.FormatDouble(ranges[i].getMin())).append(" to ")
                    .append(TextUtils.FormatDouble(ranges[i].getMax())).append('\n');
        }
        return sb;
    }
}
