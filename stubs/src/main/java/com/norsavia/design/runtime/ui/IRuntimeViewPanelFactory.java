/*
 * Stand-in for the runtime view library: makes the panel of a view, for composite views.
 */
package com.norsavia.design.runtime.ui;

public interface IRuntimeViewPanelFactory {
    RuntimeViewPanel createRuntimeViewPanel(IRuntimeView viewbean);
}
