/*
 * Holds the notice array of a JSON response; a missing or non-array update_list leaves updateList
 * null after parsing.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The update notices.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class UpdateTipList {
    @JsonField(name = "update_list") public List<UpdateTip> updateList;

    public UpdateTipList() {
    }
}
