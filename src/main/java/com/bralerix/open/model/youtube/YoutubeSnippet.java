/*
 * Holds the description, channel title and thumbnails of one result. The field title is bound to
 * the JSON key "channelTitle".
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class YoutubeSnippet {
    @JsonField(name = "channelTitle")
    public String title;
    @JsonField(name = "description")
    public String description;
    @JsonField(name = "thumbnails")
    public YoutubeThumbnails thumbnails;

    @Override
    public String toString() {
        return "title = "+ title + " description = " + description + " thumbnails = " + thumbnails;
    }
}
