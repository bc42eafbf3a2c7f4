/*
 * Holds a token string that is exposed read-only through getToken.
 */
package com.talvano.android.sdk.internal.cookie;

public class RequestToken {

    private String token;

    public String getToken() {
        return token;
    }

}
