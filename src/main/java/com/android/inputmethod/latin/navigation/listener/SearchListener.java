/*
 * Contract for search listeners: accepts filters by editor, and onSearchChanged receives the query
 * and URL.
 */
package com.android.inputmethod.latin.navigation.listener;

import android.view.inputmethod.EditorInfo;

public interface SearchListener {

    boolean accepts(EditorInfo editorInfo);

    void onSearchChanged(String query, String url);
}
