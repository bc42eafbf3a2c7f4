package com.android.inputmethod.latin;

import android.util.Log;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.makedict.DictDecoder;
import com.android.inputmethod.latin.utils.DictionaryReader;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A read-only dictionary over a segment of an already opened file (see BinaryDictionaryFile),
 * used where the words sit behind other data in the same file.
 */
public class DictionaryWrapper {
    private static final String TAG = "DictionaryWrapper";

    private final DictionaryWriter words = new DictionaryWriter(false);
    /** A word's shortcut, which a lookup answers instead of the word (e.g. a domain's id). */
    private final Map<String, String> outputs = new HashMap<>();
    private final String dictType;
    private boolean ready;
    private FileChannel channel;

    public DictionaryWrapper(long address, long size, FileDescriptor fd, boolean useFullEditDistance,
                             Locale locale, String dictType) {
        this.dictType = dictType;
        try {
            byte[] bytes = new byte[(int) size];
            channel = new FileInputStream(fd).getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            long position = address;
            while (buffer.hasRemaining()) {
                int read = channel.read(buffer, position);
                if (read < 0) throw new IOException("Segment past the end of the file");
                position += read;
            }
            DictionaryReader.readWords(DictDecoder.fromBytes(bytes), new DictionaryReader.WordCallback() {
                @Override
                public void onWord(String word0, String word1, int freq) {
                    words.setPair(word0, word1, freq, 0);
                }

                @Override
                public void onWordWithFlags(String word0, String word1, int freq, int flags) {
                    words.setWord(word0, freq, flags, 0, word1, freq, false);
                    if (word1 != null) outputs.put(word0, word1);
                }
            });
            ready = !words.isEmpty();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read " + dictType + " dictionary", e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Closes the dictionary file; the words read from it stay until the wrapper is dropped. */
    public void close() {
        ready = false;
        try {
            if (channel != null) channel.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }

    /**
     * The best candidates for the typed text, best first. A candidate word that has a shortcut
     * comes as its shortcut: the navigation dictionary's words answer with their domain ids.
     */
    public ArrayList<SuggestionResult.Suggestion> query(String typed, ProximityInfo proximityInfo,
            int[] additionalFeatures, int prevWordCount) {
        if (!ready) return new ArrayList<>();
        ArrayList<SuggestionResult.Suggestion> result = words.getSuggestions(typed, null, null);
        for (int i = 0; i < result.size(); i++) {
            SuggestionResult.Suggestion found = result.get(i);
            String output = outputs.get(found.word);
            if (output != null) {
                result.set(i, new SuggestionResult.Suggestion(output, found.score, found.kind, null, -1, -1));
            }
        }
        Collections.sort(result, BinaryDictionary.BY_SCORE);
        while (result.size() > BinaryDictionary.MAX_RESULTS) result.remove(result.size() - 1);
        return result;
    }
}
