/*
 * Writes a 256x256 animated GIF through Giffle. setOutput and setDelay only store settings.
 * isReady creates and opens the native encoder with those settings, so it must run before addFrame
 * or finish. addFrame copies each bitmap into a shared pixel buffer and appends it. finish closes
 * the file and returns its location.
 */
package com.bralerix.menubar.image.impl;

import android.graphics.Bitmap;

import com.bralerix.menubar.image.api.BitmapSource;
import com.bralerix.menubar.image.api.FrameEncoder;
import com.bralerix.menubar.image.api.ImageResult;

import org.jiggawatt.giffle.Giffle;

public class GifEncoder implements FrameEncoder {

    protected int delay = 10;

    protected int width = 256;
    protected int height = 256;


    protected String fileName = null;
    protected String dir = null;


    /**
     * One buffer is reused for every frame. Its size is fixed from width and height when the
     * object is built, so changing those fields later does not resize it.
     */
    int[] pixels = new int[width * height];


    private Giffle encoder;


    @Override
    public void setDelay(int delay){
        this.delay = delay;
    }


    @Override
    public void addFrame(BitmapSource bitmapSource){

        Bitmap bitmap = bitmapSource.toBitmap();

        if (bitmap == null){
            return;
        }

        // Copies only the top-left width x height region; Bitmap.getPixels throws if the bitmap is
        // smaller than 256x256.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        encoder.AddFrame(pixels);
    }




    @Override
    public void setOutput(String dir, String fileName){
        this.fileName = fileName;
        this.dir = dir;
    }

    @Override
    public boolean isReady() {

        encoder = new Giffle();
        // A result of 0 from Init counts as success; any other value makes the caller abandon the
        // export.
        return encoder.Init(dir+fileName, width, height, 256, 50, delay) == 0;
    }




    @Override
    public ImageResult finish() {
        encoder.Close();

        return new ImageFile(dir, fileName);
    }



}
