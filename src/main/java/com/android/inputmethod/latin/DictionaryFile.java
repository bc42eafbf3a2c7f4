package com.android.inputmethod.latin;

import java.io.File;

/**
 * A dictionary found on disk: the file and the segment of it that holds the dictionary.
 */
public class DictionaryFile {
    public final String path;
    public final long startOffset;
    public final long length;

    public DictionaryFile(String path, long startOffset, long length) {
        this.path = path;
        this.startOffset = startOffset;
        this.length = length;
    }

    /** The whole file as one dictionary, or null when it is not a readable file. */
    public static DictionaryFile open(File file) {
        if (file == null || !file.isFile() || !file.canRead()) return null;
        return new DictionaryFile(file.getAbsolutePath(), 0, file.length());
    }
}
