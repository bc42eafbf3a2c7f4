package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A notice about a new version. Type 2 is a banner image, other types a title and text.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class UpdateTip {
    public int position;
    public int type;
    public String banner;
    public String title;
    public String content;

    public UpdateTip() {
    }
}
