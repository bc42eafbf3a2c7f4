/*
 * Builds a three-column grid of theme names and applies the tapped one by its position. The names
 * list takes all installed themes first, then all downloaded ones. So the cell index runs over
 * both groups in that order, and that index is what setTheme receives.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.theme.LocalTheme;
import com.bralerix.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard themes on the device (built in, then theme packages); a tap applies one, and the
 * theme manager tells the keyboard (ime) to redraw.
 */
public class ImeGrid extends DragDropView {
    public static ImeGrid create(Context context, LatinIME ime) {
        ImeGrid grid = new ImeGrid();
        ThemeManager manager = ThemeManager.getInstance();
        List<String> names = new ArrayList<>();
        // Example: 3 installed and 2 downloaded themes give 5 cells; cell 4 reads getLocalTheme(1,
        // 1).
        int count = manager.getInstalledThemeCount() + manager.getDownloadedThemeCount();
        for (int i = 0; i < count; i++) {
            Object theme = i < manager.getInstalledThemeCount() ? manager.getLocalTheme(2, i)
                    : manager.getLocalTheme(1, i - manager.getInstalledThemeCount());
            // An entry that is not a LocalTheme is shown by its string form, which is "null" for a
            // null entry.
            names.add(theme instanceof LocalTheme ? ((LocalTheme) theme).getName() : String.valueOf(theme));
        }
        grid.buildGrid(context, names, 3);
        return grid;
    }

    @Override
    protected void onItemClick(int position) {
        // The cell index is passed unchanged, so it counts across the installed and downloaded
        // groups together.
        ThemeManager.getInstance().setTheme(position, null);
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }
}
