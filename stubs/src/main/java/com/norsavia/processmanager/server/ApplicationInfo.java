/*
 * Stand-in for the process manager's record of one application: its file, run status (an index
 * into ProcessManagerInterface.STATUS_STRINGS), process id and saved start settings. Ordered by
 * name, ignoring case.
 */
package com.norsavia.processmanager.server;

public class ApplicationInfo implements Comparable<ApplicationInfo> {
    private final String name;
    private final String appPath;
    private byte status;
    private final long currentProcessId;
    private boolean autoStartOnBoot;
    private int numRestartAttemptsOnCrash;
    private int priority;

    public ApplicationInfo(String name, String appPath, byte status, long currentProcessId, boolean autoStartOnBoot, int numRestartAttemptsOnCrash, int priority) {
        this.name = name;
        this.appPath = appPath;
        this.status = status;
        this.currentProcessId = currentProcessId;
        this.autoStartOnBoot = autoStartOnBoot;
        this.numRestartAttemptsOnCrash = numRestartAttemptsOnCrash;
        this.priority = priority;
    }

    public ApplicationInfo(ApplicationInfo other) {
        this(other.name, other.appPath, other.status, other.currentProcessId, other.autoStartOnBoot, other.numRestartAttemptsOnCrash, other.priority);
    }

    public String getName() {
        return name;
    }

    public String getAppPath() {
        return appPath;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    /** Zero when the application is not running. */
    public long getCurrentProcessId() {
        return currentProcessId;
    }

    public boolean isAutoStartOnBoot() {
        return autoStartOnBoot;
    }

    public void setAutoStartOnBoot(boolean autoStartOnBoot) {
        this.autoStartOnBoot = autoStartOnBoot;
    }

    /** -1 means always. */
    public int getNumRestartAttemptsOnCrash() {
        return numRestartAttemptsOnCrash;
    }

    public void setNumRestartAttemptsOnCrash(int numRestartAttemptsOnCrash) {
        this.numRestartAttemptsOnCrash = numRestartAttemptsOnCrash;
    }

    /** An index into ProcessManagerInterface.PRIORITIES_NAMES. */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(ApplicationInfo other) {
        return name.compareToIgnoreCase(other.name);
    }
}
