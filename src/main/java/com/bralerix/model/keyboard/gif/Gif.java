package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A GIF of a tag page, with its gif and mp4 renditions.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Gif {
    @JsonField(name = "source_id") public String sourceId;
    public int index;
    public String preview;
    public Gif.Media gif;
    public Gif.Media mp4;

    public Gif() {
    }

    /**
     * One rendition: its address and size in bytes.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Media {
        public String url;
        @JsonField(name = "file_size") public int fileSize;

        public Media() {
        }
    }

    /**
     * One page of the GIFs of a tag.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GifList {
        public java.util.List<Gif> gifs;

        public GifList() {
        }
    }
}
