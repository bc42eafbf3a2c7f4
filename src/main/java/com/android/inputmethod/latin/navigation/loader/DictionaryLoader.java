/*
 * Reads a two-part dictionary file into a DictionaryData. The first segment is handed to
 * PhraseDictionary by path and offset, and the second is read as a set of newline-separated words.
 * Any exception gives null instead of a partial result, and the stream is closed on every path.
 */
package com.android.inputmethod.latin.navigation.loader;

import android.text.TextUtils;

import com.android.inputmethod.latin.PhraseDictionary;
import com.android.inputmethod.latin.navigation.dictionary.DictionaryData;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DictionaryLoader {
    // File layout: 4-byte length, binary dictionary segment of that length,
    // 4-byte length, newline-separated word list of that length.
    public static DictionaryData load(File file, Locale locale) throws Exception, Error {
        FileInputStream fileInputStream = null;
        try {
            DictionaryData newDictionaryData = new DictionaryData();
            fileInputStream = new FileInputStream(file);
            byte[] lengthHeader = new byte[4];
            fileInputStream.read(lengthHeader);
            int segment1Length = DomainCacheUtils.bytesToInt(lengthHeader);
            // The binary segment is not read here. PhraseDictionary gets the path, the start
            // offset 4 (just past the first header) and the segment's length.
            newDictionaryData.dictionary = new PhraseDictionary(file.getAbsolutePath(), 4L, segment1Length, false, locale, "kappi");
            // Skipping the segment leaves the stream at the second length header.
            fileInputStream.skip(segment1Length);
            fileInputStream.read(lengthHeader);
            byte[] segment2 = new byte[DomainCacheUtils.bytesToInt(lengthHeader)];
            fileInputStream.read(segment2);
            // Decoded with the platform default charset. Blank lines are dropped, so the set holds
            // only non-empty words.
            String[] tokens = new String(segment2).split("\n");
            Set<String> words = new HashSet<>();
            for (int i = 0; i < tokens.length; i++) {
                if (!TextUtils.isEmpty(tokens[i])) {
                    words.add(tokens[i]);
                }
            }
            newDictionaryData.words = words;
            newDictionaryData.file = file;
            return newDictionaryData;
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions give null, while Errors are not caught and propagate to the caller.
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
