package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to a sticker prediction request. It carries no fields of its own.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GifSticker {

    public GifSticker() {
    }
}
