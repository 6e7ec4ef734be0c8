/*
 * Stand-in for the platform's process manager, run inside this process. The type "Griffin
 * Application" serves apps/*.gapp and "Griffin DataLink" datalinks/*.glink of the platform home;
 * each runs in the runtime engine, and the auto start, retries and priority of each file are
 * saved in processmanager/settings.properties.
 */
package com.norsavia.processmanager.client;

import com.norsavia.common.PlatformSettings;
import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.design.Design;
import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.rtengine.RuntimeEngine;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public class ProcessManagerInterface {
    public static final String[] STATUS_STRINGS = {"running", "starting", "error", "stopping", "stopped"};
    public static final String[] PRIORITIES_NAMES = {"Low", "Below Normal", "Normal", "Above Normal", "High"};
    private static final String APPLICATION = "Griffin Application";
    private static final String DATALINK = "Griffin DataLink";

    private final boolean application;

    public ProcessManagerInterface(String type) {
        application = isApplication(type);
    }

    /** Reports starting, then running, or error when the design or config fails to load. */
    public void startApplication(File file) throws Exception {
        RuntimeEngine.start(file, application ? Design::loadDesign : AbstractDataLinkConfig::load);
    }

    public void shutdownApplication(File file) throws Exception {
        RuntimeEngine.get(file).shutdownApplication();
    }

    /** Saves the auto start, retries and priority of the application. */
    public static synchronized void updateApplicationInfo(ApplicationInfo info) throws Exception {
        Properties settings = settings();
        settings.setProperty(new File(info.getAppPath()).getName(),
                info.isAutoStartOnBoot() + "," + info.getNumRestartAttemptsOnCrash() + "," + info.getPriority());
        save(settings);
    }

    /** Deletes the file of a stopped application and its saved settings. */
    public static synchronized void deleteApplication(String type, File file) throws Exception {
        isApplication(type);
        if (RuntimeEngine.status(file) != 4) {
            throw new IOException(file.getName() + " is running");
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
        Properties settings = settings();
        settings.remove(file.getName());
        save(settings);
    }

    /** The files of the type, with their status and saved settings. */
    static synchronized ApplicationInfo[] list(String type) {
        boolean app = isApplication(type);
        String extension = app ? PlatformSettings.APP_EXTENSION : PlatformSettings.DATALINK_EXTENSION;
        File[] files = (app ? PlatformSettings.GetAppDirectory() : PlatformSettings.GetDataLinkDirectory())
                .listFiles((dir, name) -> name.endsWith(extension));
        Properties settings = settings();
        ApplicationInfo[] infos = new ApplicationInfo[files == null ? 0 : files.length];
        for (int i = 0; i < infos.length; i++) {
            File file = PlatformSettings.GetCanonicalAppFile(files[i]);
            String[] saved = settings.getProperty(file.getName(), "false,0,2").split(",");
            byte status = RuntimeEngine.status(file);
            infos[i] = new ApplicationInfo(app ? PlatformSettings.GetApplicationNameFromFile(file) : PlatformSettings.GetDataLinkNameFromFile(file),
                    file.getPath(), status, status == 4 ? 0 : ProcessHandle.current().pid(),
                    Boolean.parseBoolean(saved[0]), Integer.parseInt(saved[1]), Integer.parseInt(saved[2]));
        }
        return infos;
    }

    private static boolean isApplication(String type) {
        if (!APPLICATION.equals(type) && !DATALINK.equals(type)) {
            throw new IllegalArgumentException("Unknown application type: " + type);
        }
        return APPLICATION.equals(type);
    }

    private static File settingsFile() {
        return new File(PlatformSettings.GetDirectory("processmanager"), "settings.properties");
    }

    private static Properties settings() {
        Properties settings = new Properties();
        if (settingsFile().exists()) {
            try (Reader in = new FileReader(settingsFile())) {
                settings.load(in);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return settings;
    }

    private static void save(Properties settings) throws IOException {
        try (Writer out = new FileWriter(settingsFile())) {
            settings.store(out, "Saved start settings of the applications");
        }
    }
}
