package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Messenger SDK's ShareToMessengerParamsBuilder.
 */
public class ShareToMessengerParamsBuilder {

    final Uri uri;
    final String mimeType;
    String metaData;
    Uri externalUri;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setMetaData(String metaData) {
        this.metaData = metaData;
        return this;
    }

    public ShareToMessengerParamsBuilder setExternalUri(Uri externalUri) {
        this.externalUri = externalUri;
        return this;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
