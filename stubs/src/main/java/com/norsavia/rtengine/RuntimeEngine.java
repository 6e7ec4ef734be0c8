/*
 * Stand-in for the platform's runtime engine, run inside this process. A started application (or
 * data link) loads its file and is kept, with what it loaded, until it is shut down. Each has a
 * loopback log socket that sends every client all log lines so far and then the new ones, each
 * line "time LEVEL text".
 */
package com.norsavia.rtengine;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.runtime.ApplicationRuntimeInfo;
import com.norsavia.design.runtime.IAppRemoteInterface;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RuntimeEngine implements IAppRemoteInterface {
    /** Reads the file the engine runs: a design or a data link config. */
    public interface Loader {
        Object load(File file) throws Exception;
    }

    private static final Map<String, RuntimeEngine> RUNNING = new ConcurrentHashMap<>();

    private final File file;
    private final Loader loader;
    private final ServerSocket logServer;
    private final List<String> lines = new ArrayList<>();
    private final List<PrintWriter> clients = new ArrayList<>();
    private volatile byte status = 1;
    private Object loaded;

    private RuntimeEngine(File file, Loader loader) throws IOException {
        this.file = file;
        this.loader = loader;
        logServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLogClients, "log of " + file.getName());
    }

    /** Starts the file: status starting, then running, or error when it fails to load. */
    public static synchronized void start(File file, Loader loader) throws IOException {
        if (status(file) != 4) {
            throw new IOException(file.getName() + " is already running");
        }
        RuntimeEngine engine = new RuntimeEngine(file, loader);
        RUNNING.put(key(file), engine);
        engine.log("INFO", "Starting " + file.getName());
        daemon(() -> {
            try {
                engine.load();
            } catch (IOException ex) {
                // logged; the status tells the error
            }
        }, "start of " + file.getName());
    }

    /** A status code of ProcessManagerInterface.STATUS_STRINGS; 4 (stopped) when not running. */
    public static byte status(File file) {
        RuntimeEngine engine = RUNNING.get(key(file));
        return engine == null ? 4 : engine.status;
    }

    public static RuntimeEngine get(File file) throws IOException {
        RuntimeEngine engine = RUNNING.get(key(file));
        if (engine == null) {
            throw new IOException(file.getName() + " is not running");
        }
        return engine;
    }

    @Override
    public void shutdownApplication() throws IOException {
        status = 3;
        log("INFO", "Stopping " + file.getName());
        RUNNING.remove(key(file), this);
        log("INFO", file.getName() + " stopped");
        synchronized (this) {
            clients.forEach(PrintWriter::close);
            clients.clear();
        }
        logServer.close();
    }

    @Override
    public void refreshApplication() throws IOException {
        log("INFO", "Refreshing " + file.getName());
        load();
    }

    @Override
    public ApplicationRuntimeInfo getApplicationRuntimeInfo() {
        return new ApplicationRuntimeInfo(logServer.getLocalPort());
    }

    /** A failed load leaves a running application running on what it loaded before. */
    private synchronized void load() throws IOException {
        try {
            loaded = loader.load(file);
            status = 0;
            log("INFO", file.getName() + " loaded and running");
        } catch (Exception ex) {
            log("ERROR", "Unable to load " + file.getName() + ": " + ex.getMessage());
            if (status == 0) {
                log("WARN", file.getName() + " keeps running what it loaded before");
            } else {
                status = 2;
            }
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex.getMessage(), ex);
        }
    }

    private synchronized void log(String level, String text) {
        String line = String.format("%tT %s %s", System.currentTimeMillis(), level, text);
        lines.add(line);
        clients.removeIf(client -> {
            client.println(line);
            return client.checkError();
        });
    }

    private void acceptLogClients() {
        try {
            while (true) {
                PrintWriter client = new PrintWriter(logServer.accept().getOutputStream(), true);
                synchronized (this) {
                    lines.forEach(client::println);
                    clients.add(client);
                }
            }
        } catch (IOException ex) {
            // the log socket was closed at shutdown
        }
    }

    private static String key(File file) {
        return PlatformSettings.GetCanonicalAppFile(file).getPath();
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
