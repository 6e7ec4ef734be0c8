/*
 * Stand-in for the real-time database client's connection pool. The database is the memdb/
 * folder of the platform home, so a connection needs no server.
 */
package com.norsavia.memdb.client;

import java.io.IOException;

public class GriffinMemDBConnectionPool {
    private static final GriffinMemDBConnectionPool INSTANCE = new GriffinMemDBConnectionPool();

    public static GriffinMemDBConnectionPool getInstance() {
        return INSTANCE;
    }

    public GriffinMemDBConnection getConnection() throws IOException {
        return new GriffinMemDBConnection();
    }
}
