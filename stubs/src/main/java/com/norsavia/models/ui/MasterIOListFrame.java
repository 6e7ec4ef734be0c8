/*
 * Plain stand-in for the platform's master I/O list tool: a frame with its title, as it is
 * handed nothing.
 */
package com.norsavia.models.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterIOListFrame extends JFrame {
    public MasterIOListFrame() {
        super("Master I/O List");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(new JLabel("Master I/O List", JLabel.CENTER));
        setSize(400, 300);
    }
}
