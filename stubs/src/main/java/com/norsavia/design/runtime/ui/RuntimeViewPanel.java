/*
 * Stand-in for the runtime view library: the panel of a live view.
 */
package com.norsavia.design.runtime.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class RuntimeViewPanel extends JPanel {
    protected RuntimeViewPanel() {
        super(new BorderLayout());
    }

    /** Stops the panel's updates. */
    public abstract void close();

    /** Clears the recent samples the panel shows. */
    public abstract void resetRuntimeViewData();
}
