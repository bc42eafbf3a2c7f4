package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.util.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji styles: the built-in ones and the installed emoji packages; a tap makes one the
 * keyboard's emoji style.
 */
public class DragDropGrid extends DragDropView {
    private final List<Emoji> styles = new ArrayList<>();
    private Context context;

    public static DragDropGrid create(Context context) {
        DragDropGrid grid = new DragDropGrid();
        grid.context = context;
        grid.styles.addAll(EmojiPackageManager.getInstance().getDefaultEmojis());
        grid.styles.addAll(EmojiPackageManager.getInstance().getEmojis());
        List<String> names = new ArrayList<>();
        for (Emoji emoji : grid.styles) {
            // An installed package has no name: its app label names it, as in the local styles list.
            if (emoji.name == null) {
                String label = AppInfoUtils.getAppName(context, emoji.pkgName);
                emoji.name = label.isEmpty() ? emoji.pkgName : label;
            }
            names.add(emoji.name);
        }
        grid.buildGrid(context, names, 3);
        return grid;
    }

    @Override
    protected void onItemClick(int position) {
        SettingsManager.setEmojiStylePackage(context, styles.get(position).pkgName);
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }

    /** Lets go of the views and the context once the panel is gone. */
    public void release() {
        gridView = null;
        context = null;
        styles.clear();
    }
}
