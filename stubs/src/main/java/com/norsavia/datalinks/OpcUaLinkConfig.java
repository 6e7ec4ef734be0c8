/*
 * Stand-in for the data link library: the configuration of an OPC UA client link.
 */
package com.norsavia.datalinks;

public class OpcUaLinkConfig extends AbstractDataLinkConfig {
    @Override
    public String getLinkType() {
        return "OPC UA Client";
    }
}
