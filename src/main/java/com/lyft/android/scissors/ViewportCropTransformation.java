/*
 * A Glide bitmap transformation that resizes each bitmap to the size SizeUtils.computeTargetSize
 * derives from the source dimensions and a fixed viewport size.
 */
package com.lyft.android.scissors;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales a `Bitmap` to a size computed from the `CropView`'s viewport.
 */
class ViewportCropTransformation extends BitmapTransformation {
  private final int viewportWidth;
  private final int viewportHeight;

  public ViewportCropTransformation(BitmapPool bitmapPool,
                                    int viewportWidth,
                                    int viewportHeight) {
    super(bitmapPool);
    this.viewportWidth = viewportWidth;
    this.viewportHeight = viewportHeight;
  }

  public static BitmapTransformation create(BitmapPool bitmapPool,
                                                 int viewportWidth,
                                                 int viewportHeight) {
    return new ViewportCropTransformation(bitmapPool, viewportWidth, viewportHeight);
  }

  /**
   * Ignores Glide's outWidth and outHeight and sizes the image from the stored viewport instead.
   * Scaling uses filtering and returns a new bitmap.
   */
  @Override protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
    Rect transformed = SizeUtils.computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), viewportWidth, viewportHeight);
    return Bitmap.createScaledBitmap(bitmap, transformed.width(), transformed.height(), true);
  }

  /**
   * Glide uses this id in its cache keys. It is the class name alone and does not include the
   * viewport size.
   */
  @Override public String getId() {
    return getClass().getName();
  }
}
