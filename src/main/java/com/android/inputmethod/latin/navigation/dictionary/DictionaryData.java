/*
 * Bundles a phrase dictionary with its source file and a word set, and checks them together to
 * decide whether the bundle can be used.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import com.android.inputmethod.latin.PhraseDictionary;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.Set;

public class DictionaryData {
    public PhraseDictionary dictionary;
    public File file;
    public Set<String> words;

    /**
     * True only when words is set, the file exists and the dictionary reports valid.
     */
    public boolean isUsable() {
        boolean usable = false;
        if (this.words == null) {
            return false;
        }
        if (this.file != null && FileUtils.exists(this.file)) {
            if (this.dictionary != null && this.dictionary.isValid()) {
                usable = true;
            }
            return usable;
        }
        return false;
    }
}
