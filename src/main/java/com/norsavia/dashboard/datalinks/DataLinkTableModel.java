package com.norsavia.dashboard.datalinks;

import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.datalinks.IDataLinkConfig;
import com.norsavia.datalinks.LinkTagInfo;
import com.norsavia.memdb.client.DBCallException;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.processmanager.client.ApplicationListenerClient;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.processmanager.server.ApplicationListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

 /**
 * The Applications Table Model
 */
public class DataLinkTableModel extends AbstractTableModel implements ApplicationListener, AutoCloseable {

    // the Application Manager interface
    transient ProcessManagerInterface appInterface;
    /**
     * Starts as an empty array, not null, so row queries work before the first listener callback
     * arrives.
     */
    ApplicationInfo[] linkEntries=new ApplicationInfo[0];
    // the listener for the Applications List
    transient ApplicationListenerClient appListenerClient;

    /**
     * Creates a new instance of DataLinkTableModel
     */
    public DataLinkTableModel() {
        appInterface=new ProcessManagerInterface("Griffin DataLink");
        appListenerClient=new ApplicationListenerClient("Griffin DataLink", this);
        // The listener is started here and only stopped by close(), so each instance must be
        // closed to stop receiving changes.
        appListenerClient.start();
    }

    @Override
    public void close() {
        appListenerClient.close();
    }

    // TableModel methods
    @Override
    public synchronized int getRowCount() {
        return linkEntries.length;
    }

