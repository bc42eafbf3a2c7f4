package org.jiggawatt.giffle;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF frame by frame: Init opens the file, AddFrame appends one ARGB frame,
 * Close finishes it. The library's native encoder is replaced by Square's Java GIF encoder, which
 * always quantizes to at most 256 colours, so the colour count and quality arguments are not used.
 */
public class Giffle {

    /**
     * Whether the encoder can be used; always true, as it needs no native library.
     */
    public static boolean a = true;

    private OutputStream out;
    private GifEncoder encoder;
    private int width;
    private int delay;

    /**
     * Opens the file for a GIF of the given size; the delay between frames is in 1/100 s.
     * Returns 0 when the file is open, -1 otherwise.
     */
    public int Init(String gifName, int w, int h, int numColors, int quality, int frameDelay) {
        try {
            out = new FileOutputStream(gifName);
            encoder = new GifEncoder(out, w, h, 0);
            width = w;
            delay = frameDelay;
            return 0;
        } catch (IOException e) {
            Close();
            return -1;
        }
    }

    /**
     * Appends a frame of ARGB pixels, row by row. Returns 0 when written, -1 otherwise.
     */
    public int AddFrame(int[] pixels) {
        if (encoder == null) {
            return -1;
        }
        try {
            encoder.addImage(pixels, width, new ImageOptions().setDelay(delay * 10L, TimeUnit.MILLISECONDS));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Writes the GIF trailer and closes the file.
     */
    public void Close() {
        try {
            if (encoder != null) {
                encoder.finishEncoding();
            }
        } catch (IOException ignored) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        encoder = null;
        out = null;
    }
}
