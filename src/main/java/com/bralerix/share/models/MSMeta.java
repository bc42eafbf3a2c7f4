package com.bralerix.share.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Metadata attached to a picture shared to Messenger: what kind it is ("gif" or "sticker"), so a
 * reply from Messenger opens the matching picker.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MSMeta {
    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
