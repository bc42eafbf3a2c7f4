/*
 * Keeps at most ten third-party app views in an LRU cache keyed by app id, and builds missing
 * views through a ViewFactory that picks the page class from the id. Any view that leaves the
 * cache, whether through eviction, replacement or clearing, is destroyed. A single instance is
 * created on first use; release clears it and drops it, so the next getInstance starts empty and
 * with no factory. Nothing is created until setViewFactory has been called.
 */
package com.bralerix.open;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.BaseAppView;
import com.bralerix.open.page.LatestPage;
import com.bralerix.open.page.CameraPage;
import com.bralerix.open.page.GalleryPage;
import com.bralerix.open.page.MorePage;
import com.bralerix.open.page.RecyclerPage;
import com.bralerix.open.page.SettingsPage;
import com.bralerix.open.page.SuggestView;
import com.bralerix.open.detail.WebAppView;

/**
 * <p>
 *     App View caches.
 * </p>
 *
 */
public class AppViewCache {
    /**
     * Stays null until setViewFactory is called; until then a cache miss in getAppView returns
     * null.
     */
    private ViewFactory viewFactory;

    /**
     * LruCache counts each entry as size 1 by default, so 10 means ten views; adding the eleventh
     * removes the least recently used one.
     */
    private final LruCache<String, BaseAppView> cache = new LruCache<String, BaseAppView>(10){
        @Override
        protected void entryRemoved(boolean evicted, String key, BaseAppView oldValue, BaseAppView newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // entryRemoved also runs for puts that replace a key and for evictAll, so every
            // removed view is destroyed, even if a caller still holds it.
            oldValue.destroy();
        }
    };

    private static AppViewCache instance = null;

    public static AppViewCache getInstance() {
        if (instance == null) {
            instance = new AppViewCache();
        }
        return instance;
    }

    public static void release() {
        // evictAll sends every cached view through entryRemoved, so all of them are destroyed
        // before the instance is dropped.
        if (instance != null) instance.clearCache();
        instance = null;
    }

    private void clearCache() {
        cache.evictAll();
    }

    public BaseAppView getAppView(ThirdPartyAppInfo appInfo) {
        // check if memory has the view
        String key = appInfo.getId();
        // get also marks the entry as most recently used, which protects it from the next
        // eviction.
        BaseAppView view = cache.get(key);
        if (view == null) {
            //create and cache, if factory exists
            if (viewFactory == null) return null;
            view = viewFactory.createAppView(appInfo);
            cache.put(key, view);
        }

        return view;
    }

    public void setViewFactory(ViewFactory factory) {
        this.viewFactory = factory;
    }

    /**
     * Holds the context, parent callback and handler that every view it creates receives.
     */
    static class ViewFactory {
        private Context context;
        private BaseAppView.ParentCallback callback;
        private Handler handler;

        public ViewFactory(Context context, BaseAppView.ParentCallback callback, Handler handler) {
            this.context = context;
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * Fixed ids pick the native pages, and ids starting with "suggest:" become a SuggestView.
         * For example, "native.camera" gives a CameraPage, "suggest:news" gives a SuggestView, and
         * any other id, such as "my.app", falls through to a WebAppView.
         */
        private BaseAppView createAppView(ThirdPartyAppInfo appInfo) {
            BaseAppView appView = null;
            if ("native.gallery".equals(appInfo.getId())) {
                appView = new GalleryPage(context, appInfo, callback, handler);
            } else if ("native.settings".equals(appInfo.getId())) {
                appView = SettingsPage.create(context, appInfo, callback, handler);
            } else if ("native.more".equals(appInfo.getId())) {
                appView = MorePage.create(context, appInfo, callback, handler);
            } else if ("native.latest".equals(appInfo.getId())){
                appView = new LatestPage(context, appInfo, callback, handler);
            } else if ("native.edit".equals(appInfo.getId())){
                appView = new RecyclerPage(context, appInfo, callback, handler);
            } else if (appInfo.getId().startsWith("suggest:")) {
                appView = new SuggestView(context, appInfo, callback, handler);
            } else if ("native.camera".equals(appInfo.getId())) {
                appView = new CameraPage(context, appInfo, callback, handler);
            } else {
                appView = new WebAppView(context, appInfo, callback, handler);
            }

            return appView;
        }
    }
}
