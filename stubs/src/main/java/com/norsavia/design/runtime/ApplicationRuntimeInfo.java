/*
 * Stand-in for the runtime library's facts about a running application: the loopback port of
 * its log socket.
 */
package com.norsavia.design.runtime;

public class ApplicationRuntimeInfo {
    private final int logSocket;

    public ApplicationRuntimeInfo(int logSocket) {
        this.logSocket = logSocket;
    }

    public int getLogSocket() {
        return logSocket;
    }
}
