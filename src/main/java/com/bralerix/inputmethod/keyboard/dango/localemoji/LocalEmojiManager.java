/*
 * Learns which emojis a user puts after sentences and keeps them as indexed data. addSentences
 * splits typed text into sentences, cuts the trailing emoji characters off each one, groups them
 * into single emojis by rendered width, and queues sentence-plus-emojis records in the shared
 * synchronized sentences list. updateIndexAsync later appends that queue to dataFile on a
 * background thread. When the rebuild interval has passed or a stale index was deleted, it trims
 * the file to the newest maxSentence lines, builds indexFile with IndexBuilder and broadcasts an
 * intent. Remote AppConfig values override the tuning fields and also send that broadcast.
 */
package com.bralerix.inputmethod.keyboard.dango.localemoji;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.mibera.search.index.Header;
import com.mibera.search.index.IndexBuilder;
import com.mibera.search.index.AesCipher;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.keyboard.dango.EmojiCodes;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.EmojiRecommendationConfig;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalEmojiManager implements AppConfigManager.ConfigListener {

    private static LocalEmojiManager instance;
    //限制句子长度
    public int maxSentenceLength = 256;
    public long createIndexTime = TimeUnit.DAYS.toMillis(1);
    public int maxSentence = 5000;
    public short emojiCountThreshold = 0;
    public int maxSentenceSave = 10;
    public int maxEmojiCount = 4;
    public List<LocalEmojiData> sentences = Collections.synchronizedList(new ArrayList<LocalEmojiData>());
    private boolean indexOutdated = false;
    public long lastIndexTime = System.currentTimeMillis();
    public File indexFile;
    public File dataFile;
    public float similarityRate = 0.8f;
    public EmojiRecommendationConfig emojiConfig;
    public static float emojiWidth = -1;

    public static LocalEmojiManager getInstance() {
        if (instance == null) {
            synchronized (LocalEmojiManager.class) {
                instance = new LocalEmojiManager();
            }
        }
        return instance;
    }

    /**
     * Config is applied before anything else so the limits hold from the start; deleteStaleIndexes
     * may set indexOutdated, which forces a rebuild on the first updateIndexAsync whatever the
     * elapsed time.
     */
    public LocalEmojiManager() {
        registerConfigListener();
        deleteStaleIndexes();
        indexFile = getIndexFile();
        dataFile = new File(FileUtils.getEmojiDataDir(IMEApplication.getInstance()), "local_emoji_data");
    }

    /**
     * Removes every file in the emoji data directory whose name starts with "local_emoji_index"
     * except the current index name from getIndexFile; each deletion marks the index outdated.
     */
    public void deleteStaleIndexes() {
        File currentIndexFolder = FileUtils.getEmojiDataDir(IMEApplication.getInstance());
        if (FileUtils.exists(currentIndexFolder)) {
            File[] files = currentIndexFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (FileUtils.exists(file) && file.getName().startsWith("local_emoji_index")
                            && !file.getName().equals(getIndexFile().getName())) {
                        FileUtils.deleteFile(file);
                        indexOutdated = true;
                    }
                }
            }
        }
    }

    private void registerConfigListener() {
        AppConfigManager.getInstance().addListener(this);
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        applyConfig(appConfig);
    }

    /**
     * Ignores a null config or null emojiConfig, and applies only when the new emojiConfig is not
     * equal to the last one applied; maxEmojiCount is not taken from config. New values affect the
     * next buildIndex.
     */
    private void applyConfig(AppConfig appConfig) {
        if (appConfig != null && appConfig.emojiConfig != null){
            if (!appConfig.emojiConfig.equals(emojiConfig)) {
                emojiConfig = appConfig.emojiConfig;
                maxSentenceLength = emojiConfig.maxSentenceLength;
                maxSentence = emojiConfig.maxSentence;
                similarityRate = (float) emojiConfig.distanceSimilarityRate;
                createIndexTime = emojiConfig.createIndexTime;
                maxSentenceSave = emojiConfig.maxSentenceSave;
                // The narrowing cast keeps only the low 16 bits, so a threshold above
                // Short.MAX_VALUE becomes a different value.
                emojiCountThreshold = (short) emojiConfig.emojiCountThreshold;
                notifyIndexUpdated();
            }
        }
    }

    @Override
    public void onConfigChanged(AppConfig appConfig) {
        applyConfig(appConfig);
    }

    /**
     * Does nothing for empty text or when recommendations are unavailable; pieces of one character
     * or fewer are skipped. Example: "hi 😀. ok👍" splits into "hi 😀" and " ok👍", and each is passed
     * on.
     */
    public void addSentences(String text) {
        if (!TextUtils.isEmpty(text) && DangoManager.getInstance().isRecommendAvailable()) {
            String[] newSentences = splitSentences(text);
            for (String sentence : newSentences) {
                if (!TextUtils.isEmpty(sentence) && sentence.length() > 1) {
                    addSentence(sentence);
                }
            }
        }
    }

    private void addSentence(String sentence) {
        List<String> emojis = new ArrayList<>();
        if (TextUtils.isEmpty(sentence)){
            return;
        }
        Pair<String, char[]> emoji = splitTrailingEmojis(sentence);
        if (emoji == null){
            return;
        }
        String sentenceWithoutEmoji = emoji.first;
        // Rejects input that is all emoji (empty prefix) and prefixes longer than
        // maxSentenceLength.
        if (TextUtils.isEmpty(sentenceWithoutEmoji)
                || sentenceWithoutEmoji.length() > maxSentenceLength) {
            return;
        }
        char[] trailingEmoji = emoji.second;
        if (trailingEmoji == null || trailingEmoji.length <= 0) {
            return;
        }
        String emjoiString;
        int lastIndex = 0;
        char[] oneEmojiCodePoint;
        // Grows a window from lastIndex to i; once the window renders wider than 1.5 emoji widths,
        // it must hold the start of a second emoji, so everything except its last char is taken as
        // one emoji. If the test first passes at i = 3 for two two-char emojis, chars 0–1 become
        // the first emoji and lastIndex becomes 2.
        for (int i = 1; i <= trailingEmoji.length; i++) {
            oneEmojiCodePoint = Arrays.copyOfRange(trailingEmoji, lastIndex, i);
            if (hasEmojiChars(oneEmojiCodePoint)) {
                emjoiString = new String(Arrays.copyOfRange(trailingEmoji, lastIndex, i - 1));
                if (EmojiUtils.isValidEmoji(emjoiString)) {
                    emojis.add(emjoiString);
                }
                // lastIndex advances even when the cut piece fails isValidEmoji, so invalid pieces
                // are dropped rather than merged into the next one.
                lastIndex = i - 1;
            }
        }
        // Whatever follows the last cut is the final emoji; it gets the same validity check.
        emjoiString = new String(Arrays.copyOfRange(trailingEmoji, lastIndex, trailingEmoji.length));
        if (EmojiUtils.isValidEmoji(emjoiString)) {
            emojis.add(emjoiString);
        }
        // A sentence is queued only if at least one valid emoji was found.
        if (!emojis.isEmpty()) {
            sentences.add(new LocalEmojiData(sentenceWithoutEmoji, emojis));
        }
    }

    //检测Emoji codepoint是否是Emoji
    private static boolean hasEmojiChars(char[] endCodePoints){
        // An empty or null array counts as no emoji.
        if (endCodePoints == null || endCodePoints.length == 0) {
            return false;
        }
        return hasEmojiGlyph(new String(endCodePoints));
    }


    /**
     * 判断字符串中是否含有emoji表情.
     *
     * @param charSequence String
     * @return 如果判断成功都则返回true, 否则一律返回false.
     */
    private static boolean hasEmojiGlyph(String charSequence) {
        // Measures with a default TextPaint and caches the width of one reference emoji in the
        // static emojiWidth the first time (-1 means not yet measured). It returns true only when
        // the text is wider than 1.5 times that width, so a lone emoji returns false.
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }

        boolean emoji = false;
        TextPaint textPaint = new TextPaint();
        float inputWidth = Layout.getDesiredWidth(charSequence, textPaint);
        if (emojiWidth == -1) {
            emojiWidth = Layout.getDesiredWidth("\uD83D\uDE00", textPaint);
        }
        if (inputWidth > emojiWidth * 1.5) {
            emoji = true;
        }
        return emoji;
    }

    /**
     * Scans backward while each char passes EmojiCodes.isEmojiCodePoint, testing UTF-16 units one
     * at a time. It returns null when the last char fails, so only text ending in emoji characters
     * is kept. When every char passes, sentenceEndIndex ends at -1 and the prefix is empty.
     */
    public Pair<String, char[]> splitTrailingEmojis(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        char[] codePoints = input.toCharArray();
        int sentenceEndIndex;
        for (sentenceEndIndex = codePoints.length - 1; sentenceEndIndex >= 0; sentenceEndIndex--) {
            if (!EmojiCodes.isEmojiCodePoint(codePoints[sentenceEndIndex])) {
                break;
            }
        }
        if (sentenceEndIndex == codePoints.length - 1){
            return null;
        }
        char[] emojiEndCodePoints = Arrays.copyOfRange(codePoints, sentenceEndIndex + 1, codePoints.length);
        return new Pair<>(new String(Arrays.copyOfRange(codePoints, 0, sentenceEndIndex + 1)), emojiEndCodePoints);
    }

    /**
     * One queued record: the sentence without its trailing emojis and the emojis in the order they
     * appeared.
     */
    public static class LocalEmojiData {
        public String sentence;
        public List<String> emojis;

        public LocalEmojiData (String sentence, List<String> emojis) {
            this.sentence = sentence;
            this.emojis = emojis;
        }

        @Override
        public String toString() {
            return "LocalEmojiData{" +
                    "sentence='" + sentence + '\'' +
                    ", emojis=" + emojis +
                    '}';
        }
    }

    /**
     * Its name must stay the one deleteStaleIndexes spares, or the current index would be deleted
     * at startup.
     */
    public File getIndexFile() {
        return new File(FileUtils.getEmojiDataDir(IMEApplication.getInstance()), "local_emoji_index2");
    }


    public void updateIndexAsync() {
        // With recommendations off, queued records are discarded and nothing is saved or rebuilt.
        if (!DangoManager.getInstance().isRecommendAvailable()) {
            sentences.clear();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bundle eventBundle = new Bundle();

                long saveSentenceBegin = SystemClock.elapsedRealtime();
                // Queued records are appended only once more than maxSentenceSave (default 10) are
                // waiting; smaller batches wait for a later call or a rebuild.
                if (sentences.size() > maxSentenceSave) {
                    saveSentences();
                }
                long saveSentenceEnd = SystemClock.elapsedRealtime();
                eventBundle.putLong("save_sentence_time", saveSentenceEnd - saveSentenceBegin);

                // Rebuilds when createIndexTime (default one day) has passed since lastIndexTime,
                // which starts at construction, or after a stale index was deleted. The flag is
                // cleared before the work, so a failed build is not retried until the interval
                // passes.
                if (System.currentTimeMillis() - lastIndexTime > createIndexTime || indexOutdated){
                    indexOutdated = false;
                    // Flushes any remaining records so the new index covers them.
                    if (sentences.size() > 0) {
                        saveSentences();
                    }
                    long checkFileBegin = SystemClock.elapsedRealtime();
                    // Its only lasting effect is trimming dataFile to maxSentence lines before
                    // indexing; the timing is logged as check_file_size.
                    loadSentences();
                    long checkFileEnd = SystemClock.elapsedRealtime();
                    eventBundle.putLong("check_file_size", checkFileEnd - checkFileBegin);

                    long indexTimeBegin = SystemClock.elapsedRealtime();
                    buildIndex();
                    long indexTimeEnd = SystemClock.elapsedRealtime();
                    eventBundle.putLong("index_time", indexTimeEnd - indexTimeBegin);
                    // Set even when buildIndex caught an error, so the next attempt waits a full
                    // interval.
                    lastIndexTime = System.currentTimeMillis();
                }
                // Logged on every call that reaches the thread, with whichever timings were
                // recorded.
                AnalyticsTracker.getInstance().logEventTargets("local_emoji", eventBundle, 4);
            }
        }.start();
    }

    /**
     * The similarity rate and emoji count threshold go into the index header. On success the
     * broadcast tells listeners to reload; on any exception or OutOfMemoryError the error is
     * logged to Crashlytics and no broadcast is sent.
     */
    private synchronized void buildIndex() {
        IndexBuilder indexBuilder = new IndexBuilder();
        Header header = new Header();
        header.scale = similarityRate;
        header.limit = emojiCountThreshold;
        try {
            indexBuilder.build(dataFile .getAbsolutePath(), indexFile.getAbsolutePath(), header);
            notifyIndexUpdated();
        } catch (Exception | OutOfMemoryError e) {
            Crashlytics.log("create index for emoji error " + e.getMessage());
        }
    }

    /**
     * Splits on runs of one or more '.', '!', '?' or newline. Pattern.split drops trailing empty
     * strings, but a leading empty string stays, and addSentences skips it.
     */
    private static final java.util.regex.Pattern SENTENCE_END = java.util.regex.Pattern.compile("[.!?\\n]+");

    private String[] splitSentences(String text) {
        return SENTENCE_END.split(text);
    }

    private void notifyIndexUpdated() {
        // Sent after a config change and after each successful index build.
        Intent intent = new Intent("com.kikatech.ime.indian.dictionarypack.aosp.newdict");
        IMEApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Reads every non-empty line of dataFile. A missing file throws, and the exception is only
     * printed.
     */
    private synchronized void loadSentences() {
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            List<String> result = new ArrayList<>();
            fis = new FileInputStream(dataFile);
            br = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    result.add(line);
                }
            }
            fis.close();
            br.close();
            if (result.size() > maxSentence) {
                writeLatestSentences(result);
            }

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeLatestSentences(List<String> sameDataList) {
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // Opening without append truncates dataFile, so the kept lines replace the whole file;
            // they are already encoded, so they are written back as read.
            fos = new FileOutputStream(dataFile);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            // Starts at size minus maxSentence so only the newest lines remain, in their original
            // order.
            for (int i = sameDataList.size() > maxSentence ? sameDataList.size() - maxSentence : 0;
                 i < sameDataList.size(); i++){
                bw.write(sameDataList.get(i));
                bw.newLine();
            }
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Appends one line per queued record, each passed through AesCipher.encryptToHex. Only the
     * first emoji of each record is stored.
     */
    private synchronized void saveSentences() {
        BufferedWriter bw = null;
        try {
            AesCipher coder = new AesCipher();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile, true)));
            // Works on a snapshot so records added by other threads during the write are not
            // removed by removeAll and get saved by a later call. Records that fail the check
            // below are still removed.
            List<LocalEmojiData> pending = new ArrayList<>(sentences);
            for (int i = 0; i < pending.size(); i++) {
                LocalEmojiData data = pending.get(i);
                if (data != null && !TextUtils.isEmpty(data.sentence) && data.emojis != null && data.emojis.size() > 0){
                    // Each line encodes the sentence and its first emoji joined by the "@#@#"
                    // separator.
                    bw.write(coder.encryptToHex(data.sentence + "@#@#" + data.emojis.get(0)));
                    bw.newLine();
                }
            }
            bw.flush();
            // The written entries are removed from the pending list only after a successful flush.
            // On an exception they are kept and the same entries may be appended again later.
            sentences.removeAll(pending);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
