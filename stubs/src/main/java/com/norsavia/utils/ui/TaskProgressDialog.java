/*
 * Stand-in for the platform's UI library: a modal "please wait" dialog shown while a task runs
 * off the event thread. The task's exception is rethrown to the caller.
 */
package com.norsavia.utils.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class TaskProgressDialog {
    public interface Task {
        void run() throws Exception;
    }

    public static void run(Frame owner, String title, String message, Task task) throws Exception {
        if (!SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        JDialog dialog = new JDialog(owner, title, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        dialog.getContentPane().add(label, BorderLayout.CENTER);
        dialog.getContentPane().add(bar, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        Exception[] failure = new Exception[1];
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                failure[0] = ex;
            } finally {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, "TaskProgressDialog").start();
        dialog.setVisible(true);
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
