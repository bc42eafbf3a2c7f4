/*
 * Popup content that builds a drag-and-drop grid, keeps it, and releases it when the popup is
 * dismissed.
 */
package com.bralerix.menu.view.pop.items;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.DragDropGrid;

public class DragDropGridPopup extends com.bralerix.menu.view.pop.PopupContent {

    protected DragDropGrid grid;

    public DragDropGridPopup() {
    }

    @Override
    protected View createContentView(Context context) {
        grid = DragDropGrid.create(context);
        return grid.getView();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The check covers a dismiss that comes before createContentView has made the grid.
        if (grid != null)
            grid.release();
    }
}
