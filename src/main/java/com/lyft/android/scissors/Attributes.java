package com.lyft.android.scissors;

/**
 * Simple class that contains all styleable attributes of this library.
 */
public final class Attributes {
  /**
   * Each offset below indexes the CropView array, so an entry and its offset must move together.
   */
  public static final class CropViewStyleable {
    /**
     * The positions are ratio 0, overlay color 1, overlay padding 2, max scale 3 and min scale 4,
     * in that order.
     */
    public static final int[] CropView = {
      2130772229, 2130772230, 2130772231, 2130772232, 2130772233
    };
    /**
     * <p>This symbol is the offset where the cropviewMaxScale attribute's value can be found in the
     * {@link #CropView} array.
     *
     */
    public static final int CropView_cropviewMaxScale = 3;
    /**
     * <p>This symbol is the offset where the cropviewMinScale attribute's value can be found in the
     * {@link #CropView} array.
     *
     */
    public static final int CropView_cropviewMinScale = 4;
    /**
     * <p>This symbol is the offset where the cropviewViewportOverlayColor attribute's value can be found in the
     * {@link #CropView} array.
     *
     */
    public static final int CropView_cropviewViewportOverlayColor = 1;
    /**
     * <p>This symbol is the offset where the cropviewViewportOverlayPadding attribute's value can be found in the
     * {@link #CropView} array.
     *
     */
    public static final int CropView_cropviewViewportOverlayPadding = 2;
    /**
     * <p>This symbol is the offset where the cropviewViewportRatio attribute's value can be found in the
     * {@link #CropView} array.
     *
     */
    public static final int CropView_cropviewViewportRatio = 0;
  }
}
