/*
 * Keeps each string at most once by moving a string that is added again to the tail.
 */
package com.android.inputmethod.latin.queue;

import java.io.File;

public class UniqueDiskQueue extends StringDiskQueue {
    public UniqueDiskQueue(int maxSize, File file) {
        super(maxSize, file);
    }

    public boolean addUnique(String item) {
        // Duplicates are removed before the bounded offer. So adding b again to a full [a,b,c]
        // with maxSize 3 gives [a,c,b] without evicting a.
        while (contains(item)) {
            remove(item);
        }

        return super.offer(item);
    }

    @Override
    public boolean offer(String o) {
        return addUnique(o);
    }
}
