package com.android.inputmethod.latin.navigation;

import android.support.v7.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;

public abstract class BaseNavigationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected SearchSuggestionView.GoodsListener itemListener;
    protected SearchSuggestionView navigationListener;
    /**
     * The keyboard listener is read from LatinIME.instance when the adapter is constructed, so
     * that instance must exist before any navigation adapter is created.
     */
    protected KeyboardActionListener keyboard = LatinIME.instance.getKeyboardActionListener();

    public BaseNavigationAdapter(SearchSuggestionView.GoodsListener itemListener,
                                 SearchSuggestionView navigationListener) {
        this.itemListener = itemListener;
        this.navigationListener = navigationListener;
    }

    // Simulates a full key stroke (press, input, release) for the given key code
    protected void highlightPosition(int position) {
        keyboard.onPressKey(position, 0, true);
        keyboard.onCodeInput(position, -1, -1, false);
        keyboard.onReleaseKey(position, false);
    }
}
