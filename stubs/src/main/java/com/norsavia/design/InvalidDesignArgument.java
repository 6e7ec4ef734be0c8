/*
 * Stand-in for the design library: a value a design element cannot take.
 */
package com.norsavia.design;

public class InvalidDesignArgument extends Exception {
    public InvalidDesignArgument(String message) {
        super(message);
    }
}
