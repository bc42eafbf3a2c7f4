/*
 * Adapts the wrapper decoder to plain InputStream sources by wrapping each stream in an
 * ImageVideoWrapper with no file descriptor; width, height and id pass through unchanged.
 */
package com.bumptech.glide.load.resource.d;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.model.ImageVideoWrapper;

import java.io.IOException;
import java.io.InputStream;

public class e_2 implements com.bumptech.glide.load.e_2<InputStream, a_2> {
    private final com.bumptech.glide.load.e_2<ImageVideoWrapper, a_2> a;

    public e_2(com.bumptech.glide.load.e_2<ImageVideoWrapper, a_2> wrapperDecoder) {
        this.a = wrapperDecoder;
    }

    @Override
    public k<a_2> a(InputStream source, int width, int height) throws IOException {
        return this.a.a(new ImageVideoWrapper(source, null), width, height);
    }

    @Override
    public String a() {
        return this.a.a();
    }
}
