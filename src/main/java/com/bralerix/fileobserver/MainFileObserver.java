/*
 * Watches a path for moves away and deletions and forwards each event to the callback, but only
 * for names that start with main_ and do not end in .bak or .temp.
 */
package com.bralerix.fileobserver;

import android.os.FileObserver;

/**
 * 描述: 用于监控main_开头文件的FileObserver
 */
public class MainFileObserver extends FileObserver {
    @Override
    public void onEvent(int event, String path) {
        if (listener != null) {
            // 只回调main_开头且不是.bak/.temp的文件
            if (path == null
                    || !path.startsWith("main_")
                    || path.endsWith(".bak")
                    || path.endsWith(".temp")) {
                return;
            }
            listener.onFileEvent(event, path);
        }
    }

    private FileEventCallback listener;

    public MainFileObserver(String path, FileEventCallback callback) {
        // The mask covers moves away and deletions, both of entries and of the watched path
        // itself; events that carry no path are dropped in onEvent.
        super(path, FileObserver.MOVED_FROM | FileObserver.DELETE
                | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
        listener = callback;
    }

    public interface FileEventCallback {
        void onFileEvent(int event, String path);
    }
}
