/*
 * Describes one result item: its link, thumbnail URL, title and an optional extended block. These
 * are public fields that its mapper sets directly.
 */
package com.bralerix.open.model.ifunny;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class IFunnyItem {
    @JsonField(name = "extended")
    public IFunnyExtended extended;
    @JsonField(name = "link")
    public String link;
    @JsonField(name = "thumb_url")
    public String thumbUrl;
    @JsonField(name = "title")
    public String title;
}
