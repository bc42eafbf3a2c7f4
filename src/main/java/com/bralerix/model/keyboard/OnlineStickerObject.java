package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * An online sticker: its preview, the large image that is sent, and its place in the list.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OnlineStickerObject {
    public String id;
    public int index;
    public String preview;
    public OnlineStickerObject.Image large;

    public OnlineStickerObject() {
    }

    /**
     * An image address.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Image {
        public String url;

        public Image() {
        }
    }

    /**
     * A page of online stickers.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Stickers {
        public List<OnlineStickerObject> stickers;

        public Stickers() {
        }
    }
}
