package com.android.inputmethod.latin.suggest;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

/**
 * EditorInfo，CompletionInfo 相关的钩子，当前均为空实现.
 */
public class EditorInfoHelper {
    /**
     * All three hooks return at once, without reading or changing what they are given.
     */
    public static void prepareEditorInfo(EditorInfo editorInfo) {
        return;
    }

    public static void prepareCompletions(CompletionInfo[] suggestions) {
        return;
    }

    public static void finishEditorInfo(EditorInfo editorInfo) {
        return;
    }
}
