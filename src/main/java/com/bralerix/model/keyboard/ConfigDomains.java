package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Domains the server puts into navigation suggestions: one list for the empty input and
 * one for matches.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigDomains {
    @JsonField(name = "default_view_domains") public ConfigDomains.ViewDomains defaultViewDomains;
    @JsonField(name = "match_view_domains") public ConfigDomains.ViewDomains matchViewDomains;

    public ConfigDomains() {
    }

/**
 * Valid when every section that came down is valid.
 */
public boolean isValidConfig() {
    return (defaultViewDomains == null || defaultViewDomains.isValidConfig())
            && (matchViewDomains == null || matchViewDomains.isValidConfig());
}

    /**
     * A list of domains and the place in the suggestions where it goes.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ViewDomains {
        public int position;
        public List<ConfigDomains.Domain> domains;

        public ViewDomains() {
        }

    /**
     * A section needs a position in the list and at least one domain.
     */
    public boolean isValidConfig() {
        return position >= 0 && domains != null && domains.size() > 0;
    }
    }

    /**
     * A domain and the name shown for it.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Domain {
        @JsonField(name = "domain_url") public String domainUrl;
        @JsonField(name = "domain_name") public String domainName;

        public Domain() {
        }

    public boolean isValidConfig() {
        return !TextUtils.isEmpty(domainUrl);
    }
    }
}
