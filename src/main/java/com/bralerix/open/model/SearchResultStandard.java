/*
 * Holds one search response: the suggestion list, an error code that stays 0 when the JSON lacks
 * it, and an error message.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SearchResultStandard {
    @JsonField(name = "dataList")
    public List<StandardSuggestion> dataList;

    @JsonField(name = "errorCode")
    public int errorCode;

    @JsonField(name = "errorMsg")
    public String errorMsg;
}
