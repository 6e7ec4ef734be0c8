/*
 * Stand-in for the runtime view library: the panel of a composite view, a tab for each inner view.
 */
package com.norsavia.design.runtime.ui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class CompositeRuntimeViewPanel extends RuntimeViewPanel {
    private final JTabbedPane tabs = new JTabbedPane();
    private final List<RuntimeViewPanel> childrens = new ArrayList<>();

    /** The views by name, in tab order. */
    public CompositeRuntimeViewPanel(Map<String, IRuntimeView> views, IRuntimeViewPanelFactory factory) {
        add(tabs);
        views.forEach((name, view) -> {
            RuntimeViewPanel panel = factory.createRuntimeViewPanel(view);
            childrens.add(panel);
            tabs.addTab(name, panel);
        });
    }

    public List<RuntimeViewPanel> getChildrens() {
        return childrens;
    }

    /** Selects the named view's tab and raises its window. */
    public void showInnerRuntimeViewPanel(String name) {
        int index = tabs.indexOfTab(name);
        if (index >= 0) {
            tabs.setSelectedIndex(index);
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) {
                window.toFront();
            }
        }
    }

    @Override
    public void close() {
        childrens.forEach(RuntimeViewPanel::close);
    }

    @Override
    public void resetRuntimeViewData() {
        childrens.forEach(RuntimeViewPanel::resetRuntimeViewData);
    }
}
