package com.android.inputmethod.latin.navigation.loader;

import android.text.TextUtils;

import com.android.inputmethod.latin.navigation.dict.NavigationUsageStore;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryInfo;
import com.bralerix.model.app.NavigationConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the navigation dictionary file. All numbers are big-endian:
 * <pre>
 * short dictVersion, short engineVersion, short dictType
 * int domainCount, then per domain: short byteLength, UTF-8 bytes, int frequency
 * int groupCount, then per domain id: short memberCount, memberCount short domain ids
 * int fixedCount, fixedCount short domain ids (always shown first when present)
 * int wordOffset, int wordLength: where the word segment lies in this file
 * word segment: a dictionary in FormatSpec's text form whose words are the domains, each with
 *   its domain id as shortcut ("word=youtube.com,f=120" then "  shortcut=3,f=120"), so a lookup
 *   of the typed text answers with domain ids
 * </pre>
 */
public class DomainCacheUtils {
    public static final short DICT_VERSION = 1;
    public static final short ENGINE_VERSION = 4;
    /** The dictType of a file written from the visited-domain queue. */
    public static final short TYPE_LOCAL = 1;

    private DomainCacheUtils() {
    }

    /** The domain as stored: trimmed, lower case, without a leading "www.". */
    public static String normalize(String domain) {
        if (domain == null) {
            return null;
        }
        String result = domain.trim().toLowerCase(Locale.ROOT);
        if (result.startsWith("www.")) {
            result = result.substring(4);
        }
        return result;
    }

    /** A big-endian int of the first four bytes. */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * Writes the navigation file from the visited-domain queue (one domain a line, oldest first).
     * A domain's frequency is localWeightBaseOffset plus its place in the queue, so newer domains
     * rank higher. Throws when the queue cannot be read or holds no domain.
     */
    public static void writeNavigationFile(File queueFile, File navigationFile,
                                           int localWeightBaseOffset) throws IOException {
        List<String> domains = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(queueFile), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String domain = normalize(line);
                if (!TextUtils.isEmpty(domain)) {
                    domains.remove(domain);
                    domains.add(domain);
                    if (domains.size() > Short.MAX_VALUE) {
                        domains.remove(0);
                    }
                }
            }
        } finally {
            reader.close();
        }
        if (domains.isEmpty()) {
            throw new IOException("No domain in " + queueFile);
        }
        int[] freqs = new int[domains.size()];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = localWeightBaseOffset + i;
        }
        byte[] bytes = toBytes(DICT_VERSION, ENGINE_VERSION, TYPE_LOCAL, domains, freqs,
                new short[domains.size()][], new short[0]);
        File temp = new File(navigationFile.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        if (!temp.renameTo(navigationFile)) {
            navigationFile.delete();
            if (!temp.renameTo(navigationFile)) {
                throw new IOException("Cannot replace " + navigationFile);
            }
        }
    }

    /**
     * The whole file for these domains: the tables, then the word segment. groups[id] lists the
     * domains offered with domain id (or is null); fixedIds are shown when nothing is typed.
     */
    public static byte[] toBytes(short dictVersion, short engineVersion, short dictType,
                                 List<String> domains, int[] freqs, short[][] groups,
                                 short[] fixedIds) throws IOException {
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(tables);
        out.writeShort(dictVersion);
        out.writeShort(engineVersion);
        out.writeShort(dictType);
        out.writeInt(domains.size());
        for (int i = 0; i < domains.size(); i++) {
            byte[] name = domains.get(i).getBytes(StandardCharsets.UTF_8);
            out.writeShort(name.length);
            out.write(name);
            out.writeInt(freqs[i]);
        }
        out.writeInt(groups.length);
        for (short[] group : groups) {
            int count = group == null ? 0 : group.length;
            out.writeShort(count);
            for (int j = 0; j < count; j++) {
                out.writeShort(group[j]);
            }
        }
        out.writeInt(fixedIds.length);
        for (short id : fixedIds) {
            out.writeShort(id);
        }
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < domains.size(); i++) {
            int freq = Math.max(0, Math.min(255, freqs[i]));
            words.append("word=").append(domains.get(i)).append(",f=").append(freq).append('\n')
                    .append("  shortcut=").append(i).append(",f=").append(freq).append('\n');
        }
        byte[] segment = words.toString().getBytes(StandardCharsets.UTF_8);
        // The two ints of the segment's place follow the tables, then the segment itself.
        int offset = out.size() + 8;
        out.writeInt(offset);
        out.writeInt(segment.length);
        out.write(segment);
        out.flush();
        return tables.toByteArray();
    }

    /**
     * Parses a navigation file. wordSegmentOffset and wordSegmentLength take the word segment's
     * offset and length, for BinaryDictionaryFile.open. Throws on a truncated or malformed file.
     */
    public static DictionaryInfo fromBytes(byte[] bytes, NavigationConfig config,
                                           NavigationUsageStore scorer) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        DictionaryInfo info = new DictionaryInfo(config, scorer);
        info.dictVersion = in.readShort();
        info.engineVersion = in.readShort();
        info.dictType = in.readShort();
        int count = in.readInt();
        if (count < 0 || count > Short.MAX_VALUE) {
            throw new IOException("Bad domain count " + count);
        }
        info.domains = new byte[count][];
        info.domainsFreq = new int[count];
        for (int i = 0; i < count; i++) {
            byte[] name = new byte[in.readUnsignedShort()];
            in.readFully(name);
            info.domains[i] = name;
            info.domainsFreq[i] = in.readInt();
            info.domainSet.add(new String(name, StandardCharsets.UTF_8));
        }
        int groupCount = in.readInt();
        if (groupCount < 0 || groupCount > count) {
            throw new IOException("Bad group count " + groupCount);
        }
        info.groupDomains = new short[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            int members = in.readUnsignedShort();
            if (members == 0) {
                continue;
            }
            short[] group = new short[members];
            short[] set = new short[members + 1];
            set[0] = (short) i;
            for (int j = 0; j < members; j++) {
                group[j] = in.readShort();
                set[j + 1] = group[j];
            }
            info.groupDomains[i] = group;
            info.groupSets.add(set);
        }
        int fixedCount = in.readInt();
        if (fixedCount < 0 || fixedCount > count) {
            throw new IOException("Bad fixed count " + fixedCount);
        }
        info.fixedIds = new short[fixedCount];
        for (int i = 0; i < fixedCount; i++) {
            info.fixedIds[i] = in.readShort();
        }
        info.wordSegmentOffset = in.readInt();
        info.wordSegmentLength = in.readInt();
        if (info.wordSegmentOffset < 0 || info.wordSegmentLength < 0
                || (long) info.wordSegmentOffset + info.wordSegmentLength > bytes.length) {
            throw new IOException("Word segment past the end");
        }
        info.loaded = true;
        info.initialized = true;
        return info;
    }
}
