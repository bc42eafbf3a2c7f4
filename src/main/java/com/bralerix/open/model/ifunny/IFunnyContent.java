/*
 * Holds the "items" array of a response as a public list, read and written directly by
 * IFunnyContent$$JsonObjectMapper.
 */
package com.bralerix.open.model.ifunny;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class IFunnyContent {
    @JsonField(name = "items")
    public List<IFunnyItem> items;
}
