/*
 * Stand-in for the data link library: what a data link moves, its read tags (device to real-time
 * database) and write tags (database to device), each set with the tag group it uses.
 */
package com.norsavia.datalinks;

public interface IDataLinkConfig {
    LinkTagInfo[] getReadTags();

    LinkTagInfo[] getWriteTags();

    String getReadTagsGroupName();

    String getWriteTagsGroupName();
}
