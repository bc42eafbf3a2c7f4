/*
 * Holds the videoId string from a result's JSON id object. It stays null when the key is absent.
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class YoutubeId {
    @JsonField(name = "videoId")
    public String videoId;

    @Override
    public String toString() {
        return  "videoId = " + videoId;
    }
}
