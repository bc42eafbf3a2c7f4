/*
 * Rewrites a URL's query so every key and value is percent-encoded in one UTF-8 form, leaving the
 * rest of the URL text as it is.
 */
package com.bralerix.open.data;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlQueryNormalizer {
    /**
     * Re-encodes each query value: it is decoded and encoded again as UTF-8. Any failure
     * returns the input unchanged.
     */
    public static String normalizeUrl(String url) {
        String newUrl = url;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL urlInfo = new URL(url);
                String query = urlInfo.getQuery();
                // A URL without a query makes getQuery() return null, so split throws and the
                // catch returns the input unchanged.
                String[] queries = query.split("&");
                StringBuilder queryBuilder = new StringBuilder();
                for (int i = 0; i < queries.length; i++) {
                    String val = queries[i];
                    int eqIndex = val.indexOf("=");
                    // Parts without '=' are dropped from the rebuilt query.
                    if (eqIndex != -1) {
                        String key = URLDecoder.decode(val.substring(0, eqIndex), "UTF-8");
                        key = URLEncoder.encode(key, "UTF-8");
                        String value = URLDecoder.decode(val.substring(eqIndex + 1), "UTF-8");
                        // URLEncoder turns spaces into '+', so "q=a%20b" decodes to "a b" and is
                        // rebuilt as "q=a+b".
                        value = URLEncoder.encode(value, "UTF-8");
                        if(queryBuilder.length() > 0) {
                            queryBuilder.append("&");
                        }
                        queryBuilder.append(key);
                        queryBuilder.append("=");
                        queryBuilder.append(value);
                    }
                }
                // Every occurrence of the old query text in the whole URL string is replaced, not
                // only the query part.
                newUrl = url.replace(query, queryBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newUrl;
    }
}
