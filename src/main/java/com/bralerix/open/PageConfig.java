/*
 * Holds four plain values describing a page's window, with value equality so a caller can compare
 * the config a page last applied with a new one. The copy constructor and copyFrom give a page its
 * own snapshot instead of a shared instance. Orientation is not stored but read from the system
 * configuration on each call.
 */
package com.bralerix.open;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The window a page of the open platform gets: full screen or not, width, content height, and
 * whether the keyboard's target view shows under it. Pages keep a copy and refresh when it
 * changes.
 */
public class PageConfig {
    private boolean fullScreen;
    private int width;
    private int height;
    private boolean targetVisible;

    public PageConfig(boolean fullScreen, int width, int height, boolean targetVisible) {
        this.fullScreen = fullScreen;
        this.width = width;
        this.height = height;
        this.targetVisible = targetVisible;
    }

    /**
     * Copies the fields rather than keeping other, so later changes to other do not reach this
     * snapshot; other must not be null.
     */
    public PageConfig(PageConfig other) {
        copyFrom(other);
    }

    public void copyFrom(PageConfig other) {
        fullScreen = other.fullScreen;
        width = other.width;
        height = other.height;
        targetVisible = other.targetVisible;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * setExpanded writes the same field isFullScreen reads; there is no separate expanded state.
     */
    public void setExpanded(boolean expanded) {
        fullScreen = expanded;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Replaces the height given at construction; width has no setter and keeps its constructed or
     * copied value.
     */
    public void setContentHeight(int height) {
        this.height = height;
    }

    public void setTargetVisible(boolean targetVisible) {
        this.targetVisible = targetVisible;
    }

    /**
     * @return the screen's orientation, Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE
     */
    public int getOrientation() {
        // Reads the system resources rather than a Context, so it reflects the device's current
        // configuration and takes no part in equals or hashCode.
        return Resources.getSystem().getConfiguration().orientation;
    }

    public boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageConfig)) return false;
        PageConfig that = (PageConfig) o;
        return fullScreen == that.fullScreen && width == that.width && height == that.height
                && targetVisible == that.targetVisible;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier hash over the same four fields equals compares, so equal configs hash
        // alike; e.g. full screen, width 1080, height 600, target hidden gives
        // ((1*31+1080)*31+600)*31+0 = 1086271.
        int result = fullScreen ? 1 : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (targetVisible ? 1 : 0);
        return result;
    }
}
