/*
 * Keeps sticker groups on disk and decides when sticker suggestions appear for the focused editor.
 * Groups are read from and written to one local JSON file through LoganSquare, and tag queries
 * reuse an in-memory copy of that list for up to an hour before reading the file again. Per-tag
 * counters and an exclusion set limit repeated suggestions for the same word.
 * updateSuggestionState combines the cached feature flag, the editor's input type, a per-package
 * rule table and the user setting into suggestionActive, and showSuggestionPop hands the matching
 * rule to the sticker popup. Two AsyncTasks move saving and loading off the main thread.
 */
package com.bralerix.launch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.util.SparseArrayCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.remotecfg.config.ConfigManager;
import com.app.config.FeatureFlags;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.StickerPack;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.popup.StickerPopup;
import com.bralerix.model.Sticker2;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Sticker2Manager {

    /**
     * Rules keyed by editor package name. Only packages listed here can get suggestions, because
     * updateSuggestionState requires a rule. The map is filled once in the static initializer and
     * not changed afterwards.
     */
    private static final Map<String, PackageRule> PACKAGE_RULES = new HashMap<>();
    /**
     * Guards the cached groups, the load time, both tag collections and every read or write of the
     * local groups file. Java monitors are reentrant, so the locked methods can call each other,
     * as queryStickersByTag does with loadAllGroups and cacheGroups.
     */
    private final Object lock = new Object();
    private static Sticker2Manager instance;
    /**
     * Result of the last updateSuggestionState call, read through isSuggestionActive.
     */
    private boolean suggestionActive = false;
    /**
     * Only reassigned when the gif-emoji input checks pass, so after a password or phone field it
     * keeps whatever an earlier text field set.
     */
    private boolean packageSupported = false;
    /**
     * Copy of the remote feature flag. It stays false until refreshGifEmojiState runs, and while
     * false no suggestion can become active.
     */
    private boolean gifEmojiEnabled = false;
    /**
     * Null until the first isSuggestionEnabled call loads the stored preference, or until
     * setSuggestionEnabled sets it directly.
     */
    private Boolean suggestionSetting = null;
    private boolean suggestionSkipped = false;
    /**
     * Starts empty, so the first tag query reads the disk whatever lastLoadTime holds.
     */
    private final List<Sticker2.StickerGroup> cachedGroups = new ArrayList<>();
    /**
     * Elapsed-realtime milliseconds of the last cacheGroups call; the one-hour freshness window in
     * queryStickersByTag is measured from it.
     */
    private long lastLoadTime = 0;
    /**
     * Keys are String.hashCode of the trimmed, lowercased tag, so tags with equal hash codes share
     * one counter. Values come from countTag.
     */
    private final SparseArrayCompat<Integer> tagCounts = new SparseArrayCompat<>();
    /**
     * Uses the same hash keys as tagCounts. A tag in here is never counted or searched.
     */
    private final Set<Integer> excludedTags = new HashSet<>();

    static {
        // A minVersion of 0 lets any installed version pass the version check in
        // updateSuggestionState.
        PACKAGE_RULES.put("com.facebook.orca", new PackageRule("com.facebook.orca", 0, 0));
        PACKAGE_RULES.put("com.whatsapp", new PackageRule("com.whatsapp", 0, 0));
        // setIconSize returns the rule itself, so the override chains onto the constructor. Rules
        // without it keep the default size of 64.
        PACKAGE_RULES.put("com.facebook.katana",
                new PackageRule("com.facebook.katana", 0, 0).setIconSize(48));
        PACKAGE_RULES.put("org.telegram.messenger", new PackageRule("org.telegram.messenger", 0, 0));
        PACKAGE_RULES.put("com.google.android.talk", new PackageRule("com.google.android.talk", 0, 0));
        PACKAGE_RULES.put("com.twitter.android", new PackageRule("com.twitter.android", 0, 0));
        PACKAGE_RULES.put("com.google.android.apps.plus",
                new PackageRule("com.google.android.apps.plus", 0, 0));
        PACKAGE_RULES.put("com.google.android.apps.messaging",
                new PackageRule("com.google.android.apps.messaging", 0, 0));
        PACKAGE_RULES.put("com.bbm", new PackageRule("com.bbm", 0, 0));
        PACKAGE_RULES.put("com.kikatech.ime.indian",
                new PackageRule("com.kikatech.ime.indian", 0, 0).setIconSize(16));
        PACKAGE_RULES.put("com.android.mms",
                new PackageRule("com.android.mms", 0, Integer.MAX_VALUE));
        PACKAGE_RULES.put("com.facebook.lite",
                new PackageRule("com.facebook.lite", 0, Integer.MAX_VALUE));
        PACKAGE_RULES.put("com.samsuing.android.messaging",
                new PackageRule("com.samsuing.android.messaging", 0, Integer.MAX_VALUE));
        // With minVersion Integer.MAX_VALUE, the check in updateSuggestionState passes only for a
        // version code of exactly Integer.MAX_VALUE. These packages therefore count as supported
        // while suggestionActive stays false for ordinary versions.
        PACKAGE_RULES.put("jp.naver.line.android",
                new PackageRule("jp.naver.line.android", Integer.MAX_VALUE, Integer.MAX_VALUE));
        PACKAGE_RULES.put("com.tencent.mobileqq",
                new PackageRule("com.twitter.android", Integer.MAX_VALUE, Integer.MAX_VALUE));
        PACKAGE_RULES.put("com.tencent.mm",
                new PackageRule("com.tencent.mm", Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    /**
     * Creates the single shared instance on the first call, under the class lock so that two
     * threads cannot each build one.
     */
    public static Sticker2Manager getInstance() {
        synchronized (Sticker2Manager.class) {
            if (instance == null) {
                synchronized (Sticker2Manager.class) {
                    instance = new Sticker2Manager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the flag fresh on every call, unlike the gifEmojiEnabled field, which changes only
     * when refreshGifEmojiState runs.
     */
    public static boolean isGifEmojiEnabled() {
        return FeatureCheck.isEnabled(IMEApplication.getInstance(), "dp_gif_emoji", FeatureFlags.gifEmojiDefault);
    }

    /**
     * Builds the built-in group list used by LoadGroupsTask. It holds one group, and only its key,
     * name and icons are set.
     */
    private static List<Sticker2.StickerGroup> createDefaultGroups() {
        List<Sticker2.StickerGroup> stickerGroups = new ArrayList<>();
        Sticker2.StickerGroup group1 = new Sticker2.StickerGroup();
        group1.key = "1";
        group1.name = "Kmoji";
        group1.icon = "http://cdn.stickers.example/sticker_partnerKMOJI2/icon.png";
        group1.iconBig = "http://cdn.stickers.example/sticker_partnerKMOJI2/icon_big.png";
        stickerGroups.add(group1);
        return stickerGroups;
    }

    /**
     * Records one more sighting of a tag and returns the new count: -1 if the tag is excluded, 0
     * the first time, then 1, 2 and so on. Example: three calls for "Love " store 0, 1 and 2 under
     * the hash of "love". Once the count is 2, queryStickersByTag stops searching that tag.
     */
    public int countTag(String tag) {
        synchronized (lock) {
            int result;
            // Trims and lowercases before hashing so that "Cat" and " cat" share a key. The tag
            // must not be null.
            int tagIdp = tag.trim().toLowerCase().hashCode();
            if (excludedTags.contains(tagIdp)) {
                result = -1;
                if (LogUtils.isLoggable("Sticker2")) {
                    Log.v("Sticker2", String.format("tag(%1$s) is in exclude list", tag));
                }
            } else {
                Integer count = tagCounts.get(tagIdp);
                // A missing entry becomes 0 rather than 1, so a tag stays searchable after its
                // first two sightings.
                result = count == null ? 0 : count + 1;
                tagCounts.put(tagIdp, result);
                if (LogUtils.isLoggable("Sticker2")) {
                    Log.v("Sticker2",
                            String.format("add tag(%1$s) to not sent list, count %2$s", tag, result));
                }
            }
            return result;
        }
    }

    /**
     * Reads every stored group from the local info file. It returns an empty list when the file is
     * missing or fails to parse. A new list is built on each call, so callers may change it.
     */
    public List<Sticker2.StickerGroup> loadAllGroups(Context context) {
        synchronized (lock) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", "queryAll->load sticker2 groups from disk");
            }
            long start = SystemClock.elapsedRealtime();
            File localInfoFile = FileUtils.getFile(context, ".sticker2_local_info");
            List<Sticker2.StickerGroup> groups = new ArrayList<>();
            if (FileUtils.exists(localInfoFile)) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(localInfoFile);
                    // parseList completes before addAll, so a parse error leaves the list empty
                    // rather than half filled.
                    groups.addAll(LoganSquare.parseList(fileInputStream, Sticker2.StickerGroup.class));
                } catch (Exception e) {
                    // Errors are logged and swallowed, so callers cannot tell a broken file from a
                    // missing one.
                    LogUtils.logException("Sticker2", e, false);
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("queryAll->done, size [%1$s], cost [%2$s]", groups.size(),
                                SystemClock.elapsedRealtime() - start));
            }
            return groups;
        }
    }

    /**
     * Returns every sticker that has a tag equal to the given one, ignoring case. It returns null
     * when the tag is blank, excluded, or its countTag count has reached 2. It returns an empty
     * list when the tag is allowed but nothing matches. Each sticker is added at most once, even
     * if several of its tags match.
     */
    public List<Sticker2> queryStickersByTag(Context context, String tag) {
        long startTime = SystemClock.elapsedRealtime();
        List<Sticker2> results = null;
        tag = tag.trim().toLowerCase();

        if (!TextUtils.isEmpty(tag)) {
            int tagIdp = tag.hashCode();
            boolean allowed;
            synchronized (lock) {
                // tagCounts.get with a default of 0 treats a tag never passed to countTag as
                // allowed.
                allowed = !excludedTags.contains(tagIdp) && tagCounts.get(tagIdp, 0) < 2;
            }
            if (allowed) {
                results = new ArrayList<>();
                List<Sticker2.StickerGroup> groups;
                // check cache
                synchronized (lock) {
                    // Reuses the cached copy when it is at most one hour old (60 * 60 * 1000 =
                    // 3,600,000 ms) and not empty; an empty copy reloads the file on every query.
                    // saveGroup and updateGroup do not touch this copy, so queries can see the
                    // older groups until it expires.
                    if (SystemClock.elapsedRealtime() - lastLoadTime <= 60 * 60 * 1000
                            && cachedGroups.size() > 0) {
                        // Copies the list so the search loop below can run without the lock while
                        // cacheGroups replaces the shared list.
                        groups = new ArrayList<>(cachedGroups);
                    } else {
                        // Both calls take lock again, and reentrancy keeps this from blocking.
                        groups = loadAllGroups(context);
                        cacheGroups(groups);
                    }
                }
                if (groups != null && groups.size() > 0) {
                    for (Sticker2.StickerGroup group : groups) {
                        List<Sticker2> stickers = group.stickers;
                        if (stickers != null && stickers.size() > 0) {
                            for (Sticker2 sticker : stickers) {
                                if (sticker.tags != null && sticker.tags.size() > 0) {
                                    for (String tg : sticker.tags) {
                                        // Only the sticker's tag is lowercased here. The query tag
                                        // was already trimmed and lowercased, but sticker tags are
                                        // not trimmed, so "cat " does not match "cat".
                                        if (TextUtils.equals(tg.toLowerCase(), tag)) {
                                            results.add(sticker);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                long costTime = SystemClock.elapsedRealtime() - startTime;
                if (LogUtils.isLoggable("Sticker2")) {
                    Log.v("Sticker2", String
                            .format("queryStickersByTag-%1$s, cost %2$s, size=%3$s", tag, costTime,
                                    results.size()));
                }
            } else {
                if (LogUtils.isLoggable("Sticker2")) {
                    Log.v("Sticker2", "tag is in exclude tags, ignore!");
                }
            }
        }
        return results;
    }

    /**
     * Recomputes packageSupported and suggestionActive for a newly focused editor. Call
     * refreshGifEmojiState first: while gifEmojiEnabled is false, rule stays null and
     * suggestionActive ends up false.
     */
    public void updateSuggestionState(Context context, EditorInfo editor,
            int keyboardState) {
        // The class checks are bit masks. TYPE_CLASS_TEXT is 1 and TYPE_CLASS_PHONE is 3, so a
        // phone field (3 & 1 == 1) passes the text test and needs the separate phone test to be
        // rejected.
        boolean supportGifEmoji = gifEmojiEnabled
                && (editor.inputType & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT
                && !InputTypeUtils.isPasswordInputType(editor.inputType)
                && !InputTypeUtils.isVisiblePasswordInputType(editor.inputType) && (editor.inputType
                & InputType.TYPE_CLASS_PHONE) != InputType.TYPE_CLASS_PHONE;
        PackageRule rule = null;
        if (supportGifEmoji) {
            rule = PACKAGE_RULES.get(editor.packageName);
            packageSupported = rule != null;
        }

        // packageSupported can be left over from an earlier editor, so this can be true while rule
        // is null. The rule != null test below then keeps suggestionActive false.
        boolean eligible = packageSupported
                && keyboardState != 2
                && (editor.inputType & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && (editor.inputType & InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                && !InputTypeUtils.isUriInputType(editor.inputType) && isSuggestionEnabled();

        if (eligible) {
            // Example: a rule with minVersion 0 and an installed version code of 120 passes. A
            // rule with minVersion Integer.MAX_VALUE fails for that same version.
            suggestionActive = !TextUtils.isEmpty(editor.packageName) && rule != null
                    && PackageUtils.getVersionCode(context, editor.packageName) >= rule.minVersion;
        } else {
            suggestionActive = false;
        }
    }

    /**
     * Passes the pack, the editor's package name and, when one exists, its PackageRule to the
     * sticker popup under parameter keys 0, 1 and 2. Packages without a rule get no key 2.
     */
    public void showSuggestionPop(StickerPack stickerPack, EditorInfo editorInfo) {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "show suggestion pop");
        }
        KeyboardPanelParams params = new KeyboardPanelParams();
        params.put(0, stickerPack);
        params.put(1, editorInfo.packageName);
        if (PACKAGE_RULES.containsKey(editorInfo.packageName)) {
            params.put(2, PACKAGE_RULES.get(editorInfo.packageName));
        }
        PopupManager.getInstance().show(StickerPopup.class, params);
    }

    /**
     * Replaces the cached copy with the given groups and restarts the one-hour freshness window.
     * The elements are copied into the cache's own list, so later adds or removals on the argument
     * do not reach it.
     */
    public void cacheGroups(List<Sticker2.StickerGroup> groups) {
        synchronized (lock) {
            cachedGroups.clear();
            cachedGroups.addAll(groups);
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    public void setSuggestionSkipped(boolean skipped) {
        suggestionSkipped = skipped;
    }

    /**
     * Adds the group at the front of the stored list unless a stored group already has the same
     * key. A duplicate key returns false without writing; otherwise the result of saveGroups is
     * returned. Example: stored keys [2, 3] plus key 1 writes [1, 2, 3] and returns true, while
     * adding key 2 again returns false.
     */
    public boolean saveGroup(Context context, Sticker2.StickerGroup stickerGroup) {
        synchronized (lock) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", "save->stickerGroup." + stickerGroup.key);
            }
            long start = SystemClock.elapsedRealtime();
            // Runs inside lock, so no other save can rewrite the file between this read and the
            // write below.
            List<Sticker2.StickerGroup> stickerGroups = loadAllGroups(context);
            boolean insert = true;
            for (Sticker2.StickerGroup group : stickerGroups) {
                if (TextUtils.equals(group.key, stickerGroup.key)) {
                    insert = false;
                    break;
                }
            }
            if (insert) {
                // Inserting at index 0 puts the newest group first in the saved order.
                stickerGroups.add(0, stickerGroup);
                insert = saveGroups(context, stickerGroups);
            }
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("save->stickerGroup.%1$s, cost %2$s", stickerGroup.key,
                                SystemClock.elapsedRealtime() - start));
            }
            return insert;
        }
    }

    /**
     * Overwrites the local info file with exactly the given list. It returns false if the file
     * cannot be created or serialization throws.
     */
    public boolean saveGroups(Context context, List<Sticker2.StickerGroup> stickerGroups) {
        synchronized (lock) {
            boolean success = true;
            File localInfoFile = FileUtils.getFile(context, ".sticker2_local_info");
            // The old file is deleted first. If creation or writing then fails, the earlier groups
            // are gone, and loadAllGroups reports the missing or unparsable file as an empty list.
            FileUtils.deleteFile(localInfoFile);
            try {
                FileUtils.createFile(localInfoFile);
            } catch (IOException e) {
                return false;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(localInfoFile);
                LoganSquare.serialize(stickerGroups, outputStream, Sticker2.StickerGroup.class);
            } catch (Exception e) {
                success = false;
                LogUtils.logException("Sticker2", e, false);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            return success;
        }
    }

    /**
     * Must run before updateSuggestionState for the feature flag to take effect. isGifEmojiEnabled
     * reads the same flag without storing it.
     */
    public void refreshGifEmojiState() {
        gifEmojiEnabled = FeatureCheck.isEnabled(IMEApplication.getInstance(), "dp_gif_emoji",
                FeatureFlags.gifEmojiDefault);
    }

    /**
     * Afterwards, countTag returns -1 and queryStickersByTag returns null for this tag, and its
     * counter is dropped. Nothing in this class removes an exclusion again.
     */
    public void excludeTag(String tag) {
        synchronized (lock) {
            int tagIdp = tag.trim().toLowerCase().hashCode();
            excludedTags.add(tagIdp);
            tagCounts.remove(tagIdp);
        }
    }

    /**
     * Overrides the stored preference for this process only; nothing is written back to
     * preferences.
     */
    public void setSuggestionEnabled(boolean enabled) {
        suggestionSetting = enabled;
    }

    /**
     * Replaces the first stored group whose key matches and rewrites the file. If no key matches,
     * the unchanged list is still written, and the result of saveGroups is returned either way.
     */
    public boolean updateGroup(Context context, Sticker2.StickerGroup group) {
        synchronized (lock) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", "update->stickerGroup." + group.key);
            }
            long start = SystemClock.elapsedRealtime();
            List<Sticker2.StickerGroup> groups = loadAllGroups(context);
            int count = groups.size();
            for (int i = 0; i < count; i++) {
                Sticker2.StickerGroup itemGroup = groups.get(i);
                if (TextUtils.equals(itemGroup.key, group.key)) {
                    groups.set(i, group);
                    break;
                }
            }
            long cost = SystemClock.elapsedRealtime() - start;
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("update->done.%1$s cost %2$sms", group.key, cost));
            }
            return saveGroups(context, groups);
        }
    }

    /**
     * Loads the setting once, checking twice so only the first thread inside lock reads it. A
     * stored preference wins. Otherwise the remote value "sticker2_suggestion" decides: 0 gives
     * false, and 1 gives true.
     */
    public boolean isSuggestionEnabled() {
        if (suggestionSetting == null) {
            synchronized (lock) {
                if (suggestionSetting == null) {
                    suggestionSetting = PreferenceManager.getDefaultSharedPreferences(IMEApplication.getInstance()).getBoolean(
                            "pref_sticker2_suggestion", ConfigManager.getInstance().getInt("sticker2_suggestion", 0) != 0);
                    if (LogUtils.isLoggable("Sticker2")) {
                        Log.v("Sticker2", String.format("init suggestion function %1$s %2$s",
                                ConfigManager.getInstance().getInt("sticker2_suggestion", 0), suggestionSetting));
                    }
                }
            }
        }
        return suggestionSetting;
    }

    public boolean isPackageSupported() {
        return packageSupported;
    }

    public boolean isSuggestionActive() {
        return suggestionActive;
    }

    /**
     * Delegates to PopupManager.dismissCurrent; no suggestion state in this class is reset.
     */
    public void clearPopups() {
        PopupManager.getInstance().dismissCurrent();
    }

    /**
     * Runs saveGroup off the main thread and reports the outcome on the main thread. Weak
     * references keep the task from holding the Context or listener alive. If the Context is gone,
     * the save is skipped and reported as a failure; if the listener is gone, nothing is reported.
     */
    public static class SaveGroupTask extends AsyncTask<Void, Void, Boolean> {

        private Sticker2.StickerGroup group;
        private WeakReference<Context> contextRef;
        private WeakReference<GroupSaveListener> listenerRef;

        public SaveGroupTask(Context context, Sticker2.StickerGroup group,
                GroupSaveListener listener) {
            contextRef = new WeakReference<>(context);
            this.group = group;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    return getInstance().saveGroup(context, group);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (listenerRef != null) {
                GroupSaveListener listener = listenerRef.get();
                if (listener != null) {
                    // aBoolean is never null, because doInBackground only returns saveGroup's
                    // boolean or false.
                    if (aBoolean) {
                        listener.onGroupSaved(group);
                    } else {
                        listener.onGroupSaveFailed(group);
                    }
                }
            }
        }
    }

    /**
     * Loads the stored groups in the background. With useDefaultGroups set, it instead replaces
     * every stored group with the single built-in group from createDefaultGroups and returns that.
     * A collected Context yields an empty list, and the listener receives the task itself along
     * with the groups.
     */
    public static class LoadGroupsTask extends AsyncTask<Void, Void, List<Sticker2.StickerGroup>> {

        private WeakReference<Context> contextRef;
        private WeakReference<GroupsLoadListener> listenerRef;
        private boolean useDefaultGroups;

        public LoadGroupsTask(Context context, GroupsLoadListener listener) {
            this(context, listener, false);
        }

        public LoadGroupsTask(Context context, GroupsLoadListener listener,
                boolean enableDefaultGroups) {
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);
            useDefaultGroups = enableDefaultGroups;
        }

        @Override
        protected List<Sticker2.StickerGroup> doInBackground(Void... params) {
            List<Sticker2.StickerGroup> groups;
            Context context = contextRef.get();
            if (context != null) {
                if (useDefaultGroups) {
                    groups = createDefaultGroups();
                    // The save result is ignored, so the listener receives the default group even
                    // if writing the file failed.
                    getInstance().saveGroups(context, groups);
                } else {
                    groups = getInstance().loadAllGroups(context);
                }
            } else {
                groups = new ArrayList<>();
            }
            return groups;
        }

        @Override
        protected void onPostExecute(List<Sticker2.StickerGroup> groups) {
            super.onPostExecute(groups);
            if (listenerRef != null) {
                GroupsLoadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onGroupsLoaded(this, groups);
                }
            }
        }
    }

    /**
     * Per-package display and version settings. minVersion is compared against the installed
     * version code in updateSuggestionState, and the whole rule is handed to the popup as
     * parameter 2.
     */
    public static class PackageRule {

        public String packageName;
        public int minVersion;
        public int maxVersion;
        /**
         * Default icon size and padding for every rule; setIconSize overrides only the size.
         */
        public int iconSize = 64;
        public int iconPadding = 16;

        public PackageRule(String packageName, int minVersion, int maxVersion) {
            this.packageName = packageName;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
        }

        public PackageRule setIconSize(int size) {
            this.iconSize = size;
            return this;
        }

    }

    public interface GroupsLoadListener {

        void onGroupsLoaded(LoadGroupsTask task, List<Sticker2.StickerGroup> groups);

    }

    public interface GroupSaveListener {

        void onGroupSaved(Sticker2.StickerGroup group);

        void onGroupSaveFailed(Sticker2.StickerGroup group);

    }

}
