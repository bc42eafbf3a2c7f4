package com.bralerix.open.data;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short tokens sent to web apps (the app token of OpenPlatformUtils).
 */
public class AesUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts plain with AES/ECB/PKCS5Padding under a 16-byte key.
     *
     * @return the cipher text in URL-safe Base64 without line breaks, or null if encryption fails
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(UTF_8));
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError("encrypt failed: " + e);
            return null;
        }
    }
}
