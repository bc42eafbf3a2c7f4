/*
 * Holds one category's theme array; a theme_list that is absent or not an array leaves the list
 * null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The online themes of one category.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ThemeList {
    @JsonField(name = "theme_list") public List<Theme> themeList;

    public ThemeList() {
    }
}
