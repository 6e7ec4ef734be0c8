/*
 * Stand-in for the platform's common library: a range of doubles.
 */
package com.norsavia.common;

public class DoubleRange {
    private final double min;
    private final double max;

    public DoubleRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public static double[] getMins(DoubleRange[] ranges) {
        double[] mins = new double[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            mins[i] = ranges[i].min;
        }
        return mins;
    }

    public static double[] getMaxs(DoubleRange[] ranges) {
        double[] maxs = new double[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            maxs[i] = ranges[i].max;
        }
        return maxs;
    }
}
