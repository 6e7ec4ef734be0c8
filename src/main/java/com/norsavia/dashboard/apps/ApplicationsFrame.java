/*
 * Presents a Swing window that lists applications from an AppTableModel and acts on the selected
 * row. The actions are create, open in a builder, delete, start, stop, refresh, diff, and open
 * live-data, chart, log, version-history and info views. Each handler reads the selected row,
 * checks the running state through the model, and then calls the model or opens a window. Windows
 * opened per application are kept in maps or a list, keyed by path, so a repeated request can
 * reuse them. updateAppsToolBar recomputes which controls are enabled after selection changes,
 * model events and control actions. Inner renderers colour rows by status and translate the
 * integer retries and priority cells to and from combo box labels.
 */
package com.norsavia.dashboard.apps;

import com.norsavia.common.PlatformSettings;
import com.norsavia.dashboard.apps.diffapp.DiffReportFrame;
import com.norsavia.dashboard.apps.logviewer.LogViewerFrame;
import com.norsavia.design.Design;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.rtappbuilder.AppBuilder;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.file.FileUtils;
import com.norsavia.utils.ui.ExtFileChooser;
import com.norsavia.utils.ui.GFrame;
import com.norsavia.utils.ui.GuiUtilities;
import com.norsavia.utils.ui.TableColumnPacker;
import com.norsavia.utils.ui.TaskProgressDialog;
import com.norsavia.versioning.AppVersionHistoryViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ApplicationsFrame extends GFrame {
    /**
     * Source of the table rows; every handler resolves the selected row through it, and close() is
     * called on it both from windowClosing and from the Close menu.
     */
    private final AppTableModel appTableModel;

    /** Creates new form ApplicationsFrame */
    public ApplicationsFrame(LicenseInfo license) {
        // initComponents must run first because it creates appTable and every button and menu item
        // that the rest of the constructor configures.
        initComponents();
        String alwaysTxt = ResourceBundle.getBundle("com/norsavia/dashboard/apps/messages").getString("always");
        // The retry labels and values are parallel arrays, so label i stands for value i and the
        // localized always text stands for -1. Both must be filled before RetriesCellEditor is
        // built below, because its constructor copies retriesDisplayStrings into its combo box.
        retriesDisplayStrings = new String[]{alwaysTxt, "0", "1", "3", "5", "10"};
        retriesIntValues = new int[]{-1, 0, 1, 3, 5, 10};

        // The model is installed before the renderers are created, so getColumnClass below reports
        // this model's classes.
        appTableModel = new AppTableModel();
        appTable.setModel(appTableModel);
        TableColumnPacker.packColumns(appTable, 2);

        // Adjust some column widths
        appTable.getColumnModel().getColumn(0).setMinWidth(200);
        appTable.getColumnModel().getColumn(1).setMinWidth(60);

        // Set custom cell renderers/editors
        for(int i=0; i < appTable.getColumnCount(); i++) {
            // Every column first gets a status-colouring wrapper around the table's default
            // renderer for that column's class. The renderers set just below for columns 3 and 4
            // then replace the wrapper there.
            appTable.getColumnModel().getColumn(i).setCellRenderer(new ColoredCellRenderer(appTableModel.getColumnClass(i)));
        }
        // Column 3 holds the retries, column 4 the priority
        appTable.getColumnModel().getColumn(3).setCellEditor(new RetriesCellEditor());
        appTable.getColumnModel().getColumn(3).setCellRenderer(new RetriesCellRenderer());

        appTable.getColumnModel().getColumn(4).setCellEditor(new PriorityCellEditor());
        appTable.getColumnModel().getColumn(4).setCellRenderer(new PriorityCellRenderer());

        // The source check limits the reaction to events from the table's own selection model.
        // retainAppSelection both records the chosen application name and restores the selection
        // when it is lost.
        appTable.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            if(e.getSource() == appTable.getSelectionModel()) {
                retainAppSelection();
            }
        });

        // Any model event, such as a status change of the selected application, can flip its
        // running state, so the enabled controls are recomputed on each one.
        appTableModel.addTableModelListener((TableModelEvent e) -> {
            updateAppsToolBar();
        });
        // This Swing client property makes the table stop cell editing when it loses focus, so an
        // open retries or priority combo does not stay in edit mode.
        appTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        appTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a selected row behaves like the Open button; passing null is
                // fine because editAppButtonActionPerformed never reads its event.
                if(e.getClickCount()==2) {
                    if(appTable.getSelectedRow()!= -1) {
                        editAppButtonActionPerformed(null);
                    }
                }
            }
        });

        // License type 2 switches off the listed creation and editing controls once, at
        // construction.
        if(license.getLicenseType() == 2) {
            // disable tools that modify applications
            newAppButton.setEnabled(false);
            editAppButton.setEnabled(false);
            fileNewMenu.setEnabled(false);
            fileOpenMenu.setEnabled(false);
            diffMenuItem.setEnabled(false);
        }

        // Closing through the window decoration sends windowClosing before the DISPOSE_ON_CLOSE
        // disposal, so the model is closed here. The Close menu calls dispose directly, which
        // sends no windowClosing, and therefore closes the model itself.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                appTableModel.close();
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the scrollable table, a west toolbar of action buttons, an empty east toolbar,
        // and the File, Control and View menus, wiring each control to its handler. Every toolbar
        // button except New starts disabled until updateAppsToolBar runs. The menu items start
        // enabled, and each handler returns early when no row is selected.
        appsPanel = new javax.swing.JPanel();
        appTableScrollPane = new javax.swing.JScrollPane();
        appTable = new javax.swing.JTable();
        toolbarPanel = new javax.swing.JPanel();
        westToolBarPanel = new javax.swing.JPanel();
        appsToolBar = new javax.swing.JToolBar();
        newAppButton = new javax.swing.JButton();
        editAppButton = new javax.swing.JButton();
        delAppButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        startAppButton = new javax.swing.JButton();
        stopAppButton = new javax.swing.JButton();
        refreshAppButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        logViewButton = new javax.swing.JButton();
        liveDataAppButton = new javax.swing.JButton();
        liveChartAppButton = new javax.swing.JButton();
        eastToolBarPanel = new javax.swing.JPanel(); eastToolBar = new javax.swing.JToolBar();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        fileNewMenu = new javax.swing.JMenuItem();
        fileOpenMenu = new javax.swing.JMenuItem();
        fileReloadMenu = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        diffMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        fileDeleteMenu = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        closeMenu = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        startMenu = new javax.swing.JMenuItem();
        stopMenu = new javax.swing.JMenuItem();
        refreshMenu = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        liveDataMenu = new javax.swing.JMenuItem();
        liveChartsMenu = new javax.swing.JMenuItem();
        resetChartDataMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        appInfoMenu = new javax.swing.JMenuItem();
        viewVersionMenu = new javax.swing.JMenuItem();
        logWindowMenu = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Applications");
        setMinimumSize(new java.awt.Dimension(600, 200));

        appsPanel.setLayout(new java.awt.BorderLayout());

        appTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Single selection lets every handler treat getSelectedRow as the one target application.
        appTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        appTable.setUpdateSelectionOnSort(false);
        appTableScrollPane.setViewportView(appTable);

        appsPanel.add(appTableScrollPane, java.awt.BorderLayout.CENTER);

        toolbarPanel.setLayout(new java.awt.BorderLayout());

        westToolBarPanel.setLayout(new java.awt.BorderLayout());

        appsToolBar.setRollover(true);

        newAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/new24.png"))); 
        // This one bundle supplies all the localized texts set below.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/norsavia/dashboard/apps/messages"); newAppButton.setToolTipText(bundle.getString("newapplication")); 
        newAppButton.setFocusable(false);
        newAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        newAppButton.setVerifyInputWhenFocusTarget(false);
        newAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(newAppButton);

        editAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/open24.png"))); 
        editAppButton.setToolTipText(bundle.getString("openapplication")); 
        editAppButton.setEnabled(false);
        editAppButton.setFocusable(false);
        editAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        editAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        editAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(editAppButton);

        delAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete24.png"))); 
        delAppButton.setToolTipText(bundle.getString("deleteapplication")); 
        delAppButton.setEnabled(false);
        delAppButton.setFocusable(false);
        delAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        delAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        delAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(delAppButton);

        appsToolBar.add(jSeparator1);

        startAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/start24.png"))); 
        startAppButton.setToolTipText(bundle.getString("startapplication")); 
        startAppButton.setEnabled(false);
        startAppButton.setFocusable(false);
        startAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        startAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        startAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(startAppButton);

        stopAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/stop24.png"))); 
        stopAppButton.setToolTipText(bundle.getString("stopapplication")); 
        stopAppButton.setEnabled(false);
        stopAppButton.setFocusable(false);
        stopAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        stopAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        stopAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(stopAppButton);

        refreshAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/refresh24.png"))); 
        refreshAppButton.setToolTipText("Update Application");
        refreshAppButton.setEnabled(false);
        refreshAppButton.setFocusable(false);
        refreshAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        refreshAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        refreshAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(refreshAppButton);

        appsToolBar.add(jSeparator2);

        logViewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/components/logmessage/logmessage24.png"))); 
        logViewButton.setToolTipText(bundle.getString("logwindow")); 
        logViewButton.setEnabled(false);
        logViewButton.setFocusable(false);
        logViewButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        logViewButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        logViewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logViewButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(logViewButton);

        liveDataAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/livedata24.png"))); 
        liveDataAppButton.setToolTipText(bundle.getString("displayappvariables")); 
        liveDataAppButton.setEnabled(false);
        liveDataAppButton.setFocusable(false);
        liveDataAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        liveDataAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        liveDataAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liveDataAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(liveDataAppButton);

        liveChartAppButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/apps/appchartsandtables24.png"))); 
        liveChartAppButton.setToolTipText(bundle.getString("apptablesandcharts")); 
        liveChartAppButton.setEnabled(false);
        liveChartAppButton.setFocusable(false);
        liveChartAppButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        liveChartAppButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        liveChartAppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liveChartAppButtonActionPerformed(evt);
            }
        });
        appsToolBar.add(liveChartAppButton);

        westToolBarPanel.add(appsToolBar, java.awt.BorderLayout.NORTH);

        toolbarPanel.add(westToolBarPanel, java.awt.BorderLayout.WEST);

        eastToolBarPanel.setLayout(new java.awt.BorderLayout());

        eastToolBar.setRollover(true);
        eastToolBarPanel.add(eastToolBar, java.awt.BorderLayout.EAST);

        toolbarPanel.add(eastToolBarPanel, java.awt.BorderLayout.EAST);

        appsPanel.add(toolbarPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(appsPanel, java.awt.BorderLayout.CENTER);

        jMenu1.setText(bundle.getString("file")); 
        fileNewMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/new16.png"))); 
        fileNewMenu.setText(bundle.getString("newapplication")); 
        fileNewMenu.setToolTipText(bundle.getString("newapplication")); 
        fileNewMenu.setActionCommand("");
        fileNewMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileNewMenuActionPerformed(evt);
            }
        });
        jMenu1.add(fileNewMenu);

        fileOpenMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/open16.png"))); 
        fileOpenMenu.setText(bundle.getString("openapplication")); 
        fileOpenMenu.setToolTipText(bundle.getString("openapplication")); 
        fileOpenMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileOpenMenuActionPerformed(evt);
            }
        });
        jMenu1.add(fileOpenMenu);

        fileReloadMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/refresh16.png"))); 
        fileReloadMenu.setText(bundle.getString("reloadapplication")); 
        fileReloadMenu.setToolTipText(bundle.getString("reloadapplication")); 
        fileReloadMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileReloadMenuActionPerformed(evt);
            }
        });
        jMenu1.add(fileReloadMenu);

        jMenu1.add(jSeparator5);

        diffMenuItem.setText(bundle.getString("diffapplication")); 
        diffMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diffMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(diffMenuItem);

        jMenu1.add(jSeparator6);

        fileDeleteMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete16.png"))); 
        fileDeleteMenu.setText(bundle.getString("deleteapplication")); 
        fileDeleteMenu.setToolTipText(bundle.getString("deleteapplication")); 
        fileDeleteMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileDeleteMenuActionPerformed(evt);
            }
        });
        jMenu1.add(fileDeleteMenu);

        jMenu1.add(jSeparator7);

        closeMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/exit16.png"))); 
        closeMenu.setText(bundle.getString("close")); 
        closeMenu.setToolTipText(""); 
        closeMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeMenuActionPerformed(evt);
            }
        });
        jMenu1.add(closeMenu);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("control")); 
        startMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/start16.png"))); 
        startMenu.setText(bundle.getString("startapplication")); 
        startMenu.setToolTipText(bundle.getString("startapplication")); 
        startMenu.setActionCommand("");
        startMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startMenuActionPerformed(evt);
            }
        });
        jMenu2.add(startMenu);

        stopMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/stop16.png"))); 
        stopMenu.setText(bundle.getString("stopapplication")); 
        stopMenu.setToolTipText(bundle.getString("stopapplication")); 
        stopMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopMenuActionPerformed(evt);
            }
        });
        jMenu2.add(stopMenu);

        refreshMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/refresh16.png"))); 
        refreshMenu.setText(bundle.getString("refreshapplication")); 
        refreshMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The Control menu's refresh item calls the toolbar handler directly and has no
                // menu handler of its own.
                refreshAppButtonActionPerformed(evt);
            }
        });
        jMenu2.add(refreshMenu);

        jMenuBar1.add(jMenu2);

        jMenu3.setText(bundle.getString("menu.view")); 
        liveDataMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/livedata16.png"))); 
        liveDataMenu.setText(bundle.getString("livedatatable")); 
        liveDataMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liveDataMenuActionPerformed(evt);
            }
        });
        jMenu3.add(liveDataMenu);

        liveChartsMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/dashboard/apps/appchartsandtables16.png"))); 
        liveChartsMenu.setText(bundle.getString("apptablesandcharts")); 
        liveChartsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liveChartsMenuActionPerformed(evt);
            }
        });
        jMenu3.add(liveChartsMenu);

        resetChartDataMenuItem.setText("Reset Chart Data");
        resetChartDataMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetChartDataMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(resetChartDataMenuItem);

        jMenu3.add(jSeparator4);

        appInfoMenu.setText("Application Info");
        appInfoMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                appInfoMenuActionPerformed(evt);
            }
        });
        jMenu3.add(appInfoMenu);

        viewVersionMenu.setText(bundle.getString("versionhistory")); 
        viewVersionMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewVersionMenuActionPerformed(evt);
            }
        });
        jMenu3.add(viewVersionMenu);

        logWindowMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norsavia/components/logmessage/logmessage16.png"))); 
        logWindowMenu.setText(bundle.getString("logwindow")); 
        logWindowMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logWindowMenuActionPerformed(evt);
            }
        });
        jMenu3.add(logWindowMenu);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the modal NewAppDialog, which blocks until it is closed, then opens an AppBuilder for
     * a path derived from the entered project name, with the description and cycle interval. The
     * builder is added to appBuilders and removes itself when its window is closed. Unlike the
     * Open action, this path does not look for an already open builder for the same path.
     */
    private void newAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newAppButtonActionPerformed
        // Display new application prompt
        NewAppDialog dialog = new NewAppDialog(this, true);
        GuiUtilities.placeItAtTheCenterOfTheScreen(dialog);
        dialog.setVisible(true);

        // Any result other than CANCEL_OPTION goes on to create the application.
        if (dialog.dialogResult == JOptionPane.CANCEL_OPTION) {
            // User clicked cancel button
            return;
        }

        // User clicked OK button
        File appPath = PlatformSettings.GetApplicationFileFromName(dialog.projectName);
        AppBuilder builder = new AppBuilder(appPath, dialog.description, dialog.getCycleInterval());
        // Registering the builder lets the Open action find and raise it instead of creating a
        // second one.
        appBuilders.add(builder);
        builder.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                if(evt.getWindow() instanceof AppBuilder) {
                    AppBuilder b = (AppBuilder)evt.getWindow();
                    appBuilders.remove(b);
                }
            }
        });
        builder.setVisible(true);
    }//GEN-LAST:event_newAppButtonActionPerformed

    private ArrayList<AppBuilder> appBuilders = new ArrayList<>();
    /**
     * Opens the selected application in an AppBuilder, or raises the builder already open for it.
     * A new builder that, once shown, is at least as large as the usable screen area is maximized.
     */
    private void editAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editAppButtonActionPerformed       
        // The wait cursor is reset in the finally block, so the early returns below also restore
        // it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            int row = appTable.getSelectedRow();
            if (row < 0) {
                return;
            }

            // Get application path
            File appPath = appTableModel.getCanonicalAppPath(row);
            if (appPath == null) {
                return;
            }

            // Check if application builder was already created
            for(AppBuilder builder : appBuilders) {
                // Matching is plain string equality against the builder's path, so both sides must
                // spell the path the same way to reuse a window.
                if(builder.getAppPath().equals(appPath.getAbsolutePath())) {
                    // application was already opened. show and raise its window
                    builder.setVisible(true);
                    builder.setState(Frame.NORMAL);
                    builder.toFront();
                    return;
                }
            }

            // Not found. Create a new one
            AppBuilder newBuilder = new AppBuilder(appPath);
            appBuilders.add(newBuilder);
            // Removing the builder on windowClosed keeps the lookup above from returning a
            // disposed window.
            newBuilder.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent evt) {
                    if(evt.getWindow() instanceof AppBuilder) {
                        AppBuilder b = (AppBuilder)evt.getWindow();
                        appBuilders.remove(b);
                    }
                }
            });
            newBuilder.setVisible(true);

            // The builder is already visible here, so its size and graphics configuration reflect
            // the screen it opened on.
            Dimension builderSize = newBuilder.getSize();
            Toolkit tk = Toolkit.getDefaultToolkit();
            Insets insets = tk.getScreenInsets(newBuilder.getGraphicsConfiguration());
            Rectangle maxWindowSize = newBuilder.getGraphicsConfiguration().getBounds();
            // The usable area is the screen bounds minus the screen insets. For example, a
            // 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040. A builder of
            // 1920x1050 is then maximized, while one of 1920x1000 keeps its size, because both
            // dimensions must reach the limit.
            double screenWidth = maxWindowSize.getWidth() - insets.left - insets.right;
            double screenHeight = maxWindowSize.getHeight() - insets.top - insets.bottom;

            if (builderSize.getWidth() >= screenWidth && builderSize.getHeight() >= screenHeight) {
                newBuilder.setExtendedState(Frame.MAXIMIZED_BOTH);
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_editAppButtonActionPerformed

    /**
     * Refuses while the application is running and asks for confirmation. It then removes the
     * application through the model, deletes its runtime data folder, and last clears its stored
     * history in the database.
     */
    private void delAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_delAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // This handler uses the plain path from getAppPath rather than the canonical one; the path
        // only serves the null check and the confirmation text.
        File appPath = appTableModel.getAppPath(row);
        if (appPath == null) {
            return;
        }

        // Check if application is still running
        if(appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is still running. Stop it before deleting it.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        int response = JOptionPane.showConfirmDialog(this, "Do you want to permanently delete\n" + appPath.getAbsolutePath() + "?", "Confirm delete", JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            // The name is read before deleteApplication, while the row still refers to this entry;
            // it keys both the runtime folder and the history removal.
            String appName = appTableModel.getApplicationEntry(row).getName();

            // Delete run-time files
            String appRunTimeDir = PlatformSettings.GetApplicationRuntimeDataDirectory(appName);

            // If deleteApplication throws, the runtime folder is not removed. A failure of either
            // step is shown, and the history is then kept.
            try {
                appTableModel.deleteApplication(row);
                FileUtils.deleteFolder(appRunTimeDir);
            } catch(Exception e) {
                JOptionPane.showMessageDialog(this, "Error deleting application. \n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The connection comes from the shared pool and is closed by try-with-resources. A
            // history error is only printed to standard error, so the user sees the delete as
            // completed.
            try(GriffinMemDBConnection dbConn = GriffinMemDBConnectionPool.getInstance().getConnection()) {
                dbConn.deleteAppHistory(appName);
            } catch(Exception ex) {
                ex.printStackTrace(System.err);
            }
        }
    }//GEN-LAST:event_delAppButtonActionPerformed

    /**
     * Starts the selected application through the model after checking that it is not already
     * running; a failure is shown in a dialog and printed.
     */
    private void startAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Check if application is already running
        if(appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is already running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            appTableModel.startApplication(row);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error starting application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        // Runs in every outcome, so the start and stop controls follow whatever state the model
        // now reports.
        updateAppsToolBar();
    }//GEN-LAST:event_startAppButtonActionPerformed

    /**
     * Stops the selected application through the model after checking that it is running; a
     * failure is shown and printed, and the controls are then recomputed.
     */
    private void stopAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // Check if application is already stopped
        if(!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            appTableModel.stopApplication(row);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error stopping application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        updateAppsToolBar();
    }//GEN-LAST:event_stopAppButtonActionPerformed

    /**
     * Refreshes a running application inside TaskProgressDialog, which shows a progress dialog
     * while the lambda runs. The success message appears only if run returns without throwing. The
     * toolbar button, fileReloadMenu and refreshMenu all lead here.
     */
    private void refreshAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // Check if application is running
        if(!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // row is effectively final, so the lambda works on the row selected when the action
            // started, even if the selection changes during the refresh.
            TaskProgressDialog.run(this, "Refresh", "Refreshing application. Please wait...", () -> {
                appTableModel.refreshApplication(row);
            });
            JOptionPane.showMessageDialog(this, "Application refreshed successfully", "Refresh", JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error refreshing application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        updateAppsToolBar();
    }//GEN-LAST:event_refreshAppButtonActionPerformed

    /**
     * Open live-data frames, keyed by absolute path string. An entry is reused by making its frame
     * visible again, and entries are only ever added in this class.
     */
    HashMap<String, RealtimeAppDataFrame> liveTables = new HashMap<>();
    /**
     * Opens or re-shows the live-data frame of the selected running application; a failure while
     * creating it is shown and printed.
     */
    private void liveDataAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liveDataAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if(row < 0) {
            return;
        }

        // Check if application is running
        if(!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            File appPath = appTableModel.getCanonicalAppPath(row);
            if(liveTables.containsKey(appPath.getAbsolutePath())) {
                // App monitor already open for this particular application
                liveTables.get(appPath.getAbsolutePath()).setVisible(true);
                return;
            }

            // Create new app monitor for this app
            RealtimeAppDataFrame liveFrame = new RealtimeAppDataFrame(appPath);
            liveTables.put(appPath.getAbsolutePath(), liveFrame);
            // Platform placement lets frames opened for several applications cascade instead of
            // stacking on one spot.
            liveFrame.setLocationByPlatform(true);
            liveFrame.setVisible(true);

        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error opening live data for application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        updateAppsToolBar();
    }//GEN-LAST:event_liveDataAppButtonActionPerformed

    /**
     * Shows the tables and charts of the selected running application. An existing entry is
     * refreshed rather than recreated. A new entry is stored only after showViews returns, so a
     * failure while showing leaves nothing in the map.
     */
    private void liveChartAppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liveChartAppButtonActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Check if application is running
        if (!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            File appPath = appTableModel.getCanonicalAppPath(row);
            if (appLiveTablesAndCharts.containsKey(appPath.getAbsolutePath())) {
                // Tables and charts already open for this particular application
                appLiveTablesAndCharts.get(appPath.getAbsolutePath()).refreshViews();
            } else {
                // Create new tables and chart views
                AppLiveTablesAndCharts tablesAndCharts = new AppLiveTablesAndCharts(appPath);
                tablesAndCharts.showViews();
                appLiveTablesAndCharts.put(appPath.getAbsolutePath(), tablesAndCharts);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error opening live data for application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        updateAppsToolBar();
    }//GEN-LAST:event_liveChartAppButtonActionPerformed

    private void closeMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeMenuActionPerformed
        // dispose does not send windowClosing, so the model must be closed here before the frame
        // goes away.
        appTableModel.close();
        dispose();
    }//GEN-LAST:event_closeMenuActionPerformed

    /**
     * The menu handlers from here through liveChartsMenu only forward to the matching toolbar
     * handler, so both entry points share the same checks and messages.
     */
    private void fileNewMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileNewMenuActionPerformed
        newAppButtonActionPerformed(evt);
    }//GEN-LAST:event_fileNewMenuActionPerformed

    private void fileOpenMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileOpenMenuActionPerformed
        editAppButtonActionPerformed(evt);
    }//GEN-LAST:event_fileOpenMenuActionPerformed

    private void fileReloadMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileReloadMenuActionPerformed
        refreshAppButtonActionPerformed(evt);
    }//GEN-LAST:event_fileReloadMenuActionPerformed

    private void fileDeleteMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileDeleteMenuActionPerformed
        delAppButtonActionPerformed(evt);
    }//GEN-LAST:event_fileDeleteMenuActionPerformed

    private void startMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startMenuActionPerformed
        startAppButtonActionPerformed(evt);
    }//GEN-LAST:event_startMenuActionPerformed

    private void stopMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopMenuActionPerformed
        stopAppButtonActionPerformed(evt);
    }//GEN-LAST:event_stopMenuActionPerformed

    private void liveDataMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liveDataMenuActionPerformed
        liveDataAppButtonActionPerformed(evt);
    }//GEN-LAST:event_liveDataMenuActionPerformed

    private void liveChartsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liveChartsMenuActionPerformed
        liveChartAppButtonActionPerformed(evt);
    }//GEN-LAST:event_liveChartsMenuActionPerformed

    /**
     * Log viewers, keyed by absolute path string. A stored frame is reused only while it is
     * visible; otherwise a new frame replaces it under the same key.
     */
    private final HashMap<String, LogViewerFrame> logFrames = new HashMap<>();
    /**
     * Opens a log viewer for the selected running application, or raises the one already visible
     * for it. The log toolbar button calls this too.
     */
    private void logWindowMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logWindowMenuActionPerformed
        int row = appTable.getSelectedRow();
        if(row < 0) {
            return;
        }

        // Check if application is running
        if(!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            File appPath = appTableModel.getCanonicalAppPath(row);
            if(logFrames.containsKey(appPath.getAbsolutePath())) {
                // If a log window is already opened, bring it to front
                LogViewerFrame prevFrame = logFrames.get(appPath.getAbsolutePath());
                if(prevFrame.isVisible()) {
                    prevFrame.setState(Frame.NORMAL);
                    prevFrame.toFront();
                    return;
                }
            }

            // Open a new one
            LogViewerFrame logFrame = new LogViewerFrame(appPath);
            logFrame.setSize(new Dimension(600, 400));
            logFrame.setLocationByPlatform(true);
            logFrame.setTitle(appPath.getName());
            logFrame.setVisible(true);
            logFrames.put(appPath.getAbsolutePath(), logFrame);
            logFrame.start();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error opening log window for application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
    }//GEN-LAST:event_logWindowMenuActionPerformed

    /**
     * Shared by the charts action, which fills it, and the reset action, which only looks entries
     * up. transient keeps the map out of Java serialization of the frame.
     */
    transient HashMap<String, AppLiveTablesAndCharts> appLiveTablesAndCharts = new HashMap<>();

    private void logViewButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logViewButtonActionPerformed
        logWindowMenuActionPerformed(evt);
    }//GEN-LAST:event_logViewButtonActionPerformed

    /**
     * Loads the selected application and a second one chosen by the user, then shows a
     * DiffReportFrame and runs the comparison synchronously on the event thread.
     */
    private void diffMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diffMenuItemActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        File appPath = appTableModel.getAppPath(row);
        if (appPath == null) {
            return;
        }

        // Ask user to select another application to diff with
        ExtFileChooser appChooser = new ExtFileChooser("gapp", "Griffin Application");
        appChooser.addExtension("gappj");
        appChooser.setCurrentDirectory(PlatformSettings.GetAppDirectory());
        if(appChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            // user cancelled
            return;
        }

        File secondAppPath = appChooser.getSelectedFile();

        // Open diff window
        DiffReportFrame diffFrame = null;
        try {
            // Both designs load before any window is created, so a load failure shows the error
            // dialog with no diff window open.
            Design appDesign = Design.loadDesign(appPath, false);
            Design secondDesign = Design.loadDesign(secondAppPath, false);

            diffFrame = new DiffReportFrame(appDesign, secondDesign);
            diffFrame.setLocationRelativeTo(this);
            diffFrame.setVisible(true);
            // The wait cursor is set on the diff window after it is shown and cleared in finally,
            // whether diffDesign finishes or throws. If construction fails, diffFrame stays null
            // and no cursor is touched.
            diffFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            diffFrame.diffDesign();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error doing diff between apps: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        } finally {
            if (diffFrame != null) {
                diffFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }//GEN-LAST:event_diffMenuItemActionPerformed

    /**
     * Opens the version history of the selected application. The viewer receives the application
     * name derived from the canonical path, not the path itself.
     */
    private void viewVersionMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewVersionMenuActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        File appPath = appTableModel.getCanonicalAppPath(row);
        if(appPath == null) {
            return;
        }

        AppVersionHistoryViewer histViewer = new AppVersionHistoryViewer(this, PlatformSettings.GetApplicationNameFromFile(appPath));
        histViewer.setLocationRelativeTo(this);
        histViewer.setVisible(true);
    }//GEN-LAST:event_viewVersionMenuActionPerformed

    /**
     * Works only on chart views already opened through the tables-and-charts action. Otherwise the
     * user is told none are open, and the early return skips the control update.
     */
    private void resetChartDataMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetChartDataMenuItemActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        // Check if application is running
        if(!appTableModel.isRunning(row)) {
            JOptionPane.showMessageDialog(this, "Application is not running.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            File appPath = appTableModel.getCanonicalAppPath(row);
            if (appLiveTablesAndCharts.containsKey(appPath.getAbsolutePath())) {
                appLiveTablesAndCharts.get(appPath.getAbsolutePath()).resetRuntimeViewData();
            } else {
                JOptionPane.showMessageDialog(this, "No charts open for this application.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error reseting chart data for application. \n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
        updateAppsToolBar();
    }//GEN-LAST:event_resetChartDataMenuItemActionPerformed

    /**
     * Short localized date and time in the default locale. The zone is required because an Instant
     * has no calendar fields of its own, and formatting it without one fails.
     */
    transient DateTimeFormatter formatter = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault());

    /**
     * Shows the last-modified time and component count of the selected application's design in a
     * two-row table; errors go to a dialog and the logger.
     */
    private void appInfoMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_appInfoMenuActionPerformed
        int row = appTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        File appPath = appTableModel.getAppPath(row);
        if (appPath == null) {
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // File.lastModified returns 0 when the file is missing or cannot be read, which would
            // show as the epoch instant in the local zone.
            String lastModified = formatter.format(Instant.ofEpochMilli(appPath.lastModified()));

            Design appDesign = Design.loadDesign(appPath, true);
            int componentCount = appDesign.getComponentCount();

            // Swing renders a message that starts with <html> as HTML, so the labels and values
            // line up as a two-column table.
            JOptionPane.showMessageDialog(this, "<html><table><tr><td>Last Modified:</td><td>" + lastModified + "</td></tr>" +
                    "<tr><td>Component Count:</td><td>" + componentCount + "</td></tr>" +
                    "</table></html>", "Application Info", JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error loading application information: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            GriffinLogger.error(ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_appInfoMenuActionPerformed

    /**
     * Name of the last selected application, kept so retainAppSelection can find its new row after
     * the selection is lost; null until the first selection.
     */
    private String lastAppSelection = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem appInfoMenu;
    private javax.swing.JTable appTable;
    private javax.swing.JScrollPane appTableScrollPane;
    private javax.swing.JPanel appsPanel;
    private javax.swing.JToolBar appsToolBar;
    private javax.swing.JMenuItem closeMenu;
    private javax.swing.JButton delAppButton;
    private javax.swing.JMenuItem diffMenuItem;
    private javax.swing.JToolBar eastToolBar;
    private javax.swing.JPanel eastToolBarPanel;
    private javax.swing.JButton editAppButton;
    private javax.swing.JMenuItem fileDeleteMenu;
    private javax.swing.JMenuItem fileNewMenu;
    private javax.swing.JMenuItem fileOpenMenu;
    private javax.swing.JMenuItem fileReloadMenu;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JButton liveChartAppButton;
    private javax.swing.JMenuItem liveChartsMenu;
    private javax.swing.JButton liveDataAppButton;
    private javax.swing.JMenuItem liveDataMenu;
    private javax.swing.JButton logViewButton;
    private javax.swing.JMenuItem logWindowMenu;
    private javax.swing.JButton newAppButton;
    private javax.swing.JButton refreshAppButton;
    private javax.swing.JMenuItem refreshMenu;
    private javax.swing.JMenuItem resetChartDataMenuItem;
    private javax.swing.JButton startAppButton;
    private javax.swing.JMenuItem startMenu;
    private javax.swing.JButton stopAppButton;
    private javax.swing.JMenuItem stopMenu;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JMenuItem viewVersionMenu;
    private javax.swing.JPanel westToolBarPanel;
    // End of variables declaration//GEN-END:variables

    public void retainAppSelection() {
        // Called from the selection listener. When nothing is selected but a name was recorded, it
        // searches appEntries for that name and selects its index. That fires the listener again,
        // which then records the same name. For example, if B was selected and a change clears the
        // selection with entries now [B, A, C], row 0 is reselected. When a valid row is selected,
        // its name is recorded instead.
        int row = appTable.getSelectedRow();

        // Reads the model's array field directly, and its indexes are used as table row numbers in
        // both branches.
        AppTableModel.AppEntry[] appEntries = appTableModel.appEntries;

        // Check if current row is unselected and it was previously selected
        if (row < 0 && lastAppSelection != null) {
            // Current row was previously selected
            // Get new row number of previously selected item
            for (int i = 0; i < appEntries.length; i++) {
                if (appEntries[i].getName().equals(lastAppSelection)) {
                    // Set selection to previous selection
                    appTable.getSelectionModel().setSelectionInterval(i, i);
                    break;
                }
            }
        } // Check if current row is selected
        else if (row >= 0 && row < appEntries.length) {
            // Record the name of the selected item in the table
            lastAppSelection = appEntries[row].getName();
        }

        // Update tool bars
        updateAppsToolBar();
    }

    /**
     * First enables every row-dependent control when a row with an entry is selected, then narrows
     * by running state. A running application loses only Start. A stopped one loses Stop, refresh,
     * live data, charts, chart reset and the log button. The log menu item, info, version history
     * and New are not touched here.
     */
    void updateAppsToolBar() {
        int row = appTable.getSelectedRow();
        // Also runs with -1 when nothing is selected; enable then needs both a non-negative row
        // and a non-null entry.
        AppTableModel.AppEntry entry = appTableModel.getApplicationEntry(row);

        boolean enable = row >= 0 && entry != null;

        fileOpenMenu.setEnabled(enable);
        editAppButton.setEnabled(enable);
        fileDeleteMenu.setEnabled(enable);
        delAppButton.setEnabled(enable);
        startMenu.setEnabled(enable);
        startAppButton.setEnabled(enable);
        stopMenu.setEnabled(enable);
        stopAppButton.setEnabled(enable);
        fileReloadMenu.setEnabled(enable);
        refreshMenu.setEnabled(enable);
        refreshAppButton.setEnabled(enable);
        liveDataMenu.setEnabled(enable);
        liveDataAppButton.setEnabled(enable);
        liveChartsMenu.setEnabled(enable);
        resetChartDataMenuItem.setEnabled(enable);
        liveChartAppButton.setEnabled(enable);
        logViewButton.setEnabled(enable);
        diffMenuItem.setEnabled(enable);

        if(enable) {
            // The running state is read once, so both branches below act on the same answer.
            boolean appRunning = appTableModel.isRunning(row);
            if(appRunning) {
                startMenu.setEnabled(false);
                startAppButton.setEnabled(false);
            } else {
                stopMenu.setEnabled(false);
                stopAppButton.setEnabled(false);
                refreshMenu.setEnabled(false);
                refreshAppButton.setEnabled(false);
                liveDataAppButton.setEnabled(false);
                liveDataMenu.setEnabled(false);
                liveChartsMenu.setEnabled(false);
                resetChartDataMenuItem.setEnabled(false);
                liveChartAppButton.setEnabled(false);
                logViewButton.setEnabled(false);
            }
        }
    }

   /**
    * Background used by ColoredCellRenderer for unselected rows whose entry status is 2.
    */
   Color lightRed = new Color(255, 192, 192);

   /**
    * Delegates drawing to the table's default renderer for one column class and then changes only
    * the colours, so each column keeps the look of its default renderer.
    */
   class ColoredCellRenderer extends DefaultTableCellRenderer {
        TableCellRenderer renderer;

        public ColoredCellRenderer(Class<?> columnClass) {
            // The delegate is fetched once, at construction, from the table's class-to-renderer
            // defaults.
            renderer = appTable.getDefaultRenderer(columnClass);
        }

        /**
         * Selected cells take the table's selection colours. Other cells take lightRed for status
         * 2 and the table background otherwise. The background is set on every call because Swing
         * renderers reuse one component for many cells, which would otherwise keep the previous
         * cell's colour.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = renderer.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

            if (isSelected) {
                cell.setBackground(appTable.getSelectionBackground());
                cell.setForeground(appTable.getSelectionForeground());
            } else {
                // check application status; status 2 is shown in red
                AppTableModel.AppEntry app = appTableModel.getApplicationEntry(row);
                if(app != null && app.getStatus() == 2) {
                    cell.setBackground(lightRed);
                } else {
                    cell.setBackground(appTable.getBackground());
                }
                cell.setForeground(appTable.getForeground());
            }
            return cell;
        }
    }

    /**
     * Edits the priority integer as an index into PRIORITIES_NAMES. Picking an item ends editing
     * at once through the action listener, so no separate commit step is needed.
     */
    class PriorityCellEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox optionCB = new JComboBox(ProcessManagerInterface.PRIORITIES_NAMES);

        public PriorityCellEditor() {
            optionCB.addActionListener(evt -> {
                stopCellEditing();
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The cell value must be an Integer index valid for the names list; setSelectedIndex
            // throws for an index outside it.
            optionCB.setSelectedIndex((Integer) value);
            return optionCB;
        }

        /**
         * Returns the chosen index boxed as an Integer, the same form getTableCellEditorComponent
         * expects to receive.
         */
        @Override
        public Object getCellEditorValue() {
            return optionCB.getSelectedIndex();
        }
    }

    /**
     * Turns the priority integer into its name and draws it through a ColoredCellRenderer built
     * for String, so priority cells get the same status colouring as the rest of the row.
     */
    class PriorityCellRenderer extends DefaultTableCellRenderer {
        ColoredCellRenderer renderer;

        public PriorityCellRenderer() {
            renderer = new ColoredCellRenderer(String.class);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return renderer.getTableCellRendererComponent(table, ProcessManagerInterface.PRIORITIES_NAMES[(Integer) value], isSelected, hasFocus, row, column);
        }
    }

    /**
     * Parallel arrays filled by the constructor; index i pairs a displayed label with its stored
     * retry count, and both editor and renderer search them by value.
     */
    String[] retriesDisplayStrings;
    int[] retriesIntValues;

    /**
     * Translates between stored retry counts and the label list; picking a label commits the edit
     * at once through the action listener.
     */
    class RetriesCellEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox optionCB;

        public RetriesCellEditor() {
            optionCB = new JComboBox(retriesDisplayStrings);
            optionCB.addActionListener(evt -> {
                stopCellEditing();
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Index 0, the always label, is preselected and replaced only on an exact match. For
            // example, a stored 5 opens at index 4, and a stored 2, which has no entry, opens with
            // always selected.
            int val = (Integer) value;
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
            // The selected index picks the count from the parallel array, so choosing 3 returns 3
            // and choosing the first label returns -1.
            return retriesIntValues[optionCB.getSelectedIndex()];
        }
    }

    /**
     * Shows a retry count as its label, drawn through a String-class ColoredCellRenderer so the
     * cell keeps the row's status colouring.
     */
    class RetriesCellRenderer extends DefaultTableCellRenderer {
        ColoredCellRenderer renderer;

        public RetriesCellRenderer() {
            renderer = new ColoredCellRenderer(String.class);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Starts from the last label and replaces it on an exact match. So 3 shows 3 and -1
            // shows the always text, while a count absent from retriesIntValues keeps the last
            // label.
            String dispVal = retriesDisplayStrings[retriesIntValues.length - 1];
            int intVal = (Integer) value;
            for (int i = 0; i < retriesIntValues.length; i++) {
                if (retriesIntValues[i] == intVal) {
                    dispVal = retriesDisplayStrings[i];
                    break;
                }
            }

            return renderer.getTableCellRendererComponent(table,
                    dispVal,
                    isSelected, hasFocus, row, column);
        }
    }
}
