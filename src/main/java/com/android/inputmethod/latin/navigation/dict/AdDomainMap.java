/*
 * Maps a domain URL to an ad URL. The map is filled from the ad-domain section of the app config,
 * and it is rebuilt each time the config manager reports a new valid config.
 */
package com.android.inputmethod.latin.navigation.dict;

import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.keyboard.ConfigDomainAd;

import java.util.HashMap;
import java.util.Map;

public class AdDomainMap implements AppConfigManager.ConfigListener {
    public Map<String, String> domainAdUrls = new HashMap<>();

    /**
     * Looks up the URL as an exact key. It returns null for any URL that has no entry.
     */
    public String getAdUrl(String url) {
        return domainAdUrls.get(url);
    }

    /**
     * Loads the config that is already present, then registers for changes, so each later valid
     * config replaces this first map.
     */
    public void init() {
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (appConfig != null) {
            updateDomains(appConfig.adDomains);
        }
        AppConfigManager.getInstance().addListener(this);
    }


    @Override
    public void onConfigChanged(AppConfig appConfig) {
        if (appConfig != null && appConfig.isValidConfig()) {
            updateDomains(appConfig.adDomains);
        }
    }

    /**
     * An absent or invalid section leaves the previous map as it was. A valid section clears the
     * map first, so domains removed from the config lose their ad URL, and invalid entries are
     * skipped.
     */
    public void updateDomains(ConfigDomainAd configDomainAd) {
        if (configDomainAd == null || !configDomainAd.isValidConfig()) {
            return;
        }
        domainAdUrls.clear();
        for (int i = 0; i < configDomainAd.domainsAds.size(); i++) {
            ConfigDomainAd.Domain domain = configDomainAd.domainsAds.get(i);
            if (domain.isValidConfig()) {
                domainAdUrls.put(domain.domainUrl, domain.domainAdUrl);
            }
        }
    }

}
