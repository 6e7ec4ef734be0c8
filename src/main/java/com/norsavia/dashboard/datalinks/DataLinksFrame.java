/*
 * Shows the data links in a table and lets the user create, edit, delete, start and stop them,
 * with extra windows for tags, the database browser, Modbus and OPC UA server settings. Every
 * table action reads the selected row and passes it to DataLinkTableModel, which supplies paths,
 * running state and status. Model change events re-run the toolbar update, so button states follow
 * the selected row's running state. The selection listener restores the last selected link by name
 * when a model refresh clears the selection. Starting a link schedules a one-shot license I/O
 * limit check after a delay, and open child windows are tracked in fields so they are reused.
 */
package com.norsavia.dashboard.datalinks;

import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.datalinks.DataLinkTypes;
import com.norsavia.datalinks.ui.DataLinkConfigEditorFrame;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.memdb.client.gui.Browser;
import com.norsavia.memdb.modbus.ModbusServerConfigEditorFrame;
import com.norsavia.memdb.opcserver.OpcUaServerConfigEditorFrame;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.utils.ui.GFrame;
import com.norsavia.utils.ui.GuiUtilities;
import com.norsavia.utils.ui.TableColumnPacker;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DataLinksFrame extends GFrame {

    /**
     * Model behind linksTable; it is created after initComponents, so it is null until the
     * constructor reaches that point.
     */
    DataLinkTableModel linksTableModel;

    public DataLinksFrame() {
        // The "always" label comes from the resource bundle, so the first retries option follows
        // the locale while the numeric options are fixed.
        String alwaysTxt = ResourceBundle
                .getBundle("com/norsavia/dashboard/datalinks/messages")
                .getString("always");
        // retriesDisplayStrings and retriesIntValues are parallel arrays: index i shows
        // retriesDisplayStrings[i] and stores retriesIntValues[i], so index 0 shows the localized
        // "always" text and stores -1. Both must be set before RetriesCellEditor is built, because
        // its constructor copies the strings into its combo box.
        retriesDisplayStrings = new String[]{alwaysTxt, "0", "1", "3", "5", "10"};
        retriesIntValues = new int[]{-1, 0, 1, 3, 5, 10};
        
        // Creates linksTable and every other widget; all later table setup depends on it having
        // run first.
        initComponents();

        linksTableModel = new DataLinkTableModel();
        // Installing the model rebuilds the column model from it, which discards any renderers
        // already set on columns, so all renderer and editor setup below must come after this
        // call.
        linksTable.setModel(linksTableModel);
        // Clicks only change the selection model, while a model refresh can leave no row selected;
        // retainLinkSelection uses the stored link name to put the selection back.
        linksTable.getSelectionModel().addListSelectionListener(
                (ListSelectionEvent e) -> {
                    if (e.getSource() == linksTable.getSelectionModel()) {
                        retainLinkSelection();
                    }
                }
        );

        // Any data change in the model, such as a link starting or stopping, re-runs the toolbar
        // update so the start and stop controls match the running state of the selected row.
        linksTableModel.addTableModelListener(
                (TableModelEvent e) -> {
                    updateLinksToolBar();
                }
        );

        // Each column gets a ColoredCellRenderer that wraps the table's default renderer for that
        // column's class, so cells keep their normal look but take the row status coloring.
        for (int i = 0; i < linksTable.getColumnCount(); i++) {
            linksTable.getColumnModel().
                    getColumn(i).
                    setCellRenderer(new ColoredCellRenderer(linksTableModel.getColumnClass(i)));
        }
        // Only columns 0 and 1 get a minimum width here; the other columns are left to the column
        // packer at the end of the constructor.
        linksTable.getColumnModel().getColumn(0).setMinWidth(200);
        linksTable.getColumnModel().getColumn(1).setMinWidth(60);
        
        // Columns 3 and 4 replace the generic renderer set in the loop. Both replacements wrap a
        // ColoredCellRenderer themselves, so those columns keep the status coloring while showing
        // a label instead of the stored int.
        linksTable.getColumnModel().getColumn(3).setCellRenderer(new RetriesCellRenderer());
        linksTable.getColumnModel().getColumn(3).setCellEditor(new RetriesCellEditor());
        linksTable.getColumnModel().getColumn(4).setCellRenderer(new PriorityCellRenderer());
        linksTable.getColumnModel().getColumn(4).setCellEditor(new PriorityCellEditor());
        
        // This standard JTable client property ends an active cell edit when the table loses
        // focus, so a retries or priority change still reaches the model when the user clicks
        // elsewhere.
        linksTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // A double-click on a row works like the edit button. The handler ignores its event
        // argument, so passing null is fine.
        linksTable.addMouseListener(
                new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (linksTable.getSelectedRow() != -1) {
                        editLinkButtonActionPerformed(null);
                    }
                }
            }
        }
        );

        // The model is closed here when the user closes the window. With DISPOSE_ON_CLOSE, dispose
        // then runs and reaches the close call in dispose as well.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                linksTableModel.close();
            }
        });

        // Runs last, after every column has its renderer and editor.
        TableColumnPacker.packColumns(linksTable, 4);
    }

    /**
     * Disposal through the close menu or by the window system both end up here, so the model is
     * closed on either path.
     */
    @Override
    public void dispose() {
        // The null guard covers a dispose call made before the constructor has assigned the model.
        if (linksTableModel != null) {
            linksTableModel.close();
        }
        super.dispose();
    }

    /**
     * Builds the toolbar, the scrollable table and the File, Edit and Control menus, and sends
     * each action to its handler method. Toolbar buttons that need a selected row start disabled
     * until updateLinksToolBar enables them.
     */
    private void initComponents() {

        linksPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        newLinkButton = new javax.swing.JButton();
        editLinkButton = new javax.swing.JButton();
        delLinkButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        startLinkButton = new javax.swing.JButton();
        stopLinkButton = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        viewLinkTagsButton = new javax.swing.JButton();
        jSeparator5 = new javax.swing.JToolBar.Separator();
        dbBrowserButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        modbusServerB = new javax.swing.JButton();
        jSeparator7 = new javax.swing.JToolBar.Separator();
        opcUaServerB = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        linksTable = new javax.swing.JTable();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        newLinkMenu = new javax.swing.JMenuItem();
        openLinkMenu = new javax.swing.JMenuItem();
        deleteLinkMenu = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        viewLinkTagsMenu = new javax.swing.JMenuItem();
        browseDBMenu = new javax.swing.JMenuItem();
        modbusServerMenu = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        opcUaServerMenu = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        closeMenu = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        settingsMenu = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        startMenu = new javax.swing.JMenuItem();
        stopMenu = new javax.swing.JMenuItem();

        // Closing only disposes this frame; child editors, viewers and server frames opened from
        // it are separate windows.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Data Links");
        setMinimumSize(new java.awt.Dimension(600, 200));

        linksPanel.setLayout(new java.awt.BorderLayout());

        jToolBar1.setRollover(true);

        newLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/new24.png"))); // NOI18N
        newLinkButton.setFocusable(false);
        newLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        newLinkButton.setVerifyInputWhenFocusTarget(false);
        newLinkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newLinkButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(newLinkButton);

        editLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/open24.png"))); // NOI18N
        // Edit, delete, start and stop start disabled because no row is selected yet.
        editLinkButton.setEnabled(false);
        editLinkButton.setFocusable(false);
        editLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        editLinkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        editLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editLinkButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(editLinkButton);

        delLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete24.png"))); // NOI18N
        delLinkButton.setEnabled(false);
        delLinkButton.setFocusable(false);
        delLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        delLinkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        delLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delLinkButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(delLinkButton);
        jToolBar1.add(jSeparator3);

        startLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/start24.png"))); // NOI18N
        startLinkButton.setEnabled(false);
        startLinkButton.setFocusable(false);
        startLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        startLinkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        startLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startLinkButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(startLinkButton);

        stopLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/stop24.png"))); // NOI18N
        stopLinkButton.setEnabled(false);
        stopLinkButton.setFocusable(false);
        stopLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        stopLinkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        stopLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopLinkButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(stopLinkButton);
        jToolBar1.add(jSeparator4);

        ResourceBundle bundle = ResourceBundle.getBundle("com/norsavia/dashboard/datalinks/messages"); // NOI18N
        viewLinkTagsButton.setText(bundle.getString("viewlinktags")); // NOI18N
        viewLinkTagsButton.setFocusable(false);
        viewLinkTagsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        viewLinkTagsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        viewLinkTagsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewLinkTagsButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(viewLinkTagsButton);
        jToolBar1.add(jSeparator5);

        dbBrowserButton.setText(bundle.getString("dbbrowser")); // NOI18N
        dbBrowserButton.setToolTipText("Browse Griffin Database");
        dbBrowserButton.setFocusable(false);
        dbBrowserButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        dbBrowserButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        dbBrowserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbBrowserButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(dbBrowserButton);
        jToolBar1.add(jSeparator1);

        modbusServerB.setText("DB Modbus Server");
        modbusServerB.setFocusable(false);
        modbusServerB.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        modbusServerB.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        modbusServerB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modbusServerBActionPerformed(evt);
            }
        });
        jToolBar1.add(modbusServerB);
        jToolBar1.add(jSeparator7);

        opcUaServerB.setText("OPC UA Server");
        opcUaServerB.setFocusable(false);
        opcUaServerB.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        opcUaServerB.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        opcUaServerB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                opcUaServerBActionPerformed(evt);
            }
        });
        jToolBar1.add(opcUaServerB);

        linksPanel.add(jToolBar1, java.awt.BorderLayout.NORTH);

        // The table gets an empty placeholder model that the constructor replaces with
        // DataLinkTableModel.
        linksTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane2.setViewportView(linksTable);

        linksPanel.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        getContentPane().add(linksPanel, java.awt.BorderLayout.CENTER);

        jMenu1.setText(bundle.getString("file")); // NOI18N

        newLinkMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/new16.png"))); // NOI18N
        newLinkMenu.setText(bundle.getString("newdatalink")); // NOI18N
        newLinkMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newLinkMenuActionPerformed(evt);
            }
        });
        jMenu1.add(newLinkMenu);

        openLinkMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/open16.png"))); // NOI18N
        openLinkMenu.setText(bundle.getString("opendatalink")); // NOI18N
        openLinkMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openLinkMenuActionPerformed(evt);
            }
        });
        jMenu1.add(openLinkMenu);

        deleteLinkMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete16.png"))); // NOI18N
        deleteLinkMenu.setText(bundle.getString("deletedatalink")); // NOI18N
        deleteLinkMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteLinkMenuActionPerformed(evt);
            }
        });
        jMenu1.add(deleteLinkMenu);
        jMenu1.add(jSeparator2);

        viewLinkTagsMenu.setText(bundle.getString("viewlinktags")); // NOI18N
        viewLinkTagsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewLinkTagsMenuActionPerformed(evt);
            }
        });
        jMenu1.add(viewLinkTagsMenu);

        browseDBMenu.setText(bundle.getString("browsedatabase")); // NOI18N
        browseDBMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseDBMenuActionPerformed(evt);
            }
        });
        jMenu1.add(browseDBMenu);

        modbusServerMenu.setText("DB Modbus Server ...");
        modbusServerMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modbusServerMenuActionPerformed(evt);
            }
        });
        jMenu1.add(modbusServerMenu);
        jMenu1.add(jSeparator6);

        opcUaServerMenu.setText("OPC UA Server ...");
        opcUaServerMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                opcUaServerMenuActionPerformed(evt);
            }
        });
        jMenu1.add(opcUaServerMenu);
        jMenu1.add(jSeparator8);

        closeMenu.setText(bundle.getString("close")); // NOI18N
        closeMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeMenuActionPerformed(evt);
            }
        });
        jMenu1.add(closeMenu);

        jMenuBar1.add(jMenu1);

        jMenu3.setText(bundle.getString("edit")); // NOI18N

        settingsMenu.setText(bundle.getString("settings")); // NOI18N
        settingsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsMenuActionPerformed(evt);
            }
        });
        jMenu3.add(settingsMenu);

        jMenuBar1.add(jMenu3);

        jMenu2.setText(bundle.getString("control")); // NOI18N

        startMenu.setText(bundle.getString("startdatalink")); // NOI18N
        startMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startMenuActionPerformed(evt);
            }
        });
        jMenu2.add(startMenu);

        stopMenu.setText(bundle.getString("stopdatalink")); // NOI18N
        stopMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopMenuActionPerformed(evt);
            }
        });
        jMenu2.add(stopMenu);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        pack();
    }

    /**
     * Lets the user pick a link type, creates an empty config object of the matching class, and
     * opens it in a new editor frame that is tracked in linkFrames.
     */
    private void newLinkButtonActionPerformed(ActionEvent evt) {
        NewDataLinkDialog dialog = new NewDataLinkDialog(this);
        dialog.setVisible(true);
        // Only RET_OK goes on to create a link. Any other status returns without doing anything.
        if (dialog.getReturnStatus() == NewDataLinkDialog.RET_OK) {
            // open new edit frame for type
            String linkType = dialog.getSelectedLinkType();
            // The chosen type name is mapped to a fully qualified config class name.
            String configClassName = DataLinkTypes.getLinkConfigClassName(linkType);
            try {
                // Reflection needs that class to be loadable, to have an accessible no-argument
                // constructor and to extend AbstractDataLinkConfig. Any failure, including the
                // cast, lands in the catch below and is reported in an error dialog.
                AbstractDataLinkConfig config = (AbstractDataLinkConfig) Class.forName(configClassName).newInstance();
                DataLinkConfigEditorFrame editorFrame = new DataLinkConfigEditorFrame();
                editorFrame.open(config);
                editorFrame.setVisible(true);
                // A new, unsaved editor is still listed in linkFrames. Until it has a saved file,
                // the edit handler's path lookup skips it.
                linkFrames.add(editorFrame);
                // windowClosed fires only when the editor is disposed, not when it is hidden, so a
                // hidden editor stays in linkFrames.
                editorFrame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent evt) {
                        if (evt.getWindow() instanceof DataLinkConfigEditorFrame) {
                            DataLinkConfigEditorFrame closedFrame = (DataLinkConfigEditorFrame) evt.getWindow();
                            linkFrames.remove(closedFrame);
                        }
                    }
                });
            } catch (Exception ex) {
                javax.swing.JOptionPane.showMessageDialog(this,
                        "Error creating data link. \n" + ex.getMessage(),
                        "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace(System.err);
            }
        }
    }

    /**
     * Editor frames currently open from this window. It lets the edit action bring an existing
     * editor to the front instead of opening a second one for the same file.
     */
    ArrayList<DataLinkConfigEditorFrame> linkFrames = new ArrayList<>();

    /**
     * Opens the selected link's file in an editor, or brings forward an editor that already has
     * that file open. It returns quietly when no row is selected or the model has no path for the
     * row.
     */
    private void editLinkButtonActionPerformed(ActionEvent evt) {
        int row = linksTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        File linkPath = linksTableModel.getLinkPath(row);
        if (linkPath == null) {
            return;
        }
        try {
            // The match compares absolute path strings, not canonical paths, so two different
            // spellings of the same file are treated as different links.
            for (DataLinkConfigEditorFrame f : linkFrames) {
                if (f.getSavedFile() == null || !(f.getSavedFile().getAbsolutePath().equals(linkPath.getAbsolutePath()))) {
                    continue;
                }
                //Found link already open, just bring it to the front
                f.setVisible(true);
                // Setting the state to NORMAL restores an iconified editor before it is brought to
                // the front.
                f.setState(JFrame.NORMAL);
                f.toFront();
                return;
            }
            // No editor was found, so a fresh one loads the file. An exception from open is caught
            // below, so nothing is added to linkFrames in that case.
            DataLinkConfigEditorFrame editorFrame = new DataLinkConfigEditorFrame();
            editorFrame.open(linkPath);
            editorFrame.setVisible(true);
            linkFrames.add(editorFrame);
            // Same cleanup as for new links: the editor leaves the list once it is disposed.
            editorFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent evt) {
                    if (evt.getWindow() instanceof DataLinkConfigEditorFrame) {
                        DataLinkConfigEditorFrame closedFrame = (DataLinkConfigEditorFrame) evt.getWindow();
                        linkFrames.remove(closedFrame);
                    }
                }
            });
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Error editing data link. \n" + ex.getMessage(),
                    "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Deletes the selected link after a confirmation. A running link is refused, and the user
     * chooses whether unused tags are purged first.
     */
    private void delLinkButtonActionPerformed(ActionEvent evt) {
        int row = linksTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        File linkPath = linksTableModel.getLinkPath(row);
        if (linkPath == null) {
            return;
        }
        // The running check happens before the confirmation dialog, so the user is never asked to
        // confirm deleting a running link.
        if (linksTableModel.isRunning(row)) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Link is still running. Stop it before deleting it.",
                    "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The confirm dialog shows a message and a checkbox together: JOptionPane displays a
        // String item as text and a Component item as is, and the checkbox can be read after the
        // dialog closes.
        Object[] messages = new Object[2];
        messages[0] = "Do you want to permanently delete\n" + linkPath.getAbsolutePath() + "?";
        JCheckBox purgeCheckBox = new JCheckBox("Purge unused tags");
        // Purging is on by default. If the user answers No or closes the dialog, the response is
        // not YES_OPTION, so nothing is purged or deleted.
        purgeCheckBox.setSelected(true);
        messages[1] = purgeCheckBox;
        int response = JOptionPane.showConfirmDialog(this,
                messages,
                "Confirm delete", JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            // Tags are purged before the link is deleted, and only while linkPath is still known.
            // A purge error is shown but does not stop the delete below.
            if (purgeCheckBox.isSelected()) {
                try {
                    linksTableModel.purgeLinkTags(linkPath);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Error purging link tags : " + ex.getMessage());
                    ex.printStackTrace(System.err);
                }
            }
            try {
                linksTableModel.deleteApplication(row);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error deleting data link. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace(System.err);
            }
        }
    }

    /**
     * Starts the selected link through the model, then schedules a license check. If the start
     * throws, the check is skipped and the error is shown.
     */
    private void startLinkButtonActionPerformed(ActionEvent evt) {
        int row = linksTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            linksTableModel.startApplication(row);
            // The license check is delayed rather than run at once; see startLicenseCheck.
            startLicenseCheck();
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Error starting data link. \n" + ex.getMessage(),
                    "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Stops the selected link; unlike start, it does not schedule a license check.
     */
    private void stopLinkButtonActionPerformed(ActionEvent evt) {
        int row = linksTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            linksTableModel.stopApplication(row);
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Error stopping data link. \n" + ex.getMessage(),
                    "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * The last browser window opened from here, or null.
     */
    private Browser dbBrowser = null;

    private void dbBrowserButtonActionPerformed(ActionEvent evt) {
        // Only a visible browser is reused. If the browser is hidden or was closed, a new Browser
        // replaces the old reference.
        if (dbBrowser != null && dbBrowser.isVisible()) {
            dbBrowser.toFront();
            return;
        }
        dbBrowser = new Browser();
        GuiUtilities.placeItAtTheCenterOfTheScreen(dbBrowser);
        dbBrowser.setVisible(true);
    }

    /**
     * The menu handlers from here on just forward to the matching toolbar handlers, so both kinds
     * of control behave the same.
     */
    private void newLinkMenuActionPerformed(ActionEvent evt) {
        newLinkButtonActionPerformed(evt);
    }

    private void openLinkMenuActionPerformed(ActionEvent evt) {
        editLinkButtonActionPerformed(evt);
    }

    private void deleteLinkMenuActionPerformed(ActionEvent evt) {
        delLinkButtonActionPerformed(evt);
    }

    private void browseDBMenuActionPerformed(ActionEvent evt) {
        dbBrowserButtonActionPerformed(evt);
    }

    /**
     * Runs the same disposal as closing the window, including closing the model.
     */
    private void closeMenuActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void startMenuActionPerformed(ActionEvent evt) {
        startLinkButtonActionPerformed(evt);
    }

    private void stopMenuActionPerformed(ActionEvent evt) {
        stopLinkButtonActionPerformed(evt);
    }

    private void viewLinkTagsButtonActionPerformed(ActionEvent evt) {
        showLinkTags();
    }

    private void viewLinkTagsMenuActionPerformed(ActionEvent evt) {
        showLinkTags();
    }

    /**
     * Opens a settings dialog centered on this frame; nothing here reads its result.
     */
    private void settingsMenuActionPerformed(ActionEvent evt) {
        SettingsDialog dialog = new SettingsDialog(this);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void modbusServerMenuActionPerformed(ActionEvent evt) {
        showModbusFrame();
    }

    private void modbusServerBActionPerformed(ActionEvent evt) {
        showModbusFrame();
    }

    /**
     * The Modbus server editor, if one was opened from here. After the window is disposed it stays
     * non-null but is no longer displayable.
     */
    ModbusServerConfigEditorFrame modbusFrame = null;

    /**
     * Keeps at most one Modbus server editor alive for this frame.
     */
    private void showModbusFrame() {
        // isDisplayable turns false once the frame is disposed, so a closed editor is replaced by
        // a new one. A merely hidden or iconified editor is reused.
        if (modbusFrame == null || !modbusFrame.isDisplayable()) {
            modbusFrame = new ModbusServerConfigEditorFrame();
            modbusFrame.setLocationByPlatform(true);
            modbusFrame.setVisible(true);
        } else {
            // Showing, de-iconifying and raising the window, in that order, brings a hidden or
            // minimized editor back in front.
            modbusFrame.setVisible(true);
            modbusFrame.setState(JFrame.NORMAL);
            modbusFrame.toFront();
        }
    }

    private void opcUaServerMenuActionPerformed(ActionEvent evt) {
        showOpcUaServerFrame();
    }

    private void opcUaServerBActionPerformed(ActionEvent evt) {
        showOpcUaServerFrame();
    }

    /**
     * The OPC UA server editor, tracked the same way as modbusFrame.
     */
    OpcUaServerConfigEditorFrame opcUaFrame = null;

    /**
     * Same single-instance logic as showModbusFrame, for the OPC UA server editor.
     */
    private void showOpcUaServerFrame() {
        if (opcUaFrame == null || !opcUaFrame.isDisplayable()) {
            opcUaFrame = new OpcUaServerConfigEditorFrame();
            opcUaFrame.setLocationByPlatform(true);
            opcUaFrame.setVisible(true);
        } else {
            opcUaFrame.setVisible(true);
            opcUaFrame.setState(JFrame.NORMAL);
            opcUaFrame.toFront();
        }
    }

    /**
     * Tag viewers already open, keyed by the absolute path of the link file, so each link has at
     * most one viewer from this frame.
     */
    HashMap<String, RealtimeDataLinkTagsViewer> realtimeViewers = new HashMap<>();

    /**
     * Shows the live tag viewer for the selected link, reusing one that is already open for the
     * same file.
     */
    private void showLinkTags() {
        int row = linksTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            // If the model has no path for the row, getAbsolutePath throws; the catch below turns
            // that into an error dialog.
            File linkPath = linksTableModel.getLinkPath(row);
            // An existing viewer is only made visible, not de-iconified or raised.
            if (realtimeViewers.containsKey(linkPath.getAbsolutePath())) {
                RealtimeDataLinkTagsViewer v = realtimeViewers.get(linkPath.getAbsolutePath());
                v.setVisible(true);
            } else {
                RealtimeDataLinkTagsViewer viewer = new RealtimeDataLinkTagsViewer(linkPath);
                realtimeViewers.put(linkPath.getAbsolutePath(), viewer);
                // Once a viewer is disposed, this handler removes the map entry keyed by that
                // viewer's getLinkPath().
                viewer.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        if (e.getWindow() instanceof RealtimeDataLinkTagsViewer) {
                            RealtimeDataLinkTagsViewer v = (RealtimeDataLinkTagsViewer) e.getWindow();
                            realtimeViewers.remove(v.getLinkPath());
                        }
                    }
                });
                viewer.setVisible(true);
            }
        } catch (Exception ex) {
            // Unlike the other handlers, this one shows the error without printing a stack trace.
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Error loading link tags: " + ex.getMessage(),
                    "Error loading tags", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Name of the link selected most recently, or null before any row has been selected.
     */
    private String lastLinkSelection = null;

    /**
     * Called on every selection change. A non-empty selection stores that row's link name; an
     * empty selection is put back on the row with the stored name, so a model refresh does not
     * lose the user's place.
     */
    public void retainLinkSelection() {
        int row = linksTable.getSelectedRow();
        ApplicationInfo[] linkEntries = linksTableModel.linkEntries;
        // Example: the user selects row 2, named "A", so "A" is stored. A refresh clears the
        // selection and "A" is now at row 0, so row 0 is selected again. That change re-enters
        // this method with row 0 and stores "A" again. If no entry has that name, the selection
        // stays empty.
        if (row < 0 && lastLinkSelection != null) {
            int numEntries = linkEntries.length;
            for (int i = 0; i < numEntries; i++) {
                if (linkEntries[i].getName().equals(lastLinkSelection)) {
                    linksTable.getSelectionModel().setSelectionInterval(i, i);
                    break;
                }
            }
        } else if (row >= 0) {
            // The row index is used directly into linkEntries, so it assumes the table rows and
            // the model's linkEntries array are in the same order.
            lastLinkSelection = linkEntries[row].getName();
        }
        // Runs on both branches, so toolbar states match whichever selection results.
        updateLinksToolBar();
    }

    /**
     * Enables the row actions only while a row is selected, then turns off whichever of start or
     * stop does not apply. Example: a selected running link gets stop enabled and start disabled;
     * with no selection, all eight controls are disabled.
     */
    private void updateLinksToolBar() {
        boolean enable = linksTable.getSelectedRow() >= 0;
        openLinkMenu.setEnabled(enable);
        editLinkButton.setEnabled(enable);
        deleteLinkMenu.setEnabled(enable);
        delLinkButton.setEnabled(enable);
        startMenu.setEnabled(enable);
        startLinkButton.setEnabled(enable);
        stopMenu.setEnabled(enable);
        stopLinkButton.setEnabled(enable);
        if (enable) {
            if (linksTableModel.isRunning(linksTable.getSelectedRow())) {
                startMenu.setEnabled(false);
                startLinkButton.setEnabled(false);
            } else {
                stopMenu.setEnabled(false);
                stopLinkButton.setEnabled(false);
            }
        }
    }

    /**
     * One-shot timer for the delayed license check; it is created on the first start and reused
     * after that.
     */
    Timer licCheckTimer = null;
    private javax.swing.JMenuItem browseDBMenu;
    private javax.swing.JMenuItem closeMenu;
    private javax.swing.JButton dbBrowserButton;
    private javax.swing.JButton delLinkButton;
    private javax.swing.JMenuItem deleteLinkMenu;
    private javax.swing.JButton editLinkButton;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JToolBar.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JToolBar.Separator jSeparator7;
    private javax.swing.JPopupMenu.Separator jSeparator8;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JPanel linksPanel;
    private javax.swing.JTable linksTable;
    private javax.swing.JButton modbusServerB;
    private javax.swing.JMenuItem modbusServerMenu;
    private javax.swing.JButton newLinkButton;
    private javax.swing.JMenuItem newLinkMenu;
    private javax.swing.JButton opcUaServerB;
    private javax.swing.JMenuItem opcUaServerMenu;
    private javax.swing.JMenuItem openLinkMenu;
    private javax.swing.JMenuItem settingsMenu;
    private javax.swing.JButton startLinkButton;
    private javax.swing.JMenuItem startMenu;
    private javax.swing.JButton stopLinkButton;
    private javax.swing.JMenuItem stopMenu;
    private javax.swing.JButton viewLinkTagsButton;
    private javax.swing.JMenuItem viewLinkTagsMenu;

    /**
     * Schedules checkLicenseIOLimit for 5000 ms after the most recent start. Starting several
     * links within that time restarts the timer, so only one check runs, 5 s after the last start.
     */
    private void startLicenseCheck() {

        ActionListener action = (ActionEvent e) -> {
            checkLicenseIOLimit();
        };
        // setRepeats(false) makes the timer fire once per start or restart instead of polling.
        if (licCheckTimer == null) {
            licCheckTimer = new Timer(5000, action);
            licCheckTimer.setRepeats(false);
            licCheckTimer.start();
        } else {
            // restart cancels any pending firing and waits the full delay again.
            licCheckTimer.restart();
        }
    }

    /**
     * Runs on the Swing event thread, since javax.swing.Timer delivers its actions there, so
     * showing a dialog from here is allowed. It shows an error when the database reports that its
     * I/O limit is reached.
     */
    private void checkLicenseIOLimit() {
        // try-with-resources closes the pooled connection even if the license query throws.
        try (GriffinMemDBConnection client = GriffinMemDBConnectionPool.getInstance().getConnection()) {
            LicenseInfo license = client.getLicenseInfo();
            if (license.isIoLimitReached()) {
                JOptionPane.showMessageDialog(this,
                        LocaleData.getMessage("licensediolimitexceeded"),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (HeadlessException | IOException ex) {
            // Only HeadlessException and IOException are caught and logged; any other exception
            // propagates to the timer's event dispatch.
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Background used for unselected rows whose model status is 2.
     */
    Color lightRed = new Color(255, 192, 192);

    /**
     * Wraps the table's default renderer for one column class and sets the background on each
     * call. Renderer components are reused across cells, so a color left from one row would
     * otherwise carry over to the next.
     */
    class ColoredCellRenderer extends DefaultTableCellRenderer {

        /**
         * The wrapped default renderer, captured once at construction, so linksTable must already
         * exist when a ColoredCellRenderer is created.
         */
        TableCellRenderer renderer;

        public ColoredCellRenderer(Class<?> columnClass) {
            renderer = linksTable.getDefaultRenderer(columnClass);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
            // The delegate builds the cell first; this method then overrides its colors.
            Component cell = renderer.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
            // Selection colors win over the status color, so a selected row never shows light red.
            if (isSelected) {
                cell.setBackground(linksTable.getSelectionBackground());
                cell.setForeground(linksTable.getSelectionForeground());
            } else {
                // The status test looks at the row only, so every cell of a matching row is
                // shaded. Both branches set the background explicitly, so the shared component
                // does not keep an old color.
                if (linksTableModel.getStatus(row) == 2) {
                    cell.setBackground(lightRed);
                } else {
                    cell.setBackground(linksTable.getBackground());
                }
                cell.setForeground(linksTable.getForeground());
            }

            return cell;

        }
    }

    /**
     * Parallel retries arrays filled in the constructor; see the comment there.
     */
    String[] retriesDisplayStrings;
    int[] retriesIntValues;

    /**
     * Shows the retries int as its option label and passes the label to a String
     * ColoredCellRenderer, so the cell keeps the row coloring.
     */
    class RetriesCellRenderer extends DefaultTableCellRenderer {

        ColoredCellRenderer renderer;

        public RetriesCellRenderer() {
            renderer = new ColoredCellRenderer(String.class);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Before the lookup, the label defaults to the last entry. Example: 3 is found at
            // index 3 and shows "3", -1 shows the localized "always" text, and a value not in the
            // list, such as 7, shows "10".
            String dispVal = retriesDisplayStrings[retriesIntValues.length - 1];
            // Unboxing needs a non-null Integer; a null or non-Integer cell value throws here.
            int intVal = (Integer) value;
            for (int i = 0; i < retriesIntValues.length; i++) {
                if (retriesIntValues[i] == intVal) {
                    dispVal = retriesDisplayStrings[i];
                    break;
                }
            }
            return renderer.getTableCellRendererComponent(table, dispVal, isSelected, hasFocus, row, column);
        }

    }

    /**
     * Edits the retries column with a combo box of the option labels and returns the matching int
     * value to the table.
     */
    class RetriesCellEditor extends AbstractCellEditor implements TableCellEditor {

        JComboBox optionCB;

        public RetriesCellEditor() {
            // The combo box holds the display strings in the same order as retriesIntValues, so
            // its selected index maps straight to the stored value.
            optionCB = new JComboBox(retriesDisplayStrings);
            // Picking an item ends the edit at once, so the new value is committed without
            // pressing Enter.
            optionCB.addActionListener((ActionEvent evt) -> {
                stopCellEditing();
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // As in the renderer, the cell value must be a non-null Integer.
            int val = (Integer) value;
            // Before the lookup, the selection defaults to index 0, the "always" option. Example:
            // 5 selects index 4, and an unknown value such as 7 leaves "always" selected.
            optionCB.setSelectedIndex(0);
            for (int i = 0; i < retriesIntValues.length; i++) {
                if (retriesIntValues[i] == val) {
                    optionCB.setSelectedIndex(i);
                    break;
                }
            }
            return optionCB;
        }

        @Override
        public Object getCellEditorValue() {
            // Maps the chosen index back through the parallel array. Example: index 0 stores -1
            // and index 5 stores 10.
            return retriesIntValues[optionCB.getSelectedIndex()];
        }
    }

    /**
     * Uses the stored priority int as an index into PRIORITIES_NAMES, so the value must lie
     * between 0 and the array length minus 1. A value outside that range throws an index
     * exception.
     */
    class PriorityCellRenderer extends DefaultTableCellRenderer {

        ColoredCellRenderer renderer;

        public PriorityCellRenderer() {
            renderer = new ColoredCellRenderer(String.class);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return renderer.getTableCellRendererComponent(table, ProcessManagerInterface.PRIORITIES_NAMES[(int) value], isSelected, hasFocus, row, column);
        }
    }

    /**
     * Edits the priority column with a combo box of PRIORITIES_NAMES and stores the chosen index,
     * so the stored int matches the renderer's lookup.
     */
    class PriorityCellEditor extends AbstractCellEditor implements TableCellEditor {

        JComboBox optionCB;

        public PriorityCellEditor() {
            optionCB = new JComboBox(ProcessManagerInterface.PRIORITIES_NAMES);
            optionCB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    stopCellEditing();
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The cell value is used directly as the combo index, so it must be a non-null Integer
            // within the names array.
            optionCB.setSelectedIndex((Integer) value);
            return optionCB;
        }

        @Override
        public Object getCellEditorValue() {
            // The stored priority is the combo box's index, so name position and priority number
            // stay equal in both directions.
            return optionCB.getSelectedIndex();
        }
    }
}
