/*
 * A ViewPager whose swiping works only while both a local flag and AppConfig2's view-pager setting
 * are on. When swiping is off, the touch handlers return false without reaching ViewPager, so no
 * drag starts. Changing pages from code does not pass through these handlers.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralerix.open.data.AppConfig2;

/**
 * ViewPager可以在开关中控制不可滑动
 */

public class OpViewPager extends ViewPager {

    private boolean pagingEnabled;

    public OpViewPager(Context context) {
        super(context);
        initPagingState();
    }

    public OpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPagingState();
    }

    private void initPagingState() {
        pagingEnabled = AppConfig2.getInstance().isViewPagerEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so ViewPager never sees the event while paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        // Enabling cannot override the config: if AppConfig2 is off, paging stays off. The config
        // is read only here and at construction.
        pagingEnabled = enabled ? AppConfig2.getInstance().isViewPagerEnabled() : false;
    }
}
