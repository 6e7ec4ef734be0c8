/*
 * Stand-in for the data link library: the configuration of a Modbus TCP client link.
 */
package com.norsavia.datalinks;

public class ModbusLinkConfig extends AbstractDataLinkConfig {
    @Override
    public String getLinkType() {
        return "Modbus TCP Client";
    }
}
