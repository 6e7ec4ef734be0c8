/*
 * Stand-in for the platform's UI library: window placement.
 */
package com.norsavia.utils.ui;

import java.awt.Window;

public class GuiUtilities {
    public static void placeItAtTheCenterOfTheScreen(Window window) {
        window.setLocationRelativeTo(null);
    }
}
