/*
 * Stand-in for the runtime library's access to a running application's variables and their live
 * values.
 */
package com.norsavia.design.runtime.data;

import com.norsavia.memdb.client.DataUpdateListener;

import java.io.Closeable;
import java.io.IOException;

public interface IAppRuntimeData {
    /** The names of the application's variables. */
    String[] getVariableNames() throws IOException;

    /**
     * Calls the listener, off the event thread, with the current values of the named variables
     * and then with each change, until the returned handle is closed.
     */
    Closeable subscribe(String[] names, DataUpdateListener listener);
}
