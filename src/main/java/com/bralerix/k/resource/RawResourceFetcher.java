/*
 * Glide data fetcher that opens one raw resource as an InputStream. loadData opens it through
 * openStream and keeps it in stream, and cleanup closes it afterwards; getId returns the id given
 * at construction.
 */
package com.bralerix.k.resource;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

public class RawResourceFetcher implements DataFetcher {

    private final String fetcherId;
    private final int resourceId;
    private final Resources resources;
    private InputStream stream;

    public RawResourceFetcher(String id, int resourceId, Resources resources) {
        this.fetcherId = id;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    @Override
    public void cleanup() {
        // The null check covers cleanup after loadData never ran, or after openRawResource threw
        // before stream was assigned; a failed close is ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // Ignored.
            }
        }
    }

    @Override
    public String getId() {
        return this.fetcherId;
    }

    @Override
    public void cancel() {

    }

    public InputStream openStream(Priority priority) throws Exception {
        return this.resources.openRawResource(this.resourceId);
    }

    @Override
    public Object loadData(Priority priority) throws Exception {
        stream = openStream(priority);
        return stream;
    }
}
