/*
 * Serves a three-column Swing table of model files found in the platform's model directory and
 * keeps it current from a background thread. The constructor starts that thread, which scans the
 * directory, then waits on a watch service for create, modify and delete events on names ending in
 * "gmdl", falling back to a full rescan on overflow. Changed paths go to updateModels and removed
 * ones to deleteModels; both rebuild a path-keyed entry map, a name-sorted row array and a
 * path-to-row index, then schedule fireTableDataChanged on the Swing event thread. Table reads and
 * array swaps synchronize on this instance, and close stops the loop.
 */
package com.norsavia.dashboard.models;

import com.norsavia.common.PlatformSettings;
import com.norsavia.models.ModelFile;
import com.norsavia.models.ModelTypes;
import com.norsavia.models.ui.LocaleData;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ModelTableModel extends AbstractTableModel {

    /*
     This model watches the model directory and keeps a sorted list of model entries,
     adding entries for new or changed model files and removing entries for deleted ones.
     */
    Thread monitorThread;
    File modelsDir;
    private boolean closeFileMonitor = false;

    public ModelTableModel() {
        monitorThread = new Thread(() -> monitorModelFolder());
        monitorThread.start();
    }

    public void close() {
        // The flag is set before the interrupt so that, once a blocking take is woken, the
        // exception lands in the catch block and the outer loop sees the flag after its 5 second
        // pause.
        closeFileMonitor = true;
        monitorThread.interrupt();
    }

    @Override
    protected void finalize() throws Throwable {
        closeFileMonitor = true;
        if (monitorThread.isAlive()) {
            monitorThread.interrupt();
        }
    }

    @Override
    public int getRowCount() {
        // The array starts empty, so the table shows no rows until the first scan publishes
        // entries.
        return modelEntries.length;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return LocaleData.getMessage("name");
            case 1:
                return LocaleData.getMessage("type");
            default:
                return LocaleData.getMessage("description");
        }
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // An index past the current array yields an empty string instead of throwing.
        if (rowIndex < modelEntries.length) {
            ModelEntry entry = modelEntries[rowIndex];
            switch (columnIndex) {
                case 0:
                    return entry.modelName;
                case 1:
                    return entry.type;
                default:
                    return entry.description;
            }
        } else return "";
    }

    /**
     * Uses the same bound as getValueAt and returns null past the end.
     */
    public synchronized File getModelPath(int idx) {
        if (idx < modelEntries.length) {
            return modelEntries[idx].modelPath;
        }
        return null;
    }

    /**
     * One table row, read from a model file at construction; the constructor throws if the file
     * cannot be read, and updateModels then skips that file. Rows sort by name ignoring case, so
     * "alpha" comes before "Beta".
     */
    class ModelEntry implements Comparable<ModelEntry> {

        public File modelPath;
        public String modelName;
        public String description;
        public String type;

        public long fileLastModified;

        public ModelEntry(File modelPath) throws Exception {
            // Initialize a modelFile
            this.modelPath = modelPath;

            modelName = PlatformSettings.GetModelNameFromFile(modelPath);
            ModelFile modelFile = new ModelFile(modelPath);
            description = modelFile.getDescription();
            type = ModelTypes.getModelTypeFromClass(modelFile.getModelClassName());

            fileLastModified = modelPath.lastModified();
        }

        @Override
        public int compareTo(ModelEntry o) {
            return modelName.toLowerCase().compareTo(o.modelName.toLowerCase());
        }
    }

    /**
     * Sorted rows shown in the table; updateEntries replaces the whole array under the instance
     * lock.
     */
    ModelEntry[] modelEntries = new ModelEntry[0];

    /**
     * Absolute path to row index in modelEntries, rebuilt after each sort so a changed file can be
     * replaced in place without re-sorting.
     */
    HashMap<String, Integer> modelIndicesMap = new HashMap<>();
    // Map of file paths to their model entries
    HashMap<String, ModelEntry> modelEntriesMap = new HashMap<>();

    /**
     * A path that already has a row gets its entry replaced at the same index. A new path sets
     * doUpdate, so the array is rebuilt and sorted once after the loop. A file whose entry cannot
     * be built is skipped and keeps any earlier entry in the map.
     */
    private void updateModels(ArrayList<String> newModels) {

        boolean doUpdate = false;
        for (String model : newModels) {
            try {
                ModelEntry entry = new ModelEntry(new File(model));
                modelEntriesMap.put(model, entry);
                if (modelIndicesMap.containsKey(model)) {
                    int idx = modelIndicesMap.get(model);
                    synchronized (this) {
                        modelEntries[idx] = entry;
                    }
                } else {
                    doUpdate = true;
                }
            } catch (Exception e) {
            }
        }
        if (doUpdate) {
            updateEntries();
        }
        SwingUtilities.invokeLater(() -> {
            fireTableDataChanged();
        });
    }

    private void updateEntries() {
        // Building from the map gives one entry per path, even if a path was reported more than
        // once.
        ModelEntry[] newEntries = modelEntriesMap.values().toArray(new ModelEntry[modelEntriesMap.size()]);
        Arrays.sort(newEntries);
        synchronized (this) {
            modelEntries = newEntries;
        }
        // The index follows the new sorted order; for entries ordered b, a it maps b to 0 and a to
        // 1.
        modelIndicesMap.clear();
        for (int i = 0; i < modelEntries.length; ++i)
            modelIndicesMap.put(modelEntries[i].modelPath.getAbsolutePath(), i);
    }

    /**
     * Removes the paths from the map, where unknown paths are no-ops, and relies on updateEntries
     * to rebuild the rows and index from what remains.
     */
    private void deleteModels(ArrayList<String> deletedModels) {
        for (String model : deletedModels) {
            modelEntriesMap.remove(model);
        }
        modelIndicesMap.clear();
        for (int i = 0; i < modelEntries.length; ++i)
            modelIndicesMap.put(modelEntries[i].modelPath.getAbsolutePath(), i);
        updateEntries();
        SwingUtilities.invokeLater(() -> {
            fireTableDataChanged();
        });
    }

    /**
     * Starts by treating every known path as deleted and strikes each one still on disk, listing
     * every present file as new so all are re-read. With known {a, b} and disk {b, c}, the result
     * is deleted {a} and new {b, c}.
     */
    private void checkFiles(ArrayList<String> newModels, ArrayList<String> deletedModels) {
        newModels.clear();
        deletedModels.clear();

        deletedModels.addAll(modelEntriesMap.keySet());
        File[] modelFiles = PlatformSettings.GetModelFiles();
        for (File file : modelFiles) {
            String path = file.getAbsolutePath();
            // remove the model from the 'delete' list and add it to the list of entries considered
            deletedModels.remove(path);
            newModels.add(path);
        }
    }

    private void monitorModelFolder() {
        while (!closeFileMonitor) {
            ArrayList<String> deletedModels = new ArrayList<>();
            ArrayList<String> newModels = new ArrayList<>();
            // Any exception in a pass, including a missing directory, ends up in the catch block,
            // which waits 5 seconds before the outer loop starts a new pass.
            try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
                // A fresh scan and watch registration happen on each pass, including after any
                // exception. The watch comes first, so files made during the scan are not missed.
                // Each pass closes its own watch service as it ends.
                final Path folderPath = PlatformSettings.GetModelDirectory().toPath();
                folderPath.register(
                        watchService,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_MODIFY,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.OVERFLOW);

                checkFiles(newModels, deletedModels);
                if (newModels.size() > 0) updateModels(newModels);
                if (deletedModels.size() > 0) deleteModels(deletedModels);

                // The refresh is scheduled even when the scan found nothing, so the table always
                // repaints after a pass.
                SwingUtilities.invokeLater(() -> {
                    fireTableDataChanged();
                });

                boolean valid = true;
                while (!closeFileMonitor && valid) {
                    // Blocks until the directory has pending events or the thread is interrupted.
                    WatchKey watchKey = watchService.take();
                    deletedModels.clear();
                    newModels.clear();
                    for (final WatchEvent<?> event : watchKey.pollEvents()) {

                        // Overflow is checked before the context is used, since an overflow event
                        // carries no file name.
                        if (StandardWatchEventKinds.OVERFLOW.equals(event.kind())) {
                            // Can't let this be unhandled.  Perform a full directory scan
                            checkFiles(newModels, deletedModels);
                            // checkFiles clears both lists, so events already gathered from this
                            // key are replaced by the full scan and the rest are skipped.
                            break;
                        }

                        File file = new File(folderPath.toFile(), event.context().toString());
                        if (event.context().toString().endsWith("gmdl")) {
                            if (StandardWatchEventKinds.ENTRY_CREATE.equals(event.kind()) || StandardWatchEventKinds.ENTRY_MODIFY.equals(event.kind())) {
                                newModels.add(file.getAbsolutePath());
                            } else if (StandardWatchEventKinds.ENTRY_DELETE.equals(event.kind())) {
                                deletedModels.add(file.getAbsolutePath());
                            }
                        }
                    }
                    if (newModels.size() > 0) {
                        updateModels(newModels);
                    }
                    if (deletedModels.size() > 0) {
                        deleteModels(deletedModels);
                    }
                    // A false reset means the key is no longer valid, which ends the inner loop so
                    // the next pass registers the directory again.
                    valid = watchKey.reset();
                }
            } catch (Exception rex) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
