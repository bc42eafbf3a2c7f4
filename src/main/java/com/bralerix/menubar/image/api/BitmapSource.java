/*
 * An image result whose contents can also be loaded as an Android Bitmap.
 */
package com.bralerix.menubar.image.api;

import android.graphics.Bitmap;

public interface BitmapSource extends ImageResult {



    Bitmap toBitmap();
}
