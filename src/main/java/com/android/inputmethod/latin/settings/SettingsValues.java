/*
 * Builds a fixed snapshot of keyboard behavior from the user's preferences, the resources, the
 * editor's input attributes and the locale, all read once in the constructor. Only the sound
 * volume can change afterwards. Its character tests check a code point against fixed strings of
 * separators, connectors and punctuation, and the same punctuation string yields the strip's
 * punctuation suggestions.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.SuggestionResult;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The keyboard settings in force for the current editor: the user's preferences combined with
 * what the editor allows, and the punctuation rules of the current language.
 */
public final class SettingsValues {
    /** Two spaces closer together than this make a period. */
    public static final long DOUBLE_SPACE_PERIOD_TIMEOUT = 1100;
    /**
     * The tests below use indexOf with the code point, so a code is matched only if it is one of
     * these characters.
     */
    private static final String WORD_SEPARATORS = "\t \n\u00a0\"()[]{}*&<>+=|.,;:!?/_";
    private static final String WORD_CONNECTORS = "'-";
    private static final String PRECEDED_BY_SPACE = "([{&";
    private static final String FOLLOWED_BY_SPACE = ".,;:!?)]}&";
    private static final String SUGGESTED_PUNCTUATIONS = "!?,:;\"()'-/@_";
    /**
     * Matched by substring on the language code: "th" gives a language without spaces, "en" one
     * with spaces.
     */
    private static final String NO_SPACE_LANGUAGES = "th ja zh ko my km lo";

    public final Locale locale;
    public final InputAttributes inputAttributes;
    public final boolean currentLanguageHasSpaces;
    public final boolean correctionEnabled;
    public final boolean autoCorrectionEnabledPerUserSettings;
    public final boolean useDoubleSpacePeriod;
    public final boolean bigramPredictionEnabled;
    public final boolean gestureInputEnabled;
    public final boolean phraseGestureEnabled;
    public final boolean autoCap;
    public final boolean showSuggestions;
    public final boolean soundOn;
    public final boolean vibrateOn;
    public final boolean keyPreviewPopupOn;
    public final int keyPreviewPopupDismissDelay;
    public final int longPressTimeout;
    public final int vibrationDuration;
    /**
     * The only field that is not final, so it can be changed after construction.
     */
    public float keypressSoundVolume;
    public final int sentenceSeparator = '.';
    public final String wordSeparators = WORD_SEPARATORS;
    public final long doubleSpacePeriodTimeout = DOUBLE_SPACE_PERIOD_TIMEOUT;
    public final CharSequence hintToSaveText;
    public final SuggestionResult suggestPuncList;
    public final int orientation;

    public SettingsValues(Context context, SharedPreferences prefs, Locale locale, Resources res,
                          InputAttributes inputAttributes) {
        this.locale = locale;
        // A missing editor description is replaced with a default one, so later reads of
        // inputAttributes need no null check.
        this.inputAttributes = inputAttributes != null ? inputAttributes : new InputAttributes(null, false);
        // An empty language code counts as having spaces; without the second clause it would not,
        // as every string contains "".
        currentLanguageHasSpaces = !NO_SPACE_LANGUAGES.contains(locale.getLanguage()) || locale.getLanguage().isEmpty();
        // Only the threshold "0" turns auto-correction off; any other value, including a missing
        // one, leaves it on.
        autoCorrectionEnabledPerUserSettings = !"0".equals(SettingsManager.getAutoCorrectionThreshold(prefs));
        // Even with auto-correction on in the settings, an editor that asks for none turns
        // correction off.
        correctionEnabled = autoCorrectionEnabledPerUserSettings && !this.inputAttributes.inputTypeNoAutoCorrect;
        // Each of these preferences defaults to true when it was never set.
        useDoubleSpacePeriod = prefs.getBoolean("pref_key_use_double_space_period", true);
        bigramPredictionEnabled = prefs.getBoolean("next_word_prediction", true);
        gestureInputEnabled = prefs.getBoolean("gesture_input", true);
        phraseGestureEnabled = SettingsManager.isGestureSpaceAware(res);
        autoCap = prefs.getBoolean("auto_cap", true);
        showSuggestions = prefs.getBoolean("show_suggestions", true);
        soundOn = SettingsManager.isSoundOn(prefs, res);
        vibrateOn = SettingsManager.isVibrateOn(prefs, res);
        keyPreviewPopupOn = SettingsManager.isPopupOn(prefs, res);
        keyPreviewPopupDismissDelay = SettingsManager.getPreviewPopupDismissDelay(prefs, res);
        longPressTimeout = SettingsManager.getLongpressTimeout(prefs, res);
        vibrationDuration = SettingsManager.getVibrationDuration(prefs, res);
        keypressSoundVolume = SettingsManager.getKeypressSoundVolume(context, res);
        hintToSaveText = res.getText(R.string.keyboard_hint_add_to_dictionary);
        orientation = res.getConfiguration().orientation;
        // One suggestion per character of SUGGESTED_PUNCTUATIONS, 13 in all, each with the highest
        // score, in the string's order.
        final ArrayList<SuggestionResult.Suggestion> puncs = new ArrayList<>();
        for (int i = 0; i < SUGGESTED_PUNCTUATIONS.length(); i++) {
            puncs.add(new SuggestionResult.Suggestion(String.valueOf(SUGGESTED_PUNCTUATIONS.charAt(i)),
                    Integer.MAX_VALUE, 5, null, -1, -1));
        }
        suggestPuncList = new SuggestionResult(puncs, false, false, true, false, false);
    }

    /** Suggestions are shown when the editor wants them and the user keeps them on. */
    public boolean isSuggestionsRequested(int displayOrientation) {
        // The orientation argument is not read; the editor must want suggestions, and either
        // correction or the user's show-suggestions setting must be on.
        return inputAttributes.shouldShowSuggestions
                && (correctionEnabled || showSuggestions);
    }

    public boolean isWordSeparator(int code) {
        // Negative codes answer false without a lookup.
        return code >= 0 && WORD_SEPARATORS.indexOf(code) >= 0;
    }

    public boolean isWordConnector(int code) {
        return code >= 0 && WORD_CONNECTORS.indexOf(code) >= 0;
    }

    public boolean isWordCodePoint(int code) {
        // Letters, the two connectors and combining spacing marks count as parts of a word, so a
        // spacing vowel sign does not split a word.
        return Character.isLetter(code) || isWordConnector(code)
                || Character.COMBINING_SPACING_MARK == Character.getType(code);
    }

    public boolean isUsuallyPrecededBySpace(int code) {
        return code >= 0 && PRECEDED_BY_SPACE.indexOf(code) >= 0;
    }

    public boolean isUsuallyFollowedBySpace(int code) {
        return code >= 0 && FOLLOWED_BY_SPACE.indexOf(code) >= 0;
    }

    public boolean isApplicationSpecifiedCompletionsOn() {
        return inputAttributes.applicationSpecifiedCompletionOn;
    }

    public boolean shouldInsertSpacesAutomatically() {
        return inputAttributes.shouldInsertSpacesAutomatically;
    }

    /**
     * Uses the orientation read at construction, so after a rotation it answers for the old one
     * until a new instance is built.
     */
    public boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
