/*
 * Stand-in for the design library: a comment on a sheet; its text keeps its markup.
 */
package com.norsavia.design;

public class DesignComment {
    final DesignSheet sheet;
    private final String comment;

    DesignComment(DesignSheet sheet, String comment) {
        this.sheet = sheet;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
