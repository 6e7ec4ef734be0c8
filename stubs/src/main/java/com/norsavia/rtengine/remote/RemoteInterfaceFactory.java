/*
 * Stand-in for the runtime engine's remote access: it reaches the running application of a file
 * in the runtime engine, which runs inside this process.
 */
package com.norsavia.rtengine.remote;

import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.IAppRemoteInterfaceFactory;
import com.norsavia.rtengine.RuntimeEngine;

import java.io.File;
import java.io.IOException;

public class RemoteInterfaceFactory implements IAppRemoteInterfaceFactory {
    @Override
    public IAppRemoteInterface getRemoteInterface(File appFile) throws IOException {
        return RuntimeEngine.get(appFile);
    }
}
