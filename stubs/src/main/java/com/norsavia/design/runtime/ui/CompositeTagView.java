/*
 * Stand-in for the runtime view library: a composite view bean. Properties: "views", the names of
 * the views of the same design it holds (comma-separated); "enabled", false turns it off.
 */
package com.norsavia.design.runtime.ui;

import com.norsavia.design.DesignComponent;
import com.norsavia.design.GAppBean;
import com.norsavia.design.runtime.data.IAppRuntimeData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompositeTagView extends GAppBean implements ICompositeRuntimeView {
    @Override
    public boolean isRuntimeViewEnabled() {
        return LiveTagView.isEnabled(this);
    }

    @Override
    public boolean containsRuntimeView(String name) {
        return Arrays.asList(LiveTagView.names(getProperty("views"))).contains(name);
    }

    @Override
    public RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener) {
        return getCompositeRuntimeViewPanel(data, linkListener, view -> view.getRuntimeViewPanel(data, linkListener));
    }

    /** Holds the enabled views among those named; names of other components are passed over. */
    @Override
    public CompositeRuntimeViewPanel getCompositeRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener, IRuntimeViewPanelFactory factory) {
        Map<String, IRuntimeView> views = new LinkedHashMap<>();
        for (String name : LiveTagView.names(getProperty("views"))) {
            DesignComponent comp = getDesign().getComponentFromName(name);
            if (comp != null && comp.getGAppBean() instanceof IRuntimeView && ((IRuntimeView) comp.getGAppBean()).isRuntimeViewEnabled()) {
                views.put(name, (IRuntimeView) comp.getGAppBean());
            }
        }
        return new CompositeRuntimeViewPanel(views, factory);
    }
}
