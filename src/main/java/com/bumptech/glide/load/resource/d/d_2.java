/*
 * Encodes the combined bitmap-or-GIF result by delegating to one of two encoders, with an id built
 * from both.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;

import java.io.OutputStream;

public class d_2 implements com.bumptech.glide.load.f {
    private String c;
    private final com.bumptech.glide.load.f<Bitmap> a;
    private final com.bumptech.glide.load.f<com.bumptech.glide.load.resource.c.b_2> b;

    public d_2(com.bumptech.glide.load.f<Bitmap> bitmapEncoder, com.bumptech.glide.load.f<com.bumptech.glide.load.resource.c.b_2> gifEncoder) {
        this.a = bitmapEncoder;
        this.b = gifEncoder;
    }

    public boolean a(k<a_2> data, OutputStream os) {
        a_2 wrapper = data.b();
        k<Bitmap> bitmapResource = wrapper.b();
        // A bitmap resource takes priority; only when it is null does the GIF encoder get
        // wrapper.c().
        if (bitmapResource != null) {
            return this.a.encode(bitmapResource, os);
        }
        return this.b.encode(wrapper.c(), os);
    }

    @Override
    public boolean encode(Object data, OutputStream os) {
        // The untyped interface method casts its argument to k and forwards it, so an argument of
        // any other type throws ClassCastException.
        return a((k) data, os);
    }

    @Override
    public String getId() {
        if (this.c == null) {
            // Bitmap encoder id followed by GIF encoder id, cached after the first call.
            this.c = this.a.getId() + this.b.getId();
        }
        return this.c;
    }
}
