package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * An app whose stickers the sticker panel shows, read through its content provider.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SupportAppItem {
    @JsonField(name = "full_name") public String fullName;
    @JsonField(name = "short_name") public String shortName;
    @JsonField(name = "package_name") public String packageName;
    @JsonField(name = "provider_authority") public String providerAuthority;
    public String icon;
    public String preview;
    public String description;
    public String url;
    @JsonField(name = "recommend_items") public List<SupportAppContent> recommendItems;

    public SupportAppItem() {
    }

/**
 * The full name, or the short name when there is no full one.
 */
public String getTitle() {
    return TextUtils.isEmpty(fullName) ? shortName : fullName;
}

    /**
     * The support apps.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Items {
        public List<SupportAppItem> items;

        public Items() {
        }
    }
}
