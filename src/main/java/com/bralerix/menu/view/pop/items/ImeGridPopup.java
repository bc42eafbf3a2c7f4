/*
 * Popup content that builds an ImeGrid for the current LatinIME instance and returns its view
 * without keeping the grid.
 */
package com.bralerix.menu.view.pop.items;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.ImeGrid;

public class ImeGridPopup extends com.bralerix.menu.view.pop.PopupContent {

    @Override
    protected View createContentView(Context context) {
        return ImeGrid.create(context, LatinIME.instance).getView();
    }

}
