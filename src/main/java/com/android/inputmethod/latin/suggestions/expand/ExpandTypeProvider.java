/*
 * Chooses the panel item class for an editor, checking in priority order: navigation availability
 * first, then chat-app input, then messenger input. A null result means no panel, and the result
 * is also kept in lastType.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.SearchSuggestionView;
import com.bralerix.menubar.MenuBarHelper;
import com.bralerix.menubar.OneRowMenuBar;
import com.bralerix.menubar.TwoRowMenuBar;

public class ExpandTypeProvider {
    private static ExpandTypeProvider instance;

    private ExpandTypeProvider() {
    }

    /**
     * Creates the shared instance on the first call.
     */
    public static ExpandTypeProvider getInstance() {
        if (instance == null) {
            synchronized (ExpandTypeProvider.class) {
                instance = new ExpandTypeProvider();
            }
        }
        return instance;
    }

    private Class lastType;

    /**
     * Null editor info gives null. The navigation checks do not look at the editor. Example: with
     * navigation unavailable, a chat-app editor gets TwoRowMenuBar even if it would also match
     * messenger input.
     */
    public Class resolveType(EditorInfo editorInfo) {
        lastType = null;
        if (editorInfo == null) {
            return lastType;
        }

        if (NavigationManager.isBrowserNavigationAvailable()
                || NavigationManager.shouldShowNavigation()
                || NavigationManager.isKappiAvailable()) {
            lastType = SearchSuggestionView.class;
        } else if (MenuBarHelper.getInstance().isChatAppInput(editorInfo)) {
            lastType = TwoRowMenuBar.class;
        } else if (MenuBarHelper.getInstance().isMessengerInput(editorInfo)) {
            lastType = OneRowMenuBar.class;
        }

        return lastType;
    }
}
