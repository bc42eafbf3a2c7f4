/*
 * Caps a LinkedHashMap by insertion order. put first removes any existing entry for the key, so a
 * re-put key moves to the newest end. It then evicts eldest entries until the size is below
 * maxSize (200 unless setMaxSize changes it) and only then inserts.
 */
package com.bralerix.inputmethod.keyboard.dango.localemoji;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BoundedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize = 200;

    public void evictEldest() {
        Iterator<Map.Entry<K, V>> it = this.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            if (eldest != null) {
                it.remove();
            }
        }
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public V put(K key, V value) {
        if (this.containsKey(key)) {
            this.remove(key);
        }
        while (this.size() >= maxSize) {
            evictEldest();
        }
        return super.put(key, value);
    }
}
