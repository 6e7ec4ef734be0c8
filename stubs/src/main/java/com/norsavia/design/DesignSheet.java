/*
 * Stand-in for the design library: one named sheet of a design.
 */
package com.norsavia.design;

public class DesignSheet {
    private final String sheetName;

    DesignSheet(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }
}
