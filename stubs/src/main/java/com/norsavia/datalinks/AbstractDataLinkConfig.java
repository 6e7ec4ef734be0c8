/*
 * Stand-in for the data link library: the base of every link type's configuration. A .glink file
 * holds one, serialized.
 */
package com.norsavia.datalinks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class AbstractDataLinkConfig implements IDataLinkConfig, Serializable {
    private String readTagsGroupName = "", writeTagsGroupName = "";
    private LinkTagInfo[] readTags = new LinkTagInfo[0], writeTags = new LinkTagInfo[0];

    public static AbstractDataLinkConfig load(File file) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (AbstractDataLinkConfig) in.readObject();
        }
    }

    public void save(File file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(this);
        }
    }

    /** The type's name, as DataLinkTypes lists it. */
    public abstract String getLinkType();

    public void setReadTags(String groupName, LinkTagInfo... tags) {
        readTagsGroupName = groupName;
        readTags = tags;
    }

    public void setWriteTags(String groupName, LinkTagInfo... tags) {
        writeTagsGroupName = groupName;
        writeTags = tags;
    }

    @Override
    public LinkTagInfo[] getReadTags() {
        return readTags;
    }

    @Override
    public LinkTagInfo[] getWriteTags() {
        return writeTags;
    }

    @Override
    public String getReadTagsGroupName() {
        return readTagsGroupName;
    }

    @Override
    public String getWriteTagsGroupName() {
        return writeTagsGroupName;
    }
}
