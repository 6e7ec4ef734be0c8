/*
 * Backs a Swing table listing the applications reported by the process manager, one row per
 * application with name, status and three editable settings. A listener client started in the
 * constructor pushes changes into applicationChanges, which either replaces the whole set or
 * patches and deletes entries. appEntriesMap, keyed by application path, holds the current
 * entries; updateEntries rebuilds the sorted appEntries array and the path-to-row appIndicesMap
 * from it. Table events are posted to the Swing event thread. Row actions start, stop, refresh or
 * delete the application at a row index, resolving its canonical file first and returning without
 * action for an out-of-range index.
 */
package com.norsavia.dashboard.apps;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.processmanager.client.ApplicationListenerClient;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.processmanager.server.ApplicationListener;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AppTableModel extends AbstractTableModel implements ApplicationListener 
{
    transient ProcessManagerInterface appInterface;
    AppEntry[] appEntries = new AppEntry[0];
    transient ApplicationListenerClient appListenerClient;

    public AppTableModel() {
        // The interface and listener client use the same application type name, and the listener
        // starts at once, so updates may arrive before the table is displayed.
        appInterface = new ProcessManagerInterface("Griffin Application");
        appListenerClient = new ApplicationListenerClient("Griffin Application", this);
        appListenerClient.start();
    }       

    @Override
    protected void finalize() throws Throwable {
        try {
            // Closes the listener client when the model is collected, in case close was never
            // called.
            appListenerClient.close();
        } finally {
            super.finalize();
        }
    }
    
    public void close(){
        appListenerClient.close();
    }
            
    @Override
    public int getRowCount() {
        return appEntries.length;
    }

    /**
     * The column indices used by getValueAt, getColumnClass, isCellEditable and setValueAt follow
     * this order; the names are localization keys resolved through LocaleData.
     */
    static final private String[] columnNames = {
        "name",
        "status",
        "auto",
        "retries",
        "priority"
    };

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public String getColumnName(int columnIndex){
        return LocaleData.getMessage(columnNames[columnIndex]);
    }

    @Override
    synchronized public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows yield an empty string instead of throwing, since the array may have
        // been replaced by a shorter one after the row count was read.
        if(rowIndex >= 0 && rowIndex < appEntries.length){
            AppEntry entry = appEntries[rowIndex];
            switch(columnIndex){
                case 0:
                    return entry.getName();
                case 1:
                    // status 2 is shown together with the process id
                    if(entry.getStatus() == 2 && entry.getCurrentProcessId() > 0)
                            return LocaleData.getMessage(ProcessManagerInterface.STATUS_STRINGS[entry.getStatus()]) + " (" + entry.getCurrentProcessId() + ")" ;
                    else
                        return LocaleData.getMessage(ProcessManagerInterface.STATUS_STRINGS[entry.getStatus()]);
                case 2:
                    return entry.isAutoStartOnBoot();
                case 3:
                    return entry.getNumRestartAttemptsOnCrash();
                case 4:
                    return entry.getPriority();
            }
        } 
        return "";
    }   

    @Override
    public Class<?> getColumnClass(int columnIndex){
        // Columns 0 and 1 are text, 2 is a checkbox, and 3 and 4 are integers, matching the values
        // getValueAt returns.
        if(columnIndex < 2)
            return String.class;
        else if (columnIndex == 2)
            return Boolean.class;
        else
            return Integer.class;
    }
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
        // Only auto, retries and priority are editable; name and status are not.
        return columnIndex > 1;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        AppEntry entry = null;
        // Only the array read is locked; the entry is then changed and the remote update runs
        // outside the lock.
        synchronized(this){
            entry = appEntries[rowIndex];
        }
        switch(columnIndex){
            case 2:
                entry.setAutoStartOnBoot((Boolean)aValue);
                // Turning auto-start on also sets retries to -1 before the whole entry is sent.
                if((Boolean)aValue)
                    entry.setNumRestartAttemptsOnCrash(-1);
                break;
            case 3:
                entry.setNumRestartAttemptsOnCrash((Integer)aValue);
                break;
            case 4:
                entry.setPriority((Integer)aValue);
                break;
        }
        try {
            // Failures are logged and not rethrown, so the edit stays in the local entry until a
            // later listener update replaces it.
            ProcessManagerInterface.updateApplicationInfo(entry);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }


    public synchronized boolean isRunning(int idx){
        // Any status other than 4 counts as running; indices past the end count as not running.
        if(idx < appEntries.length)
            return appEntries[idx].getStatus() != 4 ;
        else
            return false;
    }
    public void startApplication(int idx)throws Exception{
        // For an out-of-range index the entry is null, but the path is null as well, so the method
        // returns before the entry is used.
        AppEntry entry = getApplicationEntry(idx);
        File appPath = getCanonicalAppPath(idx);
        if(appPath == null)
            return;
        appInterface.startApplication(appPath);
        // Sets the status locally, on the entry read before the call, and repaints only the status
        // cell before the listener reports. The next update overwrites it.
        entry.setStatus((byte) 1);
        fireTableCellUpdated(idx, 1);
    }
    public void stopApplication(int idx)throws Exception{
        AppEntry entry = getApplicationEntry(idx);
        File appPath = getCanonicalAppPath(idx);
        if(appPath == null)
            return;
        IAppRemoteInterface remoteInterface = RuntimeApp.getRemoteInterface(appPath);
        remoteInterface.shutdownApplication();
        // Same local status update as startApplication, using status 3, after the remote shutdown
        // request returns.
        entry.setStatus((byte) 3);
        fireTableCellUpdated(idx, 1);
    }
    public void deleteApplication(int idx)throws Exception{
        File appPath = getCanonicalAppPath(idx);
        if(appPath == null)
            return;
        // After the process manager deletes the application, its entry is removed locally at once
        // instead of waiting for the listener's deleted list.
        ProcessManagerInterface.deleteApplication("Griffin Application", appPath);
        deleteApplication(new String[] { appPath.getAbsolutePath() });
    }  
    
    synchronized public File getCanonicalAppPath(int idx){
        if(idx >= 0 && idx < appEntries.length){
            // Paths stored in entries are mapped to their canonical application file.
            return PlatformSettings.GetCanonicalAppFile(new File(appEntries[idx].getAppPath()));
        } else {
            return null;
        }
    }    
    
    synchronized public File getAppPath(int idx){
        File canonical = getCanonicalAppPath(idx);
        // Maps the canonical file to the file that should actually be loaded; null when the index
        // is out of range.
        return canonical == null ? null : PlatformSettings.ResolveAppFileToLoad(canonical);
    }
    
    void refreshApplication(int idx) throws Exception {
        File appPath = getCanonicalAppPath(idx);
        if(appPath == null)
            return;
        IAppRemoteInterface remoteInterface = RuntimeApp.getRemoteInterface(appPath);
        remoteInterface.refreshApplication();
    }

    synchronized AppEntry getApplicationEntry(int idx) {
        return (idx < appEntries.length && idx >= 0) ?
                appEntries[idx] : null;
    }
    
    private AppEntry toAppEntry(ApplicationInfo app){
        return new AppEntry(app);
    }

    /**
     * Called by the process manager with the applications that have changed.
     * 
     * If deleted is null:
     *    applications is the full list of application status
     * Otherwise:
     *    applications holds the applications whose status has changed and
     *    deleted contains the path of each application that has been deleted.
     * 
     * @param applications
     * @param deleted contains list of deleted applications
     * @return always true
     */
    @Override
    synchronized public boolean applicationChanges(ApplicationInfo[] applications, String[] deleted){
        // A null deleted array marks a full snapshot; a null applications array is then treated as
        // an empty list, which clears the table.
        if (deleted == null) {
            replaceApplications(applications == null ? new ApplicationInfo[0] : applications);
            return true;
        } else {
            if (applications.length > 0) {
                updateApplications(applications);
            }
            if (deleted.length > 0) {
                deleteApplication(deleted);
            }
            return true;
        }
    }

    /**
     * appEntriesMap holds one entry per application path; appIndicesMap gives each path's row in
     * appEntries and is only valid until the next updateEntries.
     */
    HashMap<String, Integer> appIndicesMap = new HashMap<>();
    HashMap<String, AppEntry> appEntriesMap = new HashMap<>();

    private void replaceApplications(ApplicationInfo[] apps) {
        appEntriesMap.clear();
        for (ApplicationInfo app : apps) {
            if (app != null) {
                appEntriesMap.put(app.getAppPath(), toAppEntry(app));
            }
        }
        updateEntries();
        // Table events are posted with invokeLater so table listeners run on the Swing event
        // thread.
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    private void updateApplications(ApplicationInfo[] newApps) {
        
        // If single application, optimize the change.
        if (newApps.length == 1 && newApps[0] != null 
                && appIndicesMap.containsKey(newApps[0].getAppPath())) {
            // A single application that is already listed keeps its row, so only that row is
            // replaced and repainted; for a path at row 3, appEntries[3] is swapped and
            // fireTableRowsUpdated(3, 3) is posted.
            int appIndex = appIndicesMap.get(newApps[0].getAppPath());
            appEntries[appIndex] = toAppEntry(newApps[0]);
            appEntriesMap.put(newApps[0].getAppPath(), appEntries[appIndex]);
            SwingUtilities.invokeLater(() -> {
                fireTableRowsUpdated(appIndex, appIndex);
            });
        } else { // Slow path
            // Known paths are replaced in place; any new path forces a full rebuild, because its
            // position in the sorted array is not yet known.
            boolean rebuildIndices = false;
            for (ApplicationInfo newApp : newApps) {
                if (newApp != null) {
                    AppEntry entry = toAppEntry(newApp);
                    appEntriesMap.put(newApp.getAppPath(), entry);
                    if (appIndicesMap.containsKey(newApp.getAppPath())) {
                        int appIndex = appIndicesMap.get(newApp.getAppPath());
                        appEntries[appIndex] = entry;
                    } else {
                        rebuildIndices = true;
                    }
                }
            }
            if (rebuildIndices) {
                updateEntries();
            }
            SwingUtilities.invokeLater(this::fireTableDataChanged);
        }
    }

    synchronized private void deleteApplication(String[] paths) {
        for (String path : paths) {
            appEntriesMap.remove(path);
            // Both the path as given and its canonical form are removed, since the map may be
            // keyed by either.
            File canonical = PlatformSettings.GetCanonicalAppFile(new File(path));
            if (canonical != null) {
                appEntriesMap.remove(canonical.getAbsolutePath());
            }
        }
        updateEntries();
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    private void updateEntries() {
        // The sorted array is swapped in under the lock, so getValueAt never sees a partial array.
        AppEntry[] newEntries = appEntriesMap.values().toArray(new AppEntry[appEntriesMap.size()]);
        // Rows follow the natural ordering of the entries.
        Arrays.sort(newEntries);
        synchronized(this) {
            appEntries = newEntries;
        }
        // Indices are rebuilt after the swap so each path maps to its row in the new array.
        appIndicesMap.clear();
        for (int i = 0; i < appEntries.length; i++) {
            appIndicesMap.put(appEntries[i].getAppPath(), i);
        }
    }

    /**
     * Each row is a new AppEntry built from the reported ApplicationInfo, so local status changes
     * and edits act on this object.
     */
    class AppEntry extends ApplicationInfo {
        public AppEntry(ApplicationInfo appStatus){
            super(appStatus);            
        }
    }       
}
