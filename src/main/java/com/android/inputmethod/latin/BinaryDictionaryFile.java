package com.android.inputmethod.latin;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A dictionary segment inside a larger file, opened for a DictionaryWrapper: fd is the open file,
 * address the segment's byte offset in it and size its length.
 */
public class BinaryDictionaryFile {
    private static final String TAG = "BinaryDictionaryFile";

    public final long address;
    public final long size;
    public final FileDescriptor fd;
    private final RandomAccessFile file;

    private BinaryDictionaryFile(RandomAccessFile file, long address, long size) throws IOException {
        this.file = file;
        this.fd = file.getFD();
        this.address = address;
        this.size = size;
    }

    /**
     * Opens the segment of offset and length bytes, or returns null when the file cannot be read
     * or is too short.
     */
    public static BinaryDictionaryFile open(String path, int offset, int length) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            if (offset < 0 || length <= 0 || offset + (long) length > file.length()) {
                file.close();
                return null;
            }
            return new BinaryDictionaryFile(file, offset, length);
        } catch (IOException e) {
            Log.w(TAG, "Cannot open " + path, e);
            return null;
        }
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }
}
