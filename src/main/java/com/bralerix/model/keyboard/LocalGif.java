/*
 * Holds the GIF, MP4, preview and source URLs and the two sizes for a GIF, with LoganSquare
 * mapping all of its non-private fields. Two static helpers turn a URL into a file path under the
 * "image-shares" cache directory.
 */
package com.bralerix.model.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;

import java.io.File;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LocalGif {
    public String gifUrl;
    public String mp4Url;
    public String preViewUrl;
    public String gifSourceUrl;
    public int gifSize;
    public int mp4Size;

    /**
     * The file name comes from FileNameUtils applied to the URL, so one URL always maps to the
     * same name, and getMp4CacheFile for that URL differs only in its ".mp4" ending.
     */
    public static File getGifCacheFile4Share(Context context, String url) {
        String md5Key = FileNameUtils.toFileName(url);
        return new File(FileUtils.getCacheDir(context, "image-shares"), md5Key + ".gif");
    }

    public static File getMp4CacheFile(Context context, String url) {
        String md5Key = FileNameUtils.toFileName(url);
        return new File(FileUtils.getCacheDir(context, "image-shares"), md5Key + ".mp4");
    }

    /**
     * Only gifUrl, mp4Url and gifSourceUrl are compared, with TextUtils.equals so that two nulls
     * match; the preview URL and both sizes are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LocalGif){
            LocalGif objGif = (LocalGif)obj;
            return TextUtils.equals(this.gifUrl, objGif.gifUrl) && TextUtils.equals(this.mp4Url, objGif.mp4Url) && TextUtils.equals(this.gifSourceUrl, objGif.gifSourceUrl);
        }
        return false;
    }
}
