/*
 * Stand-in for the runtime library's entry point on the client side: it hands out the remote
 * interface of a running application through the factory the program registers.
 */
package com.norsavia.design.runtime;

import java.io.File;
import java.io.IOException;

public class RuntimeApp {
    private static volatile IAppRemoteInterfaceFactory factory;

    public static void setAppRemoteInterfaceFactory(IAppRemoteInterfaceFactory appFactory) {
        factory = appFactory;
    }

    /** Throws when no factory is registered or the application is not running. */
    public static IAppRemoteInterface getRemoteInterface(File appFile) throws IOException {
        if (factory == null) {
            throw new IOException("No remote interface factory is registered");
        }
        return factory.getRemoteInterface(appFile);
    }
}
