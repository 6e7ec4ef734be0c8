/*
 * Stand-in for the real-time database client. The database is the memdb/ folder of the platform
 * home: memdb/GROUP.properties holds one tag group, a line a tag, "TAG=VALUE" or
 * "TAG=VALUE,STATUS" (status 0 good, the default); memdb/history/APPNAME/ holds an application's
 * history. Tag names match ignoring case.
 */
package com.norsavia.memdb.client;

import com.norsavia.common.Data;
import com.norsavia.common.PlatformSettings;
import com.norsavia.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GriffinMemDBConnection implements AutoCloseable {
    private static final Pattern VALUE_STATUS = Pattern.compile("(.*),\\s*(-?\\d+)\\s*");
    private static final long POLL_MILLIS = 200;
    private volatile boolean closed = false;

    GriffinMemDBConnection() {
    }

    private static File groupFile(String group) {
        return new File(PlatformSettings.GetDirectory("memdb"), group.trim() + ".properties");
    }

    /** The group's tags in file order, by name; a missing group is empty. */
    private static Map<String, Data> readGroup(String group) throws DBCallException {
        Map<String, Data> tags = new LinkedHashMap<>();
        File file = groupFile(group);
        if (!file.exists()) {
            return tags;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq <= 0) {
                    continue;
                }
                String value = line.substring(eq + 1).trim();
                int status = 0;
                Matcher m = VALUE_STATUS.matcher(value);
                if (m.matches()) {
                    value = m.group(1).trim();
                    status = Integer.parseInt(m.group(2));
                }
                tags.put(line.substring(0, eq).trim(), new Data(value, status));
            }
        } catch (IOException ex) {
            throw new DBCallException("Unable to read tag group " + group, ex);
        }
        return tags;
    }

    private static Data find(Map<String, Data> tags, String name) {
        for (Map.Entry<String, Data> entry : tags.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The names of all tag groups. */
    public String[] getTagGroups() {
        String[] names = PlatformSettings.GetDirectory("memdb").list((dir, name) -> name.endsWith(".properties"));
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].substring(0, names[i].length() - ".properties".length());
        }
        return names;
    }

    /** The names of a group's tags, in file order. */
    public String[] getTagNames(String group) throws DBCallException {
        return readGroup(group).keySet().toArray(new String[0]);
    }

    /** The values of the named tags; null for a tag the group does not hold. */
    public Data[] read(String group, String[] names) throws DBCallException {
        Map<String, Data> tags = readGroup(group);
        Data[] values = new Data[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = find(tags, names[i]);
        }
        return values;
    }

    /**
     * Blocks, calling the listener with the listed tags whose values changed, until the connection
     * is closed or the thread interrupted.
     */
    public void listenForUpdates(String group, String[] names, DataUpdateListener listener) throws DBCallException {
        Data[] last = read(group, names);
        while (!closed && !Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
            Data[] now = read(group, names);
            List<String> changedNames = new ArrayList<>();
            List<Data> changedValues = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (now[i] != null && !now[i].equals(last[i])) {
                    changedNames.add(names[i]);
                    changedValues.add(now[i]);
                }
            }
            last = now;
            if (!changedNames.isEmpty()) {
                try {
                    listener.dataUpdated(group, changedNames.toArray(new String[0]), changedValues.toArray(new Data[0]));
                } catch (Exception ex) {
                    throw new DBCallException("Update listener failed", ex);
                }
            }
        }
    }

    public void deleteTagGroup(String group) throws DBCallException {
        try {
            Files.deleteIfExists(groupFile(group).toPath());
        } catch (IOException ex) {
            throw new DBCallException("Unable to delete tag group " + group, ex);
        }
    }

    public void deleteTags(String group, String[] names) throws DBCallException {
        File file = groupFile(group);
        if (!file.exists()) {
            return;
        }
        try {
            List<String> kept = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                String tag = eq > 0 ? line.substring(0, eq).trim() : null;
                if (tag == null || Arrays.stream(names).noneMatch(tag::equalsIgnoreCase)) {
                    kept.add(line);
                }
            }
            Files.write(file.toPath(), kept, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new DBCallException("Unable to delete tags of group " + group, ex);
        }
    }

    public void deleteAppHistory(String appName) throws DBCallException {
        try {
            FileUtils.deleteFolder(new File(PlatformSettings.GetDirectory("memdb"), "history" + File.separator + appName).getPath());
        } catch (IOException ex) {
            throw new DBCallException("Unable to delete the history of " + appName, ex);
        }
    }

    /** Asks the licence server, whose stand-in always refuses. */
    public LicenseInfo getLicenseInfo() throws IOException {
        return LicenseInfo.getLicenseInfo();
    }

    @Override
    public void close() {
        closed = true;
    }
}
