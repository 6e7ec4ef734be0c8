/*
 * Stand-in for the platform's UI library: the frame every window of the program extends.
 */
package com.norsavia.utils.ui;

import javax.swing.JFrame;

public class GFrame extends JFrame {
    public GFrame() {
        GriffinIcons.applyIconsToFrame(this);
    }
}
