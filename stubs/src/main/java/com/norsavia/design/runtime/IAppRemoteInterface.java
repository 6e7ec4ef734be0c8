/*
 * Stand-in for the runtime library's remote control of a running application.
 */
package com.norsavia.design.runtime;

import java.io.IOException;

public interface IAppRemoteInterface {
    /** Stops the application; the process manager then reports it stopped. */
    void shutdownApplication() throws IOException;

    /** Reloads the application's design; a design that fails to load is logged and thrown. */
    void refreshApplication() throws IOException;

    ApplicationRuntimeInfo getApplicationRuntimeInfo() throws IOException;
}
