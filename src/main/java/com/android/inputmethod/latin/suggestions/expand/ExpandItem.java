/*
 * Contract between the controller and a panel item: view creation, the prepare, show and hide
 * calls, the enabled and expanded flags, whether slide or click may expand it, and gesture
 * callbacks.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.view.View;
import android.view.ViewGroup;

interface ExpandItem {
    void onSlide();

    void setEnabled(boolean b);

    boolean canSlide();

    View createView(ViewGroup container, boolean fromResume);

    void updateData(ExpandInfo update);

    boolean canClick();

    boolean isEnabled();

    boolean isExpanded();

    void show();

    void prepare();

    void hide();

    void onClickHide();

    void onReleaseHide();

    void onSwipeHide();

    void onClick();
}
