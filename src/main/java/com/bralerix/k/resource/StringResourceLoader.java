/*
 * Glide stream loader that finds a drawable by name in the app's own package and opens it as a raw
 * InputStream. The loader takes Resources and the package name from the Context once. Each
 * NamedResourceFetcher then looks the name up in loadData, keeps the stream, and closes and clears
 * it in cleanup.
 */
package com.bralerix.k.resource;

import android.content.Context;
import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

public class StringResourceLoader implements StreamModelLoader<String> {

    private Resources resources;
    private String packageName;

    public StringResourceLoader(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String name, int width, int height) {
        return createFetcher(name, width, height);
    }

    public DataFetcher<InputStream> createFetcher(String name, int width, int height) {
        // The fetcher id joins package and name with a hyphen, so package "a.b" and name "icon"
        // give "a.b-icon".
        return new NamedResourceFetcher(packageName + "-" + name, name, packageName, resources);
    }

    public static class NamedResourceFetcher implements DataFetcher {

        private final String fetcherId;
        private final String drawableName;
        private final String packageName;
        private final Resources resources;
        private InputStream stream;

        public NamedResourceFetcher(String id, String name, String packageName, Resources resources) {
            this.fetcherId = id;
            this.drawableName = name;
            this.packageName = packageName;
            this.resources = resources;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Nothing more can be done with a stream that fails to close.
                }
                // Clearing the field makes a second cleanup call a no-op instead of closing the
                // same stream again.
                stream = null;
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
            // getIdentifier returns 0 when the package has no drawable of that name, and
            // openRawResource(0) then throws Resources.NotFoundException out of loadData.
            int drawableId = this.resources.getIdentifier(this.drawableName, "drawable", this.packageName);
            return this.resources.openRawResource(drawableId);
        }

        @Override
        public Object loadData(Priority priority) throws Exception {
            stream = openStream(priority);
            return stream;
        }
    }
}
