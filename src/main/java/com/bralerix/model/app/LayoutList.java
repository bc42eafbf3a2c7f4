/*
 * Holds the cards of a feed under the "layout_list" key; the list may hold null entries for array
 * elements that were not objects.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.LayoutItemEntry;

import java.util.List;

/**
 * The cards of a feed.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LayoutList {
    @JsonField(name = "layout_list") public List<LayoutItemEntry> layoutList;

    public LayoutList() {
    }
}
