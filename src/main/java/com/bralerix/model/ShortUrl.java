package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A shortened link; id is the short address.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ShortUrl {
    public String id;
    public String longUrl;

    public ShortUrl() {
    }
}
