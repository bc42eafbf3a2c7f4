/*
 * Popup content that shows a selector grid and logs a keyboard-menu settings event each time its
 * content is created, as LayoutPopup does with its own label.
 */
package com.bralerix.menu.view.pop.items;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.DragDropView;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.SelectorGrid;
import com.bralerix.inputmethod.stats.StatsReporter;

public class SelectorPopup extends com.bralerix.menu.view.pop.PopupContent {

    @Override
    protected View createContentView(Context context) {
        DragDropView grid = SelectorGrid.create(context);
        StatsReporter.logEvent(context, "keyboard_menu_setting", "selector", "item");
        return grid.getView();
    }

}
