package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.suggestions.expand.ExpandController;
import com.android.inputmethod.latin.suggestions.expand.ExpandHost;
import com.android.inputmethod.latin.suggestions.expand.ExpandInfo;
import com.android.inputmethod.latin.suggestions.expand.TouchDownView;
import com.bralerix.inputmethod.keyboard.dango.DangoIconView;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.inputmethod.keyboard.search.KeyboardSearchBarView;
import com.bralerix.inputmethod.keyboard.search.KeyboardSearchSuggestionView;
import com.bralerix.inputmethod.keyboard.internal.KeyboardBuilder;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPop;
import com.kikatech.ime.indian.R;

import java.util.HashMap;

/**
 * Owns the keyboard's views (strip, keys, panel container, overlay) and decides which keyboard is
 * shown: letters in their shift state (off, shifted, automatically shifted, caps lock), symbols,
 * more symbols, numbers or phone keys, as the editor and the keys pressed ask.
 */
public final class KeyboardSwitcher {
    /** Sent by a long press on shift. */
    public static final int CODE_CAPS_LOCK = -29;
    private static final int DOUBLE_TAP_TIMEOUT = 300;

    /** Shift modes as reported to the input handler (WordComposer caps modes). */
    public static final int SHIFT_MODE_OFF = 0;
    public static final int SHIFT_MODE_MANUAL_SHIFTED = 1;
    public static final int SHIFT_MODE_SHIFT_LOCKED = 3;
    public static final int SHIFT_MODE_AUTO_SHIFTED = 5;

    private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

    private LatinIME ime;
    private FrameLayout overlayContainer;
    private LinearLayout inputView;
    private FrameLayout keyboardContainer;
    private MainKeyboardView mainKeyboardView;
    private SuggestionStripView suggestionStrip;
    private final HashMap<Integer, Keyboard> keyboardCache = new HashMap<>();
    private EditorInfo editorInfo;
    private SettingsValues settingsValues;
    private int mode = KeyboardId.MODE_TEXT;
    private int width;
    private int height;
    private Keyboard keyboard;
    private int shiftMode = SHIFT_MODE_OFF;
    private boolean symbolsShown;
    private boolean symbolsShifted;
    /** A symbol was typed since the symbols were shown: a space or enter then goes back to letters. */
    private boolean symbolTyped;
    private long lastShiftTapTime;
    private ExpandHost expandHost;
    /** The Dango button over the strip's right end, shown while Dango works for the editor. */
    private DangoIconView dangoIconView;

    private KeyboardSwitcher() {
    }

    public static KeyboardSwitcher getInstance() {
        return INSTANCE;
    }

    public void init(LatinIME ime) {
        this.ime = ime;
        keyboardCache.clear();
    }

