/*
 * Plain stand-in for the platform's data visualization tool, which cannot be had: an empty
 * window that says what it stands for.
 */
package com.norsavia.datavisual;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class DataVisualFrame extends JFrame {
    public DataVisualFrame() {
        super("Data Visualization");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new JLabel("Data visualization tool (stand-in)", JLabel.CENTER));
        setSize(400, 300);
    }
}
