/*
 * Plain stand-in for the platform's application designer: a window that shows the application
 * file it was opened on and, for a new application, its description and cycle interval. It writes
 * no files.
 */
package com.norsavia.rtappbuilder;

import com.norsavia.utils.ui.GFrame;

import java.io.File;

import javax.swing.JTextArea;

public class AppBuilder extends GFrame {
    private final File appFile;

    public AppBuilder(File appFile, String description, int cycleInterval) {
        this(appFile, "\nDescription: " + description + "\nCycle interval: " + cycleInterval + " ms");
    }

    public AppBuilder(File appFile) {
        this(appFile, "");
    }

    private AppBuilder(File appFile, String details) {
        this.appFile = appFile;
        setTitle("Application Designer - " + appFile.getName());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTextArea text = new JTextArea("Application: " + getAppPath() + details);
        text.setEditable(false);
        add(text);
        pack();
    }

    public String getAppPath() {
        return appFile.getAbsolutePath();
    }
}
