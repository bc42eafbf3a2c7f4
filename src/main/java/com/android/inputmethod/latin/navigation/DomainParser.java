package com.android.inputmethod.latin.navigation;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells web domains from other text and finds the registrable part of a host name
 * ("m.youtube.com" gives "youtube.com", "news.bbc.co.uk" gives "bbc.co.uk").
 */
public class DomainParser {
    private static final Pattern DOMAIN = Pattern.compile(
            "^([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,24}$");
    /** Second-level labels under which country domains are registered ("co.uk", "com.br"). */
    private static final String[] SECOND_LEVEL = {"co", "com", "org", "net", "gov", "edu", "ac", "gen", "nic"};

    /** The two domains a root domain is recorded as; secondary may be null. */
    public static class ParsedDomains {
        public String primary;
        public String secondary;
    }

    private DomainParser() {
    }

    public static boolean isValidDomain(String domain) {
        return !TextUtils.isEmpty(domain) && domain.length() <= 253
                && DOMAIN.matcher(domain.toLowerCase(Locale.ROOT)).matches();
    }

    /** The registrable domain of the host, or the host itself when it has no more labels. */
    public static String extractDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        int keep = 2;
        String tld = labels[labels.length - 1];
        String second = labels[labels.length - 2].toLowerCase(Locale.ROOT);
        if (tld.length() == 2) {
            for (String label : SECOND_LEVEL) {
                if (label.equals(second)) {
                    keep = 3;
                    break;
                }
            }
        }
        StringBuilder domain = new StringBuilder();
        for (int i = labels.length - keep; i < labels.length; i++) {
            if (domain.length() > 0) {
                domain.append('.');
            }
            domain.append(labels[i]);
        }
        return domain.toString();
    }

    /**
     * The registrable domain as primary and, when the text names a longer host, that host as
     * secondary. Null for text that is not a domain.
     */
    public static ParsedDomains parse(String domain) {
        if (!isValidDomain(domain)) {
            return null;
        }
        ParsedDomains parsed = new ParsedDomains();
        parsed.primary = extractDomain(domain);
        if (!domain.equalsIgnoreCase(parsed.primary)) {
            parsed.secondary = domain;
        }
        return parsed;
    }
}
