/*
 * Stand-in for the process manager's change callback: the full list of an application type
 * (deleted == null), or the applications that changed and the paths of those deleted.
 */
package com.norsavia.processmanager.server;

public interface ApplicationListener {
    boolean applicationChanges(ApplicationInfo[] applications, String[] deleted);
}
