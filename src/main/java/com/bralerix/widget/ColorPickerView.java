/*
 * Draws a rectangular colour field with four draggable thumbs, each holding an HSV colour. Across
 * the pick area, x maps hue 0 to 360. Down the top half, y maps value 0 to 1 at full saturation;
 * down the bottom half, it maps saturation 1 to 0 at full value. onSizeChanged sets the areas and
 * places the thumbs, onDraw paints the gradient and thumbs, and onTouchEvent picks the thumb under
 * the finger, moves it and reports a colour to the listener. Colours crossing the public API are
 * RGB inverses of the thumb colours: setValues inverts on the way in, and getComplementColor
 * inverts on the way out.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.util.FloatUtils;

public class ColorPickerView extends View {
    private Shader shader;
    private Paint paint;
    /**
     * The whole view inset by thumbRadius on each side, so a thumb centred on an edge still fits
     * in the view; it stays null until the first size change.
     */
    private Rect pickArea;
    private Rect fullArea;
    /**
     * Set to pickArea by a down event that hits a thumb inside the view, and cleared on up or
     * cancel; move events only change a thumb while it is set.
     */
    private Rect touchArea;

    /**
     * The last colours passed to setValues, kept so they can be applied once the view has a size.
     */
    private int[] values;

    private Thumb[] thumbs;
    private Thumb selectedThumb;
    private int thumbRadius;
    private int thumbStroke;
    private OnColorChangedListener colorChangedListener;
    public class Thumb {
        int index;
        Drawable selectedDrawable;
        Drawable normalDrawable;
        boolean selected;
        float hue;
        float saturation;
        float value;
        float prevHue;
        float prevSaturation;
        float prevValue;
        /**
         * Thumb centre in view pixels; drawThumb clamps it into the pick area when drawing but
         * does not write the clamped value back.
         */
        int pointX;
        int pointY;

        public Thumb(int index, float hue, float saturation, float value, Drawable nomraml, Drawable selected) {
            this.index = index;
            normalDrawable = nomraml;
            selectedDrawable = selected;
            this.hue = hue;
            this.value = value;
            this.saturation = saturation;
        }

        public int getIndex() {
            return index;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * The returned drawable's bounds, set in drawThumb, also serve as the hit box in
         * handleTouch, so a thumb that has never been drawn has empty bounds and cannot be
         * grabbed.
         */
        public Drawable getDrawable() {
            return selected ? selectedDrawable : normalDrawable;
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(Thumb thumb, int color);
    }

    public ColorPickerView(Context context) {
        super(context);
        initView();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inverse of pointToHsv. With pick area left 28, top 28, width 360 and height 200, the colour
     * h 180, s 1, v 0.5 gives x = 180 + 28 = 208, and y = 100 * 0.5 + 28 = 78. The colour v 1, s
     * 0.5 gives y = 100 + 50 + 28 = 178. When v is below 1, saturation is ignored, since the upper
     * half holds only fully saturated colours.
     */
    private Point hsvToPoint(float h, float s, float v) {
        Rect area = pickArea;
        Point point = new Point();
        point.x = (int) (area.width() * h / 360f + area.left);
        if (point.x > area.right) {
            point.x = area.right;
        }

        float len = area.height() / 2f;
        if (FloatUtils.isEqual(v, 1f)) {
            point.y = (int) (len + (1f - s) * len) + area.top;
        } else {
            point.y = (int) (len * v) + area.top;
        }

        if (point.y > area.bottom) {
            point.y = area.bottom;
        }

        return point;
    }

    private void updateBounds(int w, int h) {
        // pickArea is null only before the first call, which tells a first layout from a resize.
        boolean laidOut = pickArea != null;
        pickArea = new Rect(thumbRadius, thumbRadius, w - thumbRadius, h - thumbRadius);
        fullArea = new Rect(0, 0, w, h);
        // Clearing the shader makes drawPicker rebuild both gradients for the new pick area.
        shader = null;

        // Values set before the first layout are kept and mapped to points here. Later resizes
        // keep each thumb's current colour.
        if (laidOut) {
            for (Thumb thumb : thumbs) {
                Point point = hsvToPoint(thumb.hue, thumb.saturation, thumb.value);
                thumb.pointX = point.x;
                thumb.pointY = point.y;
            }
        } else if (values != null) {
            setValues(values);
        }
    }

    private void drawPicker(Canvas canvas) {
        if (pickArea != null) {
            // Built on the first draw after a size change from the pick area at that time, then kept.
            if (shader == null) {
                LinearGradient hueShader = new LinearGradient(pickArea.left, pickArea.top,
                        pickArea.right, pickArea.top, buildHueColors(), null, Shader.TileMode.CLAMP);
                LinearGradient satShader = new LinearGradient(pickArea.left, pickArea.top,
                        pickArea.left, pickArea.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
                // The vertical white-to-black gradient and the horizontal hue strip are blended
                // with OVERLAY into one shader for the pick rectangle.
                ComposeShader Shader = new ComposeShader(satShader, hueShader, PorterDuff.Mode.OVERLAY);

                shader = Shader;
                paint.setShader(shader);
            }
            canvas.drawRect(pickArea, paint);
            // Unselected thumbs are drawn first and the selected one last, so it appears above any
            // thumb it overlaps.
            for (Thumb thumb : thumbs) {
                if (thumb != selectedThumb) {
                    drawThumb(thumb, pickArea, canvas);
                }
            }

            if (selectedThumb != null) {
                drawThumb(selectedThumb, pickArea, canvas);
            }
        }
    }

    private void drawThumb(Thumb thumb, Rect area, Canvas canvas) {
        Point point = new Point(thumb.pointX, thumb.pointY);
        if (point.x < area.left) {
            point.x = area.left;
        } else if (point.x > area.right) {
            point.x = area.right;
        }
        if (point.y < area.top) {
            point.y = area.top;
        } else if (point.y > area.bottom) {
            point.y = area.bottom;
        }
        // The drawable fills a square of side 2 * (thumbRadius - thumbStroke) around the centre;
        // e.g. radius 56 and stroke 8 give a 96 px square.
        thumb.getDrawable().setBounds(point.x - thumbRadius + thumbStroke, point.y
                - thumbRadius + thumbStroke, point.x + thumbRadius - thumbStroke, point.y
                + thumbRadius - thumbStroke);
        thumb.getDrawable().draw(canvas);
        thumb.prevHue = thumb.hue;
        thumb.prevSaturation = thumb.saturation;
        thumb.prevValue = thumb.value;
    }

    /**
     * Returns true only when this event moved the selected thumb within the pick area. A down
     * event that hits no thumb returns false at once, so the event falls through to the base View
     * handling.
     */
    private boolean handleTouch(MotionEvent touchEvent) {
        boolean handled = false;

        final int action = touchEvent.getAction();
        boolean actionDown = action == MotionEvent.ACTION_DOWN;
        int eventX = (int) touchEvent.getX();
        int eventY = (int) touchEvent.getY();

        if (actionDown) {

            for (int i = thumbs.length - 1; i >= 0; i--) {
                thumbs[i].setSelected(false);
            }
            // Find a new selected color

            for (int i = thumbs.length - 1; i >= 0; i--) {
                // Searching from the last index means that where hit boxes overlap, the higher
                // index wins, which is also the thumb drawn on top.
                Thumb thumb = thumbs[i];
                Rect bounds = thumb.getDrawable().getBounds();
                if (bounds.contains(eventX, eventY)) {
                    selectedThumb = thumb;
                    break;
                }
            }

            if (selectedThumb != null) {
                selectedThumb.setSelected(true);
            }
            if (selectedThumb == null) {
                return handled;
            }

            // touchArea is set only for a down inside the view's bounds; without it, the clamping
            // and moving below are skipped.
            if (null != pickArea && null != fullArea && fullArea.contains(eventX, eventY)) {
                touchArea = pickArea;
            }
        }

        if (selectedThumb != null && touchArea != null) {

            // Clamping lets a drag past an edge pin the thumb to the border instead of dropping
            // the move.
            if (eventX < touchArea.left) {
                eventX = touchArea.left;
            } else if (eventX > touchArea.right) {
                eventX = touchArea.right;
            }

            if (eventY < touchArea.top) {
                eventY = touchArea.top;
            } else if (eventY > touchArea.bottom) {
                eventY = touchArea.bottom;
            }

            // This is an identity comparison, so if the view is resized mid-gesture, touchArea
            // still refers to the old rectangle and the move is not applied.
            if (pickArea == touchArea) {

                float[] result = pointToHsv(eventX, eventY);
                selectedThumb.hue = result[0];
                selectedThumb.saturation = result[1];
                selectedThumb.value = result[2];
                selectedThumb.pointX = eventX;
                selectedThumb.pointY = eventY;
                handled = true;
            }

            // The final colour is reported here because selectedThumb is cleared before
            // onTouchEvent checks it, so onTouchEvent does not report the up again and passes it
            // to the base View.
            if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
                touchArea = null;

                if (selectedThumb != null) {
                    if (handled && colorChangedListener != null) {
                        colorChangedListener.onColorChanged(selectedThumb, getComplementColor(selectedThumb));
                    }
                    selectedThumb.setSelected(false);
                    selectedThumb = null;
                }
                invalidate();
            }
        }

        return handled;

    }

    /**
     * Converts a point in the pick area to HSV values.
     */
    private float[] pointToHsv(float x, float y) {
        // With pick area left 28, top 28, width 360 and height 200, the point (208, 178) gives hue
        // 360 / 360 * 180 = 180. Its y offset of 150 is past len 100, so value is 1 and saturation
        // is 1 - 50 / 100 = 0.5.
        Rect r = pickArea;

        float width = (float) r.width();
        float height = (float) r.height();

        float[] result = new float[3];

        if (x < r.left) {
            x = r.left;
        } else if (x > r.right) {
            x = r.right;
        }
        x = x - r.left;

        float top = r.top;
        float bottom = r.bottom;
        if (y < top) {
            y = top;
        } else if (y > bottom) {
            y = bottom;
        }
        y = y - r.top;

        // hue
        result[0] = 360f / width * x;
        float len = height / 2f;
        if (y < len) {
            result[2] = y * (1 / len);
            result[1] = 1;
        } else {
            result[2] = 1;
            result[1] = 1 - ((y - len) / (len));
        }

        // At value 0 the colour is black whatever the saturation, and forcing saturation to 0 does
        // not move the thumb, since hsvToPoint ignores saturation when value is below 1.
        if (FloatUtils.isEqual(result[2], 0)) {
            result[1] = 0;
        }

        return result;
    }

    public static int[] buildHueColors() {
        // Builds 361 fully saturated colours as evenly spaced gradient stops. Hue i goes to index
        // (i + 180) % 361, so hue 181 is at index 0 and hue 0 is at index 180. Where pointToHsv
        // reads hue h, the strip therefore shows roughly h + 180, the hue of the inverted colour
        // that getComplementColor reports.
        int[] colors = new int[361];
        for (int i = 0; i < 361; i++) {
            colors[(i + 180) % 361] = Color.HSVToColor(new float[] {
                    i, 1.f, 1.f
            });
        }
        return colors;
    }

    private void initView() {
        float density = getContext().getResources().getDisplayMetrics().density;

        // Radius and stroke are half of 56 dp and 8 dp, rounded; density 2 gives thumbRadius 56 px
        // and thumbStroke 8 px.
        final int size = Math.round(density * 56) >> 1;
        final int padding = Math.round(density * 8) >> 1;
        thumbRadius = size;
        thumbStroke = padding;
        thumbs = new Thumb[4];
        // Every thumb starts at hue 0, saturation 1, value 0 with pointX and pointY at 0.
        // drawThumb clamps that point to the top-left corner of the pick area, where hsvToPoint
        // also places this colour.
        thumbs[0] = new Thumb(0, 0, 1, 0, ContextCompat.getDrawable(getContext(), R.drawable.dx),
                ContextCompat.getDrawable(getContext(), R.drawable.dy));
        thumbs[1] = new Thumb(1, 0, 1, 0, ContextCompat.getDrawable(getContext(), R.drawable.dz), ContextCompat.getDrawable(getContext(),
                R.drawable.e0));
        thumbs[2] = new Thumb(2, 0, 1, 0, ContextCompat.getDrawable(getContext(), R.drawable.e1),
                ContextCompat.getDrawable(getContext(), R.drawable.e2));
        thumbs[3] = new Thumb(3, 0, 1, 0, ContextCompat.getDrawable(getContext(), R.drawable.e3),
                ContextCompat.getDrawable(getContext(), R.drawable.e4));
        initPaint();

        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void initPaint() {
        paint = new Paint();
    }

    public int getComplementColor(Thumb thumb) {
        if (thumb == null) {
            // For a null thumb the result is fully transparent white.
            return 0x00ffffff;
        }
        int result;

        // The thumb's HSV is converted to opaque RGB, then each channel is subtracted from 255;
        // e.g. red (255, 0, 0) becomes cyan (0, 255, 255).
        int argb = Color.HSVToColor(0xff, new float[] {
                thumb.hue, thumb.saturation, thumb.value
        });

        result = Color.argb(Color.alpha(argb), 0xff - Color.red(argb), 0xff - Color.green(argb),
                0xff - Color.blue(argb));

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicker(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // While a thumb is being dragged the parent is told not to intercept, so a scrolling
        // container cannot take the gesture, and the listener receives the colour on every move.
        if (handleTouch(event) && selectedThumb != null) {
            if (getParent() instanceof ViewGroup) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(selectedThumb, getComplementColor(selectedThumb));
            }

            invalidate();
        } else {
            // Events that move no thumb, including the up that ends a drag, let the parent
            // intercept again and go to the base View handling.
            if (getParent() instanceof ViewGroup) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        if (hasBorder) {
            // Only the last thumb gets a new drawable pair; its selected state is kept, since
            // getDrawable chooses between the pair each time it is called.
            thumbs[3].normalDrawable =  ContextCompat.getDrawable(getContext(), R.drawable.e5);
            thumbs[3].selectedDrawable =  ContextCompat.getDrawable(getContext(), R.drawable.e6);
        } else {
            thumbs[3].normalDrawable =  ContextCompat.getDrawable(getContext(), R.drawable.e3);
            thumbs[3].selectedDrawable =  ContextCompat.getDrawable(getContext(), R.drawable.e4);
        }
        invalidate();
    }

    private boolean hasBorder;

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    /**
     * Entry i sets thumb i, so at most four colours are allowed; a longer array throws
     * ArrayIndexOutOfBoundsException. Each colour's alpha is dropped and its RGB inverted before
     * conversion, the reverse of getComplementColor, so passing a reported colour back restores
     * the thumb. E.g. cyan becomes red (h 0, s 1, v 1), placed at the left edge halfway down.
     * Before the first size change the array is only stored, and updateBounds applies it later.
     */
    public void setValues(int[] colorValues) {
        values = colorValues;
        if (pickArea != null) {
            for (int i = 0; i < colorValues.length; i++) {
                float[] hsv = new float[3]; 
                int color = colorValues[i];
                Color.colorToHSV(Color.argb(255, 255 -  Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)), hsv);
                thumbs[i].hue = hsv[0];
                thumbs[i].saturation = hsv[1];
                thumbs[i].value = hsv[2];
                Point point = hsvToPoint(thumbs[i].hue, thumbs[i].saturation, thumbs[i].value);
                thumbs[i].pointX = point.x;
                thumbs[i].pointY = point.y;
            }
            invalidate();
        }
    }
}
