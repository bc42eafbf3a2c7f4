/*
 * GifTag is an IndicatorItem that carries the key and name read from JSON; GifTagList wraps the
 * list found under the tag_list key.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import java.util.List;

/**
 * A GIF tag tab.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GifTag extends IndicatorItem {
    public String key;
    public String name;

    public GifTag() {
    }

    /**
     * The GIF tags.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GifTagList {
        /**
         * The JSON key is tag_list, not the field name.
         */
        @JsonField(name = "tag_list") public List<GifTag> tagList;

        public GifTagList() {
        }
    }
}
