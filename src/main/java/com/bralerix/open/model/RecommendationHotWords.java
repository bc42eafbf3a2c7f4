/*
 * Holds one hot-word entry: an id, read from JSON "name", and the tags that OpenDictModel matches
 * against sentences.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class RecommendationHotWords {
    @JsonField(name = "name")
    public String id;

    @JsonField(name = "tags")
    public List<String> tags;
}
