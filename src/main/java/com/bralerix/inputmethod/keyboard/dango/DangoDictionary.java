/*
 * Produces emoji and word suggestions for typed text from a native suggestion engine and a local
 * emoji search index, both loaded when the object is built. getSuggestionsUnlocked asks the emoji
 * index first and fills up from the engine while fewer than ten candidates exist. It then drops
 * any candidate the DangoManager emoji filter rejects and reports those in analytics. The first
 * surviving candidate is recorded on the DangoManager singleton as the selected emoji, together
 * with the rejected records. The engine's data and required versions are copied to the same
 * singleton after a successful load, and queries normally arrive through the read-lock wrappers of
 * the base class.
 */
package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.CollectionPools.DictPaths;
import com.mibera.search.index.SearchIndex;
import com.mibera.search.index.SearchResult;
import com.sysarex.engine.SuggesterHolder;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.codec.TextEncoder;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.dango.localemoji.EmojiFilter;
import com.bralerix.inputmethod.keyboard.dango.localemoji.LocalEmojiManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DangoDictionary extends DangoDictionaryBase {

    /**
     * Start-input time of the most recent query for which the engine returned predictions.
     */
    protected long lastQueryTime = 0;

    public DangoDictionary(String indexPath, String dataPath, Locale locale, String dictType) {
        super(indexPath, dataPath, locale, dictType);
    }

    /**
     * Looks up the index and data files for the locale through DictPaths and hands their absolute
     * paths to the constructor. The constructor loads the engine and emoji index synchronously
     * through the base constructor.
     */
    public static DangoDictionary create(Context context, Locale locale, String dictType) {
        File indexFile = null;
        File dataFile = null;
        if (!FileUtils.exists(indexFile)) {
            indexFile = new File(DictPaths.getLocaleFilePath(2, 0, locale));
        }

        if (!FileUtils.exists(dataFile)) {
            dataFile = new File(DictPaths.getLocaleFilePath(100, 0, locale));
        }

        return new DangoDictionary(indexFile.getAbsolutePath(), dataFile.getAbsolutePath(), locale, dictType);
    }

    @Override
    protected int getFrequencyUnlocked(String word) {
        return -1;
    }

    /**
     * Unlike getSuggestions, this entry is not wrapped in the base-class read lock; it always uses
     * session id 0.
     */
    public ArrayList<SuggestionResult.Suggestion> suggest(WordComposer composer, String input,
                                     ProximityInfo proximityInfo, boolean blockOffensiveWords,
                                     final int[] additionalFeaturesOptions) {
        return suggestWithSplit(composer, input, proximityInfo, blockOffensiveWords, additionalFeaturesOptions, 0);
    }

    protected ArrayList<SuggestionResult.Suggestion> suggestWithSplit(WordComposer composer, String input,
                                                 ProximityInfo proximityInfo, boolean blockOffensiveWords,
                                                 final int[] additionalFeaturesOptions, int sessionId) {
        // Empty or null input returns a new empty list, not null.
        if (TextUtils.isEmpty(input)) {
            return CollectionUtils.newArrayList();
        }
        final long startTimeMillis = SystemClock.uptimeMillis();
        String key;
        ArrayList<SuggestionResult.Suggestion> suggestions = CollectionUtils.newArrayList();

        // Each round trims the last space-separated word and queries what remains, stopping at the
        // first prefix that yields anything. For "see you soon" it tries "see you", then "see".
        // The full input itself is not queried, and input with no space gives an empty list.
        while(input.contains(" ") && suggestions.isEmpty()) {
            key = input.substring(0, input.lastIndexOf(" "));
            ArrayList<SuggestionResult.Suggestion> newSuggestions = getSuggestionsUnlocked(composer, key, proximityInfo, blockOffensiveWords, additionalFeaturesOptions, sessionId);
            suggestions.addAll(newSuggestions);
            input = key;
        }
        return suggestions;
    }

    @Override
    protected void closeUnlocked() {
        // Dropping the engine makes isReady() false, so later suggestion calls return empty lists;
        // this runs under the base class's write lock.
        engine = null;

    }

    /**
     * These fields are assigned inside loadDictionary, which runs from the base constructor before
     * this class's field initializers. Giving them initializers would overwrite the loaded values.
     */
    private SuggesterHolder engine;
    /**
     * True only after engine.loadDictionary succeeded; isReady needs both this and a non-null
     * engine.
     */
    protected boolean loaded;
    /**
     * Local emoji search index; null when it failed to load, which makes predictEmojis return
     * nothing.
     */
    protected SearchIndex emojiPredictor;

    @Override
    protected void loadDictionary(String indexFile, String dataFile, Locale locale) {
        // Cleared first so a failed load leaves the dictionary not ready.
        loaded = false;
        engine = new SuggesterHolder();
        final long startTimeMillis = SystemClock.uptimeMillis();

        // The A/B flag is read once here, so a later change made by DangoManager.toggleEngineAb
        // does not affect this instance.
        loaded = engine.loadDictionary(indexFile, dataFile, DangoManager.getInstance().isEngineAb());
        if (loaded) {
            DangoManager.getInstance().dictVersion = String.valueOf(engine.getDataVersion());
            DangoManager.getInstance().engineVersion = String.valueOf(engine.getRequiredVersion());
        }
        // Loaded even when the engine failed, but getSuggestionsUnlocked only consults it while
        // isReady() is true.
        emojiPredictor = new SearchIndex();
        try {
            if (!emojiPredictor.load(LocalEmojiManager.getInstance().indexFile.getAbsolutePath())) {
                emojiPredictor = null;
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well, so an oversized index only turns emoji
            // prediction off instead of failing the whole load.
            emojiPredictor = null;
            LogUtils.logError("init local emoji error ", e);
        }
    }

    /**
     * create uses the two-file constructor, so this hook has nothing to load.
     */
    @Override
    protected void loadLocalDictionary(String resourceFile, Locale locale) {

    }

    @Override
    protected boolean shouldAutoCommitUnlocked(SuggestionResult.Suggestion suggest) {
        return false;
    }

    @Override
    protected ArrayList<SuggestionResult.Suggestion> getSuggestionsUnlocked(WordComposer composer, String input,
                                                       ProximityInfo proximityInfo, boolean blockOffensiveWords,
                                                       final int[] additionalFeaturesOptions, int sessionId) {
        final long startTimeMillis = SystemClock.uptimeMillis();
        ArrayList<SuggestionResult.Suggestion> suggestions = null;

        if (isReady() && !TextUtils.isEmpty(input)) {
            suggestions = CollectionUtils.newArrayList();
            // The input is encoded with TextEncoder and then Base64 without line breaks. encoded
            // stays null when encode returns null, and every suggestion carries it as
            // encodedInput.
            byte[] encode = TextEncoder.encode(input);
            String encoded = null;
            if (encode != null) {
                encoded = new String(Base64.encode(encode, Base64.NO_WRAP));
            }
            // Emoji predictions are added first, so they lead the list ahead of engine words.
            if (DangoManager.getInstance().isEmojiRecommendEnabled()) {
                suggestions.addAll(predictEmojis(input, encoded));
            }


            // The engine is consulted only while fewer than ten candidates exist, and it is asked
            // for up to ten.
            if (suggestions.size() < 10) {
                List<String> predict = engine.suggest(input, 10);
                if (predict != null && !predict.isEmpty()) {
                    lastQueryTime = LatinIME.instance.getStartInputTime();
                    int score = 0;
                    // The first element of the engine's list is a score, not a word: it is parsed
                    // into score and shared by every later item. Each later item i is ranked
                    // Integer.MAX_VALUE - i, so items 1, 2 and 3 get MAX-1, MAX-2 and MAX-3. That
                    // places them below the emoji predictions, which are ranked MAX.
                    for (int i = 0; i < predict.size(); i++) {
                        if (i == 0) {
                            score = Integer.parseInt(predict.get(0));
                        } else {
                            SuggestionResult.Suggestion suggestion = new SuggestionResult.Suggestion(predict.get(i), Integer.MAX_VALUE - i, score, this, -1, -1);
                            suggestion.encodedInput = encoded;
                            suggestions.add(suggestion);
                        }
                    }
                    final long time = (SystemClock.uptimeMillis() - startTimeMillis);
                } else {
                    DownloadLog.log("predict " + input + " predict emoji: null ");
                }
            }


            // Candidates the emoji filter rejects are removed from suggestions and collected here.
            // They are then reported in one analytics event as a list of emojis, each followed by
            // a comma.
            final List<EmojiFilter.EmojiRecord> filtered = new ArrayList<>();
            filterCandidates(suggestions, filtered, input);
            if (!filtered.isEmpty()) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("from", "dango");
                extra.putExtra("sentence", input);
                StringBuilder sb = new StringBuilder();
                for (EmojiFilter.EmojiRecord record : filtered) {
                    if (record != null) {
                        sb.append(record.emoji).append(",");
                    }
                }
                extra.putExtra("filtered_emojis", sb.toString());
                extra.putExtra("start_time", String.valueOf(LatinIME.instance.getStartInputTime()));
                extra.putExtra("dict_version", DangoManager.getInstance().dictVersion);
                extra.putExtra("engine_version", DangoManager.getInstance().engineVersion);
                DangoManager.putLocalEmojiInfo(extra);
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_dango", "emoji_filtered", "item", extra);
            }
            // When filtering removed every candidate, the rejected records' negative votes are
            // restored through DangoManager.
            if (suggestions.isEmpty() && !filtered.isEmpty()) {
                // restore negative votes
                DangoManager.getInstance().filterEmojis(filtered);
            }
            // Only the top candidate is remembered, together with all records rejected in this
            // call.
            if (suggestions.size() > 0) {
                SuggestionResult.Suggestion suggestion = suggestions.get(0);
                if (!TextUtils.isEmpty(suggestion.word)) {
                    rememberSentence(suggestion.word, input, filtered);
                }
            }
        } else {
            suggestions = CollectionUtils.newArrayList();
        }
        return suggestions;
    }

    /**
     * Holds the word passed to the previous rememberSentence call.
     */
    protected String lastSentence;

    /**
     * input is a suggested word and sentence is the typed text. The selection is replaced when
     * nothing is selected or when the word differs from the previous call. Repeating the same word
     * while a selection exists keeps the old record and candidates.
     */
    private void rememberSentence(String input, String sentence, List<EmojiFilter.EmojiRecord> filtered) {
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(sentence)) {
            if (DangoManager.getInstance().getSelectedEmoji() == null || !input.equals(lastSentence)) {
                DangoManager.getInstance().setSelectedEmoji(new EmojiFilter.EmojiRecord(input, sentence));
                DangoManager.getInstance().setEmojiCandidates(filtered);
            }
            lastSentence = input;
        }
    }


    /**
     * Runs only when there are candidates, the sentence is non-empty and an emoji engine exists.
     * Each non-null candidate that acceptEmoji refuses is moved into filtered. Removing through
     * the iterator keeps the loop valid while the list shrinks, and every candidate is checked,
     * words included.
     */
    private void filterCandidates(List<SuggestionResult.Suggestion> candidates,
                                  List<EmojiFilter.EmojiRecord> filtered,
                                  String sentence) {
        if (candidates.size() != 0 && !TextUtils.isEmpty(sentence) && DangoManager.getInstance().hasEmojiEngine()) {
            Iterator<SuggestionResult.Suggestion> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                SuggestionResult.Suggestion suggestion = iterator.next();
                if (suggestion != null) {
                    if (!DangoManager.getInstance().acceptEmoji(new EmojiFilter.EmojiRecord(suggestion.word, sentence))) {
                        filtered.add(new EmojiFilter.EmojiRecord(suggestion.word, sentence));
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Searches the local emoji index for up to maxEmojiCount keywords, and a missing index or a
     * thrown exception yields an empty list. Each non-empty keyword becomes a suggestion ranked
     * Integer.MAX_VALUE with score -2. The result title is attached under key_local_sentence,
     * which DangoManager.onSuggestions reads back.
     */
    private List<SuggestionResult.Suggestion> predictEmojis(String input, String encoded) {
        ArrayList<SuggestionResult.Suggestion> emojis = CollectionUtils.newArrayList();
        List<String> predict = new ArrayList<>();
        SearchResult result = null;
        
        if (emojiPredictor != null) {
            try {
                result = emojiPredictor.search(input, LocalEmojiManager.getInstance().maxEmojiCount);
                if (result != null && result.keywords != null) {
                    predict.addAll(result.keywords);
                }
            } catch (Exception e) {
                LogUtils.logError("predict exception ", e);
            }

        }
        for (int i = 0; i < predict.size(); i++) {
            String emoji = predict.get(i);
            if (!TextUtils.isEmpty(emoji)) {
                SuggestionResult.Suggestion suggestion = new SuggestionResult.Suggestion(emoji, Integer.MAX_VALUE, -2, this, -1, -1);
                suggestion.encodedInput = encoded;
                if (result != null && result.title != null) {
                    suggestion.extras.put("key_local_sentence", result.title);
                }
                emojis.add(suggestion);
            }
        }
        return emojis;
    }

    @Override
    public boolean isReady() {
        return engine != null && loaded;
    }

    @Override
    protected boolean isValidWordUnlocked(String word) {
        return false;
    }
}
