/*
 * Stand-in for the platform's models library: a model file (NAME.gmdl), a java.util.Properties
 * text file holding class= (the model class) and description=.
 */
package com.norsavia.models;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

public class ModelFile {
    private final File file;
    private final Properties properties = new Properties();

    /** Throws for a file that cannot be read or that names no model class. */
    public ModelFile(File file) throws IOException {
        this.file = file;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            properties.load(reader);
        }
        if (getModelClassName() == null || getModelClassName().isBlank()) {
            throw new IOException(file + " names no model class");
        }
    }

    public File getFile() {
        return file;
    }

    public String getModelClassName() {
        return properties.getProperty("class");
    }

    public String getDescription() {
        return properties.getProperty("description", "");
    }
}
