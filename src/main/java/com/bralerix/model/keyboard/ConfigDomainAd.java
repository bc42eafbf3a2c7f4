package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Domains whose navigation suggestion opens an ad address instead.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigDomainAd {
    @JsonField(name = "domains_ads") public List<ConfigDomainAd.Domain> domainsAds;

    public ConfigDomainAd() {
    }

/**
 * Valid with at least one ad domain.
 */
public boolean isValidConfig() {
    return domainsAds != null && domainsAds.size() > 0;
}

    /**
     * A domain and the address to open for it.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Domain {
        @JsonField(name = "domain_url") public String domainUrl;
        @JsonField(name = "domain_ad_url") public String domainAdUrl;

        public Domain() {
        }

    public boolean isValidConfig() {
        return !TextUtils.isEmpty(domainUrl) && !TextUtils.isEmpty(domainAdUrl);
    }
    }
}
