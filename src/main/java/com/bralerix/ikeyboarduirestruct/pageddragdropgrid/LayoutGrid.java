/*
 * Reads the layout names from a string array resource and keeps that list both as the grid's
 * labels and for the click handler. A tap therefore maps its position straight back to the layout
 * name it shows.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.kikatech.ime.indian.R;

import java.util.Arrays;
import java.util.List;

/**
 * The keyboard layouts to choose from; a tap stores the chosen layout and closes the menu.
 */
public class LayoutGrid extends DragDropView {
    private List<String> layouts;

    public static LayoutGrid create(Context context) {
        LayoutGrid grid = new LayoutGrid();
        grid.layouts = Arrays.asList(context.getResources().getStringArray(R.array.toolbar_layouts));
        grid.buildGrid(context, grid.layouts, 3);
        return grid;
    }

    @Override
    protected void onItemClick(int position) {
        // The name is stored before the main keyboard is cleared, and the menu closes last.
        SettingsManager.setKeyboardLayoutName(layouts.get(position));
        KeyboardSwitcher.getInstance().clearMainKeyboard();
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }
}
