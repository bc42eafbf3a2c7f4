/*
 * A file result that loads its pixels by decoding the file at dir joined directly with fileName.
 */
package com.bralerix.menubar.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralerix.menubar.image.api.BitmapSource;

public class FileBitmap extends ImageFile implements BitmapSource {


    public FileBitmap(String dir, String fileName){
        super(dir, fileName);
    }



    @Override
    public Bitmap toBitmap(){
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
        // GifEncoder.addFrame skips such frames.
        return BitmapFactory.decodeFile(dir+fileName);
    }

}
