/*
 * Holds a thumbnail's height, width and url. The class-level policy binds all three public fields
 * without per-field annotations.
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class YoutubeThumbnail {
    public int height;
    public String url;
    public int width;
}
