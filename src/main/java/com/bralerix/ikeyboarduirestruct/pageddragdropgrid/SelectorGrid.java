/*
 * Shows the toolbar_selector labels in a four-column grid and turns a tap into an editor action on
 * the current input connection. Positions 0 to 3 send arrow key presses and positions 4 to 7 send
 * context menu actions. The string array must list its labels in that same order. A tap does
 * nothing when no IME instance or input connection exists.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;

import java.util.Arrays;

/**
 * The cursor and selection pad: moves the cursor, selects all, copies, cuts and pastes in the
 * editor.
 */
public class SelectorGrid extends DragDropView {
    /**
     * Indexed directly by positions 0 to 3.
     */
    private static final int[] KEYS = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT};
    /**
     * Indexed by the position minus four. For example, position 5 gives copy.
     */
    private static final int[] MENU_IDS = {android.R.id.selectAll, android.R.id.copy, android.R.id.cut,
            android.R.id.paste};

    public static DragDropView create(Context context) {
        SelectorGrid grid = new SelectorGrid();
        grid.buildGrid(context, Arrays.asList(context.getResources().getStringArray(R.array.toolbar_selector)), 4);
        return grid;
    }

    @Override
    protected void onItemClick(int position) {
        if (LatinIME.instance == null) {
            return;
        }
        InputConnection connection = LatinIME.instance.getCurrentInputConnection();
        if (connection == null) {
            return;
        }
        if (position < KEYS.length) {
            // Each arrow is sent as a down event followed by an up event, which makes one full key
            // press.
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYS[position]));
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEYS[position]));
        } else {
            connection.performContextMenuAction(MENU_IDS[position - KEYS.length]);
        }
    }
}
