/*
 * Builds a fresh content view on each show, tags it with the panel that made it and adds it to the
 * container at full size; hide removes that view, drops the reference and then calls onDismiss. A
 * view taken off its parent by other means counts as not showing.
 */
package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pop panel whose content view is built on each show and dropped on hide.
 */
public abstract class PopupContent extends PopItem {
    protected View contentView;

    protected abstract View createContentView(Context context);

    @Override
    public boolean isShowing() {
        return contentView != null && contentView.getParent() != null;
    }

    @Override
    public void show(Context context, ViewGroup container, int anchorId) {
        if (isShowing()) {
            return;
        }
        contentView = createContentView(context);
        // With the tag, code holding only the view can reach the panel that owns it.
        contentView.setTag(this);
        container.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void hide(ViewGroup container) {
        if (contentView != null) {
            container.removeView(contentView);
            contentView = null;
            onDismiss();
        }
    }

    /** The panel was taken away. */
    public void onDismiss() {
    }
}
