/*
 * Stand-in for the runtime library's way to reach a running application, registered with
 * RuntimeApp by the program.
 */
package com.norsavia.design.runtime;

import java.io.File;
import java.io.IOException;

public interface IAppRemoteInterfaceFactory {
    /** Throws when the application of the file is not running. */
    IAppRemoteInterface getRemoteInterface(File appFile) throws IOException;
}
