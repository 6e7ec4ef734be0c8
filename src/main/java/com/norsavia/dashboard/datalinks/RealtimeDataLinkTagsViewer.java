/*
 * Opens a window that lists a data link's read and write tags in a table with their live values
 * from the in-memory database. The window builds its Swing widgets, then loads the link config
 * into a nested model that also acts as the cell renderer. The model starts up to two listener
 * threads. Each thread takes a pooled connection, subscribes to one tag group, copies incoming
 * values into its array and has the event thread redraw the table. Disposing the window sets a
 * shared flag and interrupts the threads so their loops can end.
 */
package com.norsavia.dashboard.datalinks;

import com.norsavia.common.Data;
import com.norsavia.common.PlatformSettings;
import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.datalinks.IDataLinkConfig;
import com.norsavia.datalinks.LinkTagInfo;
import com.norsavia.memdb.client.DataUpdateListener;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.utils.text.TextUtils;
import com.norsavia.utils.ui.GFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class RealtimeDataLinkTagsViewer extends GFrame {

    /**
     * Stays null if loading the link failed, so the menu handlers and dispose check it before use.
     */
    RealtimeDataModel tableModel;
    /**
     * Absolute path of the link file, set after the model is built and returned by getLinkPath.
     */
    String linkPathString;
    private JButton closeButton;
    private JMenuItem closeMenu;
    private JTable dataTable;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JCheckBoxMenuItem viewReadTagsCB;
    private JCheckBoxMenuItem viewWriteTagsCB;

    /**
     * initComponents must run before initialize, because initialize installs the model on the
     * dataTable it creates. A load failure is reported in a dialog, and the window still opens,
     * titled from the link file.
     */
    public RealtimeDataLinkTagsViewer(File linkPath) {
        initComponents();
        initialize(linkPath);
        setLocationByPlatform(true);
        linkPathString = linkPath.getAbsolutePath();
        setTitle(PlatformSettings.GetDataLinkNameFromFile(linkPath));
    }

    public String getLinkPath() {
        return linkPathString;
    }

    /**
     * Stops the listener threads before the frame goes away; closing the window reaches here too,
     * since the close operation is DISPOSE_ON_CLOSE.
     */
    @Override
    public void dispose() {
        if (tableModel != null) {
            tableModel.stopThreads();
        }
        super.dispose();
    }

    /**
     * Registers the model as the renderer for String and Double cells, so its colouring and
     * tooltips apply. On any exception the table keeps the empty placeholder model from
     * initComponents.
     */
    private void initialize(File linkPath) {
        try {
            tableModel = new RealtimeDataModel(linkPath);
            dataTable.setModel(tableModel);
            dataTable.setDefaultRenderer(String.class, tableModel);
            dataTable.setDefaultRenderer(Double.class, tableModel);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error loading realtime data  for link " + linkPath + " : " + ex.getMessage(), "Error loading tags", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        closeButton = new JButton();
        jScrollPane1 = new JScrollPane();
        dataTable = new JTable();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        viewReadTagsCB = new JCheckBoxMenuItem();
        viewWriteTagsCB = new JCheckBoxMenuItem();
        jSeparator1 = new JSeparator();
        closeMenu = new JMenuItem();

        // Closing the window calls the overridden dispose, which stops the listener threads.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(closeButton);

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        dataTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{

                }));
        jScrollPane1.setViewportView(dataTable);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        jMenu1.setText("File");

        // Both check boxes start selected to match the model's viewReadTags and viewWriteTags
        // defaults of true.
        viewReadTagsCB.setSelected(true);
        viewReadTagsCB.setText("View Read Tags");
        viewReadTagsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewReadTagsCBActionPerformed(evt);
            }
        });
        jMenu1.add(viewReadTagsCB);

        viewWriteTagsCB.setSelected(true);
        viewWriteTagsCB.setText("View Write Tags");
        viewWriteTagsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewWriteTagsCBActionPerformed(evt);
            }
        });
        jMenu1.add(viewWriteTagsCB);
        jMenu1.add(jSeparator1);

        closeMenu.setText("Close");
        closeMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeMenuActionPerformed(evt);
            }
        });
        jMenu1.add(closeMenu);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        pack();
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void closeMenuActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void viewReadTagsCBActionPerformed(ActionEvent evt) {
        if (tableModel != null) tableModel.setViewReadTags(viewReadTagsCB.isSelected());
    }

    private void viewWriteTagsCBActionPerformed(ActionEvent evt) {
        if (tableModel != null) tableModel.setViewWriteTags(viewWriteTagsCB.isSelected());
    }

    /**
     * Rows list the visible read tags first, then the visible write tags. Values are written by
     * the listener threads and read by the table on the event thread.
     */
    class RealtimeDataModel extends AbstractTableModel implements TableCellRenderer {

        JLabel cellRenderer;
        boolean viewReadTags = true, viewWriteTags = true;
        /**
         * Volatile so the listener loops see the false that stopThreads writes from the event
         * thread.
         */
        volatile boolean alive = true;
        String readTagGroup, writeTagGroup;
        /**
         * The tag and name arrays are built once in the constructor and have matching indexes, so
         * name j always belongs to tag j and to value j.
         */
        LinkTagInfo[] readTags, writeTags;
        String[] readVarNames, writeVarNames;
        Data[] readValues, writeValues;
        Thread readTagsListenerThread;
        Thread writeTagsListenerThread;
        /**
         * Light green marks read-tag rows and light red marks write-tag rows, in column 0 only.
         */
        Color readTagsBkgColor = new Color(196, 255, 184), writeTagsBkgColor = new Color(255, 185, 185);

        /**
         * Each value array is allocated, and its thread created, only when that group has at least
         * one tag; otherwise the array stays null and getValueAt shows blank values.
         */
        public RealtimeDataModel(File linkPath) throws IOException, ClassNotFoundException {
            cellRenderer = new JLabel();
            cellRenderer.setOpaque(true);

            IDataLinkConfig linkConfig = AbstractDataLinkConfig.load(linkPath);
            readTags = linkConfig.getReadTags();
            readVarNames = new String[readTags.length];
            for (int i = 0; i < readVarNames.length; i++) {
                readVarNames[i] = readTags[i].getVariableName();
            }
            readTagGroup = linkConfig.getReadTagsGroupName();

            if (readTags.length > 0) {
                readValues = new Data[readTags.length];
                readTagsListenerThread = new Thread(() -> readTagsListenerThreadMethod());
            }

            writeTags = linkConfig.getWriteTags();
            writeVarNames = new String[writeTags.length];
            for (int i = 0; i < writeVarNames.length; i++) {
                writeVarNames[i] = writeTags[i].getVariableName();
            }
            writeTagGroup = linkConfig.getWriteTagsGroupName();

            if (writeTags.length > 0) {
                writeValues = new Data[writeTags.length];
                writeTagsListenerThread = new Thread(() -> writeTagsListenerThreadMethod());
                writeTagsListenerThread.start();
            }
            // The read thread also reads the write tags once, so it starts after they are set.
            if (readTagsListenerThread != null) {
                readTagsListenerThread.start();
            }
        }

        /**
         * Interrupting wakes a thread from its one-second retry sleep; the swallowed
         * InterruptedException then lets the loop see alive is false and exit.
         */
        public void stopThreads() {
            alive = false;
            if (readTagsListenerThread != null) {
                try {
                    readTagsListenerThread.interrupt();
                } catch (Exception ex) {
                }
            }
            if (writeTagsListenerThread != null) {
                try {
                    writeTagsListenerThread.interrupt();
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Runs on its own thread: one bulk read of both groups, then a subscription loop on the
         * read group only. Write-group updates come from the other thread.
         */
        public void readTagsListenerThreadMethod() {

            // First, read the current values
            try {
                try (GriffinMemDBConnection dbClient = GriffinMemDBConnectionPool.getInstance().getConnection();) {
                    if (readVarNames.length > 0) {
                        // Replaces the arrays with what read returns, so later updates index into
                        // those arrays by tag position.
                        readValues = dbClient.read(readTagGroup, readVarNames);
                    }
                    if (writeVarNames.length > 0) {
                        writeValues = dbClient.read(writeTagGroup, writeVarNames);
                    }
                }
                // invokeAndWait keeps this thread blocked until the table has been told to
                // refresh. Any failure in the initial read is ignored, and the values stay empty
                // until updates arrive.
                SwingUtilities.invokeAndWait(() -> {
                    fireTableDataChanged();
                });

            } catch (Exception ex) {
            }

            // listenForUpdates is called again on a fresh pooled connection each time it returns
            // or throws. After an exception the loop waits one second first, so a missing database
            // causes a retry per second rather than a busy loop.
            while (alive) {
                try (GriffinMemDBConnection dbClient = GriffinMemDBConnectionPool.getInstance().getConnection();) {
                    dbClient.listenForUpdates(readTagGroup, readVarNames, new DataUpdateListener() {

                        @Override
                        public void dataUpdated(String groupName, String[] tagNames, Data[] values) throws Exception {

                            // The group name is trimmed and compared ignoring case. Each incoming
                            // tag goes to the first name that matches ignoring case, and names
                            // with no match are dropped.
                            if (groupName.trim().equalsIgnoreCase(readTagGroup)) {
                                for (int i = 0; i < tagNames.length; i++) {
                                    for (int j = 0; j < readVarNames.length; j++) {
                                        if (readVarNames[j].equalsIgnoreCase(tagNames[i])) {
                                            readValues[j] = values[i];
                                            break;
                                        }
                                    }
                                }
                            }
                            // The refresh is requested even when the group did not match. Waiting
                            // for the event thread stops this callback from returning before the
                            // table has been notified.
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    fireTableDataChanged();
                                }
                            });

                        }
                    });

                } catch (Exception ex) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex1) {
                    }
                }
            }
        }

        /**
         * Mirrors the read loop for the write group but does no initial read. The read thread
         * fills writeValues once at start.
         */
        public void writeTagsListenerThreadMethod() {
            while (alive) {
                try (GriffinMemDBConnection dbClient = GriffinMemDBConnectionPool.getInstance().getConnection();) {
                    dbClient.listenForUpdates(writeTagGroup, writeVarNames, new DataUpdateListener() {

                        @Override
                        public void dataUpdated(String groupName, String[] tagNames, Data[] values) throws Exception {

                            // Same matching as the read listener: trimmed, case-insensitive group
                            // name and first case-insensitive name match per incoming tag.
                            if (groupName.trim().equalsIgnoreCase(writeTagGroup)) {
                                for (int i = 0; i < tagNames.length; i++) {
                                    for (int j = 0; j < writeVarNames.length; j++) {
                                        if (writeVarNames[j].equalsIgnoreCase(tagNames[i])) {
                                            writeValues[j] = values[i];
                                            break;
                                        }
                                    }
                                }
                            }
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    fireTableDataChanged();
                                }
                            });

                        }
                    });

                } catch (Exception ex) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex1) {
                    }
                }
            }
        }

        /**
         * Fires a structure change rather than a data change, so the table rebuilds its columns
         * and rereads the row count for the new filter.
         */
        public void setViewReadTags(boolean value) {
            viewReadTags = value;
            fireTableStructureChanged();
        }

        public void setViewWriteTags(boolean value) {
            viewWriteTags = value;
            fireTableStructureChanged();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * Column 6 and any index outside 0 to 7 fall to the default and are titled Status.
         */
        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "DCS Tag";
                case 1:
                    return "Griffin Tag";
                case 2:
                    return "Value";
                case 3:
                    return "Min. Value";
                case 4:
                    return "Max. Value";
                case 5:
                    return "Max. Delta";
                case 7:
                    return "Description";
                default:
                    return "Status";
            }
        }

        /**
         * Example: 3 read and 2 write tags with both shown gives 5 rows. With only write tags
         * shown it gives 2.
         */
        @Override
        public int getRowCount() {
            int count = 0;
            if (viewReadTags) {
                count += readTags.length;
            }
            if (viewWriteTags) {
                count += writeTags.length;
            }
            return count;
        }

        @Override
        public int getColumnCount() {
            return 8;
        }

        /**
         * Maps a table row to a tag. Rows below readTags.length are read tags when read tags are
         * shown; otherwise the read count is subtracted. Example: 3 read, 2 write, both shown, row
         * 4 becomes 4 - 3 = 1, which is writeTags[1]. With read tags hidden, row 1 goes straight
         * to writeTags[1].
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (viewReadTags) {
                if (rowIndex < readTags.length) {
                    switch (columnIndex) {
                        case 0:
                            return readTags[rowIndex].getLinkTagName();
                        case 1:
                            return readTags[rowIndex].getVariableName();
                        case 2:
                            if (readValues != null && readValues[rowIndex] != null) {
                                return readValues[rowIndex].valueString();
                            }
                            return "";
                        case 3: {
                            double minVal = readTags[rowIndex].getMinValue();
                            // -Double.MAX_VALUE means no lower limit, so the cell is left blank
                            // instead of showing the huge number.
                            if (minVal == -Double.MAX_VALUE) {
                                return "";
                            }
                            return TextUtils.FormatDouble(minVal);
                        }
                        case 4: {
                            double maxVal = readTags[rowIndex].getMaxValue();
                            // Double.MAX_VALUE means no upper limit and is shown blank.
                            if (maxVal == Double.MAX_VALUE) {
                                return "";
                            }
                            return TextUtils.FormatDouble(maxVal);
                        }
                        case 5: {
                            double deltaVal = readTags[rowIndex].getMaxDelta();
                            // A max delta of zero is shown blank.
                            if (deltaVal == 0.0f) {
                                return "";
                            }
                            return TextUtils.FormatDouble(deltaVal);
                        }
                        case 7:
                            return readTags[rowIndex].getDescription();
                        default:
                            // Read tags take their status text from the value's statusString; a
                            // value not yet received shows UNKNOWN.
                            if (readValues != null && readValues[rowIndex] != null) {
                                return readValues[rowIndex].statusString();
                            }
                            return "UNKNOWN";
                    }
                } else {
                    rowIndex -= readTags.length;
                }
            }

            if (viewWriteTags) {
                switch (columnIndex) {
                    case 0:
                        return writeTags[rowIndex].getLinkTagName();
                    case 1:
                        return writeTags[rowIndex].getVariableName();
                    case 2:
                        if (writeValues != null && writeValues[rowIndex] != null) {
                            return writeValues[rowIndex].valueString();
                        }
                        return "";
                    case 3: {
                        double minVal = writeTags[rowIndex].getMinValue();
                        if (minVal == -Double.MAX_VALUE) {
                            return "";
                        }
                        return TextUtils.FormatDouble(minVal);
                    }
                    case 4: {
                        double maxVal = writeTags[rowIndex].getMaxValue();
                        if (maxVal == Double.MAX_VALUE) {
                            return "";
                        }
                        return TextUtils.FormatDouble(maxVal);
                    }
                    case 5: {
                        double deltaVal = writeTags[rowIndex].getMaxDelta();
                        if (deltaVal == 0.0f) {
                            return "";
                        }
                        return TextUtils.FormatDouble(deltaVal);
                    }
                    case 7:
                        return writeTags[rowIndex].getDescription();
                    default:
                        if (writeValues != null && writeValues[rowIndex] != null) {
                            // Write tags map the numeric status instead: 0 is GOOD, 1 is WARNING
                            // and any other number is BAD.
                            int stat = writeValues[rowIndex].getStatus();
                            switch (stat) {
                                case 0:
                                    return "GOOD";
                                case 1:
                                    return "WARNING";
                                default:
                                    return "BAD";
                            }
                        }
                        return "UNKNOWN";
                }
            }

            // Reached only when neither group is shown for the row.
            switch (columnIndex) {
                case 2:
                    return 0.0;
                default:
                    return "";
            }
        }

        /**
         * Reuses a single opaque JLabel for every cell; opacity is what makes the set background
         * visible. Only column 0 gets the read or write colour, using the same row split as
         * getValueAt. Every other column is white.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (column < 1) {
                if (viewReadTags && row < readTags.length) {
                    cellRenderer.setBackground(readTagsBkgColor);
                } else {
                    cellRenderer.setBackground(writeTagsBkgColor);
                }
            } else {
                cellRenderer.setBackground(Color.white);
            }

            cellRenderer.setText((String) value);
            // Only the Description column gets a tooltip, and only when its text is non-empty;
            // null clears any tooltip left from the previous cell drawn with this label.
            cellRenderer.setToolTipText((column == 7 && value != null && !((String) value).isEmpty()) ? (String) value : null);

            return cellRenderer;
        }

    }
}
