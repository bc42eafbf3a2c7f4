/*
 * Drag item whose view is an image view showing the bitmap given at construction; the drag's start
 * point is kept alongside it.
 */
package com.bralerix.inputmethod.keyboard.drag;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kikatech.ime.indian.R;

public class DragBitmapView extends DragItemView {
    protected Point startPoint;
    protected Bitmap bitmap;

    public DragBitmapView(Point startPoint, Bitmap bitmap) {
        this.startPoint = startPoint;
        this.bitmap = bitmap;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflated without attaching to the parent; the caller adds the returned view.
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fo, parent, false);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}
