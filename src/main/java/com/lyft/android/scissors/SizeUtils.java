package com.lyft.android.scissors;

import android.graphics.Rect;

/**
 * Sizes of an image fitted to a viewport.
 */
final class SizeUtils {

  private SizeUtils() {
  }

  /**
   * The smallest size with the source's aspect ratio that covers the whole viewport, e.g. a
   * 400x200 source in a 100x100 viewport gives 200x100.
   */
  static Rect computeTargetSize(int sourceWidth, int sourceHeight, int viewportWidth, int viewportHeight) {
    if (sourceWidth <= 0 || sourceHeight <= 0) {
      return new Rect(0, 0, viewportWidth, viewportHeight);
    }
    float scale = Math.max((float) viewportWidth / sourceWidth, (float) viewportHeight / sourceHeight);
    return new Rect(0, 0, Math.max(1, Math.round(sourceWidth * scale)),
        Math.max(1, Math.round(sourceHeight * scale)));
  }
}
