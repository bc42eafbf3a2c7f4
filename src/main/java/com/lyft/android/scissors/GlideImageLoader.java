package com.lyft.android.scissors;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.resource.bitmap.d_2;

/**
 * Loads images with Glide, scaled to the `CropView`'s viewport.
 */
public class GlideImageLoader implements ImageLoader {
  private final k requestManager;
  private final d_2 transformation;

  public GlideImageLoader(k requestManager, d_2 transformation) {
    this.requestManager = requestManager;
    this.transformation = transformation;
  }

  /**
   * Both the request manager and the bitmap pool come from the view's context. The viewport size
   * is read once here, so later viewport changes do not reach this loader.
   */
  public static ImageLoader create(CropView cropView) {
    k requestManager = Glide.b(cropView.getContext());
    c_2 bitmapPool = Glide.a(cropView.getContext()).a();
    return createWith(cropView, requestManager, bitmapPool);
  }

  public static ImageLoader createWith(CropView cropView,
                                       k requestManager,
                                       c_2 bitmapPool) {
    return new GlideImageLoader(
        requestManager,
        ViewportCropTransformation.create(
            bitmapPool,
            cropView.getViewportWidth(),
            cropView.getViewportHeight()));
  }

  /**
   * Every load applies the same transformation, fixed to the viewport size captured at creation.
   */
  @Override public void load(Object source, ImageView imageView) {
    requestManager
        .a(source)
        .l()
        .a(true)
        .a(b_2.SOURCE)
        .a(transformation)
        .a(imageView);
  }
}
