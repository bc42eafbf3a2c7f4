package com.bralerix.datacollect.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of the event agent's record blocks.
 */
public class Compressor {

    /** The gzip-compressed bytes, or null when compression fails. */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 32);
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data);
            gos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
