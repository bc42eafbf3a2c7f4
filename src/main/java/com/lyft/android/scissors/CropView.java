package com.lyft.android.scissors;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view with a crop viewport of a fixed ratio in its middle: the image can be dragged
 * and pinched (it always covers the viewport), the area outside the viewport is dimmed, and
 * {@link #crop()} gives the part of the image inside the viewport.
 */
public class CropView extends ImageView {

  private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
  private final Paint overlayPaint = new Paint();
  private final Matrix transform = new Matrix();
  private final ScaleGestureDetector scaleDetector;
  private Bitmap bitmap;
  private float viewportRatio;
  private int overlayPadding;
  private float minScale;
  private float maxScale;
  /** Scale of the image over its cover size, and its offset from the centered position. */
  private float scale = 1f;
  private float offsetX;
  private float offsetY;
  private float lastX;
  private float lastY;

  public CropView(Context context) {
    this(context, null);
  }

  public CropView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, Attributes.CropViewStyleable.CropView);
    viewportRatio = a.getFloat(Attributes.CropViewStyleable.CropView_cropviewViewportRatio, 1f);
    overlayPaint.setColor(a.getColor(Attributes.CropViewStyleable.CropView_cropviewViewportOverlayColor, 0xC8000000));
    overlayPadding = a.getDimensionPixelSize(Attributes.CropViewStyleable.CropView_cropviewViewportOverlayPadding, 0);
    maxScale = a.getFloat(Attributes.CropViewStyleable.CropView_cropviewMaxScale, 10f);
    minScale = a.getFloat(Attributes.CropViewStyleable.CropView_cropviewMinScale, 1f);
    a.recycle();
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        scale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
        invalidate();
        return true;
      }
    });
  }

  /**
   * The viewport's width divided by its height.
   */
  public void setViewportRatio(float ratio) {
    viewportRatio = ratio <= 0 ? 1f : ratio;
    invalidate();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    bitmap = bm;
    scale = 1f;
    offsetX = 0;
    offsetY = 0;
    super.setImageBitmap(bm);
  }

  public int getViewportWidth() {
    int available = getWidth() - 2 * overlayPadding;
    int height = getHeight() - 2 * overlayPadding;
    return Math.max(0, Math.min(available, (int) (height * viewportRatio)));
  }

  public int getViewportHeight() {
    return Math.max(0, (int) (getViewportWidth() / viewportRatio));
  }

  private Rect getViewport() {
    int width = getViewportWidth();
    int height = getViewportHeight();
    int left = (getWidth() - width) / 2;
    int top = (getHeight() - height) / 2;
    return new Rect(left, top, left + width, top + height);
  }

  /**
   * Places the image: scaled to cover the viewport times the user's scale, centered on the
   * viewport and moved by the user's drag, kept from uncovering any part of the viewport.
   */
  private void updateTransform(Rect viewport) {
    transform.reset();
    if (bitmap == null || viewport.isEmpty()) {
      return;
    }
    Rect cover = SizeUtils.computeTargetSize(bitmap.getWidth(), bitmap.getHeight(),
        viewport.width(), viewport.height());
    float s = (float) cover.width() / bitmap.getWidth() * scale;
    float w = bitmap.getWidth() * s;
    float h = bitmap.getHeight() * s;
    float maxX = (w - viewport.width()) / 2;
    float maxY = (h - viewport.height()) / 2;
    offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
    offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
    transform.postScale(s, s);
    transform.postTranslate(viewport.exactCenterX() - w / 2 + offsetX, viewport.exactCenterY() - h / 2 + offsetY);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Rect viewport = getViewport();
    if (bitmap == null) {
      super.onDraw(canvas);
      return;
    }
    updateTransform(viewport);
    canvas.drawBitmap(bitmap, transform, bitmapPaint);
    canvas.drawRect(0, 0, getWidth(), viewport.top, overlayPaint);
    canvas.drawRect(0, viewport.bottom, getWidth(), getHeight(), overlayPaint);
    canvas.drawRect(0, viewport.top, viewport.left, viewport.bottom, overlayPaint);
    canvas.drawRect(viewport.right, viewport.top, getWidth(), viewport.bottom, overlayPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (bitmap == null) {
      return super.onTouchEvent(event);
    }
    scaleDetector.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastX = event.getX();
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
          offsetX += event.getX() - lastX;
          offsetY += event.getY() - lastY;
          invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * The part of the image inside the viewport, at the viewport's size; null without an image or
   * before the view is laid out.
   */
  public Bitmap crop() {
    Rect viewport = getViewport();
    if (bitmap == null || viewport.isEmpty()) {
      return null;
    }
    updateTransform(viewport);
    Bitmap result = Bitmap.createBitmap(viewport.width(), viewport.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.translate(-viewport.left, -viewport.top);
    canvas.drawBitmap(bitmap, transform, bitmapPaint);
    return result;
  }
}
