/*
 * Keeps search listeners in the order they were added. notifyListeners gives the query and URL
 * only to listeners whose accepts returns true for the given editor. A listener added twice is
 * notified twice.
 */
package com.android.inputmethod.latin.navigation.listener;

import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private List<SearchListener> listeners;

    public ListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public void notifyListeners(EditorInfo editorInfo, String query, String url) {
        for (int i = 0; i < listeners.size(); i ++) {
            SearchListener listener = listeners.get(i);
            if (listener.accepts(editorInfo)) {
                listener.onSearchChanged(query, url);
            }
        }
    }

    public void addListener(SearchListener listener) {
        this.listeners.add(listener);
    }
}
