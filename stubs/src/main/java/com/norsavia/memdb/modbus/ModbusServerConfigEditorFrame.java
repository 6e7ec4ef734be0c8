/*
 * Plain stand-in for the configuration editor of the real-time database's Modbus server: a
 * window that says what it is.
 */
package com.norsavia.memdb.modbus;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ModbusServerConfigEditorFrame extends JFrame {
    public ModbusServerConfigEditorFrame() {
        super("DB Modbus Server");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(new JLabel("Modbus server of the real-time database"));
        pack();
    }
}
