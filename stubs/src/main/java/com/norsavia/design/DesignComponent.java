/*
 * Stand-in for the design library: a component placed on a sheet, holding its bean.
 */
package com.norsavia.design;

public class DesignComponent {
    final DesignSheet sheet;
    private final GAppBean bean;

    DesignComponent(DesignSheet sheet, GAppBean bean) {
        this.sheet = sheet;
        this.bean = bean;
    }

    /** The bean's name, so a renamed bean renames its component. */
    public String getName() {
        return bean.getName();
    }

    public GAppBean getGAppBean() {
        return bean;
    }
}
