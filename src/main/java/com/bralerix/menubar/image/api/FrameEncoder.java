/*
 * An Exporter that collects several bitmap frames, using one delay for each frame.
 */
package com.bralerix.menubar.image.api;

public interface FrameEncoder extends Exporter {

    void setDelay(int delay);

    void addFrame(BitmapSource bitmapSource);


}
