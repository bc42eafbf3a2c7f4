/*
 * Keeps the per-input state of the Dango sticker and emoji feature in a process-wide singleton.
 * Suggestion results feed onSuggestions, which builds a semicolon-joined sentence list and first
 * sentence, shows the first emoji on the keyboard icon and starts a sticker request.
 * StickerCallback caches the returned sticker and forwards it to the current listener, which
 * fetchSticker relies on. The manager also holds the emoji chosen by DangoDictionary and passes
 * votes to an EmojiFilter: a negative vote when the popup opens and a positive one on commit.
 * Availability checks combine feature flags, the user switch, the app whitelist and a readiness
 * flag.
 */
package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.SuggestionResult;
import com.app.config.FeatureFlags;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.datacollect.agent.util.AgentUtils;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.dango.localemoji.EmojiFilter;
import com.bralerix.inputmethod.keyboard.dango.localemoji.LocalEmojiManager;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.GifSticker;
import com.bralerix.request.RequestManager;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.PrefUtils;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dango manager that supports fetching stickers & gifs & emojis
 */

public class DangoManager {
    /**
     * User switch loaded from the key_dango_switch preference (default true); within this class
     * only isPopDismissEnabled reads it.
     */
    public static boolean enabled = true;
    private StickerCallback stickerCallback;
    public boolean pendingSend;


    public enum InputState {
        AfterSend, PredictingEmoji, Default, AfterEmoji
    }


    private Call<ResultData<GifSticker>> stickerRequest;

    private GifSticker currentSticker;
    private DangoPopupView.StickerLoadCallback resultListener;
    private static DangoManager instance;
    private static List<String> dangoApps;
    /**
     * Semicolon-terminated list of the latest suggestion words, such as "😀;hi;", and empty when no
     * suggestions are held.
     */
    private String sentences = "";
    /**
     * Top suggestion word. An empty value while editor text is present makes isUnresolved() true.
     */
    private String firstSentence = "";
    /**
     * Text saved for restorePending; while it is set, sticker requests send empty text.
     */
    private String pendingInput;

    private boolean inWhitelist = false;
    private boolean enabledForInput = false;

    private boolean dangoEnabled = false;
    private String localeCode = "";

    private String fallbackText = "";

    public InputState state = InputState.Default;

    /**
     * Kind of the top suggestion, which is -1 after a reset and -3 for restored pending input; it
     * is passed to the popup.
     */
    protected int position = -1;
    public String engineVersion = "";
    public String dictVersion = "";

    /**
     * Emoji positions collected for the next logInput report and cleared after it.
     */
    private List<EmojiPosition> emojiPositions = new ArrayList<>();

    private boolean engineAb = false;

