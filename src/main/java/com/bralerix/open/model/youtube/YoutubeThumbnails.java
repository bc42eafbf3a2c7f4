/*
 * Holds the three thumbnail sizes found under the JSON keys default, medium and high; the
 * annotations drive the companion mapper.
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class YoutubeThumbnails {

    /**
     * "default" is a Java keyword, so the field takes another name.
     */
    @JsonField(name = "default")
    public YoutubeThumbnail thumbDefault;

    @JsonField(name = "medium")
    public YoutubeThumbnail thumbMedium;

    @JsonField(name = "high")
    public YoutubeThumbnail thumbHigh;

}
