package com.android.inputmethod.latin.touch;

import android.view.MotionEvent;

/**
 * 用于监听触摸事件
 */
public interface MotionEventListener {
    /**
     * 接收触摸事件
     *
     * @param event 事件
     */
    void onMotionEvent(MotionEvent event);
}
