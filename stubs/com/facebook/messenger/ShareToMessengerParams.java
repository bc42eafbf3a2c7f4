package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Messenger SDK's ShareToMessengerParams: the content to share (a media URI, its
 * MIME type and the app's metadata).
 */
public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;
    public final String metaData;
    public final Uri externalUri;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        metaData = builder.metaData;
        externalUri = builder.externalUri;
        if (uri == null) {
            throw new NullPointerException("Must provide non-null uri");
        }
        if (mimeType == null) {
            throw new NullPointerException("Must provide mimeType");
        }
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
