/*
 * Stand-in for the runtime view library: a view that holds other views of the same design.
 */
package com.norsavia.design.runtime.ui;

import com.norsavia.design.runtime.data.IAppRuntimeData;

public interface ICompositeRuntimeView extends IRuntimeView {
    /** Whether the named view is one of those this view holds. */
    boolean containsRuntimeView(String name);

    /** A panel holding the inner views' panels, each made by the factory. */
    CompositeRuntimeViewPanel getCompositeRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener, IRuntimeViewPanelFactory factory);
}
