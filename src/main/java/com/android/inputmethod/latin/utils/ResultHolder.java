package com.android.inputmethod.latin.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands one result from a worker thread to a waiting thread: get blocks until set runs or the
 * timeout passes.
 */
public class ResultHolder<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    public void set(T result) {
        this.result = result;
        latch.countDown();
    }

    public T get(T defaultValue, long timeoutMillis) {
        try {
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS) ? result : defaultValue;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return defaultValue;
        }
    }
}
