package com.lyft.android.scissors;

import android.widget.ImageView;

/**
 * Loads an image source (a uri, file, url ...) into the image view of a {@link CropView}.
 */
public interface ImageLoader {

  void load(Object source, ImageView imageView);
}
