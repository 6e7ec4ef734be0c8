/*
 * Stand-in for the process manager's change notifications: start() sends the full list of the
 * type at once, then a daemon thread looks every second and sends the applications whose status
 * or settings changed and the paths of those deleted.
 */
package com.norsavia.processmanager.client;

import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.processmanager.server.ApplicationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationListenerClient {
    private final String type;
    private final ApplicationListener listener;
    private final Thread thread = new Thread(this::run, "ApplicationListenerClient");
    /** The state last sent, by app path. */
    private Map<String, String> sent = new HashMap<>();
    private volatile boolean closed;

    public ApplicationListenerClient(String type, ApplicationListener listener) {
        this.type = type;
        this.listener = listener;
        thread.setDaemon(true);
    }

    public void start() {
        send(true);
        thread.start();
    }

    public void close() {
        closed = true;
        thread.interrupt();
    }

    private void run() {
        while (!closed) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
            if (!closed) {
                send(false);
            }
        }
    }

    private void send(boolean full) {
        Map<String, String> now = new HashMap<>();
        List<ApplicationInfo> changed = new ArrayList<>();
        for (ApplicationInfo app : ProcessManagerInterface.list(type)) {
            String state = app.getStatus() + "," + app.getCurrentProcessId() + "," + app.isAutoStartOnBoot()
                    + "," + app.getNumRestartAttemptsOnCrash() + "," + app.getPriority();
            now.put(app.getAppPath(), state);
            if (full || !state.equals(sent.get(app.getAppPath()))) {
                changed.add(app);
            }
        }
        sent.keySet().removeAll(now.keySet());
        String[] deleted = sent.keySet().toArray(new String[0]);
        sent = now;
        if (full || !changed.isEmpty() || deleted.length > 0) {
            listener.applicationChanges(changed.toArray(new ApplicationInfo[0]), full ? null : deleted);
        }
    }
}
