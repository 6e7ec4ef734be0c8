/*
 * Stand-in for the runtime view library: a table-and-chart view bean. Properties: "tags", the
 * application variables it shows (comma-separated); "links", names of views it has a button for;
 * "enabled", false turns it off.
 */
package com.norsavia.design.runtime.ui;

import com.norsavia.design.GAppBean;
import com.norsavia.design.runtime.data.IAppRuntimeData;

import java.util.Arrays;

public class LiveTagView extends GAppBean implements IRuntimeView {
    @Override
    public boolean isRuntimeViewEnabled() {
        return isEnabled(this);
    }

    @Override
    public RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener) {
        return new LiveTagViewPanel(names(getProperty("tags")), names(getProperty("links")), data, linkListener);
    }

    static boolean isEnabled(GAppBean bean) {
        return !"false".equalsIgnoreCase(bean.getProperty("enabled"));
    }

    /** The names of a comma-separated list; none for a missing one. */
    static String[] names(String list) {
        return list == null ? new String[0] : Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
