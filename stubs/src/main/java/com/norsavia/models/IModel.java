/*
 * Stand-in for the platform's models library: what every model type offers to the tools that
 * create one.
 */
package com.norsavia.models;

import java.io.File;

public interface IModel {
    void setName(String name);

    void setDescription(String description);

    /** Sets the inputs and outputs with their ranges, and the data file they were taken from. */
    void initialize(String[] inputNames, String[] outputNames, double[] inputMins, double[] inputMaxs,
            double[] outputMins, double[] outputMaxs, File dataFile);
}
