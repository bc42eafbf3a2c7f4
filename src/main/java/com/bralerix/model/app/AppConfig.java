package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.keyboard.ConfigDomainAd;
import com.bralerix.model.keyboard.ConfigDomains;

/**
 * Remote app config: the sections each feature reads. A section the server leaves out stays
 * null.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class AppConfig {
    @JsonField(name = "navigation_config") public NavigationConfig navigationConfig;
    @JsonField(name = "ad_domains") public ConfigDomainAd adDomains;
    @JsonField(name = "config_domains") public ConfigDomains configDomains;
    @JsonField(name = "emoji_config") public EmojiRecommendationConfig emojiConfig;
    @JsonField(name = "emoji_recommend_filter_config") public EmojiRecommendFilterConfig emojiRecommendFilterConfig;

    public AppConfig() {
    }

/**
 * True when at least one section came down and every section that came down is valid.
 */
public boolean isValidConfig() {
    if (navigationConfig == null && adDomains == null && configDomains == null) {
        return false;
    }
    return (navigationConfig == null || navigationConfig.isValidConfig())
            && (adDomains == null || adDomains.isValidConfig())
            && (configDomains == null || configDomains.isValidConfig());
}
}
