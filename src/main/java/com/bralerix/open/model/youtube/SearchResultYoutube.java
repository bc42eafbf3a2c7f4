package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * YouTube search response holding only the "items" list.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SearchResultYoutube {

    @JsonField(name = "items")
    public List<YoutubeItem> items;

    @Override
    public String toString() {
        return  "items = " + items;
    }
}
