package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.events.InputEvent;
import com.android.inputmethod.events.InputTransaction;
import com.android.inputmethod.latin.async.InputHandler;
import com.android.inputmethod.latin.hotword.HotWordDictionary;
import com.android.inputmethod.latin.hotword.HotWordSettings;
import com.android.inputmethod.latin.navigation.DomainNavigationManager;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.listener.ListenerRegistry;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.EditorActionExtractor;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.dictdownload.DictDownloadManager;
import com.bralerix.dictdownload.SubtypeManager;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.StickerSuggestion;
import com.bralerix.inputmethod.keyboard.dango.DangoDictionary;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.keyboard.dango.localemoji.LocalEmojiManager;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.open.InputConnectionListener;
import com.bralerix.open.WebInputConnection;
import com.bralerix.sticker.StickerSuggestionManager;

import java.util.ArrayList;

/**
 * The keyboard service. The system creates it, asks it for its input view (suggestion strip and
 * keys) and connects it to the focused editor; key presses from the keyboard view go through the
 * InputHandler into the editor, and suggestions are computed on a worker thread
 * (AsyncDispatcher) from the dictionaries of the current language.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener,
        SuggestionStripView.Listener {
    /** The running service, or null. */
    public static LatinIME instance;
    public static final KeyboardSwitcher keyboardSwitcher = KeyboardSwitcher.getInstance();
    public static final InputState inputState = new InputState();

    public InputHandler inputHandler;
    public final UIHandler uiHandler = new UIHandler(this);
    public SuggestionStripView suggestionStripView;
    public final SuggestionPresenter suggestionPresenter = new SuggestionPresenter();
    public final StickerPredictor stickerPredictor = new StickerPredictor();
    private DictionaryFacilitator dictionaryFacilitator;

    /** The query last typed into a search field, and a search waiting to be run again. */
    public String lastSearchText;
    public String pendingSearchText;
    public int pendingSearchIndex;
    public boolean hasPendingSearch;

    /** Dictionaries that other parts of the keyboard add for their own results, or null. */
    public volatile Dictionary emojiDictionary;
    public volatile Dictionary navigationDictionary;
    public volatile Dictionary appLinkDictionary;

    private volatile String previousWordForSuggestions;
    /** Told of the text sent from a search or go field: the visited-site collector listens. */
    private final ListenerRegistry searchListeners = new ListenerRegistry();
    private DomainNavigationManager domainNavigationManager;
    private long startInputTime;
    private AudioManager audioManager;
    private Vibrator vibrator;

    /**
     * What other input modes are on: voice input, and two more modes that panels may set
     * (while on, the keys do not capitalize automatically).
     */
    public static final class InputState {
        public volatile boolean voiceActive;
        public volatile boolean secondModeActive;
        public volatile boolean thirdModeActive;

        public boolean isVoiceActive() {
            return voiceActive;
        }

        public boolean isSecondModeActive() {
            return secondModeActive;
        }

        public boolean isThirdModeActive() {
            return thirdModeActive;
        }

        public EditorInfo getEditorInfo() {
            return instance == null ? null : instance.getCurrentInputEditorInfo();
        }
    }

    /**
     * Shows results computed on the worker thread: it posts them to the UI thread, where the
     * strip shows them and a finished gesture becomes the composing word.
     */
    public final class SuggestionPresenter {
        public void showSuggestions(final SuggestionResult result, boolean isFinal) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSuggestionStrip(result);
                }
            });
        }

        public void onSuggestionsCommitted(final SuggestionResult result) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    inputHandler.onSuggestionsReady(result);
                }
            });
        }
    }

    /**
     * Asks for sticker suggestions once the user stops composing for a moment.
     */
    public final class StickerPredictor {
        static final long DELAY = 500;
        private boolean requested;

        public void onComposingChanged(boolean composing) {
            uiHandler.removeMessages(UIHandler.MSG_STICKER_SUGGESTION);
            if (!composing) {
                uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_STICKER_SUGGESTION, DELAY);
            }
        }

        /** A symbol was typed (active: one that starts a word); a request already asked for stays. */
        public void onTextTyped(boolean active) {
            if (active) {
                uiHandler.removeMessages(UIHandler.MSG_STICKER_SUGGESTION);
                uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_STICKER_SUGGESTION, DELAY);
            }
        }

        public void onRequestStickers() {
            requested = true;
        }
    }

    /**
     * The UI thread's queue for the keyboard: strip updates (with the 200 ms timeout of a
     * suggestion request), delayed cursor checks, resumed suggestions and the panels' updates.
     */
    public static class UIHandler extends Handler {
        static final int MSG_UPDATE_SUGGESTION_STRIP = 1;
        static final int MSG_RESET_CACHES = 2;
        static final int MSG_RESUME_SUGGESTIONS = 3;
        static final int MSG_UPDATE_DANGO = 4;
        static final int MSG_UPDATE_EXPAND = 5;
        static final int MSG_UPDATE_EXPAND_BAR = 6;
        static final int MSG_STICKER_SUGGESTION = 7;
        static final int MSG_SUGGESTIONS_RESULT = 17;
        static final int MSG_SUGGESTIONS_TIMEOUT = 18;
        private static final long DELAY_UPDATE_SUGGESTIONS = 100;
        private static final long DELAY_PANELS = 300;

        private final LatinIME ime;

        public UIHandler(LatinIME ime) {
            super(Looper.getMainLooper());
            this.ime = ime;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ime.inputHandler == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_SUGGESTION_STRIP:
                    ime.previousWordForSuggestions = ime.inputHandler.connection.getNthPreviousWord(
                            ime.getSettings().wordSeparators,
                            ime.inputHandler.wordComposer.isComposingWord() ? 2 : 1);
                    ime.inputHandler.requestSuggestions(this);
                    if (!ime.isSuggestionsRequested()) {
                        // No suggestions in an address field: its navigation links still update.
                        sendEmptyMessageDelayed(MSG_UPDATE_EXPAND, DELAY_PANELS);
                    }
                    break;
                case MSG_SUGGESTIONS_RESULT:
                    showSuggestionStrip((SuggestionResult) msg.obj, null);
                    break;
                case MSG_SUGGESTIONS_TIMEOUT:
                    // No result in time: the strip shows the typed word alone.
                    ime.setSuggestedWords(ime.createWordResult(
                            ime.inputHandler.wordComposer.isComposingWord()
                                    ? ime.inputHandler.wordComposer.getTypedWord() : null), false);
                    break;
                case MSG_RESET_CACHES:
                    ime.inputHandler.handleDelayedBackspace(msg.arg1 == 1, msg.arg2, this);
                    break;
                case MSG_RESUME_SUGGESTIONS:
                    ime.inputHandler.offerSpanSuggestions(this);
                    break;
                case MSG_UPDATE_DANGO:
                    ime.inputHandler.showDangoSuggestions(msg.arg1 == 1, this);
                    break;
                case MSG_UPDATE_EXPAND:
                    ime.inputHandler.showExpandSuggestions(this);
                    break;
                case MSG_UPDATE_EXPAND_BAR:
                    ime.inputHandler.showSuggestionPanel(msg.arg1 == 1, this);
                    break;
                case MSG_STICKER_SUGGESTION:
                    ime.inputHandler.showStickerSuggestion();
                    break;
                default:
                    break;
            }
        }

        /** Shows a result; the auto-correction applies only while the same word is typed. */
        public void showSuggestionStrip(SuggestionResult result, String dontTouch) {
            if (result == null) {
                return;
            }
            ime.setSuggestedWords(result, dontTouch == null);
            sendEmptyMessageDelayed(MSG_UPDATE_EXPAND, DELAY_PANELS);
        }

        public void postUpdateSuggestionStrip() {
            removeMessages(MSG_UPDATE_SUGGESTION_STRIP);
            sendEmptyMessageDelayed(MSG_UPDATE_SUGGESTION_STRIP, DELAY_UPDATE_SUGGESTIONS);
        }

        public void cancelUpdateSuggestionStrip() {
            removeMessages(MSG_UPDATE_SUGGESTION_STRIP);
        }

        public boolean hasPendingUpdateSuggestions() {
            return hasMessages(MSG_UPDATE_SUGGESTION_STRIP);
        }

        public void cancelPendingLinks() {
            removeMessages(MSG_UPDATE_EXPAND);
        }

        /** Drops a sticker request for a word still being typed; one for an ended word stays. */
        public void cancelPendingStickers() {
            if (ime.inputHandler.wordComposer.isComposingWord()) {
                removeMessages(MSG_STICKER_SUGGESTION);
            }
        }

        public void postResetCaches(boolean doubleSpace, int remainingTries) {
            removeMessages(MSG_RESET_CACHES);
            sendMessageDelayed(obtainMessage(MSG_RESET_CACHES, doubleSpace ? 1 : 0, remainingTries), 100);
        }

        public void postResumeSuggestions() {
            removeMessages(MSG_RESUME_SUGGESTIONS);
            sendEmptyMessageDelayed(MSG_RESUME_SUGGESTIONS, DELAY_PANELS);
        }

        public void postUpdateDango(boolean restart) {
            removeMessages(MSG_UPDATE_DANGO);
            sendMessageDelayed(obtainMessage(MSG_UPDATE_DANGO, restart ? 1 : 0, 0), DELAY_PANELS);
        }

        public void cancelExpandUpdate() {
            removeMessages(MSG_UPDATE_EXPAND);
        }

        public void cancelDangoUpdate() {
            removeMessages(MSG_UPDATE_DANGO);
        }

        public void cancelExpandBarUpdate() {
            removeMessages(MSG_UPDATE_EXPAND_BAR);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingsManager.getInstance().initialize(this);
        keyboardSwitcher.init(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        dictionaryFacilitator = new DictionaryFacilitator(this, InputSettings.getInstance().getCurrentLocale());
        loadHotWords();
        LocalBroadcastManager.getInstance(this).registerReceiver(hotWordReceiver,
                new IntentFilter("action_refresh_hot_word"));
        inputHandler = new InputHandler(this, dictionaryFacilitator);
        DangoManager.loadConfig(this);
        emojiDictionary = DangoDictionary.create(this, dictionaryFacilitator.getLocale(), "dango");
        IntentFilter newDictFilter = new IntentFilter("com.kikatech.ime.indian.dictionarypack.aosp.newdict");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The app's own broadcast: not open to other apps (required from API 34 on).
            registerReceiver(newDictReceiver, newDictFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newDictReceiver, newDictFilter);
        }
        loadSettings(null);
        domainNavigationManager = new DomainNavigationManager(this);
        searchListeners.addListener(domainNavigationManager);
        final IntentFilter featureDictFilter = new IntentFilter("com.kikatech.ime.indian.dictionarypack.aosp.newfeaturedict");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(featureDictReceiver, featureDictFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(featureDictReceiver, featureDictFilter);
        }
    }

    /** DomainNavigationManager's broadcast: the visited-site file was written again. */
    private final BroadcastReceiver featureDictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (domainNavigationManager.getDictType().equals(intent.getStringExtra("dict_type"))) {
                NavigationManager.getInstance().reloadSuggester();
            }
        }
    };

    /** LocalEmojiManager's, DangoManager's and DictUnzipTask's broadcast: reload the dictionaries. */
    private final BroadcastReceiver newDictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dictionaryFacilitator.reloadMainDictionary(LatinIME.this);
            emojiDictionary = DangoDictionary.create(LatinIME.this, dictionaryFacilitator.getLocale(), "dango");
        }
    };

    /** HotWordDownloader's broadcast: a hot-word file was downloaded. */
    private final BroadcastReceiver hotWordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHotWords();
        }
    };

    /** Adds the hot words of the current language to the dictionaries when the feature is on. */
    private void loadHotWords() {
        if (HotWordSettings.isHotWordEnabled()) {
            dictionaryFacilitator.getDictionaries().put("hot",
                    new HotWordDictionary(this, dictionaryFacilitator.getLocale()));
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hotWordReceiver);
        unregisterReceiver(newDictReceiver);
        unregisterReceiver(featureDictReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        if (inputHandler != null) {
            inputHandler.release();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        final View view = keyboardSwitcher.onCreateInputView(this);
        suggestionStripView = keyboardSwitcher.getSuggestionStrip();
        suggestionStripView.setListener(this);
        return view;
    }

    private void loadSettings(EditorInfo editorInfo) {
        SettingsManager.getInstance().loadSettings(InputSettings.getInstance().getCurrentLocale(),
                new InputAttributes(editorInfo, isFullscreenMode()));
    }

    /** The settings for the current editor. */
    public SettingsValues getSettings() {
        return SettingsManager.getInstance().getKeyboardSettings();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        startInputTime = System.currentTimeMillis();
        // The sites recorded since the last editor are written for the navigation dictionaries.
        domainNavigationManager.flushPendingChanges();
        loadSettings(editorInfo);
        if (!InputSettings.getInstance().getCurrentLocale().equals(dictionaryFacilitator.getLocale())) {
            dictionaryFacilitator = new DictionaryFacilitator(this, InputSettings.getInstance().getCurrentLocale());
            inputHandler.setDictionaries(dictionaryFacilitator);
            loadHotWords();
            emojiDictionary = DangoDictionary.create(this, dictionaryFacilitator.getLocale(), "dango");
        }
        // The word typed so far stays in the editor as it is shown (a restart, the language key) and is
        // resumed below, as a cursor moved into a word is.
        inputHandler.finishInput();
        inputHandler.reset();
        inputHandler.startSuggestionWorker();
        inputHandler.setSelection(editorInfo.initialSelStart, editorInfo.initialSelEnd);
        keyboardSwitcher.loadKeyboard(editorInfo, getSettings());
        StickerSuggestionManager.getInstance().onStartInput(this, editorInfo, keyboardSwitcher.getKeyboardMode());
        DangoManager.getInstance().loadDangoFlags(this);
        // The dictionaries of the languages in use and of the features on (at most one check in 10 min).
        DictDownloadManager.getInstance().updateDictionaries();
        DangoManager.getInstance().checkPackage(editorInfo.packageName);
        DangoManager.getInstance().setReady(isSuggestionsRequested());
        setNeutralSuggestionStrip();
        if (restarting) {
            uiHandler.postResetCaches(true, 5);
        }
        // The navigation and emoji settings from the server (fetched at most once a minute).
        com.bralerix.inputmethod.keyboard.config.AppConfigManager.getInstance().refresh();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        uiHandler.cancelUpdateSuggestionStrip();
        inputHandler.finishInput();
        if (keyboardSwitcher.getMainKeyboardView() != null) {
            keyboardSwitcher.getMainKeyboardView().onHide();
        }
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        // The input session ends: local emoji learning takes the sentences typed, Dango reports
        // the session, and the learned sentences are saved and indexed when due.
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            LocalEmojiManager.getInstance().addSentences(getEditorText());
            DangoManager.getInstance().logInput(editorInfo);
            DangoManager.getInstance().resetAll();
        }
        super.onFinishInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        if (inputHandler.onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd)) {
            keyboardSwitcher.updateShiftState();
            // The cursor was moved into the text: the word it lands in offers its suggestions again.
            if (newSelStart == newSelEnd && !keyboardSwitcher.isEmojiPanelShowing()) {
                uiHandler.postResetCaches(true, 5);
            }
        }
    }

    /** The keyboard's window hid: the app's pages that wait for it (the theme try window) are told. */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kikatech.ime.indian.KEYBOARD_HIDDEN"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PopupManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    // ---- Keys, from the keyboard view ----

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        if (repeatCount == 0) {
            playKeyFeedback(primaryCode);
        }
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        if (primaryCode == Key2.CODE_DELETE) {
            inputHandler.resetRepeat();
        }
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (primaryCode == KeyboardSwitcher.CODE_CAPS_LOCK) {
            keyboardSwitcher.onCodeInput(primaryCode);
            return;
        }
        if (primaryCode == Key2.CODE_ENTER) {
            // A search or go sent from a browser's field: its text names a visited site.
            searchListeners.notifyListeners(getCurrentInputEditorInfo(), getEditorText(), null);
        }
        final InputEvent event = primaryCode < 0
                ? InputEvent.createSoftwareKeypressEvent(InputEvent.NOT_A_CODE_POINT, primaryCode, null, x, y, isKeyRepeat)
                : InputEvent.createSoftwareKeypressEvent(primaryCode, InputEvent.NOT_A_KEY_CODE, null, x, y, isKeyRepeat);
        final InputTransaction transaction = inputHandler.handleKeyInput(getSettings(), event, uiHandler);
        keyboardSwitcher.onCodeInput(primaryCode);
        afterTransaction(transaction);
    }

    @Override
    public void onTextInput(String text) {
        final InputTransaction transaction = inputHandler.handleTypedKey(getSettings(),
                InputEvent.createSoftwareTextEvent(text, InputEvent.CODE_OUTPUT_TEXT,
                        InputEvent.NOT_A_COORDINATE, InputEvent.NOT_A_COORDINATE), uiHandler);
        keyboardSwitcher.onCodeInput(InputEvent.CODE_OUTPUT_TEXT);
        afterTransaction(transaction);
    }

    private void afterTransaction(InputTransaction transaction) {
        if (transaction.getRequiredShiftUpdate() != InputTransaction.SHIFT_NO_UPDATE) {
            keyboardSwitcher.updateShiftState();
        }
        if (transaction.requiresUpdateSuggestions()) {
            uiHandler.postUpdateSuggestionStrip();
        }
    }

    @Override
    public void onRepeatKey(int count) {
        for (int i = 0; i < count; i++) {
            onCodeInput(Key2.CODE_DELETE, InputEvent.NOT_A_COORDINATE, InputEvent.NOT_A_COORDINATE, true);
        }
    }

    @Override
    public void onStartBatchInput() {
        inputHandler.startBatchInput(getSettings(), uiHandler);
    }

    @Override
    public void onUpdateBatchInput(BatchInputPoints points) {
        inputHandler.updateBatchInput(points);
    }

    @Override
    public void onEndBatchInput(BatchInputPoints points) {
        inputHandler.addBatchPoint(points);
    }

    @Override
    public void onCancelInput() {
    }

    private void playKeyFeedback(int code) {
        final SettingsValues settings = getSettings();
        if (settings == null) {
            return;
        }
        if (settings.soundOn && audioManager != null) {
            final int effect;
            switch (code) {
                case Key2.CODE_DELETE:
                    effect = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case Key2.CODE_ENTER:
                    effect = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case Key2.CODE_SPACE:
                    effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                default:
                    effect = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }
            KeyboardSoundManager.getInstance().play(this, effect, settings.keypressSoundVolume);
        }
        if (settings.vibrateOn && vibrator != null && settings.vibrationDuration > 0) {
            vibrator.vibrate(settings.vibrationDuration);
        }
    }

    // ---- Called by the input handler ----

    public int getDisplayOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public int getOrientation() {
        return getDisplayOrientation();
    }

    public void onInputHandled(boolean fromSuggestion) {
        if (!fromSuggestion && hasPendingSearch && !isSearchEnabled()) {
            hasPendingSearch = false;
        }
    }

    public boolean shouldShowSuggestions() {
        final SettingsValues settings = getSettings();
        return settings != null && settings.showSuggestions && settings.inputAttributes.shouldShowSuggestions;
    }

    public boolean isSuggestionsRequested() {
        final SettingsValues settings = getSettings();
        return settings != null && settings.isSuggestionsRequested(getDisplayOrientation());
    }

    public boolean isAutoCorrectionOn() {
        final SettingsValues settings = getSettings();
        return settings != null && settings.correctionEnabled;
    }

    /** The editor's enter key runs a search. */
    public boolean isSearchEnabled() {
        return EditorActionExtractor.getImeOptionsActionId(getCurrentInputEditorInfo())
                == EditorInfo.IME_ACTION_SEARCH;
    }

    public Object getActivePopup() {
        return PopupManager.getInstance().getCurrent();
    }

    public void dismissActivePopup() {
        PopupManager.getInstance().dismissCurrent();
    }

    public void setNeutralSuggestionStrip() {
        setSuggestedWords(SuggestionResult.EMPTY, false);
    }

    public void setPunctuationSuggestions() {
        final SettingsValues settings = getSettings();
        if (settings != null) {
            setSuggestedWords(settings.suggestPuncList, false);
        }
    }

    public void showSuggestionStrip(SuggestionResult result) {
        setSuggestedWords(result, false);
    }

    /**
     * Shows the words in the strip and keeps them as the input handler's suggestions. With
     * autoCorrect, a result that auto-corrects the word being typed makes its best candidate
     * the word a separator will commit.
     */
    void setSuggestedWords(SuggestionResult result, boolean autoCorrect) {
        inputHandler.setSuggestedWords(result);
        final WordComposer composer = inputHandler.wordComposer;
        if (autoCorrect && composer.isComposingWord()) {
            final boolean sameWord = result.size() > 0 && composer.getTypedWord().equals(result.getWord(0));
            composer.setAutoCorrection(sameWord && result.willAutoCorrect && result.size() > 1
                    ? result.getWord(1) : null);
            inputHandler.setDisplayingText(composer.getAutoCorrectionOrNull() != null);
        }
        if (suggestionStripView != null) {
            suggestionStripView.setSuggestions(result);
        }
    }

    public void onSuggestionsUpdated(SuggestionResult result, String typedWord) {
        if (isSearchEnabled()) {
            lastSearchText = typedWord;
        }
    }

    public void onSymbolKey() {
        keyboardSwitcher.toggleAlphabetAndSymbols();
    }

    /** Opens the keyboard's settings: the companion app's start screen. */
    public void onSettingsKey() {
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /** The language key: the next of the languages chosen in the language list. */
    public void onSwitchKey() {
        InputSettings.getInstance().onSubtypeChanged(SubtypeManager.getInstance(this).nextSubtype().getSubtype());
        onStartInputView(getCurrentInputEditorInfo(), true);
    }

    public void onCycleKey(int direction) {
        if (direction > 0) {
            switchToNextInputMethod(true);
        } else {
            switchToPreviousInputMethod();
        }
    }

    public EditorInfo getCurrentEditorInfo() {
        return getCurrentInputEditorInfo();
    }

    public long getStartInputTime() {
        return startInputTime;
    }

    /** The caps mode the editor asks for at the cursor (0 when none). */
    public int getCurrentAutoCapsState(SettingsValues settings) {
        return inputHandler == null ? 0 : inputHandler.getInputFlags(settings);
    }

    public InputConnection getInputConnection() {
        return getCurrentInputConnection();
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return this;
    }

    /** Package of the app whose editor is focused, or null. */
    public String getCurrentPackageName() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        return editorInfo == null ? null : editorInfo.packageName;
    }

    public boolean isCurrentPackage(String packageName) {
        return packageName != null && packageName.equals(getCurrentPackageName());
    }

    /** The editor's text before the cursor (up to 1024 characters), "" without an editor. */
    public String getEditorText() {
        final InputConnection ic = getCurrentInputConnection();
        final CharSequence text = ic == null ? null : ic.getTextBeforeCursor(1024, 0);
        return text == null ? "" : text.toString();
    }

    /** The cursor's offset in the editor's text, -1 when unknown. */
    public int getCursorPosition() {
        return inputHandler.connection.getCursorPosition();
    }

    public String getCurrentLanguage() {
        return InputSettings.getInstance().getCurrentLocale().getLanguage();
    }

    /** The key of the current language's user dictionary: its locale, e.g. "en_US". */
    public String getDictionaryKey() {
        return InputSettings.getInstance().getCurrentLocale().toString();
    }

    /** Ends the composing word as typed and commits text into the editor, a space after a word before it. */
    public void commitText(String text) {
        final SettingsValues settings = getSettings();
        if (settings != null) {
            inputHandler.commitComposing(settings);
            // The shown partial result (voice) gives way to the text, which follows a word as a typed word does.
            inputHandler.connection.setComposingText("", 1);
            if (!text.isEmpty() && settings.isWordCodePoint(text.codePointAt(0))
                    && inputHandler.connection.isCursorTouchingWord(settings)) {
                inputHandler.handleSpaceAfterWord(settings);
            }
        }
        inputHandler.connection.commitText(text, 1);
        keyboardSwitcher.updateShiftState();
    }

    // ---- Calls of the toolbar and the menu ----

    /** Hides the keyboard, as the toolbar's hide button asks. */
    public void hideSoftInput(int flags, android.os.ResultReceiver resultReceiver) {
        requestHideSelf(flags);
    }

    /** The keyboard's own voice panel is offered, or a voice input method (a shortcut input method of the system) is there to switch to. */
    public boolean isVoiceInputAvailable() {
        final android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return com.bralerix.inputmethod.keyboard.voice.VoiceInputView.isAvailable(this)
                || imm != null && !imm.getShortcutInputMethodsAndSubtypes().isEmpty();
    }

    /** The suggestion the next commit stands for (its index and kind); 0, 0 when typed directly. */
    public int suggestionIndex;
    public int suggestionKind;

    public void setSuggestionIndex(int index, int kind) {
        suggestionIndex = index;
        suggestionKind = kind;
    }

    // ---- Web page fields of the open platform panel ----

    /** Set while a field of a web page in the open platform panel takes the keyboard's edits. */
    private WebInputConnection webInputConnection;

    /** Sends the keyboard's edits to a focused field of a web page in the open platform panel. */
    public void startWebInput(InputConnectionListener listener, EditorInfo editorInfo) {
        webInputConnection = new WebInputConnection(new View(this), listener, editorInfo);
        inputHandler.reset();
        final int length = listener.getBuffer().length();
        inputHandler.setSelection(length, length);
    }

    /** Ends startWebInput: edits go to the editor's app again. */
    public void finishWebInput() {
        if (webInputConnection != null) {
            webInputConnection = null;
            inputHandler.reset();
        }
    }

    /** The selection of the web page field the keyboard edits. */
    public void setWebSelection(int start, int end) {
        if (webInputConnection != null) {
            webInputConnection.setSelection(start, end);
        }
        inputHandler.setSelection(start, end);
    }

    /** The open platform panel was closed. */
    public void onOpenPanelClosed() {
        finishWebInput();
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        if (searchInputConnection != null) {
            return searchInputConnection;
        }
        return webInputConnection != null ? webInputConnection : super.getCurrentInputConnection();
    }

    // ---- The suggestion strip ----

    @Override
    public void pickSuggestionManually(int index, SuggestionResult.Suggestion suggestion) {
        final InputTransaction transaction = inputHandler.handleSuggestionInput(index, suggestion,
                null, uiHandler);
        afterTransaction(transaction);
    }

    @Override
    public void addWordToUserDictionary(String word) {
        final Dictionary user = dictionaryFacilitator.getDictionary(Dictionary.TYPE_USER);
        if (user instanceof UserBinaryDictionary) {
            ((UserBinaryDictionary) user).addWordToUserDictionary(word);
        }
    }

    // ---- Called on the suggestion worker thread (AsyncDispatcher) ----

    /** A result holding word alone (as typed), or an empty result for null. */
    public SuggestionResult createWordResult(String word) {
        final ArrayList<SuggestionResult.Suggestion> list = new ArrayList<>();
        if (!TextUtils.isEmpty(word)) {
            list.add(new SuggestionResult.Suggestion(word, Integer.MAX_VALUE,
                    SuggestionResult.Suggestion.KIND_TYPED, null, -1, -1));
        }
        return new SuggestionResult(list, false, false, false, false, false);
    }

    /** Drops a result computed for a word that is no longer the one being typed. */
    public SuggestionResult filterSuggestions(String typedWord, SuggestionResult result) {
        if (result.isEmpty() || TextUtils.isEmpty(typedWord) || result.isPrediction) {
            return result;
        }
        if (result.getInfo(0).kind == SuggestionResult.Suggestion.KIND_TYPED
                && !typedWord.equals(result.getWord(0))) {
            return createWordResult(typedWord);
        }
        return result;
    }

    public void querySuggestions(int flags, int sequenceNumber, DictionaryUpdater.ResultCallback callback) {
        final SettingsValues settings = getSettings();
        final String typed = inputHandler.wordComposer.getTypedWord();
        if (inputHandler.wordComposer.isBatchMode() && typed.isEmpty()) {
            callback.onResult(dictionaryFacilitator.getGestureSuggestions(inputHandler.wordComposer
                    .getBatchInputKeys(keyboardSwitcher.getKeyboard()),
                    inputHandler.wordComposer.wasAutoCapitalized(), sequenceNumber));
            return;
        }
        callback.onResult(dictionaryFacilitator.getSuggestions(typed, previousWordForSuggestions,
                settings != null && settings.correctionEnabled, sequenceNumber));
    }

    /** Emoji predictions for the sentence typed, from the emoji dictionary when one is added. */
    public void computeSuggestions(boolean restart, DictionaryUpdater.ResultCallback callback) {
        callback.onResult(queryDictionary(emojiDictionary, getEditorText().trim()));
    }

    /** Words that usually follow the last word, for the expand bar. */
    public void computeNextWordSuggestions(boolean restart, DictionaryUpdater.ResultCallback callback) {
        callback.onResult(dictionaryFacilitator.getSuggestions("", previousWordForSuggestions, false, -1));
    }

    /** Navigation links for the text typed, when a navigation dictionary is added. */
    public void unloadDictionary(DictionaryUpdater.ResultCallback callback) {
        callback.onResult(navigationDictionary != null ? queryDictionary(navigationDictionary)
                : NavigationManager.getInstance().queryNavLinks(getCurrentInput(),
                        InputSettings.getInstance().getCurrentLocale()));
    }

    /** The text before the cursor back to the last space: what is typed in an address field. */
    public String getCurrentInput() {
        final CharSequence before = inputHandler.connection.getTextBeforeCursor(100, 0);
        if (before == null) {
            return "";
        }
        final String text = before.toString();
        int start = text.length();
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        return text.substring(start);
    }

    // ---- The expand panel over the strip (navigation links, shopping, the chat menu bar) ----

    /** Closes the expand panel, as when the user swipes or taps it while it offers nothing. */
    public void closeExpandView(boolean animate) {
        keyboardSwitcher.dismissExpand(animate);
    }

    /** Brings the typed text to the form shopping results are matched against. */
    public interface QueryConverter {
        String convert(String query);
    }

    private final QueryConverter queryConverter = new QueryConverter() {
        @Override
        public String convert(String query) {
            return query == null ? "" : query.trim();
        }
    };

    public QueryConverter getQueryConverter() {
        return queryConverter;
    }

    /** Told of the navigation items picked (they rank higher later) and dragged away. */
    private final com.android.inputmethod.latin.navigation.SearchSuggestionView.GoodsListener goodsListener =
            new com.android.inputmethod.latin.navigation.SearchSuggestionView.GoodsListener() {
                @Override
                public void onGoodsSelected(com.android.inputmethod.latin.navigation.NavigationItem goods) {
                    // The address typed so far gives way to the one picked, committed next.
                    final String typed = getCurrentInput();
                    inputHandler.finishComposing();
                    inputHandler.connection.deleteSurroundingText(typed.length(), 0);
                    NavigationManager.getInstance().recordSelection(goods);
                }

                @Override
                public void onGoodsDeselected(com.android.inputmethod.latin.navigation.NavigationItem product) {
                    // Dragged to the bin: the visited-site history forgets it.
                    domainNavigationManager.removeUrl(product.word);
                }
            };

    public com.android.inputmethod.latin.navigation.SearchSuggestionView.GoodsListener getGoodsListener() {
        return goodsListener;
    }

    /** The kind of the applied theme (ThemeManager.THEME_TYPE_*): 2 is a theme package. */
    public int getThemeMode() {
        return com.bralerix.theme.ThemeManager.getInstance().getThemeType();
    }

    /** App links for the text typed, when an app-link dictionary is added. */
    public void reloadDictionary(DictionaryUpdater.ResultCallback callback) {
        callback.onResult(queryDictionary(appLinkDictionary));
    }

    /** The saved stickers tagged with the word typed last (StickerSuggestionManager), or none. */
    public void forceCommitInput(DictionaryUpdater.WordCallback callback) {
        final StickerSuggestion sticker = StickerSuggestionManager.getInstance().suggest(this, getEditorText());
        if (sticker != null) {
            callback.onGetSuggestedSticker(sticker);
        } else {
            callback.onCancelSuggestedSticker();
        }
    }

    private SuggestionResult queryDictionary(Dictionary dictionary) {
        return queryDictionary(dictionary, previousWordForSuggestions);
    }

    private SuggestionResult queryDictionary(Dictionary dictionary, String context) {
        if (dictionary == null) {
            return SuggestionResult.EMPTY;
        }
        final ArrayList<SuggestionResult.Suggestion> found = dictionary.getSuggestions(
                inputHandler.wordComposer, context, null, false, null);
        return found == null || found.isEmpty() ? SuggestionResult.EMPTY
                : new SuggestionResult(found, false, false, false, false, false);
    }
    // ---- The keyboard's own search field (the emoji search bar) ----

    /** Set while the search field over the keys takes the keyboard's edits. */
    private InputConnection searchInputConnection;
    private EditText searchField;

    /** Sends the keyboard's edits to field, the search bar's field, until finishSearchInput. */
    public void startSearchInput(EditText field) {
        searchField = field;
        searchInputConnection = field.onCreateInputConnection(new EditorInfo());
        inputHandler.reset();
        updateSearchSelection();
    }

    /** Ends startSearchInput: edits go to the editor's app again. */
    public void finishSearchInput() {
        if (searchInputConnection != null) {
            searchInputConnection = null;
            searchField = null;
            inputHandler.reset();
        }
    }

    /** The search field's text was set by the search bar: the keyboard takes up its cursor. */
    public void updateSearchSelection() {
        if (searchField != null) {
            inputHandler.reset();
            inputHandler.setSelection(searchField.getSelectionStart(), searchField.getSelectionEnd());
        }
    }
    /** This keyboard's kind and the lowest version of the apps its panels offer. */
    public static final KeyboardInfo settings = new KeyboardInfo();

    /** See settings: keyboardType 1 is the full keyboard (with the emoji panel's offers). */
    public static final class KeyboardInfo {
        public final int keyboardType = 1;
        public final int version = 1;
    }
}
