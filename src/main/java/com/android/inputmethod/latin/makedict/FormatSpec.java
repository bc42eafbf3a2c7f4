package com.android.inputmethod.latin.makedict;

import java.io.File;

/**
 * The dictionary file format of this keyboard: UTF-8 text, read in one piece.
 * <pre>
 * #key=value                 header attribute
 * word=hello,f=120,flags=2   a word with its frequency (0..255, -1 = not yet a valid word)
 *                            and, for learned words, how often it was typed
 *   shortcut=hi,f=15         a shortcut offered for the word above
 *   bigram=world,f=90        a word that follows the word above
 * </pre>
 */
public final class FormatSpec {
    public static final int MAX_WORD_LENGTH = 48;
    public static final int MAX_FREQUENCY = 255;

    private FormatSpec() {
    }

    /**
     * A decoder for the whole file, or null when there is no such file. At most bufferSize bytes
     * are read.
     */
    public static DictDecoder getDictDecoder(File file, int bufferSize) {
        if (file == null || !file.isFile()) return null;
        return new DictDecoder(file, 0, Math.min(file.length(), bufferSize));
    }
}