    /** Builds the input view: the strip over the keys, in an overlay frame for popups. */
    public View onCreateInputView(Context context) {
        overlayContainer = new FrameLayout(context);
        releasePanels();
        inputView = new LinearLayout(context);
        inputView.setOrientation(LinearLayout.VERTICAL);
        final TouchDownView expandPanel = (TouchDownView) LayoutInflater.from(context)
                .inflate(R.layout.expand_panel, inputView, false);
        inputView.addView(expandPanel);
        setExpandHost(new ExpandController(expandPanel));
        suggestionStrip = new SuggestionStripView(context);
        inputView.addView(suggestionStrip, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        keyboardContainer = new FrameLayout(context);
        mainKeyboardView = new MainKeyboardView(context);
        mainKeyboardView.setKeyboardActionListener(ime);
        keyboardContainer.addView(mainKeyboardView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        inputView.addView(keyboardContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        overlayContainer.addView(inputView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        menuRoot = newMenuRoot(context);
        dangoIconView = new DangoIconView(context);
        dangoIconView.setVisibility(View.GONE);
        overlayContainer.addView(dangoIconView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP | android.view.Gravity.END));
        if (keyboard != null) {
            mainKeyboardView.setKeyboard(keyboard);
        }
        // Night mode stays on in the new view: the veil over the strip and the keys.
        if (com.bralerix.util.NightModeUtils.isNightMode()) {
            com.bralerix.util.NightModeUtils.setNightMode(context, mainKeyboardView,
                    SuggestionStripView.getBaseHeight(context) + SettingsManager.getClampedKeyboardHeight(context));
        }
        return overlayContainer;
    }

    /** Picks the keyboard for the editor: its mode from the input type, letters unshifted. */
    public void loadKeyboard(EditorInfo editorInfo, SettingsValues settingsValues) {
        final Context context = ime;
        this.editorInfo = editorInfo;
        this.settingsValues = settingsValues;
        final int newMode = modeOf(editorInfo);
        final int newWidth = SettingsManager.getKeyboardWidth(context.getResources(), context);
        final int newHeight = SettingsManager.getClampedKeyboardHeight(context);
        if (newMode != mode || newWidth != width || newHeight != height
                || (editorInfo != null && keyboard != null && keyboard.id.editorInfo != null
                && keyboard.id.editorInfo.imeOptions != editorInfo.imeOptions)) {
            keyboardCache.clear();
        }
        hideSearchBar();
        hideEmojiPanel();
        hideStickerContainer();
        mode = newMode;
        width = newWidth;
        height = newHeight;
        shiftMode = SHIFT_MODE_OFF;
        symbolsShown = false;
        symbolsShifted = false;
        symbolTyped = false;
        if (mainKeyboardView != null && settingsValues != null) {
            mainKeyboardView.setSettings(settingsValues.keyPreviewPopupOn, settingsValues.longPressTimeout,
                    settingsValues.gestureInputEnabled);
        }
        if (mainKeyboardView != null) {
            // The keys take the colours of the applied theme.
            final com.bralerix.inputmethod.keyboard.internal.KeyDrawParams drawParams =
                    new com.bralerix.inputmethod.keyboard.internal.KeyDrawParams(context.getResources());
            com.bralerix.theme.ThemeHolder.applyKeyColors(drawParams);
            mainKeyboardView.setDrawParams(drawParams);
            mainKeyboardView.setBackground(com.bralerix.theme.ThemeHolder.keyboardBackground(context));
        }
        if (mode == KeyboardId.MODE_PHONE) {
            setKeyboard(KeyboardId.ELEMENT_PHONE);
        } else if (mode == KeyboardId.MODE_NUMBER || mode == KeyboardId.MODE_DATE
                || mode == KeyboardId.MODE_TIME || mode == KeyboardId.MODE_DATETIME) {
            setKeyboard(KeyboardId.ELEMENT_NUMBER);
        } else {
            setAlphabetKeyboard();
            updateShiftState();
        }
        if (expandHost != null) {
            expandHost.bindEditor(editorInfo);
        }
        // An e-mail field gets the toolbar's row of e-mail endings.
        if (suggestionStrip != null && mode == KeyboardId.MODE_EMAIL) {
            suggestionStrip.toolbarView.setEmailMode(false);
        } else if (suggestionStrip != null) {
            suggestionStrip.toolbarView.exitEmailMode();
        }
    }

    private static int modeOf(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return KeyboardId.MODE_TEXT;
        }
        final int inputType = editorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                return KeyboardId.MODE_NUMBER;
            case InputType.TYPE_CLASS_DATETIME:
                switch (variation) {
                    case InputType.TYPE_DATETIME_VARIATION_DATE:
                        return KeyboardId.MODE_DATE;
                    case InputType.TYPE_DATETIME_VARIATION_TIME:
                        return KeyboardId.MODE_TIME;
                    default:
                        return KeyboardId.MODE_DATETIME;
                }
            case InputType.TYPE_CLASS_PHONE:
                return KeyboardId.MODE_PHONE;
            case InputType.TYPE_CLASS_TEXT:
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    return KeyboardId.MODE_EMAIL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    return KeyboardId.MODE_URL;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    return KeyboardId.MODE_IM;
                }
                return KeyboardId.MODE_TEXT;
            default:
                return KeyboardId.MODE_TEXT;
        }
    }

    private static int layoutOf(int elementId) {
        switch (elementId) {
            case KeyboardId.ELEMENT_SYMBOLS:
                return R.xml.kbd_symbols;
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                return R.xml.kbd_symbols_shift;
            case KeyboardId.ELEMENT_PHONE:
                return R.xml.kbd_phone;
            case KeyboardId.ELEMENT_NUMBER:
                return R.xml.kbd_number;
            default:
                // The letters of the layout chosen in the menu's layout popup.
                final String name = SettingsManager.getKeyboardLayoutName();
                return "azerty".equals(name) ? R.xml.kbd_azerty
                        : "qwertz".equals(name) ? R.xml.kbd_qwertz : R.xml.kbd_qwerty;
        }
    }