    // TablecolumnModel methods
    // defined names of the columns
    private final static String[] columnNames={LocaleData.getMessage("name"), LocaleData.getMessage("status"), LocaleData.getMessage("auto"), LocaleData.getMessage("retries"), LocaleData.getMessage("priority")};

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    // returns the value of the required cell
    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows return an empty value instead of throwing, since the array can be
        // replaced between the table's row count and cell reads.
        if (rowIndex<0||rowIndex>=linkEntries.length) return "";
        ApplicationInfo entry=linkEntries[rowIndex];
        switch (columnIndex)
        {
        case 0:
            // name
            return entry.getName();
        // The status byte indexes STATUS_STRINGS directly. Status 2 with a positive process id
        // appends the id, for example "(1234)".
        case 1:
            // status
            if (entry.getStatus()==2&&entry.getCurrentProcessId()>0) return LocaleData.getMessage(ProcessManagerInterface.STATUS_STRINGS[entry.getStatus()])+" ("+entry.getCurrentProcessId()+")";
            else return LocaleData.getMessage(ProcessManagerInterface.STATUS_STRINGS[entry.getStatus()]);
        case 2:
            // auto start
            return entry.isAutoStartOnBoot();
        case 3:
            // num crashes
            return entry.getNumRestartAttemptsOnCrash();
        case 4:
            // priority
            return entry.getPriority();
        default:
            // should never reach here
            return "";
        }
    }

    // to override the default renderer which displays everything as text
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Must match the types getValueAt returns: Boolean gives column 2 a checkbox, and columns
        // 3 and 4 get Integer editors.
        if (columnIndex<2) return String.class;
        else if (columnIndex==2) return Boolean.class;
        else return Integer.class;
    }

    // TableModel methods
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only auto start, retries and priority are editable, matching the casts in setValueAt.
        return (columnIndex>1);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ApplicationInfo entry;
        // Only the entry lookup is locked; the remote update below runs without holding the model
        // lock.
        synchronized (this)
        {
            entry=linkEntries[rowIndex];
        }
        switch (columnIndex)
        {
        case 0:
            break;
        case 1:
            break;
        case 2:
            // auto start
            entry.setAutoStartOnBoot((Boolean) aValue);
            break;
        case 3:
            // num crashes
            entry.setNumRestartAttemptsOnCrash((Integer) aValue);
            break;
        case 4:
            // priority
            entry.setPriority((Integer) aValue);
            break;
        default:
            break;
        }
        try
        {
            // A failed update is only logged, and the local entry keeps the edited value until the
            // listener sends fresh info.
            ProcessManagerInterface.updateApplicationInfo(entry);
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }

    // aditional methods
    /**
     * Returns the status for the application in the provided row
     */
    public byte getStatus(int row) {
        return linkEntries[row].getStatus();
    }

    /**
     * Returns the description for the application in the provided row
     * depending on its status
     */
    public synchronized String getLinkStatus(int idx) {
        return LocaleData.getMessage(ProcessManagerInterface.STATUS_STRINGS[linkEntries[idx].getStatus()]);
    }

    /**
     * Returns TRUE of the application in the provided row is running/starting/stopping
     */
    public synchronized boolean isRunning(int idx) {
        if (idx<0||idx>=linkEntries.length) return false;
        // Any status other than 4 counts as running, starting or stopping.
        return (linkEntries[idx].getStatus()!=4);
    }

    /**
     * Starts the application in the provided row
     *
     * This method will fire only a data update event
     */
    public synchronized void startApplication(int idx) throws Exception {
        if (idx<0||idx>=linkEntries.length) return;
        appInterface.startApplication(new File(linkEntries[idx].getAppPath()));
        // The status is set locally before the listener confirms it, and only the status cell is
        // repainted.
        linkEntries[idx].setStatus((byte) 1);
        fireTableCellUpdated(idx, 1);
    }

    /**
     * Deletes the application in the provided row.
     *
     * This method has no side effects. Updating the display is handled
     * through the events coming from the listener (like for adding or updating)
     */
    public synchronized void deleteApplication(int idx) throws Exception {
        if (idx<0||idx>=linkEntries.length) return;
        // No local change here; the row disappears when the listener reports the deletion.
        ProcessManagerInterface.deleteApplication("Griffin DataLink", new File(linkEntries[idx].getAppPath()));
    }

    /**
     * Stops the application in the provided row
     *
     * This method will fire only a data update event
     */
    public synchronized void stopApplication(int idx) throws Exception {
        if (idx<0||idx>=linkEntries.length) return;
        appInterface.shutdownApplication(new File(linkEntries[idx].getAppPath()));
        linkEntries[idx].setStatus((byte) 3);
        fireTableCellUpdated(idx, 1);
    }

    /**
     * Returns the indicated application file
     */
    public synchronized File getLinkPath(int idx) {
        if (idx<0||idx>=linkEntries.length) return null;
        return new File(linkEntries[idx].getAppPath());
    }

    /**
     * Processes changes to the applications list
     *
     * This method is called by the listener client
     */
    public boolean applicationChanges(ApplicationInfo[] updated, String[] deleted) {
        // A null deleted array means a full list replacement, with null updated treated as empty.
        // Otherwise updated must not be null.
        if (deleted==null) {
            replaceApplications(updated==null?new ApplicationInfo[0]:updated);
            // need to refresh the table model
            return true;
        }
        if (updated.length>0) updateApplications(updated);
        if (deleted.length>0) deleteApplication(deleted);
        // need to refresh the table model
        return true;
    }
    /**
     * Maps app path to its row in linkEntries; it is valid only until linkEntries is reassigned,
     * so updateEntries rebuilds it.
     */
    HashMap<String, Integer> appIndicesMap=new HashMap<>();
    HashMap<String, ApplicationInfo> appEntriesMap=new HashMap<>();

    /**
     * Replaces the list of applications with the one in the provided array.
     */
    private void replaceApplications(ApplicationInfo[] apps) {
        appEntriesMap.clear();
        for (ApplicationInfo app:apps)
        {
            if (app==null) continue;
            appEntriesMap.put(app.getAppPath(), app);
        }
        updateEntries();
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    /**
     * Updates the existing links from the provided info array
     */
    private void updateApplications(ApplicationInfo[] newApps) {
        // Fast path: a single already-known app is swapped in place and only its row is refreshed,
        // without re-sorting.
        if (newApps.length==1&&newApps[0]!=null&&appIndicesMap.containsKey(newApps[0].getAppPath())) {
            int appIndex=appIndicesMap.get(newApps[0].getAppPath());
            linkEntries[appIndex]=newApps[0];
            appEntriesMap.put(newApps[0].getAppPath(), linkEntries[appIndex]);
            SwingUtilities.invokeLater(() -> fireTableRowsUpdated(appIndex, appIndex));
            return;
        }
        boolean rebuildIndices=false;
        for (ApplicationInfo newApp:newApps)
        {
            if (newApp==null) continue;
            // Recorded in the entries map first, so a rebuild below includes new apps.
            appEntriesMap.put(newApp.getAppPath(), newApp);
            if (appIndicesMap.containsKey(newApp.getAppPath())) {
                int appIndex=appIndicesMap.get(newApp.getAppPath());
                linkEntries[appIndex]=newApp;
            }
            else
            {
                // we have to rebuild all map indices as this new App is not in the list
                rebuildIndices=true;
            }
        }
        // A new path shifts row positions after sorting, so the whole array and index map are
        // rebuilt.
        if (rebuildIndices) updateEntries();
        // Fired on the Swing thread because this runs on the listener thread.
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    private void updateEntries() {
        ApplicationInfo[] newEntries=appEntriesMap.values().toArray(new ApplicationInfo[appEntriesMap.size()]);
        // Row order comes from ApplicationInfo's natural ordering, not the map's iteration order.
        Arrays.sort(newEntries);
        // Only the reference swap is locked, so readers see either the whole old array or the
        // whole new one.
        synchronized (this)
        {
            linkEntries=newEntries;
        }
        appIndicesMap.clear();
        for (int i=0; i<linkEntries.length; i++)
        {
            appIndicesMap.put(linkEntries[i].getAppPath(), i);
        }
    }

    /**
     * Deletes all applications having names in the provided list
     */
    private void deleteApplication(String[] paths) {
        // Paths that are not present are ignored.
        for (String path:paths)
        {
            appEntriesMap.remove(path);
        }
        updateEntries();
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    /**
     * Removes from the Memory DB tags not shared with other data links
     * @param link
     * @throws java.io.IOException
     * @throws ClassNotFoundException
     * @throws com.norsavia.memdb.client.DBCallException
     */
    public void purgeLinkTags(File link) throws IOException, ClassNotFoundException, DBCallException {
        IDataLinkConfig toDelCfg=AbstractDataLinkConfig.load(link);
        File[] linkPaths;
        synchronized (this)
        {
            // Paths are copied under the lock so configs can be loaded without holding it.
            linkPaths=new File[linkEntries.length];
            int idx=0;
            for (ApplicationInfo entry:linkEntries)
            {
                linkPaths[idx++]=new File(entry.getAppPath());
            }
        }
        // if another config uses the same group name, mark this group as non-deletable
        boolean unique=true;

        ArrayList<String> inUseTags=new ArrayList<>();
        ArrayList<String> allTags=new ArrayList<>();

        for(LinkTagInfo tag:toDelCfg.getReadTags()) {
            allTags.add(tag.getVariableName());
        }

        for (File linkPath:linkPaths)
        {
            // File.equals compares pathnames, so the same file reached by a different path string
            // is not skipped.
            if (linkPath.equals(link)) continue;
            // a config that can't be loaded may share the group, so its error ends the purge
            IDataLinkConfig config=AbstractDataLinkConfig.load(linkPath);
            // Group names match case-insensitively; a sharing config with no read tags leaves
            // the group unique.
            if (config.getReadTagsGroupName().equalsIgnoreCase(toDelCfg.getReadTagsGroupName())) {
                if(config.getReadTags().length>0) {
                    unique=false;
                    // we need to tag individual variables as deletable and non deletable
                    LinkTagInfo[] readTags=config.getReadTags();
                    for(LinkTagInfo tag:readTags) {
                        if(allTags.contains(tag.getVariableName())) {
                            inUseTags.add(tag.getVariableName());
                        }
                    }
                }
            }
        }
        // delete tags from the Mem DB
        try (GriffinMemDBConnection dbClient=GriffinMemDBConnectionPool.getInstance().getConnection())
        {
            // For example, if the deleted config reads A, B and C and another config in its group
            // reads B, only A and C are deleted.
            if (unique) dbClient.deleteTagGroup(toDelCfg.getReadTagsGroupName());
            else
            {
                ArrayList<String> canDeleteTags=new ArrayList<>();
                allTags.stream().filter((tag) -> (!inUseTags.contains(tag))).forEachOrdered((tag) -> {
                    canDeleteTags.add(tag);
                });
                // The call is skipped when every tag is still in use.
                if(canDeleteTags.size()>0) dbClient.deleteTags(toDelCfg.getReadTagsGroupName(), canDeleteTags.toArray(new String[canDeleteTags.size()]));
            }

        }
    }

}
