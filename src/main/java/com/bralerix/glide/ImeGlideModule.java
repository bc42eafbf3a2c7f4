package com.bralerix.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide helpers shared by the app's image loads.
 */
public class ImeGlideModule {

    /**
     * A RequestListener that leaves the result to Glide (both methods return false); callers
     * override a method to react and call super first.
     */
    public static class ImageListener<T, R> implements RequestListener<T, R> {

        @Override
        public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                boolean isFirstResource) {
            return false;
        }
    }

    /** The listener of the app's bitmap loads from a URL (banner images). */
    public static class RequestOption extends ImageListener<String, Bitmap> {
    }
}