    /**
     * Reads the engine A/B flag once. The emoji filter exists only when
     * FeatureFlags.localEmojiEnabled is set, so hasEmojiEngine() is false otherwise.
     */
    public DangoManager() {
        engineAb = DataAgent.isFeatureSupported(IMEApplication.getInstance(), "emoji_engine_ab");
        if (FeatureFlags.localEmojiEnabled) {
            emojiEngine = new EmojiFilter();
            emojiEngine.init();
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public synchronized static DangoManager getInstance() {
        if (instance == null) {
            instance = new DangoManager();
        }
        return instance;
    }

    /**
     * Must run before checkPackage can match anything: until then dangoApps is null and no app is
     * whitelisted.
     */
    public static void loadConfig(Context context) {
        if (FeatureFlags.dangoFeatureEnabled) {
            dangoApps = Arrays.asList(context.getResources().getStringArray(R.array.o));
            enabled = PrefUtils.getBoolean(context,
                    "key_dango_switch", true);
        }
    }

    public static void putLocalEmojiInfo(Analytics.Extra extra) {
        if (extra != null) {
            extra.putExtra("is_local_emoji_open", String.valueOf(DangoManager.getInstance().isEmojiRecommendEnabled()));
            extra.putExtra("is_local_emoji_version", String.valueOf(2));
        }
    }

    /**
     * Any earlier call is cancelled first, so at most one request is in flight. The locale is
     * looked up again on each call. The typed text is sent only while isUnresolved(); otherwise
     * an empty string is sent.
     */
    private void requestStickers(String text, DangoPopupView.StickerLoadCallback callback) {
        // Lowercased so the comparison and the request use one form of the locale.
        String subtypeLocale = InputSettings.getInstance().getCurrentSubtype().getLocale().toLowerCase();
        if (!subtypeLocale.equals(localeCode)) {
            localeCode = subtypeLocale;
        }
        // Cleared so fetchSticker won't serve the previous result while this request runs.
        currentSticker = null;
        this.resultListener = callback;
        if (stickerRequest != null) {
            stickerRequest.cancel();
        }
        stickerRequest = RequestManager.getInstance().getApi()
                .fetchGifSticker(firstSentence, localeCode, 1, "dango", isUnresolved() ? text : "");
        // Built only on the first request, so its StickerQuery keeps the sentences and text of
        // that call; later requests reuse the same callback.
        if (stickerCallback == null) {
            stickerCallback = new StickerCallback(new StickerQuery(sentences, text));
        }
        stickerRequest.enqueue(stickerCallback);
    }

    /**
     * Runs only for whitelisted apps with a non-null result. An empty result counts only with
     * forceEmpty, which resets the state and sets the default icon.
     */
    public void onSuggestions(final SuggestionResult suggestionResult, boolean forceEmpty) {
        // build sentence and send to server
        if (inWhitelist && suggestionResult != null && (forceEmpty || !suggestionResult.isEmpty())) {
            resetSentences();
            for (int i = 0; i < suggestionResult.size(); i++) {
                // Position, first sentence and local sentence come only from a non-empty first
                // word; an empty first word leaves them as reset. For words ["😀", "hi"], sentences
                // becomes "😀;hi;" and firstSentence becomes "😀".
                if (i == 0 && !TextUtils.isEmpty(suggestionResult.getWord(0))) {
                    SuggestionResult.Suggestion suggestion = suggestionResult.getInfo(0);
                    position = suggestion.kind;
                    firstSentence = suggestionResult.getWord(0);
                    // Set by DangoDictionary.predictEmojis from the emoji index title.
                    Object o = suggestion.extras.get("key_local_sentence");
                    if (o instanceof String) {
                        localSentence = (String) o;
                    } else {
                        localSentence = "";
                    }
                }
                sentences = sentences + suggestionResult.getWord(i) + ";";
            }
            pickFirstEmoji();
            if (forceEmpty && suggestionResult.isEmpty()) {
                setIconMode(DangoIconView.IconMode.Default);
            }
            // Does nothing when sentences stayed empty.
            requestIfNeeded();
        }
    }


    public void setIconMode(DangoIconView.IconMode iconMode) {
        KeyboardSwitcher.getInstance().setDangoIconMode(iconMode);
    }

    public void setSelectedEmoji(EmojiFilter.EmojiRecord selectedEmoji) {
        this.selectedEmoji = selectedEmoji;
    }

    public EmojiFilter.EmojiRecord selectedEmoji = null;
    public List<EmojiFilter.EmojiRecord> emojiCandidates = new ArrayList<>();

    public void requestSticker(DangoPopupView.StickerLoadCallback callback) {
        requestStickerForInput(callback);
    }

    public void addEmojiPosition(EmojiPosition position) {
        emojiPositions.add(position);
    }

    public static class EmojiPosition {
        int position;
        String emoji;

        public EmojiPosition(String emoji, int position) {
            this.position = position;
            this.emoji = emoji;
        }
    }

    /**
     * Leaves inWhitelist unchanged when the feature flag is off.
     */
    public void checkPackage(String packageName) {
        if (isSwitchOn()) {
            inWhitelist = dangoApps != null && dangoApps.contains(packageName);
        }
    }

    public void setEmojiCandidates(List<EmojiFilter.EmojiRecord> emojiCandidates) {
        // Copies the entries so the caller's list can change afterwards; commitSelectedEmoji
        // passes this copy to filterEmojis.
        this.emojiCandidates.clear();
        this.emojiCandidates.addAll(emojiCandidates);
    }

    public void setEnabled(boolean enabled) {
        PrefUtils.putBoolean(IMEApplication.getInstance(), "key_dango_switch", enabled);
        DangoManager.enabled = enabled;
    }

    public boolean canSendWithoutPop(Context context, String packageName) {
        // All of these must hold: the feature flag, WhatsApp as the target app, popup dismissal
        // available, one of two remote switches on, and the Dango popup currently showing.
        return FeatureFlags.sendWithoutPopEnabled
                && "com.whatsapp".equals(packageName)
                && isPopDismissEnabled()
                && (DataAgent.isFeatureEnabled(context, "send_without_pop_dismiss")
                || FeatureCheck.isEnabled(context, "send_without_dango_pop_dismiss", false))
                && PopupManager.getInstance().isShowing(DangoPopupView.class);
    }

    public void loadDangoFlags(Context context) {
        dangoEnabled = DataAgent.isFeatureSupported(context, "keyboard_dango")
                || FeatureCheck.isEnabled(context, "dp_dango", false);
    }

    public void commitSelectedEmoji(EditorInfo editorInfo) {
        if (isSwitchOn()) {
            // Rewards the selected emoji and restores negative votes for the records rejected with
            // it. It then clears the selection so a later reportState casts no vote for it.
            if (selectedEmoji != null && hasEmojiEngine()) {
                emojiEngine.addPositiveVote(selectedEmoji);
                filterEmojis(emojiCandidates);
                selectedEmoji = null;
            }
        }
    }

    public void logInput(EditorInfo editorInfo) {
        if (isSwitchOn()) {
            checkPackage(editorInfo.packageName);
            // Chooses the icon before the reset, based on whether the previous field had
            // suggestions.
            setIconMode(TextUtils.isEmpty(sentences) ? DangoIconView.IconMode.Default : DangoIconView.IconMode.AfterSendActive);
            resetSentences();
            // report collected emoji positions
            if (!emojiPositions.isEmpty()) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("from", "dango");
                extra.putExtra("text_length", String.valueOf(LatinIME.instance.getEditorText().length()));
                StringBuilder sb = new StringBuilder();
                // Entries are written as emoji:position, each followed by a comma.
                for (int i = 0; i < emojiPositions.size(); i++) {
                    sb.append(emojiPositions.get(i).emoji);
                    sb.append(":").append(emojiPositions.get(i).position).append(",");
                }
                extra.putExtra("emoji_position", sb.toString());
                extra.putExtra("start_time", String.valueOf(LatinIME.instance.getStartInputTime()));
                extra.putExtra("dict_version", DangoManager.getInstance().dictVersion);
                extra.putExtra("engine_version", DangoManager.getInstance().engineVersion);
                DangoManager.putLocalEmojiInfo(extra);
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_dango", "start_input", "item", extra);
            }
            clearEmojiPositions();
        }
    }

    public void requestStickerForInput(DangoPopupView.StickerLoadCallback callback) {
        // With pending input the text sent is empty, which matches the pending flow in
        // restorePending.
        requestStickers(AgentUtils.encode(hasPendingInput() ? "" : getInputText()), callback);
    }

    public void setPendingInput(String text) {
        pendingInput = text;
    }

    public void filterEmojis(List<EmojiFilter.EmojiRecord> records) {
        if (hasEmojiEngine()) {
            emojiEngine.restoreNegativeVotes(records);
        }
    }


    public void setReady(boolean enabledForInput) {
        this.enabledForInput = enabledForInput;
    }

    public boolean acceptEmoji(EmojiFilter.EmojiRecord emojiRecord) {
        // Without an emoji engine, every emoji is accepted.
        return !hasEmojiEngine() || emojiEngine.canRecommend(emojiRecord);
    }

    /**
     * The cached sticker is served directly unless the input is unresolved. Otherwise the new
     * callback replaces the listener. A request starts when none exists, when stickerRequest.isExecuted()
     * is false, or when the input is unresolved.
     */
    public void fetchSticker(DangoPopupView.StickerLoadCallback callback) {
        if (currentSticker != null && !isUnresolved()) {
            callback.onStickerResponse(currentSticker);
        } else {
            resultListener = callback;
            // isExecuted() is true once the Retrofit call has been enqueued, so a started request
            // for resolved input is not repeated. The new listener still receives its result
            // through resultListener.
            if (stickerRequest == null || !stickerRequest.isExecuted() || isUnresolved()) {
                requestSticker(resultListener);
            }

        }
    }

    public boolean isAvailable() {
        return isSwitchOn() && inWhitelist && enabledForInput && isDangoEnabled();
    }

    /**
     * Unlike isAvailable, this needs no whitelisted app but does need local emoji recommendation.
     */
    public boolean isRecommendAvailable() {
        return isSwitchOn() && enabledForInput && isDangoEnabled() && isEmojiRecommendEnabled();
    }


    public boolean isDangoEnabled() {
        return dangoEnabled;
    }

    public boolean isPopDismissEnabled() {
        return isAvailable() && enabled;
    }

    public boolean isSwitchOn() {
        return FeatureFlags.dangoFeatureEnabled;
    }

    public boolean isEngineAb() {
        return engineAb;
    }

    public boolean isEmojiRecommendEnabled() {
        // Checked on each call, not cached.
        return DataAgent.isFeatureSupported(IMEApplication.getInstance(), "local_emoji_recommend");
    }

    public void toggleEngineAb() {
        boolean oldEngine = engineAb;
        boolean newEngine = DataAgent.isFeatureSupported(IMEApplication.getInstance(), "emoji_engine_ab");
        // Flips only when the remote flag changed, then broadcasts the new-dictionary intent.
        // Dictionaries already loaded read the flag at load time.
        if (oldEngine != newEngine) {
            engineAb = !engineAb;
            Intent intent = new Intent("com.kikatech.ime.indian.dictionarypack.aosp.newdict");
            IMEApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void restorePending() {
        // Keeps the pending input for later while the emoji panel is showing.
        if (KeyboardSwitcher.getInstance().isEmojiPanelShowing()) {
            return;
        }
        // Sentences must be set before requestIfNeeded, which reads them, and reset only after it.
        // The request still sends empty text because pendingInput is cleared last. A null or empty
        // pending input leaves sentences empty, so nothing is sent.
        sentences = pendingInput;
        firstSentence = pendingInput;
        position = -3;
        setIconMode(DangoIconView.IconMode.AfterSendEmoji);
        requestIfNeeded();
        resetSentences();
        pendingInput = null;
    }

    public void refreshEngine() {
        if (isSwitchOn()) {
            KeyboardSwitcher.getInstance().resetDangoIcon();
        }
    }

    public void resetSentences() {
        sentences = "";
        firstSentence = "";
        position = -1;
        localSentence = "";
    }

    public boolean hasPendingInput() {
        return !TextUtils.isEmpty(pendingInput);
    }

    /**
     * Clears pending input, re-checks the engine flag, starts an index refresh and saves the
     * filter state.
     */
    public void resetAll() {
        clearPendingInput();
        toggleEngineAb();
        LocalEmojiManager.getInstance().updateIndexAsync();
        clearEmojiEngine();
    }

    public void clearPendingInput() {
        pendingInput = null;
    }

    public String getEncodedSentence() {
        return AgentUtils.encode(getInputText());
    }

    public void requestIfNeeded() {
        if (!TextUtils.isEmpty(sentences)) {
            requestStickerForInput(null);
        }
    }

    public void pickFirstEmoji() {
        if (TextUtils.isEmpty(sentences)) {
            return;
        }
        // Takes the first entry that EmojiUtils recognizes or that has a bundled drawable; for
        // "hi;😀;" that is "😀". Without a match, the keyboard emoji is left unchanged.
        String[] strings = sentences.split(";");
        String emojiText = "";
        for (int i = 0; i < strings.length; i++) {
            if (!TextUtils.isEmpty(strings[i])
                    && ((EmojiUtils.isEmoji(strings[i])
                    || EmojiCodes.getEmojiDrawableId(IMEApplication.getInstance(), strings[i]) != 0))) {
                emojiText = strings[i];
                break;
            }
        }
        if (!TextUtils.isEmpty(emojiText)) {
            KeyboardSwitcher.getInstance().setDangoEmoji(emojiText);
        }
    }

    public EmojiFilter.EmojiRecord getSelectedEmoji() {
        return selectedEmoji;
    }

    public boolean isUnresolved() {
        // True when there is text but no top suggestion. requestStickers then sends the text, and
        // fetchSticker ignores the cached sticker.
        return TextUtils.isEmpty(firstSentence) && !TextUtils.isEmpty(getInputText());
    }

    public void reportState() {
        // Does nothing while the popup is already showing, so each opening casts at most one
        // negative vote for the selected emoji.
        if (!PopupManager.getInstance().isShowing(DangoPopupView.class)) {
            KeyboardPanelParams params = new KeyboardPanelParams();
            params.put(2, getSentences());
            params.put(1, AgentUtils.encode(getInputText()));
            params.put(4, position);
            params.put(3, state.name());
            if (selectedEmoji != null && hasEmojiEngine()) {
                emojiEngine.addNegativeVote(selectedEmoji);
            }
            PopupManager.getInstance().show(DangoPopupView.class, params);
        }
    }

    public void clearEmojiEngine() {
        if (hasEmojiEngine()) {
            emojiEngine.saveFilterAsync();
        }
    }

    public boolean hasEmojiEngine() {
        return emojiEngine != null && emojiEngine.isEnabled();
    }

    public String getSentences() {
        return sentences;
    }

    public String getInputText() {
        // Falls back to fallbackText only when the editor text is empty and a fallback exists.
        return TextUtils.isEmpty(LatinIME.instance.getEditorText()) && !TextUtils.isEmpty(fallbackText) ? fallbackText :
                LatinIME.instance.getEditorText();
    }

    /**
     * Null unless FeatureFlags.localEmojiEnabled was set when the singleton was built.
     */
    private EmojiFilter emojiEngine = null;
    public String localSentence = "";


    /**
     * An inner class, so it can write currentSticker and read the manager's resultListener. Each
     * outcome updates the cache before notifying the listener, and a null listener, as passed from
     * requestIfNeeded, only updates the cache.
     */
    public class StickerCallback extends DataRequestCallback<GifSticker> {

        public StickerCallback(StickerQuery query) {
            super(query);
        }

        @Override
        protected void onNoData() {
            currentSticker = null;
            if (resultListener != null) {
                resultListener.onNoDataError();
            }
        }

        @Override
        protected void onResult(GifSticker sticker) {
            currentSticker = sticker;
            if (resultListener != null) {
                resultListener.onStickerResponse(sticker);
            }
        }

        @Override
        protected void onFailure() {
            currentSticker = null;
            if (resultListener != null) {
                resultListener.onNetworkError();
            }
        }
    }

    public void clearEmojiPositions() {
        emojiPositions.clear();
    }
}
