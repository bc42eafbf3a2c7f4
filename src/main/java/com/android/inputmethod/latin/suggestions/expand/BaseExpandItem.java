/*
 * Provides a skeleton ExpandItem that keeps the expanded, enabled, view-created and shown flags
 * for a panel item. Its final createView, show, prepare and hide methods update those flags and
 * then call overridable hooks: inflateView, onShow, onPrepare and onHide. Subclasses supply the
 * view and whichever hooks they need. Slide and click are allowed by default, and the hide
 * callbacks do nothing.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseExpandItem implements ExpandItem {

    /**
     * Reported by isExpanded; only a subclass can change it, through setExpanded.
     */
    private boolean expanded = false;

    /**
     * Public and read by isEnabled; the controller sets it false when the panel shows and true
     * after a swipe or header click hides it.
     */
    public boolean enabled = false;

    private boolean viewCreated = false;

    private boolean shown = false;

    protected View view;

    @Override
    public void onSlide() {
        // do nothing
    }

    @Override
    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    /**
     * Final so viewCreated is always set. The view returned by inflateView is kept in view.
     */
    @Override
    public final View createView(ViewGroup parent, boolean fromResume) {
        viewCreated = true;
        view = inflateView(parent, fromResume);
        return view;
    }

    protected abstract View inflateView(ViewGroup parent, boolean fromResume);

    @Override
    public void updateData(ExpandInfo info) {
        onDataUpdate(info);
    }

    public void onDataUpdate(ExpandInfo info) {

    }

    protected void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public final void show() {
        // The flag is set before onShow runs, so a hook that calls isShown already sees true.
        shown = true;
        onShow();
    }

    @Override
    public final void prepare() {
        onPrepare();
    }

    public void onPrepare() {

    }

    public void onShow() {

    }

    /**
     * Nothing here resets this flag, so it stays true once createView has run.
     */
    public boolean isViewCreated() {
        return viewCreated;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public final void hide() {
        // The flag is cleared before onHide runs, so the hook already sees isShown as false.
        shown = false;
        onHide();
    }

    public void onHide() {
        // do nothing
    }

    @Override
    public void onClickHide() {

    }

    @Override
    public void onReleaseHide() {

    }

    @Override
    public void onSwipeHide() {

    }

    @Override
    public void onClick() {

    }
}
