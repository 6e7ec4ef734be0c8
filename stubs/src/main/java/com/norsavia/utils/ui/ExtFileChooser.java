/*
 * Stand-in for the platform's UI library: a file chooser that shows only the given extensions.
 */
package com.norsavia.utils.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExtFileChooser extends JFileChooser {
    private final List<String> extensions = new ArrayList<>();

    public ExtFileChooser(String extension, String description) {
        extensions.add(extension.toLowerCase());
        setAcceptAllFileFilterUsed(false);
        setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String name = f.getName().toLowerCase();
                return f.isDirectory() || extensions.stream().anyMatch(ext -> name.endsWith("." + ext));
            }

            @Override
            public String getDescription() {
                return description;
            }
        });
    }

    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }
}
