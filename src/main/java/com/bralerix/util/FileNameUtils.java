package com.bralerix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns arbitrary strings (urls, versions) into safe file names.
 */
public class FileNameUtils {

    /**
     * @return the MD5 digest of the text as 32 lower-case hex characters ("" for null)
     */
    public static String toFileName(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * @return the MD5 digest of the file's bytes as 32 lower-case hex characters ("" when the file
     * can't be read)
     */
    public static String computeMd5(java.io.File file) {
        java.io.InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new java.io.FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : md.digest()) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    // ignore
                }
            }
        }
    }
}
