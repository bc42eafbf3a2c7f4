/*
 * Drives the emoji search bar shown above the keyboard. startSearch puts the view into an input
 * state, attaches it as text watcher and editor-action listener on the SearchEditText, and posts a
 * delayed focus request. Each text change queues a QueryRunnable on the Handler; the runnable
 * searches through EmojiSearcher, shows the keys in the shared suggestion view from
 * KeyboardSwitcher and keeps them in emojiList. The search action hands those keys to the active
 * FunContainerLayout and hides the bar. The status field selects what taps on the bar, icon and
 * close views do.
 */
package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.inputmethod.keyboard.emoji.search.EmojiSearcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.ui.adapter.EmojiAdapter2;
import com.bralerix.util.DrawableUtils;
import com.bralerix.util.ViewAnimations;
import com.bralerix.widget.SearchEditText;

import java.util.ArrayList;
import java.util.List;

public class KeyboardSearchBarView extends RelativeLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, EmojiAdapter2.ClickInterceptor {

    /**
     * Values held in status. Only STATUS_SEARCH_SCENE_STICKER makes typing and the search action
     * run queries; the others steer the click handlers and setStatus. startSearch maps type 2 to
     * STATUS_SEARCH_SCENE_STICKER.
     */
    private static final int STATUS_SEARCH_STICKER = 3;
    private static final int STATUS_SEARCH_SCENE_STICKER = 4;
    private static final int STATUS_SEARCH_SCENE_EMOJI = 5;
    private static final int STATUS_SEARCH_STICKER_RESULT = 6;

    private ImageView searchIcon;
    private ImageView clearIcon;
    private TextView titleView;
    public SearchEditText searchEditText;
    private TextView resultTextView;

    private View footerView;
    private View searchBarContainer;
    private View suggestionLayer;

    private Context context;

    /**
     * Current mode, one of the STATUS_ constants. It starts at 0, which no switch in this class
     * handles, until startSearch or setStatus sets it.
     */
    private int status;

    /**
     * Set by startSearch and read by reportCloseEvent to report how long the search was open;
     * reportCloseEvent zeroes it after logging.
     */
    private long searchStartTime;

    /**
     * Keys last shown by showEmojiSuggestions, either the built search result or emojiKeys.
     * onEditorAction reuses them when non-empty instead of searching again.
     */
    List<EmojiKey> emojiList;
    /**
     * Default set shown when a search yields no keys. It is filled on the first query that finds
     * it empty and is kept for the life of the view.
     */
    List<EmojiKey> emojiKeys = new ArrayList<>();

    /**
     * Last query text. setQuery stores it in scene-sticker mode, onEditorAction stores the
     * submitted text, and the icon and bar clicks pass it to showSearch so the search reopens with
     * it.
     */
    public String searchKeyText = "";

    /**
     * Created without a looper argument, so it posts searchTask to the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler();

    public KeyboardSearchBarView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * One reusable task. Removing it before each post means several changes queued before it runs
     * end in a single search for the latest text.
     */
    private QueryRunnable searchTask = new QueryRunnable();

    /**
     * Logs a back event with the trimmed titleView text, adding type emojiInput only for
     * scene-sticker mode.
     */
    private void reportBackEvent(int type) {
        String input = titleView.getText().toString().trim();
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("input", input);
        if (type == STATUS_SEARCH_SCENE_STICKER) {
            extra.putExtra("type", "emojiInput");
        }
        StatsReporter.logEvent(
                getContext(), "keyboard_search",
                "back", "item",
                extra
        );
    }

    /**
     * Inflates the layout into this view and caches its children, giving the bar container a
     * tinted background. No listeners go on the edit field here; startSearchInput attaches them.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.e6, this);

        searchBarContainer = findViewById(R.id.p7);
        searchBarContainer.setOnClickListener(this);
        Drawable searchBarDrawable = getResources().getDrawable(R.drawable.d2);
        searchBarDrawable = DrawableUtils.tintDrawable(searchBarDrawable,
                getResources().getColor(R.color.h8), Color.WHITE);
        searchBarContainer.setBackgroundDrawable(searchBarDrawable);
        searchEditText = (SearchEditText) findViewById(R.id.p_);
        titleView = (TextView) findViewById(R.id.p9);
        searchIcon = (ImageView) findViewById(R.id.p6);
        searchIcon.setOnClickListener(this);
        suggestionLayer = findViewById(R.id.p8);
        clearIcon = (ImageView) findViewById(R.id.pa);
        clearIcon.setOnClickListener(this);
        resultTextView = (TextView) findViewById(R.id.pb);
        resultTextView.setOnClickListener(this);
        footerView = findViewById(R.id.pc);
    }

    /**
     * Posted 200 ms later by startSearchInput and setSearchKeyText, which both remove a pending
     * copy first, so at most one is waiting. It focuses the field and fires its click handling.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            searchEditText.requestFocus();
            searchEditText.callOnClick();
        }
    };

    /**
     * Stops input and empties searchKeyText, then drops any queued query so a late run cannot show
     * suggestions after the clear.
     */
    public void clearSearch() {
        resetSearch();
        if (handler == null || searchTask == null) {
            return;
        }
        handler.removeCallbacks(searchTask);
    }

