package com.android.inputmethod.latin.suggest;

import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;

/**
 * 候选词事件钩子，当前为空实现.
 */
public class SuggestionEventHelper {
    /**
     * Does nothing and reads none of its arguments, so any values may be passed.
     */
    public static void onSuggestionEvent(WordComposer wordComposer, RichInputConnection richInputConnection, String suggestion, int mIndex, int mRemoveSem) {
        return;
    }
}
