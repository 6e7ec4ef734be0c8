/*
 * Stand-in for the platform's models library: the state both model types share (name,
 * description, inputs and outputs with their ranges, data file and training settings).
 */
package com.norsavia.models;

import com.norsavia.common.DoubleRange;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractModel implements IModel {
    public static class TrainingConfig {
        private String trainDataFile;

        public String getTrainDataFile() {
            return trainDataFile;
        }

        public void setTrainDataFile(String trainDataFile) {
            this.trainDataFile = trainDataFile;
        }
    }

    private final TrainingConfig trainingConfig = new TrainingConfig();
    private String name;
    private String description;
    private String[] inputNames = {};
    private String[] outputNames = {};
    private DoubleRange[] inputRanges = {};
    private DoubleRange[] outputRanges = {};
    private File dataFile;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /** Every input and output needs its own name, as the model refers to them by name. */
    @Override
    public void initialize(String[] inputNames, String[] outputNames, double[] inputMins, double[] inputMaxs,
            double[] outputMins, double[] outputMaxs, File dataFile) {
        Set<String> names = new HashSet<>();
        for (String[] list : new String[][]{inputNames, outputNames}) {
            for (String n : list) {
                if (!names.add(n)) {
                    throw new IllegalArgumentException("Duplicate input/output name " + n);
                }
            }
        }
        this.inputNames = inputNames;
        this.outputNames = outputNames;
        inputRanges = ranges(inputMins, inputMaxs);
        outputRanges = ranges(outputMins, outputMaxs);
        this.dataFile = dataFile;
    }

    private static DoubleRange[] ranges(double[] mins, double[] maxs) {
        DoubleRange[] ranges = new DoubleRange[mins.length];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new DoubleRange(mins[i], maxs[i]);
        }
        return ranges;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public File getDataFile() {
        return dataFile;
    }

    public TrainingConfig getTrainingConfig() {
        return trainingConfig;
    }
}