    /**
     * Only type 2 sets status and shows the input; any other type keeps the previous status. With
     * clearSearchIfNeeded the text is set both before and after startSearchInput; the second call
     * runs once this view is the text watcher, so a non-empty s reaches onTextChanged and queues a
     * query.
     */
    public void startSearch(String s, int type, boolean clearSearchIfNeeded) {

        searchStartTime = System.currentTimeMillis();
        switch (type) {
            case 2:
                status = STATUS_SEARCH_SCENE_STICKER;
                showSearchInput(R.string.dj);
                break;
        }
        searchIcon.setImageResource(R.drawable.sd);
        if (clearSearchIfNeeded) {
            setSearchKeyText(s);
        }
        startSearchInput();
        if (clearSearchIfNeeded) {
            setSearchKeyText(s);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (isSearchEmpty()) {
                KeyboardSwitcher.getInstance().hideSearchBar();
                return true;
            }
            String s = searchEditText.getText().toString().trim();
            if (status == STATUS_SEARCH_SCENE_STICKER) {
                EmojiManager.emojiEnabled = false;

                // Removing the queued query keeps it from showing suggestions again after the bar
                // is hidden.
                handler.removeCallbacks(searchTask);
                KeyboardSwitcher.getInstance().hideSearchBar();
                KeyboardSwitcher.getInstance().showEmojiPanel();
                EmojiSearcher.getInstance().init(context);
                List<EmojiKey> result = null;
                // Example: if the last suggestions held 10 keys, those 10 are used and
                // EmojiSearcher is not asked. A null or empty emojiList falls back to a fresh
                // search of s, and nothing is passed on if that also yields no keys.
                if (emojiList != null && emojiList.size() > 0) {
                    result = emojiList;
                } else {
                    List<String> fallbackResult = EmojiSearcher.getInstance().search(s);
                    if (fallbackResult != null) {
                        result = KeyboardSearchSuggestionView.buildEmojiKeys(fallbackResult);
                    }
                }
                if (result != null && result.size() > 0) {
                    View activeView = KeyboardSwitcher.getInstance().getActiveView();
                    if (activeView instanceof FunContainerLayout) {
                        ((FunContainerLayout) activeView).setEmojiSearchList(result);
                    }
                }
                // Kept so a later icon or bar tap can reopen the search with this text.
                searchKeyText = s;
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("input", s);
                extra.putExtra("type", "search");
                StatsReporter.logEvent(getContext(), "keyboard_emoji", "search", "item", extra);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        DownloadLog.log("text changed to: " + s);
        // In landscape, typing starts no search and leaves queued queries untouched.
        if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            handler.removeCallbacks(searchTask);
            switch (status) {
                case STATUS_SEARCH_SCENE_STICKER:
                    KeyboardSwitcher.getInstance().removeSearchSuggestion();
                    break;
            }
            return;
        }
        if (status == STATUS_SEARCH_SCENE_STICKER) {
            searchTask.setQuery(s.toString());
            handler.removeCallbacks(searchTask);
            handler.post(searchTask);
        }
    }

    /**
     * Reached through QueryRunnable on the handler. It searches s, turns the strings into keys
     * with buildEmojiKeys and shows them, or shows emojiKeys when the search returns null or no
     * key can be built. emojiList records whatever was shown. The logged size is the count of
     * strings returned (0 for null), with the duration in ms.
     */
    private void showEmojiSuggestions(String s) {
        int ret = 0;
        if (TextUtils.isEmpty(s)) {
            KeyboardSwitcher.getInstance().removeSearchSuggestion();
        }
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("input", s);
        long st = System.currentTimeMillis();
        DownloadLog.log("[showEmojiSuggestionView] before search DB, s:" + s);
        EmojiSearcher.getInstance().init(context);
        List<String> list = EmojiSearcher.getInstance().search(s);
        // The default set is built only while it is empty. createEmojiKeyFromCode can return null,
        // so the set may hold fewer keys than the ten codes listed.
        if (emojiKeys.isEmpty()) {
            // Default emojis shown when the search finds nothing
            String[] hardCodes = {
                    "d83d,de02", "2764,fe0f", "d83d,de0d", "d83d,de18", "d83d,de2d",
                    "d83d,de0a", "d83d,dc98", "263a,fe0f", "d83d,dc9c", "d83d,de01"
            };
            for (int i = 0; i < hardCodes.length; i++) {
                EmojiKey emojiKey = EmojiManager.createEmojiKeyFromCode(IMEApplication.getInstance().getResources(), hardCodes[i], 19);
                if (emojiKey != null) {
                    emojiKeys.add(emojiKey);
                }
            }
            EmojiManager.clearAssetHashes();
        }
        if (list != null) {
            DownloadLog.log("[showEmojiSuggestionView] after search DB, size: " + list.size());
            ret = list.size();
            List<EmojiKey> result = KeyboardSearchSuggestionView.buildEmojiKeys(list);
            // A non-null list that builds no keys falls back to emojiKeys through the existing
            // searchSuggestionView field, so nothing is shown if that view is null; the null-list
            // branch uses getOrCreateSearchSuggestion instead.
            if (result != null && result.size() > 0) {
                KeyboardSearchSuggestionView keyboardSearchSuggestionView = KeyboardSwitcher.getInstance().getOrCreateSearchSuggestion(2);
                if (keyboardSearchSuggestionView != null) {
                    keyboardSearchSuggestionView.showSuggestions(result);
                    emojiList = result;
                }
            } else {
                KeyboardSearchSuggestionView keyboardSearchSuggestionView = KeyboardSwitcher.getInstance().searchSuggestionView;
                if (keyboardSearchSuggestionView != null) {
                    keyboardSearchSuggestionView.showSuggestions(emojiKeys);
                    emojiList = emojiKeys;
                }
            }
        } else {
            KeyboardSearchSuggestionView keyboardSearchSuggestionView = KeyboardSwitcher.getInstance().getOrCreateSearchSuggestion(2);
            if (keyboardSearchSuggestionView != null) {
                keyboardSearchSuggestionView.showSuggestions(emojiKeys);
                emojiList = emojiKeys;
            }
            DownloadLog.log("[showEmojiSuggestionView] after search DB, size 0");
        }
        long etm = System.currentTimeMillis();
        // Elapsed ms from just before the search to here, covering the search, any default-set
        // build and the display.
        extra.putExtra("duration", String.valueOf(etm - st));
        extra.putExtra("size", String.valueOf(ret));
        StatsReporter.logEvent(
                getContext(), "keyboard_search",
                "emoji_local", "item",
                extra
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p7:
            case R.id.p9:
                onSearchBarClick();
                break;
            case R.id.p6:
                handleIconClick();
                break;
            case R.id.pa:
            case R.id.pb:
                onCloseClick();
                break;
        }
    }

    /**
     * Logs under keyboard_search with the titleView text, or under keyboard_emoji with
     * searchKeyText in scene-sticker mode. The duration is the ms since searchStartTime and is
     * left out when zero or negative.
     */
    private void reportCloseEvent(int type) {
        String category = "keyboard_search";
        String name = "close";
        String input = titleView.getText().toString().trim();
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("input", input);
        if (type == STATUS_SEARCH_SCENE_STICKER) {
            category = "keyboard_emoji";
            extra.putExtra("input", searchKeyText);
        }
        long currentTime = System.currentTimeMillis();
        long startTime = searchStartTime;
        long duration = currentTime - startTime;
        if (duration > 0)
            extra.putExtra("duration", String.valueOf(duration));
        searchStartTime = 0;
        StatsReporter.logEvent(
                getContext(), category,
                name, "item",
                extra
        );
    }

    /**
     * In scene-sticker mode the icon closes the bar for the emoji panel and logs back. In result
     * mode it returns to the sticker prompt and shows the emoji view again. In sticker or
     * scene-emoji mode it asks KeyboardSwitcher to show search with searchKeyText and type 2, and
     * logs a click.
     */
    private void handleIconClick() {
        switch (status) {
            case STATUS_SEARCH_SCENE_STICKER:
                KeyboardSwitcher.getInstance().hideSearchBar();
                KeyboardSwitcher.getInstance().showEmojiPanel();
                reportBackEvent(status);
                break;
            case STATUS_SEARCH_STICKER_RESULT:
                status = STATUS_SEARCH_STICKER;
                searchIcon.setImageResource(R.drawable.sf);
                titleView.setText(R.string.dj);
                titleView.setTextColor(getResources().getColor(R.color.ha));
                resultTextView.setVisibility(GONE);
                footerView.setVisibility(GONE);
                refreshFunContainer();
                break;
            case STATUS_SEARCH_SCENE_EMOJI:
            case STATUS_SEARCH_STICKER:
                KeyboardSwitcher.getInstance().showSearch(searchKeyText, 2, true);
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("input", searchKeyText);
                extra.putExtra("type", "click");
                StatsReporter.logEvent(getContext(), "keyboard_emoji",
                        "search", "item", extra);
                break;
        }
    }

    /**
     * Matches handleIconClick for sticker, scene-emoji and result modes; in scene-sticker mode a
     * tap on the bar does nothing.
     */
    private void onSearchBarClick() {
        switch (status) {
            case STATUS_SEARCH_STICKER:
            case STATUS_SEARCH_SCENE_EMOJI:
                KeyboardSwitcher.getInstance().showSearch(searchKeyText, 2, true);
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("input", searchKeyText);
                extra.putExtra("type", "click");
                StatsReporter.logEvent(getContext(), "keyboard_emoji",
                        "search", "item", extra);
                break;
            case STATUS_SEARCH_STICKER_RESULT:
                status = STATUS_SEARCH_STICKER;
                searchIcon.setImageResource(R.drawable.sf);
                titleView.setText(R.string.dj);
                titleView.setTextColor(getResources().getColor(R.color.ha));
                resultTextView.setVisibility(GONE);
                footerView.setVisibility(GONE);
                refreshFunContainer();
                break;
        }
    }

    /**
     * Stops input first, so the field is cleared with this view no longer attached as its text
     * watcher.
     */
    private void resetSearch() {
        stopSearchInput();
        searchKeyText = "";
    }

    /**
     * In sticker mode a tap confirms the emoji picked through onInterceptClick: status becomes
     * result mode, the title shows the picked text in the je color, and the active
     * FunContainerLayout searches it. Without a pending pick nothing changes. In scene-sticker
     * mode it logs and closes. The kb_search_bar close event is logged in every mode.
     */
    private void onCloseClick() {
        switch (status) {
            case STATUS_SEARCH_STICKER:
                // Clearing the flag first means a second tap does not repeat the search.
                if (hasPendingSearch) {
                    hasPendingSearch = false;
                    status = STATUS_SEARCH_STICKER_RESULT;
                    searchIcon.setImageResource(R.drawable.sd);
                    titleView.setText(pendingText);
                    titleView.setTextColor(getResources().getColor(R.color.je));

                    resultTextView.setVisibility(GONE);
                    footerView.setVisibility(GONE);
                    View activeView = KeyboardSwitcher.getInstance().getActiveView();
                    if (activeView instanceof FunContainerLayout) {
                        ((FunContainerLayout) activeView).searchEmoji(pendingText);
                    }
                    StatsReporter.logEvent(getContext(), "keyboard_emoji",
                            "emoji_search", "item", "n", pendingText);
                }
                break;
            case STATUS_SEARCH_SCENE_STICKER:
                reportCloseEvent(status);
                closeSearch();
                break;
        }
        StatsReporter.logEvent(getContext(), "kb_search_bar", "close", "item");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Pick recorded by onInterceptClick in sticker mode and consumed by onCloseClick; setStatus
     * clears both.
     */
    private boolean hasPendingSearch;
    private String pendingText;

    @Override
    public boolean onInterceptClick(EmojiKey emojiKey) {
        if (status == STATUS_SEARCH_STICKER) {
            suggestionLayer.setVisibility(VISIBLE);
            resultTextView.setVisibility(VISIBLE);
            footerView.setVisibility(VISIBLE);
            // The key must be a Key2 at runtime, or the cast throws ClassCastException.
            pendingText = EmojiManager.getKeyText((Key2) emojiKey);
            resultTextView.setText(pendingText);
            ViewAnimations.pulse(resultTextView);
            hasPendingSearch = true;
        }
        return false;
    }

    /**
     * Holds the text for the next run. setQuery also copies it into searchKeyText in scene-sticker
     * mode, so later taps and close reports see what was typed.
     */
    private final class QueryRunnable implements Runnable {
        String query;

        public void setQuery(String query) {
            if (status == KeyboardSearchBarView.STATUS_SEARCH_SCENE_STICKER) {
                searchKeyText = query;
            }
            this.query = query;
        }

        @Override
        public void run() {
            showEmojiSuggestions(query);
        }
    }

    /**
     * Looked up on each call; if the view is absent the call does nothing.
     */
    public void hideEmojiHint() {
        View hintLayer = findViewById(R.id.pd);
        if (hintLayer != null) {
            hintLayer.setVisibility(GONE);
        }
    }

    public void showEmojiHint() {
        View hintLayer = findViewById(R.id.pd);
        if (hintLayer != null) {
            hintLayer.setVisibility(VISIBLE);
        }
    }

    /**
     * Swaps the title for the edit field and shows the suggestion layer and clear icon. The hint
     * is replaced only while the field is blank.
     */
    private void showSearchInput(int hintResId) {
        titleView.setVisibility(GONE);
        searchEditText.setVisibility(VISIBLE);
        suggestionLayer.setVisibility(VISIBLE);
        clearIcon.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            searchEditText.setHint(hintResId);
        }
    }

    /**
     * Hands the edit field to LatinIME.instance, attaches this view as editor-action listener and
     * text watcher, and posts the focus request 200 ms later.
     */
    private void startSearchInput() {
        // Without LatinIME.instance nothing is wired up: no listeners, no visible field, no focus
        // request.
        if (LatinIME.instance != null) {
            LatinIME.instance.startSearchInput(searchEditText);
            titleView.setVisibility(GONE);
            searchEditText.setVisibility(VISIBLE);
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);
            searchEditText.removeCallbacks(focusRunnable);
            searchEditText.postDelayed(focusRunnable, 200);
        }
    }

