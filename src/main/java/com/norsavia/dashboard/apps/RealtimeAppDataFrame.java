/*
 * Connects an AppRealtimeData for one application file to a three-column table. startListener()
 * fills varNames and a matching values array. The subscription callback writes incoming values
 * into that array on the event thread and asks the table to redraw, and the table model reads both
 * arrays for every cell.
 */
package com.norsavia.dashboard.apps;

import com.norsavia.common.Data;
import com.norsavia.common.PlatformSettings;
import com.norsavia.design.runtime.data.AppRealtimeData;
import com.norsavia.design.runtime.data.IAppRuntimeData;
import com.norsavia.utils.ui.GFrame;

import java.awt.BorderLayout;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Lists an application's variables with their live values and status. Values are listened for
 * only while the window is shown: showing it reads the variable list afresh and starts the
 * listener, disposing it (closing the window) stops it, so a closed window shown again is current.
 */
public class RealtimeAppDataFrame extends GFrame {
    private static final String[] COLUMNS = {"Variable", "Value", "Status"};
    private final IAppRuntimeData data;
    /**
     * Row i shows varNames[i] and values[i]; startListener() replaces both together, so their
     * lengths always agree.
     */
    private String[] varNames = new String[0];
    private Data[] values = new Data[0];
    /**
     * Non-null only while a subscription is open; setVisible(false) leaves it running, and only
     * dispose() closes it.
     */
    private Closeable listener;

    private final AbstractTableModel tableModel = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return varNames.length;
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
            // A null entry means no value has arrived yet, so the name shows with blank value and
            // status cells.
            Data value = values[row];
            if (column == 0) {
                return varNames[row];
            }
            return value == null ? "" : column == 1 ? value.valueString() : value.statusString();
        }
    };

    public RealtimeAppDataFrame(File appPath) {
        data = new AppRealtimeData(appPath);
        setTitle(PlatformSettings.GetApplicationNameFromFile(appPath));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
        pack();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && listener == null) {
            startListener();
        }
        super.setVisible(visible);
    }

    @Override
    public void dispose() {
        // A close failure is only printed, and the field is still cleared so the next show
        // subscribes afresh.
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException ex) {
                ex.printStackTrace(System.err);
            }
            listener = null;
        }
        super.dispose();
    }

    /**
     * Updates arrive off the event thread and are applied on it. An update meant for the arrays of
     * an earlier listener is dropped.
     */
    private void startListener() {
        try {
            varNames = data.getVariableNames();
        } catch (IOException ex) {
            // If the names cannot be read, the table is empty and the subscription is made for no
            // names.
            varNames = new String[0];
            ex.printStackTrace(System.err);
        }
        String[] names = varNames;
        // The callback keeps these local copies, and values is compared by identity to tell
        // whether this listener is still the current one.
        Data[] current = values = new Data[names.length];
        tableModel.fireTableDataChanged();
        listener = data.subscribe(names, (group, tagNames, newValues) -> SwingUtilities.invokeLater(() -> {
            if (current != values) {
                return;
            }
            // Every incoming tag is compared with every variable, ignoring case: an update for
            // TEMP fills the row named temp, a tag matching no variable is ignored, and a tag
            // matching two rows fills both.
            for (int i = 0; i < tagNames.length; i++) {
                for (int j = 0; j < names.length; j++) {
                    if (names[j].equalsIgnoreCase(tagNames[i])) {
                        current[j] = newValues[i];
                    }
                }
            }
            tableModel.fireTableDataChanged();
        }));
    }
}
