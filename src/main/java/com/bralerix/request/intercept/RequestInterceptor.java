/*
 * Logs each request path, parses its query into a map and gives resolveResponse a chance to answer
 * locally; with no local answer, the request goes on down the okhttp chain unchanged.
 */
package com.bralerix.request.intercept;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestInterceptor implements Interceptor {

    public static final String TAG = RequestInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final String path = chain.request().url().uri().getPath();
        Log.d(TAG, "intercept: path=" + path);

        // parse the query params
        Map<String, String> params = parseQuery(chain.request().url().url());

        //from someplace return a response
        Response response = resolveResponse(chain, path, params);
        if (null == response) {
            Log.i(TAG, "intercept: null == response");
            response = chain.proceed(chain.request());
        }
        return response;
    }

    // No local response source: the chain always proceeds with the original request.
    private Response resolveResponse(Interceptor.Chain chain, final String path, Map<String, String> params) {
        return null;
    }


    /**
     * Splits on & and then on the first =, URL-decoding key and value as UTF-8, so + becomes a
     * space. Example: a=1&b&a=x%3Dy yields {a: "x=y", b: ""}; the repeated key keeps its first
     * position but takes the last value, and an empty pair from && gives the key "".
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        // A URL with no query gives an empty map, not null.
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (final String pair : pairs) {
            final int idx = pair.indexOf("=");
            final String key = idx >= 0 ?
                    URLDecoder.decode(pair.substring(0, idx), "UTF-8") : URLDecoder.decode(pair, "UTF-8");
            final String valuePart = idx >= 0 ? pair.substring(idx + 1) : "";
            final String value = URLDecoder.decode(valuePart, "UTF-8");
            query_pairs.put(key, value);
        }
        return query_pairs;
    }
}
