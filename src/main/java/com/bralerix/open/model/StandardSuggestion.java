/*
 * Holds one search suggestion as four text fields: a title, a description, and URLs for the
 * content and its thumbnail.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StandardSuggestion {
    @JsonField(name = "title")
    public String title;

    @JsonField(name = "description")
    public String description;

    @JsonField(name = "content_url")
    public String content_url;

    @JsonField(name = "thumbnail_url")
    public String thumbnail_url;
}
