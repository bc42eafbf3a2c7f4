/*
 * Glide Transformation that cuts the largest centered square out of a bitmap and paints it as an
 * anti-aliased circle onto a square ARGB_8888 bitmap, which is taken from the BitmapPool when one
 * is free and otherwise allocated. The result is wrapped so Glide can hand it back to the same
 * pool; outWidth and outHeight are not used, so the output side equals the source's shorter side.
 */
package com.bralerix.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropCircleTransform implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    public CropCircleTransform(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransform(BitmapPool pool) {
        this.bitmapPool = pool;
    }


    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the square on the longer axis: a 300x200 source gives size 200, x
        // 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;


        Bitmap squared = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (squared == null) {
            squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(squared);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by -x, -y maps source pixel (x, y) to canvas (0, 0), so the
            // circle samples the centered square instead of the top-left corner.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(squared, bitmapPool);
    }


    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
