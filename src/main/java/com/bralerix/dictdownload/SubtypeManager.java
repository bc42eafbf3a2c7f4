/*
 * Keeps the keyboard's language subtypes as a singleton: the full list read from bundled XML, the
 * additional custom subtypes, and the ordered active list with an index marking the current one.
 * getInstance builds it once. It loads the bundled list, then the additional subtypes from
 * ImeSubtypeRegistry, then the active list from preferences, and finally asks DictDownloadManager
 * to update dictionaries. Active changes are saved to "PREF_SUBTYPE" as "locale:layout," entries
 * and the index to "PREF_SUBTYPE_CURRENT". The additional list is pushed to SettingsManager as
 * custom input styles. Lookups that find nothing mostly fall back to InputSettings.defaultSubtype.
 */
package com.bralerix.dictdownload;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.ImeSubtypeRegistry;
import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.utils.AdditionalSubtypeHelper;
import com.android.inputmethod.latin.utils.SubtypeLayoutUtils;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.KeyboardSwitchHelper;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * self-use for multi-subtype management
 */
public class SubtypeManager {

    /**
     * Created lazily by getInstance; stays null until a call passes a non-null context.
     */
    private static SubtypeManager instance = null;

    // all kinds of subtype loaded from the bundled subtype xml
    private List<SubtypeData> allSubtypes;

    // kinds of subtype put in ime advanced setting
    private List<SubtypeData> additionalSubtypes;

    // return active subtypes contained in ime
    private List<SubtypeData> activeSubtypes;

    // current subtype position index in activeSubtypes, default is 0
    private int currentIndex;

    private SubtypeManager() {
        allSubtypes = new ArrayList<>();
        additionalSubtypes = new ArrayList<>();
        activeSubtypes = new ArrayList<>();
        currentIndex = 0;
    }

