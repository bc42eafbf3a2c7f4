/*
 * Turns edit items into image files: either one PNG in the sticker directory, or an animated GIF
 * in the gif directory built from one rendered frame per item. Each export first deletes its
 * target directory, so only the newest output stays there. For a GIF, each item is rendered into
 * the temp directory, which is also cleared first. Each rendered frame is decoded from that file
 * and handed to a GifEncoder, and finish then closes the GIF. Output file names are built from the
 * current time in milliseconds.
 */
package com.bralerix.menubar.image;

import android.content.Context;

import com.bralerix.menubar.image.api.BitmapSource;
import com.bralerix.menubar.image.api.FrameEncoder;
import com.bralerix.menubar.image.api.ImageResult;
import com.bralerix.menubar.image.impl.GifEncoder;
import com.bralerix.menubar.image.impl.TextImageRenderer;
import com.bralerix.menubar.image.model.EditItem;
import com.bralerix.menubar.image.storage.ImageStorage;

import java.io.File;
import java.util.List;

import org.jiggawatt.giffle.Giffle;

public class ImageExporter {


    public static ImageResult exportGif(Context context, List<EditItem> items) {
        clearDir(ImageStorage.getGifDirPath(context));
        // getGifDirPath is called a second time on purpose: clearDir deletes the directory itself,
        // and this call recreates it through ensureDir. The gif directory is wiped even when
        // exportGifTo then returns null.
        return exportGifTo(context, items, ImageStorage.getGifDirPath(context), "gif_" + System.currentTimeMillis() + ".gif");
    }



    /**
     * Returns null for a null context, a null or empty list, the GIF encoder being unavailable
     * (Giffle.a false), or an encoder that fails to open.
     */
    private static ImageResult exportGifTo(Context context, List<EditItem> items, String dir, String fileName) {


        if (context == null || items == null || items.size()==0){
            return null;
        }


        if (!Giffle.a){
            return null;
        }

        clearDir(ImageStorage.getTempDir(context));
        FrameEncoder encoder = new GifEncoder();
        // Output and delay must be set before isReady, because isReady opens the native encoder
        // with dir+fileName and the delay.
        encoder.setOutput(dir, fileName);
        encoder.setDelay(10);
        if (!encoder.isReady()) {
            return null;
        }


        // Null items are skipped. An item whose frame fails to render is also left out, so the GIF
        // can have fewer frames than the list, and finish runs even with no frames.
        for (int i=0; i<items.size(); i++){
            EditItem item = items.get(i);
            if (item == null) {
                continue;
            }

            BitmapSource bitmap = renderTempPicture(context, item);
            if (bitmap != null){
                encoder.addFrame(bitmap);
            }
        }


        ImageResult result = encoder.finish();

        return result;
    }



    public static BitmapSource exportPicture(Context context, EditItem item) {

        if (context == null || item == null){
            return null;
        }


        clearDir(ImageStorage.getStickerDirPath(context));

        // The path is fetched again after clearDir so that the deleted sticker directory is
        // recreated before the PNG is written.
        return exportPictureTo(context, item, ImageStorage.getStickerDirPath(context), "picture_" + System.currentTimeMillis() + ".png");
    }


    private static BitmapSource exportPictureTo(Context context, EditItem item, String dir, String fileName) {
        TextImageRenderer renderer = new TextImageRenderer(item, context);
        renderer.setOutput(dir, fileName);

        return renderer.save();
    }




    private static void clearDir(String dirStr) {

        File dir = new File(dirStr);

        ImageStorage.delete(dir);
    }

    private static BitmapSource renderTempPicture(Context context, EditItem item) {
        // The name has no extension and comes from the current millisecond. Each frame is read
        // back from this path by FileBitmap.toBitmap.
        return exportPictureTo(context, item, ImageStorage.getTempDirPath(context), "picture_" + System.currentTimeMillis());
    }



}
