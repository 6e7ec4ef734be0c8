/*
 * Stand-in for the real-time database client: a failed database call.
 */
package com.norsavia.memdb.client;

public class DBCallException extends Exception {
    public DBCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