    private Keyboard getKeyboard(int elementId) {
        Keyboard cached = keyboardCache.get(elementId);
        if (cached == null) {
            final KeyboardId id = new KeyboardId(elementId, mode, width, height, editorInfo);
            cached = new KeyboardBuilder<>(ime, new KeyboardParams()).load(layoutOf(elementId), id, 0).build();
            keyboardCache.put(elementId, cached);
        }
        return cached;
    }

    private void setKeyboard(int elementId) {
        keyboard = getKeyboard(elementId);
        if (mainKeyboardView != null) {
            mainKeyboardView.setKeyboard(keyboard);
        }
    }

    private void setAlphabetKeyboard() {
        symbolsShown = false;
        switch (shiftMode) {
            case SHIFT_MODE_MANUAL_SHIFTED:
                setKeyboard(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED);
                break;
            case SHIFT_MODE_AUTO_SHIFTED:
                setKeyboard(KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
                break;
            case SHIFT_MODE_SHIFT_LOCKED:
                setKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
                break;
            default:
                setKeyboard(KeyboardId.ELEMENT_ALPHABET);
                break;
        }
    }

    private boolean isAlphabetMode() {
        return keyboard != null && keyboard.id.isAlphabetKeyboard();
    }

    private void setShiftMode(int newMode) {
        if (shiftMode != newMode || !isAlphabetMode()) {
            shiftMode = newMode;
            if (isAlphabetMode()) {
                setAlphabetKeyboard();
            }
        }
    }

    /**
     * Letters not shifted by hand follow the editor: shifted automatically where it asks for a
     * capital (start of a sentence, a word in a name field...), else not shifted.
     */
    public void updateShiftState() {
        if (!isAlphabetMode() || ime == null) {
            return;
        }
        if (shiftMode == SHIFT_MODE_SHIFT_LOCKED || shiftMode == SHIFT_MODE_MANUAL_SHIFTED) {
            return;
        }
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
        final boolean autoShift = current != null && ime.getCurrentAutoCapsState(current) != 0;
        setShiftMode(autoShift ? SHIFT_MODE_AUTO_SHIFTED : SHIFT_MODE_OFF);
    }

    /**
     * Moves the keyboard on for a key the user typed: shift and caps lock, letters and symbols,
     * and back to lower case after a shifted letter.
     */
    public void onCodeInput(int code) {
        if (code == CODE_EMOJI) {
            showEmojiPanel();
            return;
        }
        if (code == Key2.CODE_SHIFT) {
            onShiftKey();
            return;
        }
        if (code == CODE_CAPS_LOCK) {
            if (isAlphabetMode()) {
                setShiftMode(shiftMode == SHIFT_MODE_SHIFT_LOCKED ? SHIFT_MODE_OFF : SHIFT_MODE_SHIFT_LOCKED);
            }
            return;
        }
        if (code == Key2.CODE_SWITCH_ALPHA_SYMBOL || code == Key2.CODE_DELETE || code < 0) {
            return;
        }
        if (isAlphabetMode()) {
            // A capital typed with shift (not caps lock) releases the shift.
            if (shiftMode == SHIFT_MODE_MANUAL_SHIFTED || shiftMode == SHIFT_MODE_AUTO_SHIFTED) {
                setShiftMode(SHIFT_MODE_OFF);
            }
        } else if (symbolsShown) {
            if (code == Key2.CODE_SPACE || code == Key2.CODE_ENTER) {
                if (symbolTyped) {
                    toggleAlphabetAndSymbols();
                }
            } else {
                symbolTyped = true;
            }
        }
    }

    private void onShiftKey() {
        if (symbolsShown) {
            symbolsShifted = !symbolsShifted;
            setKeyboard(symbolsShifted ? KeyboardId.ELEMENT_SYMBOLS_SHIFTED : KeyboardId.ELEMENT_SYMBOLS);
            return;
        }
        if (!isAlphabetMode()) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        final boolean doubleTap = now - lastShiftTapTime < DOUBLE_TAP_TIMEOUT;
        lastShiftTapTime = now;
        switch (shiftMode) {
            case SHIFT_MODE_SHIFT_LOCKED:
                setShiftMode(SHIFT_MODE_OFF);
                break;
            case SHIFT_MODE_MANUAL_SHIFTED:
                // A second tap right after the first locks the capitals; a later one releases.
                setShiftMode(doubleTap ? SHIFT_MODE_SHIFT_LOCKED : SHIFT_MODE_OFF);
                break;
            case SHIFT_MODE_AUTO_SHIFTED:
                // Shift on an automatically shifted keyboard turns it back to lower case.
                setShiftMode(SHIFT_MODE_OFF);
                break;
            default:
                setShiftMode(SHIFT_MODE_MANUAL_SHIFTED);
                break;
        }
    }

    /** The symbols key: letters to symbols and back. */
    public void toggleAlphabetAndSymbols() {
        if (hideEmojiPanel()) {
            return;
        }
        if (isAlphabetMode()) {
            symbolsShown = true;
            symbolsShifted = false;
            symbolTyped = false;
            setKeyboard(KeyboardId.ELEMENT_SYMBOLS);
        } else {
            symbolsShown = false;
            shiftMode = SHIFT_MODE_OFF;
            setAlphabetKeyboard();
            updateShiftState();
        }
    }

    /** The shift state as a caps mode: 0 off, 1 shifted, 3 caps lock, 5 shifted automatically. */
    public int getKeyboardShiftMode() {
        return isAlphabetMode() ? shiftMode : SHIFT_MODE_OFF;
    }

    /** The editor mode (KeyboardId.MODE_*). */
    public int getKeyboardMode() {
        return mode;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public MainKeyboardView getMainKeyboardView() {
        return mainKeyboardView;
    }

    public SuggestionStripView getSuggestionStrip() {
        return suggestionStrip;
    }

    public View getKeyboardContainer() {
        return keyboardContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }

    /** The view shown in the keys' place: the keyboard, or a panel over it. */
    public View getActiveView() {
        if (keyboardContainer == null) {
            return null;
        }
        for (int i = keyboardContainer.getChildCount() - 1; i >= 0; i--) {
            final View child = keyboardContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return mainKeyboardView;
    }

    /** Shows a popup over the whole input view. */
    public void applyToOverlay(KeyboardPop pop, KeyboardPanelParams params) {
        if (overlayContainer != null) {
            pop.show(overlayContainer, params);
        }
    }

    /** Shows a popup over the keys only. */
    public void applyToKeyboardContainer(KeyboardPop pop, KeyboardPanelParams params) {
        if (keyboardContainer != null) {
            pop.show(keyboardContainer, params);
        }
    }

    /** The panel above the strip that shows expand content (links, the chat bar...). */
    public void setExpandHost(ExpandHost host) {
        expandHost = host;
    }

    /** Hands expand content to the expand panel, when the input view has one. */
    public void showExpandInfo(ExpandInfo info) {
        if (expandHost != null && info != null) {
            expandHost.update(info);
        }
    }

    public void hideSoftKeyboard() {
        if (ime != null) {
            ime.requestHideSelf(0);
        }
    }

    /** A panel (the emoji panel...) is shown in the keys' place. */
    public boolean isEmojiPanelShowing() {
        final View active = getActiveView();
        return active != null && active != mainKeyboardView;
    }

    /** Shows the Dango button in that mode while Dango works for the editor. */
    public void setDangoIconMode(DangoIconView.IconMode mode) {
        if (dangoIconView != null) {
            dangoIconView.setMode(mode);
            dangoIconView.setVisibility(DangoManager.getInstance().isAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    /** The emoji Dango predicts, shown on its button. */
    public void setDangoEmoji(String emoji) {
        if (dangoIconView != null) {
            dangoIconView.setEmoji(emoji);
            dangoIconView.setVisibility(DangoManager.getInstance().isAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    public void resetDangoIcon() {
        if (dangoIconView != null) {
            dangoIconView.reset();
        }
    }
    // ---- The emoji panel and the emoji search bar ----

    /** The key that opens the emoji panel. */
    public static final int CODE_EMOJI = -11;
    /** The emoji, GIF, sticker and emoticon panels, shown in the keys' place. */
    private FunContainerLayout funContainer;
    /** The search bar, shown in the strip's place while searching. */
    private KeyboardSearchBarView searchBar;
    /** The emoji found for the search bar's text, shown over the search bar. */
    public KeyboardSearchSuggestionView searchSuggestionView;

    private void releasePanels() {
        funContainer = null;
        stickerContainer = null;
        searchBar = null;
        searchSuggestionView = null;
    }

    /** The emoji style the panel's emoji were loaded in. */
    private String emojiPanelStyle;

    /**
     * Shows the emoji panel in the keys' place, building it the first time; the emoji are loaded
     * the first time and again once another emoji style was chosen.
     */
    public void showEmojiPanel() {
        if (keyboardContainer == null || ime == null) {
            return;
        }
        hideStickerContainer();
        if (!EmojiManager.getInstance().isLoaded()
                || !android.text.TextUtils.equals(emojiPanelStyle, SettingsManager.emojiStylePackage)) {
            emojiPanelStyle = SettingsManager.emojiStylePackage;
            EmojiManager.getInstance().reload(ime.getResources());
        }
        if (funContainer == null) {
            funContainer = FunContainerLayout.create(LayoutInflater.from(keyboardContainer.getContext()));
            keyboardContainer.addView(funContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        funContainer.setKeyboardActionListener(ime);
        mainKeyboardView.setVisibility(View.GONE);
        funContainer.setVisibility(View.VISIBLE);
        funContainer.showView();
    }

    /** Hides the emoji panel and shows the keys again; false when the panel was not showing. */
    public boolean hideEmojiPanel() {
        if (funContainer == null || funContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        funContainer.hideView();
        funContainer.setVisibility(View.GONE);
        mainKeyboardView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Shows the search bar in the strip's place, over the keys, starting a search for query; type
     * 2 searches emoji.
     */
    public void showSearch(String query, int type, boolean clearSearchIfNeeded) {
        if (inputView == null || ime == null) {
            return;
        }
        hideEmojiPanel();
        if (searchBar == null) {
            searchBar = new KeyboardSearchBarView(inputView.getContext());
            inputView.addView(searchBar, inputView.indexOfChild(suggestionStrip), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        suggestionStrip.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.startSearch(query, type, clearSearchIfNeeded);
    }

    /** Ends the search: the bar and its results go, the strip comes back. */
    public void hideSearchBar() {
        removeSearchSuggestion();
        if (searchBar == null || searchBar.getVisibility() != View.VISIBLE) {
            return;
        }
        searchBar.clearSearch();
        searchBar.setVisibility(View.GONE);
        suggestionStrip.setVisibility(View.VISIBLE);
    }

    public KeyboardSearchBarView getSearchBar() {
        return searchBar;
    }

    /** The view over the search bar that shows the emoji found, built when first needed. */
    public KeyboardSearchSuggestionView getOrCreateSearchSuggestion(int status) {
        if (inputView == null) {
            return null;
        }
        if (searchSuggestionView == null) {
            searchSuggestionView = new KeyboardSearchSuggestionView(inputView.getContext());
            inputView.addView(searchSuggestionView, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        searchSuggestionView.setStatus(status);
        return searchSuggestionView;
    }

    public void removeSearchSuggestion() {
        if (searchSuggestionView != null) {
            searchSuggestionView.release();
            if (inputView != null) {
                inputView.removeView(searchSuggestionView);
            }
            searchSuggestionView = null;
        }
    }
    /** Closes what lies over the keys: the emoji panel and the search results. */
    public void resetPanels() {
        removeSearchSuggestion();
        hideEmojiPanel();
    }

    /** Runs the search bar's search action on the text typed into it. */
    public void submitSearch() {
        if (searchBar != null) {
            searchBar.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    // ---- The toolbar's menu and its popups ----

    /** The in-keyboard menu, shown over the keys below the toolbar. */
    private com.bralerix.menu.view.MenuView menuView;
    /** The layer over the keys (below the strip) that the menu is shown in. */
    private android.widget.RelativeLayout menuRoot;
    /** Set when the keyboard's size was reset in split screen: the next layout starts afresh. */
    public boolean firstLaunch;

    private android.widget.RelativeLayout newMenuRoot(Context context) {
        android.widget.RelativeLayout root = new android.widget.RelativeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = SuggestionStripView.getBaseHeight(context);
        overlayContainer.addView(root, params);
        menuView = null;
        return root;
    }

    /** Shows the menu over the keys; the toolbar's menu button turns into its close sign. */
    public void showMenu() {
        if (menuRoot == null || ime == null) {
            return;
        }
        if (menuView == null) {
            menuView = new com.bralerix.menu.view.MenuViewImpl();
            menuView.setMenuListener(new com.bralerix.menu.view.MenuViewImpl.MenuListener() {
                @Override
                public void onMenuShown() {
                }

                @Override
                public void onMenuHidden() {
                    if (suggestionStrip != null && suggestionStrip.toolbarView != null) {
                        ((com.android.inputmethod.latin.plugin.KeyboardToolbarView) suggestionStrip.toolbarView)
                                .menuButton.clearAnimation();
                    }
                }

                @Override
                public void onCloseClicked() {
                    closeMenuAnimated();
                }
            });
        }
        menuView.show(new android.view.ContextThemeWrapper(menuRoot.getContext(), R.style.ay), menuRoot);
    }

    public boolean isMenuShown() {
        return menuView != null && menuView.isShowing();
    }

    /** Slides the menu away. */
    public void closeMenuAnimated() {
        if (isMenuShown()) {
            menuView.hide(menuRoot);
        }
    }

    /** Takes the menu away at once. */
    public void hideMenu() {
        if (isMenuShown()) {
            menuView.hideImmediately(menuRoot);
        }
    }

    /** A tap on any toolbar button first closes the menu when it is shown. */
    public void onToolbarButtonClick() {
        closeMenuAnimated();
    }

    /** The added sticker groups and the recommended ones, shown in the keys' place. */
    private StickerContainer stickerContainer;

    /** Shows the sticker container in the keys' place, building it the first time. */
    public void showStickerPanel() {
        if (keyboardContainer == null || ime == null) {
            return;
        }
        hideEmojiPanel();
        if (stickerContainer == null) {
            stickerContainer = new StickerContainer(keyboardContainer.getContext());
            keyboardContainer.addView(stickerContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, SettingsManager.getClampedKeyboardHeight(ime)));
        }
        mainKeyboardView.setVisibility(View.GONE);
        stickerContainer.showView();
    }

    /** Closes the sticker container when it is shown (the keys come back), else opens it. */
    public void toggleStickerContainer() {
        if (!hideStickerContainer()) {
            showStickerPanel();
        }
    }

    /** Hides the sticker container and shows the keys; false when it was not showing. */
    private boolean hideStickerContainer() {
        if (stickerContainer == null || stickerContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        stickerContainer.onHide();
        stickerContainer.setVisibility(View.GONE);
        mainKeyboardView.setVisibility(View.VISIBLE);
        return true;
    }

    /** Shows the expand panel's item (navigation links, menu bar...) over the strip. */
    public void expandStrip() {
        if (expandHost != null) {
            expandHost.expand(true);
        }
    }

    public ExpandController.ExpandState getExpandState() {
        return expandHost != null ? expandHost.getState() : null;
    }

    /** Hides the expand panel's item; it stays ready to show again. */
    public void collapseExpand() {
        if (expandHost != null) {
            expandHost.collapse(false, true);
        }
    }

    /** Shows the expand panel's item, or hides it while it has nothing to offer. */
    public void setExpandActive(boolean active) {
        if (active) {
            expandStrip();
        } else if (expandHost != null) {
            expandHost.collapse(true, true);
        }
    }

    /** Closes the expand panel until the next editor or content. */
    public void dismissExpand(boolean animate) {
        if (expandHost != null) {
            expandHost.dismiss(animate);
        }
    }

    /** Builds the keys again, e.g. after the cool-font style changed what they type. */
    public void clearMainKeyboard() {
        keyboardCache.clear();
        if (keyboard != null) {
            setKeyboard(keyboard.id.elementId);
        }
    }

    /** Opens the expand panel above the strip, e.g. on a swipe up on the toolbar. */
    public void triggerExpand(ExpandHost.ExpandTrigger trigger) {
        if (expandHost != null) {
            expandHost.handleTrigger(true, trigger);
        }
    }

    /** The height of the input view that an overlay (drag-to-delete) covers. */
    public int getHiddenHeight() {
        return overlayContainer == null ? 0 : overlayContainer.getHeight();
    }

    /** Rebuilds the keys for the size now in the settings (after a resize). */
    public void updateKeyboardLayout() {
        if (ime != null) {
            loadKeyboard(editorInfo, settingsValues);
        }
        firstLaunch = false;
    }

    /** The one-handed keyboard takes the width now in the settings. */
    public void updateOneHandedPanels() {
        updateKeyboardLayout();
    }

    /** Asks for the strip's suggestions again (after a switch that changes them). */
    public void refreshSuggestionStrip() {
        if (ime != null) {
            ime.uiHandler.postUpdateSuggestionStrip();
        }
    }
}
