/*
 * Assembles the decoders and encoders for the combined bitmap-or-GIF result from a bitmap
 * provider, a GIF provider and a bitmap pool. One c_2 instance serves directly as the wrapper
 * decoder and, through e_2, inside the file decoder, so both paths share the same header-based
 * routing. The encoder dispatches to the two providers' encoders. The source encoder is taken as
 * is from the bitmap provider.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ImageVideoWrapper;

import java.io.File;
import java.io.InputStream;

public class g implements com.bumptech.glide.f.b_2<ImageVideoWrapper, a_2> {
    private final com.bumptech.glide.load.b_2<ImageVideoWrapper> d;
    private final com.bumptech.glide.load.e_2<File, a_2> a;
    private final com.bumptech.glide.load.e_2<ImageVideoWrapper, a_2> b;
    private final com.bumptech.glide.load.f<a_2> c;

    public g(com.bumptech.glide.f.b_2<ImageVideoWrapper, Bitmap> bitmapProvider, com.bumptech.glide.f.b_2<InputStream, com.bumptech.glide.load.resource.c.b_2> gifProvider, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        c_2 wrapperDecoder = new c_2(bitmapProvider.b(), gifProvider.b(), bitmapPool);
        this.a = new com.bumptech.glide.load.resource.b.c_2<>(new e_2(wrapperDecoder));
        this.b = wrapperDecoder;
        this.c = new d_2(bitmapProvider.d(), gifProvider.d());
        this.d = bitmapProvider.c();
    }

    @Override
    public com.bumptech.glide.load.e_2<File, a_2> a() {
        return this.a;
    }

    @Override
    public com.bumptech.glide.load.e_2<ImageVideoWrapper, a_2> b() {
        return this.b;
    }

    @Override
    public com.bumptech.glide.load.f<a_2> d() {
        return this.c;
    }

    @Override
    public com.bumptech.glide.load.b_2<ImageVideoWrapper> c() {
        return this.d;
    }
}
