/*
 * Stand-in for the runtime library's live data of an application: its variables are the tags of
 * the real-time database group named after the application.
 */
package com.norsavia.design.runtime.data;

import com.norsavia.common.Data;
import com.norsavia.common.PlatformSettings;
import com.norsavia.memdb.client.DataUpdateListener;
import com.norsavia.memdb.client.GriffinMemDBConnection;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppRealtimeData implements IAppRuntimeData {
    private final String group;

    public AppRealtimeData(File appPath) {
        group = PlatformSettings.GetApplicationNameFromFile(appPath);
    }

    @Override
    public String[] getVariableNames() throws IOException {
        try (GriffinMemDBConnection conn = GriffinMemDBConnectionPool.getInstance().getConnection()) {
            return conn.getTagNames(group);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** A failed connection is tried again a second later, starting again with the current values. */
    @Override
    public Closeable subscribe(String[] names, DataUpdateListener listener) {
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try (GriffinMemDBConnection conn = GriffinMemDBConnectionPool.getInstance().getConnection()) {
                    Data[] values = conn.read(group, names);
                    List<String> known = new ArrayList<>();
                    List<Data> knownValues = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        if (values[i] != null) {
                            known.add(names[i]);
                            knownValues.add(values[i]);
                        }
                    }
                    listener.dataUpdated(group, known.toArray(new String[0]), knownValues.toArray(new Data[0]));
                    conn.listenForUpdates(group, names, listener);
                } catch (Exception ex) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "live data of " + group);
        thread.setDaemon(true);
        thread.start();
        return thread::interrupt;
    }
}
