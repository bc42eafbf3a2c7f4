/*
 * Keeps a per-sentence vote table that decides whether an emoji may be recommended for that
 * sentence. Each vote change reads a sentence's entry, decodes it with decodeMap, adjusts one
 * emoji's count and writes it back through encodeMap. init must run first: it loads the config,
 * subscribes to config changes, then reads the cache file and removes other files with the same
 * name prefix. Until the cache exists isEnabled is false, votes are ignored and canRecommend
 * allows everything. saveFilterAsync writes a snapshot to disk at most once per
 * SAVE_INTERVAL_MILLIS.
 */
package com.bralerix.inputmethod.keyboard.dango.localemoji;

import android.text.TextUtils;

import com.app.config.FeatureFlags;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.EmojiRecommendFilterConfig;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EmojiFilter implements AppConfigManager.ConfigListener {

    /**
     * One day; saveFilterAsync skips saving until this long has passed since lastSaveTime.
     */
    public static final long SAVE_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    // sentence bytes -> encoded "emoji,vote;" entries
    private BoundedLinkedHashMap<ByteArrayWrapper, byte[]> cache;
    private EmojiRecommendFilterConfig config = new EmojiRecommendFilterConfig();
    /**
     * 0 means never saved, so the first saveFilterAsync call passes the interval check.
     */
    private long lastSaveTime = 0;

    /**
     * Config is loaded before the filter so that loadFilter hands the configured maxSentence to
     * the cache.
     */
    public void init() {
        if (FeatureFlags.emojiRecommendEnabled) {
            loadConfig();
            loadFilter();
        }
    }

    /**
     * Appends each char's hex code without padding, e.g. "A\n" becomes "41a"; EmojiRecord.toString
     * uses it for the emoji.
     */
    public static String toHex(String in) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            sb.append(Integer.toHexString((int) in.charAt(i)));
        }
        return sb.toString();
    }

    private void loadConfig() {
        if (isFeatureEnabled()) {
            final AppConfig appConfig = AppConfigManager.getInstance().getConfig();
            if (appConfig != null && appConfig.emojiRecommendFilterConfig != null) {
                config = appConfig.emojiRecommendFilterConfig;

            }
            // The listener is registered only when the feature is on, even if no filter config was
            // present yet.
            AppConfigManager.getInstance().addListener(this);
        }
    }

    public static File getCacheFile() {
        return new File(FileUtils.getFilterDir(IMEApplication.getAppContext()), "emoji_filter_1");
    }

    /**
     * Parses the "emoji,vote;" format, e.g. "a,2;b,-1;" gives {a=2, b=-1}. Null or empty input
     * gives an empty map.
     */
    public Map<String, Short> decodeMap(byte[] in) {
        Map<String, Short> out = new HashMap<>();
        if (in == null || in.length == 0) {
            return out;
        }

        String data = new String(in);
        String[] entryList = data.split(";");
        if (entryList.length == 0) {
            return out;
        }

        for (String entry : entryList) {
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            String[] pairList = entry.split(",");
            // Entries without exactly one comma, without a key, or with a vote NumberUtils does
            // not accept as a number are skipped.
            if (pairList.length != 2 || TextUtils.isEmpty(pairList[0]) || !org.apache.commons.lang3.math.NumberUtils.isCreatable(pairList[1])) {
                continue;
            }
            out.put(pairList[0], Short.valueOf(pairList[1]));
        }

        return out;
    }

    @Override
    public void onConfigChanged(AppConfig appConfig) {
        // A config equal to the current one is ignored. A different one replaces it and passes its
        // maxSentence to the loaded cache.
        if (appConfig != null && appConfig.emojiRecommendFilterConfig != null) {
            if (!appConfig.emojiRecommendFilterConfig.equals(config)) {
                config = appConfig.emojiRecommendFilterConfig;
                if (cache != null) {
                    cache.setMaxSize(config.maxSentence);
                }
            }
        }
    }

    /**
     * For each record whose emoji already has a vote, the vote moves one step back up, e.g. -3
     * becomes -2, and a vote of -1 is removed entirely. Records whose emoji has no entry leave the
     * cache untouched.
     */
    public void restoreNegativeVotes(List<EmojiRecord> emojiRecords) {
        if (emojiRecords.isEmpty() || !isEnabled()) {
            return;
        }

        for (int i = 0; i < emojiRecords.size(); i++) {
            EmojiRecord emojiRecord = emojiRecords.get(i);

            if (emojiRecord == null || TextUtils.isEmpty(emojiRecord.emoji) || TextUtils.isEmpty(emojiRecord.sentence)) {
                continue;
            }

            byte[] expect = emojiRecord.sentence.getBytes();
            byte[] value = cache.get(new ByteArrayWrapper(expect));
            Map<String, Short> map = decodeMap(value);
            if (map.containsKey(emojiRecord.emoji)) {
                int vote = map.get(emojiRecord.emoji);
                if (vote == -1) {
                    map.remove(emojiRecord.emoji);
                } else {
                    map.put(emojiRecord.emoji, (short) (vote + 1));
                }
                cache.put(new ByteArrayWrapper(expect), encodeMap(map));
            }
        }
    }

    /**
     * The inverse of decodeMap; an empty or null map encodes to zero bytes rather than being
     * removed from the cache.
     */
    public byte[] encodeMap(Map<String, Short> map) {
        if (map == null || map.size() == 0) {
            return new byte[0];
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Short> entry : map.entrySet()) {
            sb.append(entry.getKey()).append(",").append(entry.getValue()).append(";");
        }

        return sb.toString().getBytes();
    }

    /**
     * Returns true when the filter is disabled, so recommendations are not blocked before the
     * cache is loaded.
     */
    public boolean canRecommend(EmojiRecord emojiRecord) {
        if (!isEnabled()) {
            return true;
        }
        if (emojiRecord.isEmpty() || TextUtils.isEmpty(emojiRecord.sentence) || TextUtils.isEmpty(emojiRecord.emoji)) {
            return false;
        }

        // 当前设计表格显示的核心是没有的可以进表格，有的如果投票>=0可以显示，否则不显示
        byte[] expect = emojiRecord.sentence.getBytes();
        byte[] value = cache.get(new ByteArrayWrapper(expect));
        Map<String, Short> map = decodeMap(value);
        return !map.containsKey(emojiRecord.emoji) || map.get(emojiRecord.emoji) >= 0;
    }

    /**
     * A new emoji starts at emojiPositiveNumber. An existing vote grows by that amount but is
     * capped at emojiMaxPositiveNumber, e.g. a vote of 4 with a step of 2 and a cap of 5 becomes
     * 5.
     */
    public void addPositiveVote(EmojiRecord emojiRecord) {
        if (emojiRecord.isEmpty() || !isEnabled()) {
            return;
        }

        byte[] expect = emojiRecord.sentence.getBytes();

        final Map<String, Short> map;
        if (!cache.containsKey(new ByteArrayWrapper(expect))) {
            // first
            map = new HashMap<>();
            map.put(emojiRecord.emoji, (short) config.emojiPositiveNumber);
        } else {
            byte[] value = cache.get(new ByteArrayWrapper(expect));
            map = decodeMap(value);
            if (map.containsKey(emojiRecord.emoji)) {
                final int vote = map.get(emojiRecord.emoji);
                if (vote + config.emojiPositiveNumber > config.emojiMaxPositiveNumber) {
                    map.put(emojiRecord.emoji, (short) config.emojiMaxPositiveNumber);
                } else {
                    map.put(emojiRecord.emoji, (short) (vote + config.emojiPositiveNumber));
                }
            } else {
                map.put(emojiRecord.emoji, (short) config.emojiPositiveNumber);
            }
        }
        cache.put(new ByteArrayWrapper(expect), encodeMap(map));
    }

    /**
     * Requires the feature flag, a loaded cache and a positive maxSentence; every vote method and
     * canRecommend check it first.
     */
    public boolean isEnabled() {
        return isFeatureEnabled() && cache != null && config.maxSentence > 0;
    }

    /**
     * A new emoji starts at emojiNegativeNumber. For an existing vote, above 1 drops by one (3
     * becomes 2), exactly 1 is removed, 0 becomes emojiNegativeNumber, and negative votes are left
     * unchanged.
     */
    public void addNegativeVote(EmojiRecord emojiRecord) {
        if (emojiRecord.isEmpty() || !isEnabled()) {
            return;
        }

        byte[] expect = emojiRecord.sentence.getBytes();

        final Map<String, Short> map;
        if (!cache.containsKey(new ByteArrayWrapper(expect))) {
            // first
            map = new HashMap<>();
            map.put(emojiRecord.emoji, (short) config.emojiNegativeNumber);
        } else {
            byte[] value = cache.get(new ByteArrayWrapper(expect));
            map = decodeMap(value);
            if (map.containsKey(emojiRecord.emoji)) {
                final int vote = map.get(emojiRecord.emoji);
                if (vote > 1) {
                    map.put(emojiRecord.emoji, (short) (vote - 1));
                } else if (vote == 1) {
                    map.remove(emojiRecord.emoji);
                } else if (vote == 0) {
                    map.put(emojiRecord.emoji, (short) config.emojiNegativeNumber);
                }
            } else {
                map.put(emojiRecord.emoji, (short) config.emojiNegativeNumber);
            }
        }
        cache.put(new ByteArrayWrapper(expect), encodeMap(map));
    }

    public boolean isFeatureEnabled() {
        return FeatureFlags.emojiRecommendEnabled;
    }

    /**
     * Removes every file whose name starts with emoji_filter_ except the current emoji_filter_1,
     * so only the file read by loadFilter is kept.
     */
    public void deleteOldCaches() {
        File dir = FileUtils.getFilterDir(IMEApplication.getAppContext());
        if (!FileUtils.exists(dir)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (FileUtils.exists(file) && file.getName().startsWith("emoji_filter_") && !file.getName().equals("emoji_filter_1")) {
                FileUtils.deleteFile(file);
            }
        }
    }

    public static class EmojiRecord {
        public String emoji;
        public String sentence;

        public EmojiRecord(String emoji, String sentence) {
            this.emoji = emoji;
            this.sentence = sentence;
        }

        /**
         * Counts as empty when either field is empty; the vote methods return early for such
         * records.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(sentence) || TextUtils.isEmpty(emoji);
        }

        @Override
        public String toString() {
            return "Emoji{" +
                    "sentence='" + sentence + '\'' +
                    ", emoji='" + toHex(emoji) + '\'' +
                    '}';
        }
    }

    /**
     * Deletes other filter files first, then reads the cache. A missing or unreadable file gives
     * null, which is replaced with an empty cache, so isEnabled can become true.
     */
    public void loadFilter() {
        if (isFeatureEnabled()) {
            deleteOldCaches();
            long t1 = System.currentTimeMillis();
            cache = (BoundedLinkedHashMap<ByteArrayWrapper,byte[]>) FileUtils.readObject(getCacheFile());
            if (cache == null) {
                cache = new BoundedLinkedHashMap<>();
            }
            cache.setMaxSize(config.maxSentence);
        }
    }

    /**
     * Skips saving when the filter is disabled, the cache is empty or less than a day has passed
     * since the last save.
     */
    public void saveFilterAsync() {
        if (isEnabled() && System.currentTimeMillis() - lastSaveTime >= SAVE_INTERVAL_MILLIS && cache != null && cache.size() != 0) {
            // The write runs on a background thread, so it gets a copy of the cache while the live
            // map keeps changing on the caller's thread.
            final BoundedLinkedHashMap<ByteArrayWrapper,byte[]> map = new BoundedLinkedHashMap<>();
            map.putAll(cache);
            new Thread("save emoji filter") {
                @Override
                public void run() {
                    // lastSaveTime is set when the thread starts, not when the write finishes.
                    lastSaveTime = System.currentTimeMillis();
                    super.run();
                    long t1 = System.currentTimeMillis();
                    FileUtils.writeObject(map, getCacheFile());
                }
            }.start();
        }
    }
}
