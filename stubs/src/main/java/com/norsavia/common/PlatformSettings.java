/*
 * Stand-in for the platform's settings library: every folder the platform uses lives under one
 * home folder, the system property "platform.home" (read on every call), else
 * <user.home>/platform.
 */
package com.norsavia.common;

import java.io.File;
import java.io.IOException;

public class PlatformSettings {
    public static final String APP_EXTENSION = ".gapp";
    public static final String MODEL_EXTENSION = ".gmdl";
    public static final String DATALINK_EXTENSION = ".glink";

    public static File GetHomeDirectory() {
        String home = System.getProperty("platform.home");
        File dir = (home == null || home.isBlank()) ? new File(System.getProperty("user.home"), "platform") : new File(home);
        dir.mkdirs();
        return dir;
    }

    /** A folder under the home folder, created when handed out. */
    public static File GetDirectory(String name) {
        File dir = new File(GetHomeDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /** Not created: its presence switches the web dashboard on. */
    public static File GetWebDirectory() {
        return new File(GetHomeDirectory(), "web");
    }

    public static File GetDocsDirectory() {
        return new File(GetHomeDirectory(), "docs");
    }

    public static File GetAppDirectory() {
        return GetDirectory("apps");
    }

    public static File GetApplicationFileFromName(String name) {
        return new File(GetAppDirectory(), name + APP_EXTENSION);
    }

    public static String GetApplicationNameFromFile(File file) {
        return baseName(file);
    }

    public static File GetCanonicalAppFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException ex) {
            return file.getAbsoluteFile();
        }
    }

    public static File ResolveAppFileToLoad(File canonicalFile) {
        return canonicalFile;
    }

    public static String GetApplicationRuntimeDataDirectory(String appName) {
        return GetDirectory("runtime" + File.separator + appName).getAbsolutePath();
    }

    public static File GetUserSpecificDataDirectory(String fileName) {
        return GetDirectory("userdata" + File.separator + fileName);
    }

    public static File GetModelDirectory() {
        return GetDirectory("models");
    }

    public static File[] GetModelFiles() {
        File[] files = GetModelDirectory().listFiles((dir, name) -> name.endsWith(MODEL_EXTENSION));
        return files == null ? new File[0] : files;
    }

    public static File GetModelFileFromName(String name) {
        return new File(GetModelDirectory(), name + MODEL_EXTENSION);
    }

    public static String GetModelNameFromFile(File file) {
        return baseName(file);
    }

    public static File GetDataLinkDirectory() {
        return GetDirectory("datalinks");
    }

    public static String GetDataLinkNameFromFile(File file) {
        return baseName(file);
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
