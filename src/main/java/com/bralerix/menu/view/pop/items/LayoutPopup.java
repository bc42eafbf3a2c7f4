/*
 * Popup content that shows a layout grid and logs a keyboard-menu settings event each time its
 * content is created.
 */
package com.bralerix.menu.view.pop.items;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.LayoutGrid;
import com.bralerix.inputmethod.stats.StatsReporter;

public class LayoutPopup extends com.bralerix.menu.view.pop.PopupContent {

    @Override
    protected View createContentView(Context context) {
        LayoutGrid grid = LayoutGrid.create(context);
        StatsReporter.logEvent(context, "keyboard_menu_setting", "layout", "item");
        return grid.getView();
    }

}
