/*
 * Base for keyboard popups: it inflates a subclass layout once, adds it to a container on show and
 * removes it on dismiss, with optional show and hide animations. show calls the subclass bindData
 * before adding the view and calls onShown after it. dismiss removes the view at once, or, when a
 * hide animation is set, through a delayed task posted on the view, and then calls onDismissed.
 * The showing flag and pendingRemoval are the shared state: showing stays true until the view is
 * really removed, and a new show completes any pending removal first.
 */
package com.bralerix.inputmethod.keyboard.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public abstract class BasePopup implements KeyboardPop {

    protected ViewGroup container;
    protected View contentView;

    private boolean showing = false;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Delayed removal posted by dismiss while a hide animation plays. It is non-null only until it
     * runs or show cancels it.
     */
    private Runnable pendingRemoval;
    private boolean dismissible = true;
    private boolean focusable = true;

    protected abstract int getLayoutId();

    protected final View findViewById(int viewId) {
        return contentView.findViewById(viewId);
    }

    protected void onInflated(Context context) {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        onConfigChanged(newConfig);
    }

    @Override
    public final void show(ViewGroup container, KeyboardPanelParams params) {
        // Finish a dismissal whose hide animation is still playing before showing again.
        if (pendingRemoval != null) {
            // The removal is cancelled and run inline so the old delayed task cannot later detach
            // the view that is about to be shown again.
            contentView.removeCallbacks(pendingRemoval);
            pendingRemoval = null;
            removeFromContainer();
            onDismissed();
        }
        // The container is updated even when the popup is already showing, so a later dismiss
        // removes the view from this latest container. The early return below skips rebinding.
        this.container = container;
        if (showing) {
            return;
        }
        if (contentView == null) {
            // Inflation happens once per instance, and inflate uses the container field as the
            // layout parent, which is why that field is set first.
            inflate(container.getContext());
        }
        bindData(params);
        // A view can have only one parent, and addView throws if the view is still attached
        // elsewhere.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        this.container.addView(contentView);
        if (showAnimation != null) {
            contentView.clearAnimation();
            contentView.startAnimation(showAnimation);
        }
        showing = true;
        onShown(container, contentView, params);
    }

    protected void onShown(ViewGroup container, View popupView, KeyboardPanelParams params) {
    }

    protected void setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    @Override
    public boolean isDismissible() {
        return dismissible;
    }

    @Override
    public boolean isFocusable() {
        return focusable;
    }

    @Override
    public final boolean isShowing() {
        return showing;
    }

    protected final void inflate(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
        onInflated(context);
    }

    protected void onConfigChanged(Configuration newConfig) {
    }

    protected void setHideAnimation(Animation hideAnimation) {
        this.hideAnimation = hideAnimation;
    }

    @Override
    public final void dismiss() {
        if (!showing) {
            return;
        }
        if (container == null || contentView == null) {
            return;
        }
        if (hideAnimation != null) {
            contentView.clearAnimation();
            contentView.startAnimation(hideAnimation);
            // Removal waits exactly the animation length; for example, a 200 ms hide animation
            // detaches the view 200 ms later. Until then isShowing still returns true.
            long delay = hideAnimation.getDuration();
            // Remove the view only after the hide animation has played.
            pendingRemoval = new Runnable() {
                @Override
                public void run() {
                    pendingRemoval = null;
                    removeFromContainer();
                    onDismissed();
                }
            };
            contentView.postDelayed(pendingRemoval, delay);
        } else {
            removeFromContainer();
            onDismissed();
        }
    }

    private void removeFromContainer() {
        contentView.clearAnimation();
        container.removeView(contentView);
        showing = false;
    }

    protected void onDismissed() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isOutsideTouchable() {
        return false;
    }

    @Override
    public boolean isReusable() {
        return false;
    }
}
