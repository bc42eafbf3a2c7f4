/*
 * Background drawable for the voice button: two circles share the centre of the canvas clip
 * bounds. A solid inner circle of radius minus base minus maxProgress uses paint, which receives
 * alpha and color filters. Behind it a ring in a resource color grows by progress. startAnimation
 * pulses that ring from 0 up to a level-scaled amount and back to 0 over 300 ms, but only on every
 * third call.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.kikatech.ime.indian.R;

public class CircleDrawable extends Drawable {

    protected static final int DURATION = 300;

    protected float progress = 0;
    protected int radius;
    protected Paint paint;

    protected final int maxProgress;

    protected Paint paintAnim;
    protected ObjectAnimator strokeAnimator;
    protected Rect rect;
    /**
     * Accelerates through the whole 0 to peak to 0 path, so the pulse starts slowly and ends fast.
     */
    protected Interpolator interpolator = new AccelerateInterpolator();

    protected static final int MAX_COUNT = 3;
    protected int count = 0;

    protected static final int RATIO = 1;

    protected final int base;

    public CircleDrawable(Context context, @Px int radius) {
        this.radius = radius;
        paint = new Paint();
        paint.setAntiAlias(true);
        maxProgress = context.getResources().getDimensionPixelOffset(R.dimen.fp);
        base = context.getResources().getDimensionPixelOffset(R.dimen.hw);
        paintAnim = new Paint();
        paintAnim.setColor(context.getResources().getColor(R.color.il));
        paintAnim.setAntiAlias(true);
    }

    protected void animation(float max) {
        // ObjectAnimator finds setProgress and getProgress by the property name "progress", which
        // is why both are marked @Keep.
        strokeAnimator = ObjectAnimator.ofFloat(this, "progress", 0, max, 0);
        strokeAnimator.setInterpolator(interpolator);
        strokeAnimator.setDuration(DURATION);
        strokeAnimator.start();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        rect = canvas.getClipBounds();
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        // The ring is drawn first so the inner circle covers it, leaving only the outer band of
        // width progress visible.
        canvas.drawCircle(centerX, centerY, radius - base - maxProgress + progress, paintAnim);
        canvas.drawCircle(centerX, centerY, radius - base - maxProgress, paint);
    }

    public void finishAnimation() {
        // Runs a 300 ms animation whose every value is 0, which brings the ring back to the inner
        // circle's size.
        animation(0);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Keep
    public float getProgress() {
        return progress;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Keep
    public void setProgress(float progress) {
        // The clamp keeps the ring within maxProgress pixels of the inner circle; a value below
        // -maxProgress is also set to +maxProgress.
        if (Math.abs(progress) > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        invalidateSelf();
    }

    public void startAnimation(float level) {
        // Negative levels are ignored and do not advance count.
        if (level < 0) {
            return;
        }
        count++;
        if (count < MAX_COUNT) {
            return;
        }
        count = 0;
        // Peak is base + maxProgress * level / 10. With base 4 and maxProgress 10, level 5 gives
        // 9, while level 10 gives 14, which setProgress clamps to 10.
        animation(base + maxProgress * level / 10f);
    }
}
