/*
 * Reads one dictionary of UTF-8 text, from a file segment or from bytes already in memory, and
 * turns it into a header map and a list of word entries. The bytes must be loaded before reading:
 * openDictBuffer does this for a file, and fromBytes sets them directly. Without them, readHeader
 * and readWordEntries throw. Each of those two calls splits the whole buffer into lines again.
 * Header lines start with "#" and hold key=value pairs. Every other line is a set of
 * comma-separated key=value fields, and a shortcut or bigram line attaches to the latest word line
 * above it.
 */
package com.android.inputmethod.latin.makedict;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one dictionary (a whole file or a segment of it, see FormatSpec) into its header and
 * word entries.
 */
public class DictDecoder {
    /** One word line of the file with the shortcut and bigram lines under it. */
    public static class WordEntry {
        public String word;
        public int frequency;
        public int flags;
        public boolean notAWord;
        public String shortcut;
        public int shortcutFrequency;
        public final List<String> bigrams = new ArrayList<>();
        public final List<Integer> bigramFrequencies = new ArrayList<>();
    }

    private final File file;
    private final long offset;
    private final long length;
    /**
     * Null until openDictBuffer or fromBytes fills it, and isDictBufferOpen reports exactly that.
     */
    private byte[] buffer;

    public DictDecoder(File file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    /** A decoder over dictionary bytes already in memory. */
    public static DictDecoder fromBytes(byte[] bytes) {
        // With a null file, openDictBuffer returns at once, so the bytes given here are never
        // replaced.
        DictDecoder decoder = new DictDecoder(null, 0, bytes.length);
        decoder.buffer = bytes;
        return decoder;
    }

    /**
     * Reads the dictionary bytes; throws when the file or the segment cannot be read.
     */
    public void openDictBuffer() throws IOException {
        if (file == null) return;
        // The segment must fit one byte array, so a length such as 3,000,000,000 is rejected
        // before any read.
        if (offset < 0 || length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Bad segment " + offset + "+" + length + " of " + file);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // Checked before allocating, so offset 10 with length 100 on a 50-byte file throws
            // instead of reading short.
            if (offset + length > raf.length()) {
                throw new IOException("Segment past the end of " + file);
            }
            byte[] bytes = new byte[(int) length];
            raf.seek(offset);
            raf.readFully(bytes);
            buffer = bytes;
        } finally {
            raf.close();
        }
    }

    public boolean isDictBufferOpen() {
        return buffer != null;
    }

    public Map<String, String> readHeader() throws IOException {
        Map<String, String> header = new HashMap<>();
        for (String line : lines()) {
            String trimmed = line.trim();
            // Requiring '=' past index 1 demands at least one key character, so "#=x" is skipped
            // and "#a=b" gives key "a". Every line is scanned, not just the leading ones.
            if (trimmed.startsWith("#") && trimmed.indexOf('=') > 1) {
                int eq = trimmed.indexOf('=');
                header.put(trimmed.substring(1, eq).trim(), trimmed.substring(eq + 1).trim());
            }
        }
        return header;
    }

    /**
     * The word entries in file order. Lines that do not parse are skipped.
     */
    public List<WordEntry> readWordEntries() throws IOException {
        List<WordEntry> entries = new ArrayList<>();
        WordEntry current = null;
        for (String line : lines()) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            Map<String, String> fields = parseFields(trimmed);
            try {
                // "word=hello,f=120,flags=2" gives word hello, frequency 120 and flags 2. A
                // missing f or flags gives 0.
                if (fields.containsKey("word")) {
                    current = new WordEntry();
                    current.word = fields.get("word");
                    current.frequency = parseInt(fields.get("f"), 0);
                    current.flags = parseInt(fields.get("flags"), 0);
                    current.notAWord = "true".equals(fields.get("not_a_word"));
                    // Clearing current makes the shortcut and bigram lines below an empty word
                    // drop until the next word line.
                    if (current.word.isEmpty()) {
                        current = null;
                    } else {
                        entries.add(current);
                    }
                } else if (current != null && fields.containsKey("shortcut")) {
                    current.shortcut = fields.get("shortcut");
                    current.shortcutFrequency = parseInt(fields.get("f"), 0);
                } else if (current != null && fields.containsKey("bigram")) {
                    current.bigrams.add(fields.get("bigram"));
                    current.bigramFrequencies.add(parseInt(fields.get("f"), 0));
                }
            } catch (NumberFormatException e) {
                // A malformed number skips the line.
            }
        }
        return entries;
    }

    private String[] lines() throws IOException {
        if (buffer == null) throw new IOException("Dictionary buffer not open");
        return new String(buffer, StandardCharsets.UTF_8).split("\n");
    }

    /**
     * Values cannot hold commas. A part with no '=' or starting with '=' is dropped, and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> parseFields(String line) {
        Map<String, String> fields = new HashMap<>();
        for (String part : line.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return fields;
    }

    private static int parseInt(String value, int defaultValue) {
        // A missing field yields the default. A non-numeric value throws NumberFormatException,
        // which readWordEntries catches to skip the line.
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
