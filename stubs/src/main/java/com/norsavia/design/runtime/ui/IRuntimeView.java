/*
 * Stand-in for the runtime view library: a design bean that has a live view of the running
 * application.
 */
package com.norsavia.design.runtime.ui;

import com.norsavia.design.runtime.data.IAppRuntimeData;

public interface IRuntimeView {
    boolean isRuntimeViewEnabled();

    /** A panel kept current from the data while open; its link buttons call the listener. */
    RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener);
}
