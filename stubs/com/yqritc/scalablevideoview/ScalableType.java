package com.yqritc.scalablevideoview;

/**
 * How a video is fitted into its view: FIT_XY stretches it to fill the view. Written here in place
 * of the android-scalablevideoview library, which no registry serves.
 */
public enum ScalableType {
    FIT_XY
}
