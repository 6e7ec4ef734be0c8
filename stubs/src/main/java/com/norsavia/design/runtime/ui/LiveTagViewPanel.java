/*
 * Stand-in for the runtime view library: the panel of a LiveTagView, a table of the current value
 * and status of each variable, a line chart of their recent numeric samples and a button per link.
 */
package com.norsavia.design.runtime.ui;

import com.norsavia.common.Data;
import com.norsavia.design.runtime.data.IAppRuntimeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

class LiveTagViewPanel extends RuntimeViewPanel {
    private static final int MAX_SAMPLES = 100;
    private static final String[] COLUMNS = {"Variable", "Value", "Status"};
    private final String[] tags;
    private final Data[] values;
    private final List<List<Double>> samples = new ArrayList<>();
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return tags.length;
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            Data value = values[row];
            return column == 0 ? tags[row] : value == null ? "" : column == 1 ? value.valueString() : value.statusString();
        }
    };
    private final JComponent chart = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            double min = samples.stream().flatMap(List::stream).min(Double::compare).orElse(0.0);
            double max = samples.stream().flatMap(List::stream).max(Double::compare).orElse(1.0);
            double range = max > min ? max - min : 1;
            int w = getWidth() - 1, h = getHeight() - 1;
            for (int t = 0; t < tags.length; t++) {
                List<Double> s = samples.get(t);
                g.setColor(Color.getHSBColor(t / (float) tags.length, 0.9f, 0.7f));
                g.drawString(tags[t], 4, 14 + 14 * t);
                for (int i = 1; i < s.size(); i++) {
                    g.drawLine((i - 1) * w / (MAX_SAMPLES - 1), h - (int) ((s.get(i - 1) - min) / range * h),
                            i * w / (MAX_SAMPLES - 1), h - (int) ((s.get(i) - min) / range * h));
                }
            }
        }
    };
    private final Closeable subscription;

    LiveTagViewPanel(String[] tags, String[] links, IAppRuntimeData data, ILinkListener linkListener) {
        this.tags = tags;
        values = new Data[tags.length];
        for (String tag : tags) {
            samples.add(new ArrayList<>());
        }
        JTable table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(320, table.getRowHeight() * Math.max(1, tags.length)));
        add(new JScrollPane(table), BorderLayout.NORTH);
        chart.setPreferredSize(new Dimension(320, 160));
        add(chart, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (String link : links) {
            JButton button = new JButton(link);
            button.addActionListener(evt -> linkListener.linkClicked(link));
            buttons.add(button);
        }
        add(buttons, BorderLayout.SOUTH);
        subscription = data.subscribe(tags, (group, names, newValues) -> SwingUtilities.invokeLater(() -> update(names, newValues)));
    }

    /** Values that are not numbers are shown but not charted. */
    private void update(String[] names, Data[] newValues) {
        for (int i = 0; i < names.length; i++) {
            for (int t = 0; t < tags.length; t++) {
                if (tags[t].equalsIgnoreCase(names[i])) {
                    values[t] = newValues[i];
                    try {
                        samples.get(t).add(Double.parseDouble(newValues[i].valueString()));
                        if (samples.get(t).size() > MAX_SAMPLES) {
                            samples.get(t).remove(0);
                        }
                    } catch (NumberFormatException ex) {
                        // not charted
                    }
                }
            }
        }
        model.fireTableDataChanged();
        chart.repaint();
    }

    @Override
    public void close() {
        try {
            subscription.close();
        } catch (IOException ex) {
            // the handle only stops a thread
        }
    }

    @Override
    public void resetRuntimeViewData() {
        samples.forEach(List::clear);
        chart.repaint();
    }
}
