/*
 * Carries the single "title" string of an item's "extended" object, as a public field set directly
 * by its mapper.
 */
package com.bralerix.open.model.ifunny;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class IFunnyExtended {
    @JsonField(name = "title")
    public String title;
}
