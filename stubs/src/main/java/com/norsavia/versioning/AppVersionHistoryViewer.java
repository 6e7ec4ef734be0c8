/*
 * Plain stand-in for the platform's version history viewer of an application: a window that
 * shows the name of the application it was opened for.
 */
package com.norsavia.versioning;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class AppVersionHistoryViewer extends JDialog {
    public AppVersionHistoryViewer(Frame owner, String appName) {
        super(owner, "Version History - " + appName);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(new JLabel("Version history of " + appName));
        pack();
    }
}
