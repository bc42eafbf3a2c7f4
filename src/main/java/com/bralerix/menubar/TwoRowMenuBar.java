/*
 * Menu bar with a row count of 2, so buildMenu adds the bold, italic and strike-through items.
 */
package com.bralerix.menubar;

public class TwoRowMenuBar extends MenuBarView {

    @Override
    protected int getRowCount() {
        return 2;
    }

}
