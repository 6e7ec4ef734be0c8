/*
 * Stand-in for the platform's models library: the model types, each the display name of one
 * model class.
 */
package com.norsavia.models;

import com.norsavia.models.compoundneural.CompoundNeuralModel;
import com.norsavia.models.neuralnet.NeuralNetModel;

public class ModelTypes {
    private static final String[][] TYPES = {
        {"Neural Network", NeuralNetModel.class.getName()},
        {"Compound Neural Network", CompoundNeuralModel.class.getName()}};

    /** The types offered when a new model is made. */
    public static String[] getModelTypes() {
        String[] types = new String[TYPES.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = TYPES[i][0];
        }
        return types;
    }

    public static String getModelTypeFromClass(String className) {
        return find(1, className)[0];
    }

    public static String getModelClass(String type) {
        return find(0, type)[1];
    }

    /** Neither type has flags. */
    public static String getModelFlags(String type) {
        find(0, type);
        return "";
    }

    private static String[] find(int column, String value) {
        for (String[] type : TYPES) {
            if (type[column].equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown model " + (column == 0 ? "type " : "class ") + value);
    }
}
