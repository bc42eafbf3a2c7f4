package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An item that a support app offers through its content provider: a video, gif or image.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SupportAppContent {
    public String key;
    public String type;
    @JsonField(name = "cover_url") public String coverUrl;
    @JsonField(name = "open_url") public String openUrl;
    @JsonField(name = "share_url") public String shareUrl;

    public SupportAppContent() {
    }
}
