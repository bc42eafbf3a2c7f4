/*
 * Decodes an ImageVideoWrapper into a result that holds either a bitmap resource or a GIF resource
 * in one of two slots. The public decode method borrows a byte buffer. When the source has a
 * stream, it wraps the stream through the stream factory, reads the header type with the parser
 * and rewinds. GIF data goes to the GIF decoder first, and anything else, or a GIF the decoder
 * returns null for, goes to the bitmap decoder. A source without a stream goes straight to the
 * bitmap decoder.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.n;

import java.io.IOException;
import java.io.InputStream;

public class c_2 implements com.bumptech.glide.load.e_2<ImageVideoWrapper, com.bumptech.glide.load.resource.d.a_2> {
    /**
     * Shared defaults used by the public constructor; neither class holds any state, so one
     * instance of each serves every decoder.
     */
    private static final b_2 a = new b_2();
    private static final a_2 b = new a_2();
    private String h;
    private final com.bumptech.glide.load.e_2<ImageVideoWrapper, Bitmap> c;
    private final com.bumptech.glide.load.b.a.c_2 e;
    private final com.bumptech.glide.load.e_2<InputStream, com.bumptech.glide.load.resource.c.b_2> d;
    private final a_2 g;
    private final b_2 f;

    /**
     * Builds the stream that later gets marked, read for its header type and reset; it is
     * constructed over the borrowed buffer.
     */
    static class a_2 {
        a_2() {
        }

        public InputStream a(InputStream inputStream, byte[] buffer) {
            return new n(inputStream, buffer);
        }
    }

    static class b_2 {
        b_2() {
        }

        public ImageHeaderParser.ImageType a(InputStream inputStream) throws IOException {
            return new ImageHeaderParser(inputStream).b();
        }
    }

    public c_2(com.bumptech.glide.load.e_2<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.e_2<InputStream, com.bumptech.glide.load.resource.c.b_2> gifDecoder, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        this(bitmapDecoder, gifDecoder, bitmapPool, a, b);
    }

    /**
     * The package-level constructor lets the header parser and stream factory be swapped; the
     * public one passes the shared defaults.
     */
    c_2(com.bumptech.glide.load.e_2<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.e_2<InputStream, com.bumptech.glide.load.resource.c.b_2> gifDecoder, com.bumptech.glide.load.b.a.c_2 bitmapPool, b_2 parser, a_2 streamFactory) {
        this.c = bitmapDecoder;
        this.d = gifDecoder;
        this.e = bitmapPool;
        this.f = parser;
        this.g = streamFactory;
    }

    private com.bumptech.glide.load.resource.d.a_2 a(ImageVideoWrapper source, int width, int height, byte[] buffer) throws IOException {
        // With no stream there is no header to read, so GIF detection never happens and only the
        // bitmap decoder runs.
        if (source.getStream() != null) {
            return b(source, width, height, buffer);
        }
        return b(source, width, height);
    }

    // A GIF with a single frame is handed back as a plain bitmap.
    private com.bumptech.glide.load.resource.d.a_2 a(InputStream bufferedIs, int width, int height) throws IOException {
        com.bumptech.glide.load.resource.d.a_2 gifBitmapWrapper = null;
        k<com.bumptech.glide.load.resource.c.b_2> resource = this.d.a(bufferedIs, width, height);
        // A null GIF resource yields null, which makes the caller fall back to the bitmap decoder.
        if (resource != null) {
            com.bumptech.glide.load.resource.c.b_2 drawable = resource.b();
            if (drawable.e() > 1) {
                gifBitmapWrapper = new com.bumptech.glide.load.resource.d.a_2(null, resource);
            } else {
                gifBitmapWrapper = new com.bumptech.glide.load.resource.d.a_2(new com.bumptech.glide.load.resource.bitmap.c_2(drawable.b(), this.e), null);
            }
        }
        return gifBitmapWrapper;
    }

    private com.bumptech.glide.load.resource.d.a_2 b(ImageVideoWrapper source, int width, int height) throws IOException {
        k<Bitmap> bitmapResource = this.c.a(source, width, height);
        return bitmapResource != null ? new com.bumptech.glide.load.resource.d.a_2(bitmapResource, null) : null;
    }

    // Reads the header to tell GIFs from other images, then rewinds the stream before decoding.
    private com.bumptech.glide.load.resource.d.a_2 b(ImageVideoWrapper source, int width, int height, byte[] buffer) throws IOException {
        InputStream bis = this.g.a(source.getStream(), buffer);
        // The mark must come before the parser reads, so that reset returns to the first byte; the
        // header read is assumed to stay within 2048 bytes.
        bis.mark(2048);
        ImageHeaderParser.ImageType type = this.f.a(bis);
        bis.reset();
        com.bumptech.glide.load.resource.d.a_2 result = null;
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = a(bis, width, height);
        }
        if (result == null) {
            // The bitmap decoder gets the wrapped stream rather than the raw one, together with
            // the file descriptor from the source.
            result = b(new ImageVideoWrapper(bis, source.getFileDescriptor()), width, height);
        }
        return result;
    }

    @Override
    public k<com.bumptech.glide.load.resource.d.a_2> a(ImageVideoWrapper source, int width, int height) throws IOException {
        com.bumptech.glide.i.a_2 pool = com.bumptech.glide.i.a_2.a();
        byte[] tempBytes = pool.b();
        com.bumptech.glide.load.resource.d.a_2 wrapper = null;
        try {
            wrapper = a(source, width, height, tempBytes);
        } finally {
            pool.a(tempBytes);
        }
        // Null means neither decoder produced anything.
        return wrapper != null ? new com.bumptech.glide.load.resource.d.b_2(wrapper) : null;
    }

    @Override
    public String a() {
        if (this.h == null) {
            // GIF decoder id first, then bitmap decoder id; it is computed on the first call and
            // cached.
            this.h = this.d.a() + this.c.a();
        }
        return this.h;
    }
}
