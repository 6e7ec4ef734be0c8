/*
 * Stand-in for the data link library: the link types and the configuration class of each.
 */
package com.norsavia.datalinks;

import java.util.Arrays;

public class DataLinkTypes {
    private static final AbstractDataLinkConfig[] TYPES = {new ModbusLinkConfig(), new OpcUaLinkConfig()};

    public static String[] getLinkTypes() {
        return Arrays.stream(TYPES).map(AbstractDataLinkConfig::getLinkType).toArray(String[]::new);
    }

    /** The configuration class of the type; null for an unknown type. */
    public static String getLinkConfigClassName(String type) {
        for (AbstractDataLinkConfig config : TYPES) {
            if (config.getLinkType().equals(type)) {
                return config.getClass().getName();
            }
        }
        return null;
    }
}
