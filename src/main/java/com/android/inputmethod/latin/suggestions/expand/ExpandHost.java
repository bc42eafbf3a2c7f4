/*
 * Operations for driving the expandable panel: binding it to an editor, feeding it data,
 * expanding, collapsing or dismissing it, and observing its state. ExpandTrigger names the gesture
 * that asked for expansion.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.view.inputmethod.EditorInfo;

public interface ExpandHost {
    void reset();

    void bindEditor(EditorInfo editorInfo);

    void setStateListener(ExpandController.StateListener stateListener);

    void expand(boolean animate);

    void handleTrigger(boolean animate, ExpandTrigger trigger);

    void collapse(boolean animate, boolean fromClick);

    void update(ExpandInfo update);

    ExpandController.ExpandState getState();

    void dismiss(boolean animate);

    enum ExpandTrigger {
        slide,
        click,
    }
}