    /**
     * Only the first call with a non-null context builds and loads the manager, and later contexts
     * are ignored. A call with null before that returns null.
     */
    public static SubtypeManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SubtypeManager();
            instance.loadSubtypes(context);
        }
        return instance;
    }

    /**
     * Get a {@link SubtypeData} from {@link #activeSubtypes} indicated by index.
     *
     * @param index index of subtypes in enabled subtypes
     * @return a {@link SubtypeData} instance, or null after reporting the problem if the index is invalid or the entry is null.
     */
    private SubtypeData getSubtypeByIndex(int index) {
        SubtypeData subtypeData = null;
        if (index >= 0 && index < activeSubtypes.size() && activeSubtypes.get(index) != null) {
            subtypeData = activeSubtypes.get(index);
        } else {
            // Builds a report listing each active entry by index, or "null", and passes it to
            // LogUtils.reportException; the caller then gets null.
            StringBuilder  pr = new StringBuilder();
            pr.append(String
                    .format("SubtypeContainer.getSubtypeByIndex has problem! mCurrentSubtypeIndex is %1$s pls check mActiveSubtypeDatas as below:",
                            index));
            for (int i = 0; i < activeSubtypes.size(); i++) {
                pr.append(String.format((Locale) null, "%n%1$d%n", i));
                if (activeSubtypes.get(i) != null) {
                    pr.append(activeSubtypes.get(i).toString());
                } else {
                    pr.append("null");
                }
            }
            LogUtils.reportException(new Exception(pr.toString()));
        }
        return subtypeData;
    }

    /**
     * Searches only the bundled list for the exact locale string, so "en" does not match "en_US".
     * With no match, the default subtype is returned.
     */
    private SubtypeData getSubtypeByLocale(String locale) {
        for (SubtypeData subtypeData : allSubtypes) {
            if (TextUtils.equals(locale, subtypeData.getLocale())) {
                return subtypeData;
            }
        }
        return InputSettings.defaultSubtype;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Expects a split "locale:layout" entry and returns true only if a system-enabled subtype has
     * the same locale and keyboard layout name. A one-token entry is never enabled.
     */
    private boolean isSubtypeEnabled(String[] str) {
        if (str.length > 1) {
            for (InputMethodSubtype subtype : ImeSubtypeRegistry.enabledSubtypes) {
                if (TextUtils.equals(str[0], subtype.getLocale()) &&
                        TextUtils.equals(str[1], SubtypeLayoutUtils.getKeyboardLayoutName(subtype))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A "locale:layout" entry resolves by both parts; a bare locale uses the locale-only lookup.
     */
    private SubtypeData findSubtype(String[] str) {
        SubtypeData subtype;
        if (str.length > 1) {
            subtype = findSubtypeByLocaleAndMode(str[0], str[1]);
        } else {
            subtype = getSubtypeByLocale(str[0]);
        }
        return subtype;
    }

    /**
     * Additional subtypes are loaded before the active list, so saved entries for custom layouts
     * can be found in additionalSubtypes. The dictionary update runs after the active list is
     * known.
     */
    private void loadSubtypes(Context context) {
        for (InputMethodSubtype subtype : SubtypeXmlLoader.loadSubtypesFromXml(context)) {
            allSubtypes.add(new SubtypeData(subtype));
        }
        addSubtypes(ImeSubtypeRegistry.getInstance().getAdditionalSubtypes(context));
        loadActiveSubtypes();
        DictDownloadManager.getInstance().updateDictionaries();
    }

    // When a locale is active both with the given layout and with another one, only one of the two is kept
    private void removeSubtypeLayout(String locale, String layout) {
        int idx1 = -1;
        int idx2 = -1;
        boolean foundOtherLayout = false;
        boolean foundLayout = false;
        SubtypeData hitSubtypeLocale = null;
        SubtypeData hitSubtypeLayout = null;
        // After the scan, idx2 holds the last active entry with the given layout and idx1 the last
        // one of the same locale with any other layout.
        for (int i = 0; i < activeSubtypes.size(); i++) {
            SubtypeData subtypeData = activeSubtypes.get(i);
            InputMethodSubtype subtype = subtypeData.getSubtype();
            if (locale.equals(subtype.getLocale())) {
                if (layout.equals(
                        subtype.getExtraValueOf("KeyboardLayoutSet"))) {
                    hitSubtypeLayout = subtypeData;
                    idx2 = i;
                    foundLayout = true;
                } else {
                    hitSubtypeLocale = subtypeData;
                    idx1 = i;
                    foundOtherLayout = true;
                }
            }
        }
        // Nothing changes unless both kinds are active.
        if (!foundOtherLayout || !foundLayout) {
            return;
        }
        // The entry at the current index is kept and the other is removed, also from the
        // additional list. Example: active [fr:azerty, en:qwerty, fr:bepo] with current 2 drops
        // fr:azerty at 0, so current becomes 1 and still points at fr:bepo.
        if (idx2 == currentIndex) {
            activeSubtypes.remove(hitSubtypeLocale);
            removeAdditionalSubtype(hitSubtypeLocale);
            if (idx1 < currentIndex) {
                currentIndex -= 1;
                PrefUtils.putInt(IMEApplication.getInstance()
                        , "PREF_SUBTYPE_CURRENT", currentIndex);
            }
        } else {
            activeSubtypes.remove(hitSubtypeLayout);
            removeAdditionalSubtype(hitSubtypeLayout);
            // Removing an entry before the current one shifts it down, so the index follows it and
            // is saved at once.
            if (idx2 < currentIndex) {
                currentIndex -= 1;
                PrefUtils.putInt(IMEApplication.getInstance()
                        , "PREF_SUBTYPE_CURRENT", currentIndex);
            }
        }
    }

    /**
     * Maps a few fixed locale and mode pairs either to a bundled subtype by locale or to a subtype
     * added through addSubtype. addSubtype returns null when an equal active entry already has
     * that layout, and any unlisted pair gives null; findSubtypeByLocaleAndMode then falls back to
     * the default.
     */
    private SubtypeData getSpecialSubtype(String locale, String mode) {
        SubtypeData subtypeData = null;
        if ("tr".equals(locale) && "turkish".equals(mode)) {
            subtypeData = getSubtypeByLocale("tr");
        } else if ("fr_bepo".equals(locale) && "bepo".equals(mode)) {
            subtypeData = addSubtype(AdditionalSubtypeHelper.createSubtype("fr",
                    "bepo", SubtypeLayoutUtils.createExtraValue("fr", "bepo")));
        } else if ("myz".equals(locale) && "myanmar_zawgyi".equals(mode)) {
            subtypeData = getSubtypeByLocale("my_MM");
        } else if ("my_MM".equals(locale) && "myanmar".equals(mode)) {
            subtypeData = addSubtype(AdditionalSubtypeHelper.createSubtype("my_MM",
                    "myanmar", SubtypeLayoutUtils.createExtraValue("my_MM", "myanmar")));
        } else if ("vi_telex".equals(locale) && "qwerty".equals(mode)) {
            subtypeData = addSubtype(AdditionalSubtypeHelper.createSubtype("vi",
                    "telex", SubtypeLayoutUtils.createExtraValue("vi", "telex")));
        }
        return subtypeData;
    }

    /**
     * Drops null entries while scanning and returns unchanged on the first equal entry, checking
     * no layout name, unlike insertActiveSubtype. A new entry is appended and the list saved.
     */
    private void addActiveSubtype(SubtypeData subtypeData) {
        for (ListIterator<SubtypeData> iterator = activeSubtypes.listIterator(); iterator
                .hasNext(); ) {
            SubtypeData s = iterator.next();
            if (s == null || s.getSubtype() == null) {
                iterator.remove();
            } else if (s.equals(subtypeData)) {
                return;
            }
        }
        activeSubtypes.add(subtypeData);
        if (activeSubtypes.size() > 1) {
            KeyboardSwitchHelper.onMultipleSubtypesActive();
        }
        savePreferences();
    }

    /**
     * Ensures at least one ASCII-capable active subtype by adding the bundled en_US one, or the
     * default if en_US is absent.
     */
    private void ensureDefaultSubtype() {
        for (SubtypeData subtypeData : activeSubtypes) {
            if (subtypeData.isAsciiCapable()) {
                return;
            }
        }
        SubtypeData subtypeData = getSubtypeByLocale("en_US");
        addActiveSubtype(subtypeData);
    }

    /**
     * Writes each active subtype as "locale:layout," in list order, e.g. "en_US:qwerty,", leaving
     * out null entries and those with no subtype or locale. The trailing comma does no harm on
     * load, since split drops trailing empty tokens and empty ones are skipped.
     */
    private void savePreferences() {
        String strSubtypeExp = "";
        for (int i = 0; i < activeSubtypes.size(); i++) {
            if (activeSubtypes.get(i) != null) {
                InputMethodSubtype subtype = activeSubtypes.get(i).getSubtype();
                if (subtype != null) {
                    if (subtype.getLocale() == null) {
                        continue;
                    }
                    strSubtypeExp = strSubtypeExp + subtype.getLocale() + ":"
                            + SubtypeLayoutUtils.getKeyboardLayoutName(subtype)
                            + ",";
                }
            }
        }
        PrefUtils.putString(IMEApplication.getInstance(), "PREF_SUBTYPE", strSubtypeExp);
        PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentIndex);
    }

    /**
     * Rebuilds the active list from "PREF_SUBTYPE". Entries are inserted without saving, and the
     * list is saved once afterwards.
     */
    private void loadActiveSubtypes() {
        activeSubtypes.clear();
        String strSubtypes = PrefUtils.getString(IMEApplication.getInstance(), "PREF_SUBTYPE", null);
        currentIndex = PrefUtils.getInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", 0);

        if (!TextUtils.isEmpty(strSubtypes)) {
            String[] subtypes = strSubtypes.split(",");
            for (int i = 0; i < subtypes.length; i++) {
                if (!TextUtils.isEmpty(subtypes[i])) {
                    String[] str = subtypes[i].split(":");
                    // Both branches resolve a "locale:layout" entry through
                    // findSubtypeByLocaleAndMode; only a bare locale takes the locale-only lookup.
                    // Unknown entries become the default subtype, and repeats collapse because
                    // insertActiveSubtype skips an equal entry with the same layout.
                    if (isSubtypeEnabled(str)) {
                        insertActiveSubtype(findSubtypeByLocaleAndMode(str[0], str[1]), false);
                    } else {
                        SubtypeData subtypeData = findSubtype(str);
                        insertActiveSubtype(subtypeData, false);
                    }
                }
            }

            // drop the cached system subtypes and keep one layout per locale for these layouts
            ImeSubtypeRegistry.enabledSubtypes = null;
            removeSubtypeLayout("fr", "bepo");
            removeSubtypeLayout("my_MM", "myanmar");
            removeSubtypeLayout("vi", "telex");
        } else {
            // Nothing saved yet: start from the system locale and make sure an ASCII-capable
            // subtype is present.
            SubtypeData subtypeData = findSystemLocaleSubtype();
            addActiveSubtype(subtypeData);
            ensureDefaultSubtype();
        }
        savePreferences();
        // A saved index can point past a list that lost entries, so it is reset to 0 and saved
        // again. savePreferences above wrote the unchecked value.
        if (currentIndex >= activeSubtypes.size() || currentIndex < 0) {
            currentIndex = 0;
            PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentIndex);
        }
        if (activeSubtypes.size() > 1) {
            KeyboardSwitchHelper.onMultipleSubtypesActive();
        }
    }

    /**
     * Tries the exact language_country string first, e.g. "hi_IN" for a Hindi, India system
     * locale, then the bare language, then the default.
     */
    private SubtypeData findSystemLocaleSubtype() {
        Locale locale = Locale.getDefault();
        if (!TextUtils.isEmpty(locale.getCountry())) {
            String strLocalCC = locale.getLanguage() + "_" + locale.getCountry();
            for (SubtypeData subtype : allSubtypes) {
                if (TextUtils.equals(strLocalCC, subtype.getLocale())) {
                    return subtype;
                }
            }
            return getSubtypeByLocale(locale.getLanguage());
        } else {
            return getSubtypeByLocale(locale.getLanguage());
        }
    }

    /**
     * Registers an additional subtype and rewrites the settings string at once.
     */
    public SubtypeData addSubtype(InputMethodSubtype subtype) {
        return addSubtypeWithSave(subtype, true);
    }

    /**
     * Returns null and adds nothing when an equal active entry already has the same layout name.
     * Otherwise the subtype joins additionalSubtypes only, not the active list, and with update
     * the settings string is rewritten. Null active entries met during the scan are removed.
     */
    public SubtypeData addSubtypeWithSave(InputMethodSubtype subtype, boolean update) {
        SubtypeData subtypeData = new SubtypeData(subtype);
        for (ListIterator<SubtypeData> iterator = activeSubtypes.listIterator(); iterator
                .hasNext(); ) {
            SubtypeData s = iterator.next();
            if (s == null || s.getSubtype() == null) {
                iterator.remove();
            } else if (s.equals(subtypeData)) {
                if(TextUtils.equals(s.getLayoutName(), subtypeData.getLayoutName())) {
                    subtypeData = null;
                    return subtypeData;
                }
            }
        }
        additionalSubtypes.add(subtypeData);
        if (update) {
            updateImeSubtypes();
        }
        return subtypeData;
    }

    /**
     * Looks in the bundled list, then the additional list, then the fixed special pairs, matching
     * locale and layout name exactly. The default subtype is the final fallback, so an unknown
     * pair yields the default rather than a null from this search.
     */
    public SubtypeData findSubtypeByLocaleAndMode(String lc, String mode) {
        for (SubtypeData subtypeData : allSubtypes) {
            InputMethodSubtype subtype = subtypeData.getSubtype();
            String subtypeMode = subtypeData.getLayoutName();

            if (lc.equals(subtype.getLocale())) {
            } else {
                continue;
            }

            if (mode.equals(subtypeMode)) {
                return subtypeData;
            }
        }

        // Find for additional subtype layouts
        for (SubtypeData subtypeData : additionalSubtypes) {
            InputMethodSubtype subtype = subtypeData.getSubtype();
            String subtypeMode = subtypeData.getLayoutName();

            if (lc.equals(subtype.getLocale())) {
            } else {
                continue;
            }

            if (mode.equals(subtypeMode)) {
                return subtypeData;
            }
        }

        SubtypeData subtypeData = getSpecialSubtype(lc, mode);
        if (subtypeData == null) {
            subtypeData = InputSettings.defaultSubtype;
        }
        return subtypeData;
    }

    /**
     * Moves the index to the first equal active entry. previousIndex after next is that entry's
     * position, counted after any null entries removed earlier in the scan. The analytics language
     * and saved index change only when the position differs, and an entry not in the list changes
     * nothing.
     */
    public void setCurrentSubtype(SubtypeData subtypeData) {
        for (ListIterator<SubtypeData> iterator = activeSubtypes.listIterator(); iterator
                .hasNext(); ) {
            SubtypeData s = iterator.next();
            if (s == null || s.getSubtype() == null) {
                iterator.remove();
            } else if (s.equals(subtypeData)) {
                if (currentIndex != iterator.previousIndex()) {
                    currentIndex = iterator.previousIndex();
                    Analytics.keyboardLanguage = subtypeData.getLocale();
                    PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT",
                            currentIndex);
                }
                return;
            }
        }
    }

    /**
     * Unlike addActiveSubtype, an equal active entry blocks the insert only when its layout name
     * also matches.
     */
    public void insertActiveSubtype(SubtypeData subtypeData, boolean isSave) {
        for (ListIterator<SubtypeData> iterator = activeSubtypes.listIterator(); iterator
                .hasNext(); ) {
            SubtypeData s = iterator.next();
            if (s == null || s.getSubtype() == null) {
                iterator.remove();
            } else if (s.equals(subtypeData)) {
                if (TextUtils.equals(s.getLayoutName(), subtypeData.getLayoutName()))
                    return;
            }
        }
        activeSubtypes.add(subtypeData);
        if (activeSubtypes.size() > 1) {
            KeyboardSwitchHelper.onMultipleSubtypesActive();
        }
        // loadActiveSubtypes passes false and saves once at the end; addAdditionalSubtype passes
        // true.
        if (isSave)
            savePreferences();
    }

    /**
     * Each entry is added to the additional list without rewriting the settings string.
     */
    public void addSubtypes(InputMethodSubtype[] exSubtypes) {
        for (InputMethodSubtype subtype : exSubtypes) {
            addSubtypeWithSave(subtype, false);
        }
    }

    /**
     * Returns null and changes nothing when the list is null, holds one entry, or lacks the given
     * subtype, so this method never removes the last active subtype.
     */
    public SubtypeData removeActiveSubtype(SubtypeData subtypeData) {
        if (activeSubtypes == null) {
            return null;
        }

        if (activeSubtypes.size() == 1) {
            return null;
        }

        if (subtypeData == null) {
            return null;
        }

        if (!activeSubtypes.contains(subtypeData)) {
            return null;
        }

        int index = activeSubtypes.indexOf(subtypeData);
        activeSubtypes.remove(subtypeData);
        if (activeSubtypes.size() > 1) {
            KeyboardSwitchHelper.onMultipleSubtypesActive();
        }
        // Example: [a, b, c] with current 2 and c removed: the index equals current and is past
        // the new end, so current wraps to 0 and a becomes current. Removing b instead leaves
        // current at 1, now pointing at c.
        if (index < currentIndex) {
            currentIndex--;
        } else if (index == currentIndex) {
            if (currentIndex >= activeSubtypes.size()) {
                currentIndex = 0;
            }
            SubtypeData data = activeSubtypes.get(currentIndex);
            setCurrentSubtype(data);
        }
        savePreferences();
        return subtypeData;
    }

    /**
     * Exact match in the bundled list only; unlike findSubtypeByLocaleAndMode it returns null when
     * nothing matches.
     */
    public SubtypeData findAllSubtypeByLocaleAndMode(String locale, String mode) {
        for (SubtypeData data : allSubtypes) {
            InputMethodSubtype subtype = data.getSubtype();
            String subtypeMode = data.getLayoutName();

            if (locale.equals(subtype.getLocale()) && mode.equals(subtypeMode)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes by callers alter the manager's state without
     * being saved.
     */
    public List<SubtypeData> getActiveSubtypes() {
        return activeSubtypes;
    }

    public List<SubtypeData> getAllSubtypes() {
        return allSubtypes;
    }

    public List<SubtypeData> getAdditionalSubtypes() {
        return additionalSubtypes;
    }

    public void addAdditionalSubtype(SubtypeData subtypeData) {
        insertActiveSubtype(subtypeData, true);
    }

    /**
     * Advances with wraparound, e.g. from the last of three entries back to 0. If the index yields
     * no entry, because the list is empty or the entry is null, the default subtype is added to
     * the active list and returned, and the index is not saved.
     */
    public SubtypeData nextSubtype() {
        SubtypeData data = null;
        if (activeSubtypes != null) {
            currentIndex++;

            if (currentIndex >= activeSubtypes.size()) {
                currentIndex = 0;
            }

            data = getSubtypeByIndex(currentIndex);
        } else {
            LogUtils.reportException(new Exception("SubtypeContainer.getNextSubtype has problem! mActiveSubtypeDatas is null!"));
        }

        if (data != null) {
            PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentIndex);
        } else {
            addActiveSubtype(InputSettings.defaultSubtype);
            data = InputSettings.defaultSubtype;
        }
        return data;
    }

    /**
     * Settings are rewritten only if the entry was actually in the additional list.
     */
    public void removeAdditionalSubtype(SubtypeData position) {
        if (additionalSubtypes.remove(position)) {
            updateImeSubtypes();
        }
    }

    /**
     * Steps back with wraparound, e.g. from 0 to the last index. A missing entry is handled the
     * same way as in nextSubtype.
     */
    public SubtypeData previousSubtype() {
        SubtypeData data = null;
        if (activeSubtypes != null) {
            currentIndex--;

            if (currentIndex < 0) {
                currentIndex = activeSubtypes.size() - 1;
            }

            data = getSubtypeByIndex(currentIndex);
        } else {
            LogUtils.reportException(new Exception("SubtypeContainer.getLastSubtype has problem! mActiveSubtypeDatas is null!"));
        }

        if (data != null) {
            PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentIndex);
        } else {
            addActiveSubtype(InputSettings.defaultSubtype);
            data = InputSettings.defaultSubtype;
        }
        return data;
    }

    /**
     * Resets a stale index to 0 and saves it before reading, and records the current language for
     * analytics.
     */
    public SubtypeData getCurrentSubtype() {
        if (currentIndex >= activeSubtypes.size() || currentIndex < 0) {
            currentIndex = 0;
            PrefUtils.putInt(IMEApplication.getInstance(), "PREF_SUBTYPE_CURRENT", currentIndex);
        }
        SubtypeData data = activeSubtypes.get(currentIndex);
        if(data != null) {
            Analytics.keyboardLanguage = data.getLocale();
        }
        return data;
    }

    // update ime subtype in advanced setting view
    public void updateImeSubtypes() {
        List<SubtypeData> allAdditionalSubtypes = getAdditionalSubtypes();
        InputMethodSubtype[] additionalSubtypes = new InputMethodSubtype[allAdditionalSubtypes.size()];

        for (int i = 0; i < allAdditionalSubtypes.size(); i++) {
            additionalSubtypes[i] = allAdditionalSubtypes.get(i).getSubtype();
        }

        SettingsManager.setCustomInputStyles(AdditionalSubtypeHelper.toPrefString(additionalSubtypes));
    }
}
