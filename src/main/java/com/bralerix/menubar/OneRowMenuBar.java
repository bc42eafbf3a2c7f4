/*
 * Menu bar with a row count of 1, so buildMenu leaves out the formatting items.
 */
package com.bralerix.menubar;

public class OneRowMenuBar extends MenuBarView {

    @Override
    protected int getRowCount() {
        return 1;
    }

}
