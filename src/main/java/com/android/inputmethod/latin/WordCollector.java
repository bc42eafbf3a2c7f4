package com.android.inputmethod.latin;

import android.view.inputmethod.EditorInfo;

import java.lang.ref.WeakReference;

/**
 * Collects words the user types in some editors (e.g. the addresses typed in a browser) for the
 * dictionary of its type, which it reaches through its host.
 */
public interface WordCollector<T> {
    String getDictType();

    void setHost(WeakReference<T> host);

    /** Whether words typed in this editor are collected. */
    boolean accepts(EditorInfo editorInfo);
}