    /**
     * The listeners come off before setText(""), so clearing the field does not reach
     * onTextChanged or queue a query.
     */
    private void stopSearchInput() {
        if (LatinIME.instance != null) {
            LatinIME.instance.finishSearchInput();
        }
        searchEditText.setOnEditorActionListener(null);
        searchEditText.removeTextChangedListener(this);
        searchEditText.setText("");
        searchEditText.setVisibility(GONE);
    }

    /**
     * Stops input before asking KeyboardSwitcher to hide the bar.
     */
    public void closeSearch() {
        stopSearchInput();
        KeyboardSwitcher.getInstance().hideSearchBar();
    }

    /**
     * Blank text counts as empty, and a null field or text also gives true.
     */
    public boolean isSearchEmpty() {
        return searchEditText == null
                || searchEditText.getText() == null
                || TextUtils.isEmpty(searchEditText.getText().toString().trim());
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a FunContainerLayout active view is told to show its emoji view; any other view is left
     * alone.
     */
    private void refreshFunContainer() {
        View activeView = KeyboardSwitcher.getInstance().getActiveView();
        if (activeView instanceof FunContainerLayout) {
            ((FunContainerLayout) activeView).showEmojiView();
        }
    }

    /**
     * Empty or null s resets the title and hint to the R.string.ho prompt in the ha color.
     * Otherwise s fills the title and field, the cursor moves to its end, and LatinIME.instance is
     * told the selection changed. Either case re-posts the focus request 200 ms later.
     */
    public void setSearchKeyText(String s) {
        if (TextUtils.isEmpty(s)) {
            titleView.setBackgroundResource(android.R.color.transparent);
            titleView.setText(R.string.ho);
            titleView.setTextColor(getResources().getColor(R.color.ha));
            searchEditText.setText("");
            searchEditText.setHint(R.string.ho);
        } else {
            titleView.setText(s);
            titleView.setTextColor(getResources().getColor(R.color.je));
            searchEditText.setText(s);
            searchEditText.setSelection(s.length());
            if (LatinIME.instance != null) {
                LatinIME.instance.updateSearchSelection();
            }
        }
        searchEditText.removeCallbacks(focusRunnable);
        searchEditText.postDelayed(focusRunnable, 200);
    }

    private void hideResultViews() {
        suggestionLayer.setVisibility(GONE);
        clearIcon.setVisibility(GONE);
        resultTextView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    /**
     * Clears the result text, pending pick and searchKeyText and hides the result views before
     * applying the mode, so each switch starts from the same blank state. Sticker mode also
     * restores its icon and prompt; any other value only stores status.
     */
    public void setStatus(int status) {
        this.status = status;
        resultTextView.setText("");
        hideResultViews();
        hasPendingSearch = false;
        pendingText = "";
        searchKeyText = "";

        switch (status) {
            case STATUS_SEARCH_STICKER:
                searchIcon.setImageResource(R.drawable.sf);
                titleView.setText(R.string.dj);
                titleView.setTextColor(getResources().getColor(R.color.ha));
                break;
            case STATUS_SEARCH_SCENE_EMOJI:
                hideResultViews();
                break;
        }
    }
}
