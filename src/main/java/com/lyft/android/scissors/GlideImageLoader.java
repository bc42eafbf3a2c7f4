/*
 * Loads images into an ImageView through Glide. Each bitmap is scaled by a
 * ViewportCropTransformation that is built from the CropView's viewport size. The viewport width
 * and height are read once, when the loader is created, so the view should be laid out by then.
 */
package com.lyft.android.scissors;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Loads images with Glide, scaled to the `CropView`'s viewport.
 */
public class GlideImageLoader implements ImageLoader {
  private final RequestManager requestManager;
  private final BitmapTransformation transformation;

  public GlideImageLoader(RequestManager requestManager, BitmapTransformation transformation) {
    this.requestManager = requestManager;
    this.transformation = transformation;
  }

  /**
   * Uses Glide's shared request manager and bitmap pool for the view's context.
   */
  public static ImageLoader create(CropView cropView) {
    RequestManager requestManager = Glide.with(cropView.getContext());
    BitmapPool bitmapPool = Glide.get(cropView.getContext()).getBitmapPool();
    return createWith(cropView, requestManager, bitmapPool);
  }

  public static ImageLoader createWith(CropView cropView,
                                       RequestManager requestManager,
                                       BitmapPool bitmapPool) {
    return new GlideImageLoader(
        requestManager,
        ViewportCropTransformation.create(
            bitmapPool,
            cropView.getViewportWidth(),
            cropView.getViewportHeight()));
  }

  /**
   * Skips the memory cache and caches only the source data on disk. As a result, every load
   * transforms the image again using the fixed viewport size.
   */
  @Override public void load(Object source, ImageView imageView) {
    requestManager
        .load(source)
        .asBitmap()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .transform(transformation)
        .into(imageView);
  }
}
