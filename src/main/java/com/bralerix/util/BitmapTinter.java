package com.bralerix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Colours images: tinted icons for placeholders, and shared stickers laid on the chat app's
 * background colour. Also tells an image file's kind from its first bytes.
 */
public class BitmapTinter {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_PNG = 3;
    public static final int TYPE_MP4 = 5;

    /** The drawable of resId tinted with color. */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** A tinted copy of drawable, or null for null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable copy = drawable.mutate();
        copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return copy;
    }

    /**
     * The file's kind from its header: 1 jpeg, 2 gif, 3 png, 5 mp4, 0 anything else or unreadable.
     */
    public static int detectImageType(File file) {
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n = in.read(head);
            if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
                return TYPE_JPEG;
            }
            if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
                return TYPE_GIF;
            }
            if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return TYPE_PNG;
            }
            if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return TYPE_MP4;
            }
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        } finally {
            FileUtils.closeAll(in);
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Writes the image at source onto a background of color as a PNG at target.
     *
     * @throws IOException when the image can't be read or written
     */
    public static void tintImage(String source, String target, int color) throws IOException {
        Bitmap image = BitmapFactory.decodeFile(source);
        if (image == null) {
            throw new IOException("not an image: " + source);
        }
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(color);
        canvas.drawBitmap(image, 0, 0, null);
        FileOutputStream stream = new FileOutputStream(target);
        try {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            FileUtils.closeAll(stream);
            image.recycle();
            out.recycle();
        }
    }

    /** The resource's bitmap, or null when it can't be decoded. */
    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Whether the system draws emoji without colour: an emoji face is drawn into a small bitmap
     * and every pixel is grey.
     */
    public static boolean isBlackAndWhite(Context context) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(32, 32,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(24);
        canvas.drawText("\uD83D\uDE00", 2, 26, paint);
        try {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    int c = bitmap.getPixel(x, y);
                    int r = android.graphics.Color.red(c);
                    int g = android.graphics.Color.green(c);
                    int b = android.graphics.Color.blue(c);
                    if (android.graphics.Color.alpha(c) > 0 && (r != g || g != b)) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            bitmap.recycle();
        }
    }
    /** The bitmap of the drawable resId with every pixel's colour set to color, its alpha kept. */
    public static Bitmap tintedBitmap(Resources res, int resId, int color) {
        Drawable drawable = res.getDrawable(resId).mutate();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** color with its alpha replaced by alpha (0-255). */
    public static int applyAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
    /** A picture of the view as it is drawn now (the copy dragged in a drag-to-delete). */
    public static Bitmap captureView(Context context, android.view.ViewGroup view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes bitmap as a PNG at path; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.closeAll(stream);
        }
    }

    /** Fills the width x height area at the canvas's top left with color. */
    public static void fillBackground(Canvas canvas, int width, int height, int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
    }
}
