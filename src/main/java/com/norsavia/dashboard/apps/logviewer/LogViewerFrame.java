/*
 * Wraps a log panel for one application path in a window; start must be called to begin reading,
 * and closing the window stops the panel's listener.
 */
package com.norsavia.dashboard.apps.logviewer;

import com.norsavia.utils.ui.GFrame;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

public class LogViewerFrame extends GFrame {
    public LogViewerFrame(File appPath)
    {
        initComponents();
        panel=new LogViewerPanel(appPath);
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent evt)
            {
                panel.stop();
            }
        });
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public void start()
    {
        panel.start();
    }
    
    LogViewerPanel panel;

    private void initComponents()
    {
        // Closing disposes only this window; the windowClosing listener runs before the dispose
        // and stops the panel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }//GEN-END:initComponents
}
