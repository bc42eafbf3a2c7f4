/*
 * StickerCategory adds title and preview to the name it inherits from BaseCategory, and all three
 * are read from one flat JSON object; CategoriesList wraps the array under the categories key.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * An online sticker category.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StickerCategory extends BaseCategory {
    public String title;
    public String preview;

    public StickerCategory() {
    }

    /**
     * The online sticker categories.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class CategoriesList {
        public List<StickerCategory> categories;

        public CategoriesList() {
        }
    }
}
