/*
 * Holds one search result as its id object and snippet object, either of which stays null when
 * missing or not a JSON object.
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class YoutubeItem {
    @JsonField(name = "id")
    public YoutubeId id;
    @JsonField(name = "snippet")
    public YoutubeSnippet snippet;

    @Override
    public String toString() {
        return "id = " + id + " snippet = " + snippet;
    }
}
