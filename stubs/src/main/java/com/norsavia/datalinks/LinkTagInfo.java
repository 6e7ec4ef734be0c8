/*
 * Stand-in for the data link library: one tag of a link, the device's tag (link tag) and the
 * database variable it feeds or reads, with its limits. Unset limits are -Double.MAX_VALUE (min),
 * Double.MAX_VALUE (max) and 0 (max delta).
 */
package com.norsavia.datalinks;

import java.io.Serializable;

public class LinkTagInfo implements Serializable {
    private final String linkTagName, variableName, description;
    private final double minValue, maxValue, maxDelta;

    public LinkTagInfo(String linkTagName, String variableName) {
        this(linkTagName, variableName, -Double.MAX_VALUE, Double.MAX_VALUE, 0, "");
    }

    public LinkTagInfo(String linkTagName, String variableName, double minValue, double maxValue, double maxDelta, String description) {
        this.linkTagName = linkTagName;
        this.variableName = variableName;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.maxDelta = maxDelta;
        this.description = description;
    }

    public String getLinkTagName() {
        return linkTagName;
    }

    public String getVariableName() {
        return variableName;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMaxDelta() {
        return maxDelta;
    }

    public String getDescription() {
        return description;
    }
}
