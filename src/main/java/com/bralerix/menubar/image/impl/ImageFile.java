/*
 * A plain holder for a written file's directory and name. GifEncoder.finish returns it, and
 * FileBitmap extends it.
 */
package com.bralerix.menubar.image.impl;

import com.bralerix.menubar.image.api.ImageResult;

public class ImageFile implements ImageResult {

    protected String dir;
    protected String fileName;


    public ImageFile(String dir, String fileName){
        this.dir = dir;
        this.fileName = fileName;
    }


    @Override
    public String getDir(){
        return dir;
    }


    @Override
    public String getFileName(){
        return fileName;
    }

}
