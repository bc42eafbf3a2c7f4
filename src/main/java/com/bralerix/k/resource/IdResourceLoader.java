/*
 * Glide stream loader that turns an integer resource id into a RawResourceFetcher. The fetcher's
 * id joins the Resources hash and the resource id with a dot, so hash 12345 and id 7 give
 * "12345.7".
 */
package com.bralerix.k.resource;

import android.content.res.Resources;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class IdResourceLoader implements StreamModelLoader<Integer> {

    private Resources resources;

    public IdResourceLoader(Resources resources) {
        this.resources = resources;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(Integer resourceId, int width, int height) {
        return createFetcher(resourceId, width, height);
    }

    public DataFetcher<InputStream> createFetcher(Integer resourceId, int width, int height) {
        return new RawResourceFetcher(resources.hashCode() + "." + resourceId, resourceId, resources);
    }

}
