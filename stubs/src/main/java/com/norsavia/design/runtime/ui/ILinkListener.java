/*
 * Stand-in for the runtime view library: told when a view's link to another view is clicked.
 */
package com.norsavia.design.runtime.ui;

public interface ILinkListener {
    void linkClicked(String link);
}
