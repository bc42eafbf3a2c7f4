package com.bralerix.ui.fragment;

/**
 * Told when a page of a pager becomes the shown one and when it stops being it.
 */
public interface FragmentCallback {
    void onShow();

    void onHide();
}
