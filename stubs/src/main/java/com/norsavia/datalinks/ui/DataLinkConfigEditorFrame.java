/*
 * Plain stand-in for the data link configuration editor: a window that shows the configuration
 * it was handed, its type, tag groups and tags. It does not save.
 */
package com.norsavia.datalinks.ui;

import com.norsavia.datalinks.AbstractDataLinkConfig;
import com.norsavia.datalinks.LinkTagInfo;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DataLinkConfigEditorFrame extends JFrame {
    private final JTextArea text = new JTextArea(20, 60);
    private File savedFile;

    public DataLinkConfigEditorFrame() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        text.setEditable(false);
        add(new JScrollPane(text));
        pack();
    }

    public void open(AbstractDataLinkConfig config) {
        setTitle(savedFile == null ? "New data link" : savedFile.getName());
        StringBuilder sb = new StringBuilder("Type: ").append(config.getLinkType()).append('\n');
        append(sb, "Read", config.getReadTagsGroupName(), config.getReadTags());
        append(sb, "Write", config.getWriteTagsGroupName(), config.getWriteTags());
        text.setText(sb.toString());
    }

    /** Opens the saved configuration; a file that does not load throws. */
    public void open(File file) throws IOException, ClassNotFoundException {
        AbstractDataLinkConfig config = AbstractDataLinkConfig.load(file);
        savedFile = file;
        open(config);
    }

    /** The file the configuration came from; null for a new one. */
    public File getSavedFile() {
        return savedFile;
    }

    private static void append(StringBuilder sb, String kind, String group, LinkTagInfo[] tags) {
        sb.append(kind).append(" tags, group ").append(group).append(":\n");
        for (LinkTagInfo tag : tags) {
            sb.append("  ").append(tag.getLinkTagName()).append(" -> ").append(tag.getVariableName()).append('\n');
        }
    }
}
