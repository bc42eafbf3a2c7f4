/*
 * Reads a whole dictionary file into memory and passes the bytes, with the config and usage
 * scorer, to DomainCacheUtils.fromBytes. load turns any failure, including an empty file, into a
 * null result. loadFromStream reads once into a buffer sized by available() and closes the stream
 * itself, whether or not the read succeeds.
 */
package com.android.inputmethod.latin.navigation.dictionary2;

import com.android.inputmethod.latin.navigation.loader.DomainCacheUtils;
import com.android.inputmethod.latin.navigation.dict.NavigationUsageStore;
import com.bralerix.model.app.NavigationConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DictionaryLoader {
    public static DictionaryInfo load(File dictFile, NavigationConfig config,
                                      NavigationUsageStore scorer) {
        InputStream is = null;
        DictionaryInfo dict = null;
        try {
            is = new FileInputStream(dictFile);
            dict = loadFromStream(is, config, scorer);

        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    // The stream may already be closed by loadFromStream; closing a
                    // FileInputStream again has no effect.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return dict;
    }


    public static DictionaryInfo loadFromStream(
            InputStream is, NavigationConfig config, NavigationUsageStore scorer) throws Exception {
        DataInputStream dis = null;
        byte[] bytes = null;

        try {
            dis = new DataInputStream(is);
            // For a FileInputStream, available() reports the bytes left in the file, which sets
            // the buffer size.
            bytes = new byte[is.available()];
            dis.read(bytes);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
            if (dis != null) {
                dis.close();
            }
        }

        // An empty file becomes an exception here, which load turns into a null result.
        if (bytes == null || bytes.length == 0) {throw new Exception("empty file");}

        return DomainCacheUtils.fromBytes(bytes, config, scorer);

    }

}
