package com.android.inputmethod.latin;

import java.util.Arrays;

/**
 * The touch trace of one gesture: x, y, pointer id and time of each point, growing as the finger
 * moves.
 */
public final class BatchInputPoints {
    private int[] xs = new int[64];
    private int[] ys = new int[64];
    private int[] pointerIds = new int[64];
    private int[] times = new int[64];
    private int size;

    public void addPoint(int x, int y, int pointerId, int time) {
        if (size == xs.length) {
            final int capacity = size * 2;
            xs = Arrays.copyOf(xs, capacity);
            ys = Arrays.copyOf(ys, capacity);
            pointerIds = Arrays.copyOf(pointerIds, capacity);
            times = Arrays.copyOf(times, capacity);
        }
        xs[size] = x;
        ys[size] = y;
        pointerIds[size] = pointerId;
        times[size] = time;
        size++;
    }

    /** Drops the first count points, as after the first word of a phrase gesture is committed. */
    public void shift(int count) {
        if (count <= 0) {
            return;
        }
        if (count >= size) {
            size = 0;
            return;
        }
        final int rest = size - count;
        System.arraycopy(xs, count, xs, 0, rest);
        System.arraycopy(ys, count, ys, 0, rest);
        System.arraycopy(pointerIds, count, pointerIds, 0, rest);
        System.arraycopy(times, count, times, 0, rest);
        size = rest;
    }

    public void reset() {
        size = 0;
    }

    public int getPointerSize() {
        return size;
    }

    public int[] getXCoordinates() {
        return Arrays.copyOf(xs, size);
    }

    public int[] getYCoordinates() {
        return Arrays.copyOf(ys, size);
    }

    public int[] getPointerIds() {
        return Arrays.copyOf(pointerIds, size);
    }

    public int[] getTimes() {
        return Arrays.copyOf(times, size);
    }
}
