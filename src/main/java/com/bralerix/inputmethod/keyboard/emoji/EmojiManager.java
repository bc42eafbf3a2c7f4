/*
 * Builds and holds the emoji keyboard's content. String-array resources are turned into EmojiKey
 * sections on one background thread, and a list of recently used emojis is kept and persisted
 * through SettingsManager. reload runs an AsyncTask whose doInBackground calls addSection,
 * buildSection and createEmojiKey into task-local lists; onPostExecute then replaces sections,
 * sectionSizes, sectionStarts and recentEmojis together, sets loaded and notifies the listeners.
 * recordRecentEmoji and saveRecent write the recent list that orderByPreferred reads back on the
 * next reload, and getInstance hands out one shared instance.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.KeyUtils;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.internal.EmojiCodepoints;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LogUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmojiManager {
    private static EmojiManager instance;
    public static boolean emojiEnabled = true;
    private static boolean bbqSupported = false;
    /**
     * Holds the String hash codes of the file names under the "emojis" asset folder, so lookups
     * match on hash rather than on the name itself. loadAssetHashes fills it lazily, and it is
     * emptied after every background load.
     */
    private static Set<Integer> loadedAssetHashes = new HashSet();
    /**
     * Indexed by the category number passed to buildSection; a 0 entry has no array, and reload
     * only passes indexes whose entry is nonzero.
     */
    private static final int[] resourceIds = new int[]{R.array.n, R.array.b, R.array.c, 0, 0, R.array.e, R.array.d, R.array.f, 0, R.array.a_, R.array.a6, R.array.a8, R.array.a5, R.array.ab, R.array.a9, R.array.aa, R.array.a7, R.array.l, R.array.m, 0, R.array.k};
    /**
     * The task now running; onPostExecute resets it to null, and reload cancels it when a new load
     * starts.
     */
    AsyncTask<Void, Void, List<EmojiKey>> loadTask;
    /**
     * After a load, index 0 is the recent list and each later entry holds one category's keys
     * without its trailing spacer key.
     */
    private List<List<EmojiKey>> sections = new ArrayList();
    private ArrayDeque<EmojiKey> recentEmojis = CollectionUtils.newArrayDeque();
    /**
     * Parallel to sections: entry 0 is the recent count, and each other entry counts a category's
     * keys plus its spacer, so it is one more than the matching sections entry.
     */
    private List<Integer> sectionSizes = new ArrayList();
    /**
     * Holds the category index each section was built from, not an offset, with 0 at the front for
     * the recent section.
     */
    private List<Integer> sectionStarts = new ArrayList();
    private boolean loaded = false;
    private EmojiLoadListener loadListener;
    private EmojiUpdateListener updateListener;
    /**
     * Set by markUpdatePending and cleared once a later successful load has called the update
     * listener.
     */
    private boolean updatePending = false;
    /**
     * One worker thread, so a new load starts only after the previous task has returned.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface EmojiLoadListener {
        void onEmojiLoaded();
    }

    public interface EmojiUpdateListener {
        void onUpdateRequested();
    }

    /**
     * Builds one key from a resource array entry and picks the path by category: 17 outputs the
     * raw string, 20 makes a sticker whose drawable is named by its position, and every other
     * category parses codepoints and looks up a styled drawable. Returns null when parsing fails
     * or when the device SDK is below the entry's minimum, and buildSection then drops the entry.
     */
    public static EmojiKey createEmojiKey(Resources resources, Context resourcesContext, String codeString, int codepageIndex, int category) {
        int icon = 0;
        String label = null;
        boolean pinned = false;
        String name = null;
        String text = null;
        // CODE_OUTPUT_TEXT marks a key that outputs text rather than a single code. getKeyText
        // relies on this value.
        int code = Key2.CODE_OUTPUT_TEXT;
        int codepage = -1;
        int epVersion = 0;
        boolean isSticker = false;
        if (category == 17) {
            // The trailing space is part of the output, and code stays CODE_OUTPUT_TEXT, so
            // getKeyText returns this text.
            text = codeString + " ";
            name = codeString;
        } else if (category == 20) {
            name = codeString;
            text = codeString + " ";
            // Position is 1-based in the name: codepageIndex 4 gives "emoji_bbq_5".
            label = "emoji_bbq_" + String.valueOf(codepageIndex + 1);
            // The label survives only if the style context has a drawable with that name;
            // otherwise label is cleared and icon stays 0.
            if (resourcesContext == null || resourcesContext.getResources() == null
                    || (icon = resourcesContext.getResources().getIdentifier(label, "drawable", resourcesContext.getPackageName())) == 0) {
                label = null;
            }
            // Sticker keys get kind 3, which keeps them out of the recent list.
            isSticker = true;
        } else {
            name = EmojiCodepoints.parseLabel(codeString, category);
            // A NumberFormatException here drops the whole entry, discarding the name already
            // parsed.
            try {
                code = EmojiCodepoints.parseCode(codeString, Key2.CODE_OUTPUT_TEXT);
                text = EmojiCodepoints.parseOutputText(codeString);
            } catch (NumberFormatException ex) {
                LogUtils.logError("parseCode failed! codeString is: " + codeString, ex);
                return null;
            }
            epVersion = EmojiCodepoints.parseMinSdkVersion(codeString);
            // This index ends up as the key's iconId.
            codepage = EmojiPopups.findEmojiIndex(code);
            // With no style package or with style "1", no drawable is looked up and label and icon
            // stay unset; the key is pinned only when bbqSupported is true.
            if (SettingsManager.emojiStylePackage == null || SettingsManager.emojiStylePackage.equals("1")) {
                if (bbqSupported) {
                    pinned = true;
                }
            } else if (code == Key2.CODE_OUTPUT_TEXT) {
                // The part before the separator is tried as a text-based icon name and the part
                // after it as a code-based fallback. An entry with no separator, or with one at
                // position 0, uses the whole parsed code string instead.
                int splitIndex = codeString.indexOf(124);
                if (splitIndex > 0) {
                    label = CodeUtils.iconNameForText(codeString.substring(0, splitIndex), SettingsManager.emojiStylePackage);
                    // Without a style context, only the bundled asset folder is checked. If
                    // "<label>.png" is listed, the label is kept with icon 0, which marks an
                    // asset-backed key; otherwise both are cleared.
                    if (resourcesContext == null || resourcesContext.getResources() == null) {
                        if (hasEmojiAsset(resources, label)) {
                            icon = 0;
                        } else {
                            label = null;
                            icon = 0;
                        }
                    } else {
                        // On a hit with the first name, icon holds the drawable id and label is
                        // cleared; when only the fallback name is found, both label and icon are
                        // kept.
                        icon = resourcesContext.getResources().getIdentifier(label, "drawable", resourcesContext.getPackageName());
                        if (icon == 0) {
                            label = CodeUtils.iconNameForCodes(codeString.substring(splitIndex + 1), SettingsManager.emojiStylePackage);
                            icon = resourcesContext.getResources().getIdentifier(label, "drawable", resourcesContext.getPackageName());
                            if (icon == 0) {
                                label = null;
                            }
                        } else {
                            // the label is only kept for the fallback drawable
                            label = null;
                        }
                    }
                } else {
                    label = CodeUtils.iconNameForCodes(EmojiCodepoints.parseCodeString(codeString), SettingsManager.emojiStylePackage);
                    if (resourcesContext == null || resourcesContext.getResources() == null) {
                        if (hasEmojiAsset(resources, label)) {
                            icon = 0;
                        } else {
                            label = null;
                            icon = 0;
                        }
                    } else {
                        icon = resourcesContext.getResources().getIdentifier(label, "drawable", resourcesContext.getPackageName());
                        if (icon == 0) {
                            label = null;
                        }
                    }
                }
            } else {
                // A single code maps straight to one icon name, followed by the same
                // context-or-asset lookup.
                label = CodeUtils.iconNameForCode(code, SettingsManager.emojiStylePackage);
                if (resourcesContext == null || resourcesContext.getResources() == null) {
                    if (hasEmojiAsset(resources, label)) {
                        icon = 0;
                    } else {
                        label = null;
                        icon = 0;
                    }
                } else {
                    icon = resourcesContext.getResources().getIdentifier(label, "drawable", resourcesContext.getPackageName());
                    if (icon == 0) {
                        label = null;
                    }
                }
            }
            // Pinning also applies under style "0"; TextUtils.equals makes a null style simply not
            // match.
            if (TextUtils.equals(SettingsManager.emojiStylePackage, "0") && bbqSupported) {
                pinned = true;
            }
        }
        // Only the codepoint path sets epVersion, so entries of categories 17 and 20 are never
        // filtered. An entry needing SDK 24 returns null on SDK 23.
        if (Build.VERSION.SDK_INT < epVersion) {
            return null;
        }
        // Argument order matters here: the drawable id goes into the emojiCode parameter and
        // codepage into iconId.
        EmojiKey key = new EmojiKey(null, name, null, icon, code, text, 0, 0, 0, 0, 0, 0, resources, codepage, pinned);
        key.setLabel(label);
        if (isSticker) {
            key.kind = 3;
        }
        return key;
    }

    public static EmojiKey createEmojiKeyFromCode(Resources resources, String unicodeString, int id) {
        // codepageIndex is -1 here, so for category 20 the sticker name becomes "emoji_bbq_0".
        return createEmojiKey(resources, SettingsManager.emojiStyleContext, unicodeString, -1, id);
    }

    /**
     * Never returns null, because every missing key, text or label becomes "". Output-text keys
     * give their output text unless KeyUtils.shouldUseLabel says to show the key label instead;
     * other keys give their label.
     */
    public static String getKeyText(Key2 key) {
        if (key == null) {
            return "";
        }
        if (key.getCode() == Key2.CODE_OUTPUT_TEXT) {
            if (key.getOutputText() == null) {
                return "";
            }
            String text = KeyUtils.shouldUseLabel(key.getOutputText()) ? key.getKeyLabel() : key.getOutputText();
            return text == null ? "" : text;
        } else if (key.getKeyLabel() != null) {
            return key.getKeyLabel();
        } else {
            return "";
        }
    }

    /**
     * The method lock and the inner block both lock EmojiManager.class, so the block adds no extra
     * exclusion.
     */
    private static synchronized List<EmojiKey> buildSection(Resources resources, Context resourcesContext, int categoryIndex) {
        List<EmojiKey> section;
        synchronized (EmojiManager.class) {
            section = new ArrayList();
            // Every category except 20 reads its array; category 20 reads it only while
            // isBbqAvailable holds, and otherwise gets the placeholder below.
            if (categoryIndex == 20 && isBbqAvailable() || categoryIndex != 20) {
                String[] array = resources.getStringArray(resourceIds[categoryIndex]);
                if (array != null) {
                    int i = 0;
                    while (i < array.length) {
                        // A null entry is reported and skipped, so one bad item does not stop the
                        // rest of the section.
                        if (array[i] != null) {
                            EmojiKey key = createEmojiKey(resources, resourcesContext, array[i], i, categoryIndex);
                            if (key != null) {
                                section.add(key);
                            }
                            i++;
                        } else {
                            LogUtils.reportException(new Exception(String.format((Locale) null, "array[i] is null in EmojiView.getKeyboard! %n i is %1$d", new Object[]{Integer.valueOf(i)})));
                            i++;
                        }
                    }
                    // The spacer is appended only to a non-empty section. addSection keeps it in
                    // the flat list and in sectionSizes but cuts it from the sections entry, so a
                    // section of 50 keys becomes 51 items here.
                    if (section.size() != 0) {
                        EmojiKey space = new EmojiKey(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0, null, -1);
                        space.kind = 0;
                        section.add(space);
                    }
                }
            } else if (!isBbqAvailable()) {
                // Reached only for category 20 when isBbqAvailable returned false; a kind 2
                // placeholder and a spacer keep the section from being empty.
                EmojiKey bbqInstaller = new EmojiKey(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0, null, -1);
                bbqInstaller.kind = 2;
                section.add(bbqInstaller);
                EmojiKey space = new EmojiKey(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0, null, -1);
                space.kind = 0;
                section.add(space);
            }
        }
        return section;
    }

    /**
     * Rebuilds the recent list from the persisted setting. For each of the first 28 stored
     * entries, in stored order, it takes the first key whose code equals an Integer entry or whose
     * output text equals a String entry, matching the forms saveRecent writes. Entries that match
     * no key are dropped, so the result can hold fewer than 28 keys.
     */
    private synchronized List<EmojiKey> orderByPreferred(List<EmojiKey> keys) {
        List<EmojiKey> ordered;
        List<Object> recentArray = KeyUtils.stringToList(SettingsManager.getEmojiRecentKeys());
        ordered = new ArrayList();
        for (int i = 0; i < 28 && i < recentArray.size(); i++) {
            Object x = recentArray.get(i);
            int target;
            if (x instanceof Integer) {
                target = ((Integer) x).intValue();
                // An Integer entry of -13 is skipped without a search.
                if (target != -13) {
                    for (EmojiKey key : keys) {
                        if (key != null && key.getCode() == target) {
                            ordered.add(key);
                            break;
                        }
                    }
                } else {
                    continue;
                }
            } else if (x instanceof String) {
                String s = (String) x;
                for (EmojiKey key : keys) {
                    if (key != null && s.equals(key.getOutputText())) {
                        ordered.add(key);
                        break;
                    }
                }
            }
        }
        return ordered;
    }

    public static boolean isBbqAvailable() {
        // The ternary yields 1 or null, so its null test is simply the equals result. The method
        // is true only while the IME instance exists, the current editor package matches the one
        // checked here, the selected style package is the one compared here and its context has
        // resources.
        return LatinIME.instance != null && LatinIME.instance.isCurrentPackage("com.bbm") && SettingsManager.emojiStylePackage != null && (SettingsManager.emojiStylePackage.equals("com.ikeyboard.emoji.BBQEmoji2") ? 1 : null) != null && SettingsManager.emojiStyleContext != null && SettingsManager.emojiStyleContext.getResources() != null;
    }

    private static boolean hasEmojiAsset(Resources resources, String assetBase) {
        // Appends ".png" to the base name, so base "x" matches an asset file named "x.png".
        return loadAssetHashes(resources).contains(Integer.valueOf((assetBase + ".png").hashCode()));
    }

    /**
     * The instance is created on the first call; the constructor reads bbqSupported once, so that
     * flag stays false until then.
     */
    public static synchronized EmojiManager getInstance() {
        EmojiManager emojiManager;
        synchronized (EmojiManager.class) {
            if (instance == null) {
                instance = new EmojiManager();
            }
            emojiManager = instance;
        }
        return emojiManager;
    }

    private EmojiManager() {
        bbqSupported = EmojiUtils.isBbqSupported();
    }

    /**
     * Lists the folder only when the cache is empty. If listing fails or finds no files, the cache
     * stays empty and the next call lists again.
     */
    private static Set<Integer> loadAssetHashes(Resources resources) {
        if (loadedAssetHashes == null) {
            loadedAssetHashes = new HashSet();
        }
        if (loadedAssetHashes.size() == 0) {
            String[] files = null;
            try {
                files = resources.getAssets().list("emojis");
            } catch (IOException e) {
                LogUtils.logException(e, false);
            }
            if (files != null) {
                for (String name : files) {
                    loadedAssetHashes.add(Integer.valueOf(name.hashCode()));
                }
            }
        }
        return loadedAssetHashes;
    }

    /**
     * Does nothing when the task was already cancelled at the call or when keys or resources are
     * null, and it skips empty sections. Otherwise each of the four lists gets one entry, which
     * keeps them aligned.
     */
    private static void addSection(List<EmojiKey> keys, List<Integer> sectionSizes, List<Integer> sectionStarts, List<List<EmojiKey>> sections, Resources resources, int categoryIndex, boolean interrupted) {
        if (!interrupted && keys != null && resources != null) {
            List<EmojiKey> newSection = buildSection(resources, SettingsManager.emojiStyleContext, categoryIndex);
            if (newSection.size() > 0) {
                keys.addAll(newSection);
                // The sublist is a view of newSection without its last item, the spacer.
                sections.add(newSection.subList(0, newSection.size() - 1));
                sectionSizes.add(Integer.valueOf(newSection.size()));
                sectionStarts.add(Integer.valueOf(categoryIndex));
            }
        }
    }

    /**
     * Forces the next hasEmojiAsset lookup to list the assets again.
     */
    public static void clearAssetHashes() {
        loadedAssetHashes.clear();
    }

    /**
     * Writes recentEmojis most recent first, storing a key's output text when it has one and its
     * code otherwise; orderByPreferred reads the same forms back.
     */
    private void saveRecent() {
        List<Object> mergedArray = CollectionUtils.newArrayList();
        for (Key2 key : this.recentEmojis) {
            if (key != null) {
                if (key.getOutputText() != null) {
                    mergedArray.add(key.getOutputText());
                } else {
                    mergedArray.add(Integer.valueOf(key.getCode()));
                }
            }
        }
        SettingsManager.setEmojiRecentKeys(KeyUtils.listToString(mergedArray));
    }

    public void reload(final Resources resources) {
        // cancel(true) interrupts the old task. Because the executor has one thread, the new task
        // waits for it, and the old one returns null at its next isCancelled check.
        if (!(this.loadTask == null || this.loadTask.isCancelled())) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new AsyncTask<Void, Void, List<EmojiKey>>() {
            List<Integer> newSizes = new ArrayList();
            List<Integer> newStarts = new ArrayList();
            // Results go into these task-local lists, so the manager's own lists stay unchanged
            // until onPostExecute.
            List<List<EmojiKey>> newSections = new ArrayList();

            @Override
            protected List<EmojiKey> doInBackground(Void... params) {
                List<EmojiKey> fullList = new ArrayList();
                this.newSizes.clear();
                this.newStarts.clear();
                this.newSections.clear();
                // Section order is fixed: category 20 comes first when the current package
                // matches, then one of two category sets picked by EmojiUtils, and 17 last.
                if (LatinIME.instance != null && LatinIME.instance.isCurrentPackage("com.bbm")) {
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 20, isCancelled());
                }
                if (EmojiUtils.useNewEmojiCategories()) {
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 9, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 10, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 11, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 13, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 12, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 14, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 15, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 16, isCancelled());
                } else {
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 1, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 6, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 2, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 5, isCancelled());
                    EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 7, isCancelled());
                }
                EmojiManager.addSection(fullList, this.newSizes, this.newStarts, this.newSections, resources, 17, isCancelled());
                EmojiManager.clearAssetHashes();
                if (isCancelled()) {
                    return null;
                }
                // Recent keys are taken from the freshly built keys, so they are the same objects
                // that appear in the sections.
                List<EmojiKey> recentEmoji = EmojiManager.this.orderByPreferred(fullList);
                // Inserting at index 0 lines the sizes and starts up with sections, where
                // onPostExecute puts the recent list first. With 12 recent keys, sectionSizes gets
                // 12 at index 0 and sectionStarts gets 0.
                this.newSizes.add(0, Integer.valueOf(recentEmoji.size()));
                this.newStarts.add(0, Integer.valueOf(0));
                if (isCancelled()) {
                    return null;
                }
                return recentEmoji;
            }

            @Override
            protected void onPostExecute(List<EmojiKey> recentEmoji) {
                // Cleared before the checks, so a failed or empty load still lets the next reload
                // start without a cancel.
                EmojiManager.this.loadTask = null;
                super.onPostExecute(recentEmoji);
                // The swap happens only with a result, at least one section and no cancel;
                // otherwise the old data stays, but loaded remains false from onPreExecute.
                if (recentEmoji != null && this.newSections.size() != 0 && !isCancelled()) {
                    EmojiManager.this.sectionSizes.clear();
                    EmojiManager.this.sectionStarts.clear();
                    EmojiManager.this.sections.clear();
                    EmojiManager.this.recentEmojis.clear();
                    EmojiManager.this.recentEmojis.addAll(recentEmoji);
                    EmojiManager.this.sections.add(recentEmoji);
                    EmojiManager.this.sections.addAll(this.newSections);
                    EmojiManager.this.sectionSizes.addAll(this.newSizes);
                    EmojiManager.this.sectionStarts.addAll(this.newStarts);
                    EmojiManager.this.loaded = true;
                    // The load listener is not cleared here, unlike in setLoadListener, so it is
                    // called again after each later load.
                    if (EmojiManager.this.loadListener != null) {
                        EmojiManager.this.loadListener.onEmojiLoaded();
                    }
                    // A pending update is delivered only once a listener is set; without one, the
                    // flag stays set for a later load.
                    if (EmojiManager.this.updateListener != null && EmojiManager.this.updatePending) {
                        EmojiManager.this.updateListener.onUpdateRequested();
                        EmojiManager.this.updatePending = false;
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the thread that called reload, so isLoaded turns false right away.
                EmojiManager.this.loaded = false;
            }
        }.executeOnExecutor(this.executor, new Void[0]);
    }

    public void recordRecentEmoji(EmojiKey key) {
        // Stickers (kind 3) are never recorded.
        if (key.kind != 3) {
            synchronized (this) {
                // Removes every equal copy before pushing to the front, so a key appears at most
                // once. With 28 keys, re-recording one leaves the count at 28, while a new key
                // makes 29 and the oldest is dropped.
                while (this.recentEmojis.remove(key)) {
                }
                this.recentEmojis.addFirst(key);
                while (this.recentEmojis.size() > 28) {
                    this.recentEmojis.removeLast();
                }
                // The list is persisted on every record, while the lock is still held.
                saveRecent();
            }
        }
    }

    /**
     * If a load has finished, the listener is called at once and dropped, so it fires a single
     * time; otherwise it stays registered and onPostExecute calls it.
     */
    public void setLoadListener(EmojiLoadListener listener) {
        this.loadListener = listener;
        if (this.loaded && this.loadListener != null) {
            this.loadListener.onEmojiLoaded();
            this.loadListener = null;
        }
    }

    public void setUpdateListener(EmojiUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Compares against a fixed list of fifteen strings, ignoring case.
     */
    public boolean isCommonEmoji(String codeString) {
        for (String code : new String[]{"\ud83d\ude02", "\ud83d\ude0d", "\u2764", "\ud83d\ude18", "\ud83d\ude2d", "\ud83d\ude0a",
                "\ud83c\udf80", "\ud83d\udc95", "\ud83d\udc9c", "\u263a", "\ud83d\ude48", "\ud83d\ude0f", "\u2601",
                "\ud83d\udc98", "\ud83d\ude01"}) {
            if (code.equalsIgnoreCase(codeString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list that onPostExecute clears and refills in place, not a copy.
     */
    public List<List<EmojiKey>> getSections() {
        return this.sections;
    }

    /**
     * Returns a copy cut to 21 keys when recent recommendation is enabled and to 28 otherwise;
     * with 25 recent keys, that gives 21 or all 25.
     */
    public List<EmojiKey> getRecentEmojis() {
        synchronized (this) {
            int recentEmojisSize;
            if (SettingsManager.isRecentRecommendationEnabled(IMEApplication.getInstance())) {
                recentEmojisSize = 21;
            } else {
                recentEmojisSize = 28;
            }
            List<EmojiKey> recentArrayList = new ArrayList();
            recentArrayList.addAll(this.recentEmojis);
            if (recentEmojisSize <= recentArrayList.size()) {
                recentArrayList = recentArrayList.subList(0, recentEmojisSize);
            }
            return recentArrayList;
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public List<Integer> getSectionSizes() {
        return this.sectionSizes;
    }

    public List<Integer> getSectionStarts() {
        return this.sectionStarts;
    }

    /**
     * Consumed by the next successful load that has an update listener.
     */
    public void markUpdatePending() {
        this.updatePending = true;
    }
}
