/*
 * A LinkedList bounded at maxSize that can save itself to a file as a serialized object and reload
 * from that file.
 */
package com.android.inputmethod.latin.queue;

import android.util.Log;

import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class DiskQueue<T> extends LinkedList<T> {
    protected int maxSize;
    protected File file;
    private boolean debugLogging = false;

    /**
     * Both checks throw RuntimeException, so every queue has a file and a positive bound.
     */
    public DiskQueue(int maxSize, File file) {
        if (file == null) {
            throw new RuntimeException("file can not be null !");
        }

        if (maxSize <= 0) {
            throw new RuntimeException("max size should not be zero or -n");
        }

        this.maxSize = maxSize;
        this.file = file;
    }

    public void save() {
        long time1 = System.currentTimeMillis();
        FileUtils.writeObject(this, file);
        if (debugLogging) Log.d("DiskQueue", "save time " + (System.currentTimeMillis() - time1));
    }

    public void load() {
        long time1 = System.currentTimeMillis();
        if (FileUtils.exists(file)) {
            DiskQueue diskQueue = (DiskQueue) FileUtils.readObject(file);
            // A missing, unreadable or empty stored queue leaves the current contents untouched.
            // Otherwise the contents are replaced, not merged.
            if (diskQueue != null && diskQueue.size() > 0) {
                clear();
                addAll(diskQueue);
            }
        }
        if (debugLogging) Log.d("DiskQueue", "init time " + (System.currentTimeMillis() - time1));
    }

    @Override
    public boolean offer(T t) {
        // Evicts from the head until there is room. With maxSize 3 and [a,b,c], offering d removes
        // a and leaves [b,c,d].
        while (size() >= maxSize) {
            poll();
        }
        return super.offer(t);
    }

    @Override
    public T poll() {
        return super.poll();
    }
}
