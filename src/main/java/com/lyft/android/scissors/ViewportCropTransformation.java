package com.lyft.android.scissors;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.resource.bitmap.d_2;

/**
 * Scales a `Bitmap` to a size computed from the `CropView`'s viewport.
 */
class ViewportCropTransformation extends d_2 {
  private final int viewportWidth;
  private final int viewportHeight;

  public ViewportCropTransformation(c_2 bitmapPool,
                                    int viewportWidth,
                                    int viewportHeight) {
    super(bitmapPool);
    this.viewportWidth = viewportWidth;
    this.viewportHeight = viewportHeight;
  }

  public static d_2 create(c_2 bitmapPool,
                                                 int viewportWidth,
                                                 int viewportHeight) {
    return new ViewportCropTransformation(bitmapPool, viewportWidth, viewportHeight);
  }

  /**
   * The output size comes from the stored viewport dimensions, not from outWidth and outHeight.
   * Passing true to createScaledBitmap filters the scaled pixels.
   */
  @Override protected Bitmap a(c_2 pool, Bitmap bitmap, int outWidth, int outHeight) {
    Rect transformed = SizeUtils.computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), viewportWidth, viewportHeight);
    return Bitmap.createScaledBitmap(bitmap, transformed.width(), transformed.height(), true);
  }

  /**
   * Every instance returns the same string, whatever its viewport size.
   */
  @Override public String a() {
    return getClass().getName();
  }
}
