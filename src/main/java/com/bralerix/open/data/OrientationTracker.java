package com.bralerix.open.data;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation while enabled, for the rotation of camera pictures.
 */
public class OrientationTracker extends OrientationEventListener {
    private int orientation = 0;

    public OrientationTracker(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            this.orientation = orientation;
        }
    }

    /**
     * @return the last known orientation in degrees (0 until one is known)
     */
    public int getOrientation() {
        return orientation;
    }
}
