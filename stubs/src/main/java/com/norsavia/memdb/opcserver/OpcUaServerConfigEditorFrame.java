/*
 * Plain stand-in for the configuration editor of the real-time database's OPC UA server: a window
 * that says what it is.
 */
package com.norsavia.memdb.opcserver;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class OpcUaServerConfigEditorFrame extends JFrame {
    public OpcUaServerConfigEditorFrame() {
        super("OPC UA Server");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(new JLabel("OPC UA server of the real-time database"));
        pack();
    }
}
