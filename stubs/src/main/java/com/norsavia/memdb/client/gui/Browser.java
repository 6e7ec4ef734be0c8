/*
 * Plain stand-in for the real-time database browser: lists the tag groups and, for the selected
 * group, its tags with the values and status read when it is selected.
 */
package com.norsavia.memdb.client.gui;

import com.norsavia.common.Data;
import com.norsavia.memdb.client.DBCallException;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class Browser extends JFrame {
    private final JList<String> groups = new JList<>();
    private final DefaultTableModel tags = new DefaultTableModel(new String[]{"Tag", "Value", "Status"}, 0);

    public Browser() {
        super("DB Browser");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTable table = new JTable(tags);
        table.setDefaultEditor(Object.class, null);
        groups.addListSelectionListener(e -> showGroup(groups.getSelectedValue()));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(groups), new JScrollPane(table)));
        try (GriffinMemDBConnection db = GriffinMemDBConnectionPool.getInstance().getConnection()) {
            groups.setListData(db.getTagGroups());
        } catch (IOException ex) {
            setTitle("DB Browser: " + ex.getMessage());
        }
        pack();
    }

    private void showGroup(String group) {
        tags.setRowCount(0);
        if (group == null) {
            return;
        }
        try (GriffinMemDBConnection db = GriffinMemDBConnectionPool.getInstance().getConnection()) {
            String[] names = db.getTagNames(group);
            Data[] values = db.read(group, names);
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null) {
                    tags.addRow(new Object[]{names[i], values[i].valueString(), values[i].statusString()});
                }
            }
        } catch (IOException | DBCallException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
