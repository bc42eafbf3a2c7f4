/*
 * Caches one UserHistoryDictionary per locale behind soft references, so the collector may drop
 * one under memory pressure and getInstance then builds a fresh one.
 */
package com.android.inputmethod.latin.userdict;

import android.content.Context;

import com.android.inputmethod.latin.utils.CollectionUtils;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserHistoryDictionaryPool {
    private static final ConcurrentHashMap<String, SoftReference<UserHistoryDictionary>> instances = CollectionUtils.newConcurrentHashMap();

    public static UserHistoryDictionary getInstance(Context context, String locale) {
        // Locking the map keeps two threads asking for the same locale from building two
        // dictionaries.
        synchronized (instances) {
            UserHistoryDictionary instance;
            if (instances.containsKey(locale)) {
                SoftReference<UserHistoryDictionary> refInstance = instances.get(locale);
                instance = (refInstance == null) ? null : refInstance.get();
                if (instance != null) {
                    // A cached instance is refreshed before being returned.
                    instance.reloadDictionaryIfRequired();
                    return instance;
                }
            }
            // A missing or cleared reference is replaced by a new instance.
            instance = new UserHistoryDictionary(context, locale);
            instances.put(locale, new SoftReference<>(instance));
            return instance;
        }
    }

    /**
     * Reloads all the existing instances in the pool.
     */
    public static void reloadAll() {
        // Iterates without the lock; ConcurrentHashMap iteration is weakly consistent, so
        // concurrent getInstance calls do not throw here.
        for (Map.Entry<String, SoftReference<UserHistoryDictionary>> entry : instances.entrySet()) {
            if (entry.getValue() != null) {
                UserHistoryDictionary dict = entry.getValue().get();
                if (dict != null) {
                    dict.reload();
                }
            }
        }
    }
}
