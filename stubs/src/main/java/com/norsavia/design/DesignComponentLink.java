/*
 * Stand-in for the design library: a connection from an output port of one component to an input
 * port of another, on one sheet.
 */
package com.norsavia.design;

public class DesignComponentLink {
    /** A named port of a component. */
    public static class Port {
        private final String name;

        Port(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final DesignSheet sheet;
    private final DesignComponent from, to;
    public final Port outPort;
    private final Port inPort;

    DesignComponentLink(DesignSheet sheet, DesignComponent from, String outPort, DesignComponent to, String inPort) {
        this.sheet = sheet;
        this.from = from;
        this.to = to;
        this.outPort = new Port(outPort);
        this.inPort = new Port(inPort);
    }

    public DesignSheet getSheet() {
        return sheet;
    }

    /** The ports only, not the component names. */
    public String getLinkInfoString() {
        return outPort.getName() + " -> " + inPort.getName();
    }

    public DesignComponent getFromComponent() {
        return from;
    }

    public DesignComponent getToComponent() {
        return to;
    }

    public Port getInPort() {
        return inPort;
    }
}
