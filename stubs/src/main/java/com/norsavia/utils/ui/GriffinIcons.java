/*
 * Stand-in for the platform's UI library: gives a window the program icon, here a blank
 * placeholder image.
 */
package com.norsavia.utils.ui;

import java.awt.Window;
import java.awt.image.BufferedImage;

public class GriffinIcons {
    private static final BufferedImage ICON = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    public static void applyIconsToFrame(Window window) {
        window.setIconImage(ICON);
    }
}
