/*
 * Builds the emoji panel of the keyboard: a ViewPager with one EmojiCategoryView page per emoji
 * section, an icon tab indicator kept in step with it, and a search bar that offers search for the
 * last tapped emoji. onShow sizes the grid cells and loads sections from EmojiManager, either at
 * once or when its load callback fires. Tab clicks, page swipes and emoji taps update the shared
 * currentItem, the selection state and session analytics. When recommendations are on, the recent
 * page (index 0) also holds an online sticker view tagged 1000 that searches and shares stickers.
 * setCategoryEmojis swaps in a single filtered page, and the next tab selection puts the full
 * sections back.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.datacollect.agent.util.AgentUtils;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.keyboard.dango.EmojiCodes;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceAsyncTask;
import com.bralerix.inputmethod.keyboard.search.KeyboardSearchHandler;
import com.bralerix.inputmethod.keyboard.sticker.OnlineSearchStickerView;
import com.bralerix.inputmethod.keyboard.sticker.StickerAdapter;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.adapter.EmojiAdapter2;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.ViewAnimations;
import com.bralerix.widget.viewpagerindicator.IconTabAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.app.config.FeatureFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiView extends FunBaseView implements ViewPager.OnPageChangeListener,
        View.OnClickListener,
        EmojiManager.EmojiLoadListener,
        EmojiManager.EmojiUpdateListener,
        EmojiAdapter2.ClickInterceptor,
        RecyclerViewIndicator.IndicatorListener {

    /**
     * Tab icons indexed by the values from EmojiManager.getSectionStarts(), so a section start
     * selects its icon. pressedIcons must keep the same length and order, because one index picks
     * both the unselected and the selected icon of a tab.
     */
    private static final int[] normalIcons = new int[]{
            R.drawable.h_emoji_recent_light_normal,
            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,

            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,
            R.drawable.h_emoji_emoticon_light_normal,
            R.drawable.h_emoji_font_light_normal,
            0,
            R.drawable.h_emoji_bbq_light_normal,
    };
    private static final int[] pressedIcons = new int[]{
            R.drawable.h_emoji_recent_raw_pressed,
            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,

            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,
            R.drawable.h_emoji_emoticon_raw_pressed,
            R.drawable.h_emoji_font_raw_pressed,
            0,
            R.drawable.h_emoji_bbq_raw_pressed,
    };

    private ViewPager viewPager;
    private RecyclerViewIndicator indicator;
    private View emptyView;
    private View searchContainer, placeholderView, secondaryView;
    private TextView searchText;
    private EmojiPagerAdapter pagerAdapter;
    private IconTabAdapter indicatorAdapter;
    private List<List<EmojiKey>> categoryData;
    /**
     * True after a tapped emoji was put in the search bar; onClick then searches that emoji
     * instead of opening plain search.
     */
    private boolean hasSelection;
    /**
     * True while setCategoryEmojis has put a single filtered page in the pager. While it is set,
     * page 0 is not treated as the recent page and slides, first-emoji timing and recent refreshes
     * are skipped.
     */
    private boolean pendingRefresh;
    private int columnCount;
    private int cellWidth;
    /**
     * Zero until the first emoji tap after refreshCategories, which lets the first-emoji-time
     * event fire once per refresh.
     */
    private long firstEmojiTime;
    private long openTime;
    private int slideCount;
    /**
     * Set in onShow and cleared by the first onHide, so the stay-time event is logged once per
     * show.
     */
    private boolean sessionActive;
    /**
     * Time the recent page was last selected; it is sent with each recent-page click event.
     */
    private long startTime;
    private boolean tipEnabled = false;
    private boolean stickerEnabled = false;
    private boolean styleEnabled = false;
    /**
     * Static text of the last tapped emoji, read by the search handler and onClick. It is empty
     * after a tap on a key of kind 3.
     */
    public static String selectedEmoji;

    private KeyboardSearchHandler searchHandler;
    protected KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private int tabLabelColor;

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.j1);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.oc);
        viewPager = (ViewPager) findViewById(R.id.ii);
        indicator = (RecyclerViewIndicator) findViewById(R.id.o_);

        emptyView.setVisibility(VISIBLE);
        // ViewPager raises values below 1 to 1, so neighbouring pages are still built ahead of
        // time.
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new EmojiPagerAdapter();
        indicatorAdapter = new IconTabAdapter();
        indicator.setListener(this);

        categoryData = new ArrayList<>();

        searchContainer = findViewById(R.id.od);
        placeholderView = findViewById(R.id.oe);
        searchText = (TextView) findViewById(R.id.of);
        secondaryView = findViewById(R.id.og);

        EmojiManager.getInstance().setUpdateListener(this);
        searchContainer.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A tab click sets currentItem before it moves the pager, so this callback then sees an equal
     * position and does not count a slide or log a second event. Only real swipes get past the
     * first check.
     */
    @Override
    public void onPageSelected(int pos) {
        if (!pendingRefresh && currentItem != pos) {
            slideCount++;
            indicator.setCurrentItem(pos);
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("type", "slide");
            extra.putExtra("i", String.valueOf(pos));

            if (pos == 0 && SettingsManager.isRecentRecommendationEnabled(context)) {
                extra.putExtra("emoji_recent_sticker", "1");
            }

            StatsReporter.logEvent(IMEApplication.getInstance(),
                    "keyboard_emoji", "category", "item", extra);

            // Entering the recent page starts a new recommendation context. The search and click
            // sources used by the send analytics are cleared, and startTime is reset.
            if (pos == 0 && SettingsManager.isRecentRecommendationEnabled(context)) {
                if (pagerAdapter != null) {
                    pagerAdapter.searchQuery = null;
                    pagerAdapter.clickSource = null;
                    pagerAdapter.isSearchSource = false;
                }
                startTime = SystemClock.elapsedRealtime();
            }
        }

        // This runs even when the position did not change, so the recent page's sticker view
        // reloads each time page 0 is selected.
        if (pos == 0 && !pendingRefresh
                && SettingsManager.isRecentRecommendationEnabled(getContext())) {
            OnlineSearchStickerView stickerView = (OnlineSearchStickerView)
                    viewPager.findViewWithTag(1000);
            stickerView.reload();
        }

        currentItem = pos;

        // Called after currentItem is updated, so that the page 1 style tip is removed once the
        // tip setting is turned off.
        if (pagerAdapter != null) {
            pagerAdapter.refreshStyleTip();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemSelected(IndicatorItem item, int position, boolean byClick) {
        // The first tab selection after setCategoryEmojis puts all sections back in the pager
        // before it changes page.
        if (pendingRefresh) {
            pendingRefresh = false;
            pagerAdapter.setPages(categoryData);
        }

        if (byClick && currentItem != position) {
            currentItem = position;
            viewPager.setCurrentItem(position);

            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("type", "click");
            extra.putExtra("i", String.valueOf(position));

            if (position == 0 && SettingsManager.isRecentRecommendationEnabled(context)) {
                extra.putExtra("emoji_recent_sticker", "1");
            }

            StatsReporter.logEvent(IMEApplication.getInstance(),
                    "keyboard_emoji", "category", "item", extra);

            if (position == 0 && SettingsManager.isRecentRecommendationEnabled(context)) {
                if (pagerAdapter != null) {
                    pagerAdapter.searchQuery = null;
                    pagerAdapter.clickSource = null;
                    pagerAdapter.isSearchSource = false;
                }
                startTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Cell size and options are worked out before the adapter is attached, because instantiateItem
     * reads columnCount, cellWidth, styleEnabled and tipEnabled when it builds pages.
     */
    @Override
    public void onShow() {
        super.onShow();
        StatsReporter.logEvent(getContext(), "keyboard_emoji", "show", "item");
        AnalyticsTracker.getInstance().logEventTargets("keyboard_emoji_show", (Bundle) null, 2);
        tipEnabled = false;
        stickerEnabled = EmojiUtils.isStickerEnabled();
        // In tip mode the tip text is shown only when stickers would be enabled and tips are
        // allowed, and stickers are then turned off. For example, with stickers on and tips
        // allowed, tipEnabled becomes true and stickerEnabled becomes false.
        if (EmojiUtils.isTipMode()) {
            if (stickerEnabled) {
                tipEnabled = EmojiUtils.isTipEnabled();
            }
            stickerEnabled = false;
        }

        styleEnabled = SettingsManager.emojiStylePackage.equals("1");
        columnCount = computeColumnCount(getContext());
        // With a view width of 1080 px and 8 columns, each cell is 135 px wide.
        cellWidth = viewWidth / columnCount;

        viewPager.setAdapter(pagerAdapter);
        indicator.setAdapter(indicatorAdapter);
        refreshCategories();

        hasSelection = false;
        FunContainerLayout.searchPending = false;
        placeholderView.setVisibility(VISIBLE);
        secondaryView.setVisibility(GONE);
        searchText.setVisibility(GONE);

        slideCount = 0;
        sessionActive = true;

        if (pagerAdapter != null) {
            pagerAdapter.refreshStyleTip();
        }
    }

    /**
     * Detaching both adapters lets a later onShow attach them again and build every page from new
     * data. The load listener is cleared so that a late load does not refresh a hidden panel.
     */
    @Override
    public void onHide() {
        super.onHide();
        EmojiManager.getInstance().setLoadListener(null);
        hasSelection = false;

        if (pagerAdapter != null) {
            // clearPages does not notify the adapter; it is detached on the next step.
            pagerAdapter.clearPages();
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        if (indicatorAdapter != null) {
            indicatorAdapter.clearItems();
        }

        if (indicator != null) {
            indicator.reset();
            indicator.setAdapter(null);
        }

        if (sessionActive) {
            long now = SystemClock.elapsedRealtime();
            Analytics.Extra extra = Analytics.newExtra();
            // Session time is measured from openTime, which refreshCategories sets, up to the
            // hide.
            extra.putExtra("SessionTime", String.valueOf(now - openTime));
            extra.putExtra("slide_count", String.valueOf(slideCount));
            StatsReporter.logEvent(context, "keyboard_emoji", "emoji_stay_time", "item", extra);
            sessionActive = false;
        }

    }

    @Override
    public void onClick(View v) {
        // With no emoji selected, the bar opens the general search. Otherwise the selected emoji
        // is passed to the active FunContainerLayout and searchPending is set.
        if (!hasSelection) {
            EmojiManager.emojiEnabled = false;
            KeyboardSwitcher.getInstance().showSearch(null, 2, true);
            StatsReporter.logEvent(getContext(), "keyboard_emoji",
                    "search", "item", "i", "search_bar");
        } else {
            View view = KeyboardSwitcher.getInstance().getActiveView();
            if (view instanceof FunContainerLayout) {
                FunContainerLayout searchLayout = (FunContainerLayout) view;
                searchLayout.searchEmoji(selectedEmoji);
            }
            FunContainerLayout.searchPending = true;
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("i", "emoji_search");
            extra.putExtra("input", selectedEmoji);
            StatsReporter.logEvent(getContext(), "keyboard_emoji",
                    "emoji_search", "item", extra);
        }
    }

    /**
     * If sections are not loaded yet, the empty view is shown and this view waits as load
     * listener; onEmojiLoaded calls back here. Once loaded, it copies the sections, rebuilds the
     * pages and the tabs, and restores currentItem. A value of -1 (left by setCategoryEmojis)
     * becomes page 1.
     */
    private void refreshCategories() {
        if (!EmojiManager.getInstance().isLoaded()) {
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            EmojiManager.getInstance().setLoadListener(this);
        } else {
            emptyView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            pendingRefresh = false;
            if (currentItem == -1) {
                currentItem = 1;
            }

            categoryData.clear();
            categoryData.addAll(EmojiManager.getInstance().getSections());
            pagerAdapter.setPages(categoryData);

            List<Integer> sectionSizes = EmojiManager.getInstance().getSectionSizes();
            List<IconTabAdapter.IconTab> tabs = new ArrayList<>();
            List<Integer> sectionIcons = EmojiManager.getInstance().getSectionStarts();
            // Each tab stores the index of its section's first emoji within the flat sequence of
            // all sections. For sizes 30, 200 and 150 the indexes are 0, 30 and 230.
            int index = 0;
            for (int i = 0; i < sectionSizes.size(); i++) {
                IconTabAdapter.IconTab tab = new IconTabAdapter.IconTab();
                tab.unselectedIconRes = normalIcons[sectionIcons.get(i)];
                tab.selectedIconRes = pressedIcons[sectionIcons.get(i)];
                tab.count = sectionSizes.get(i);
                tab.index = index;
                index += sectionSizes.get(i);
                tabs.add(tab);
            }
            indicatorAdapter.setItems(tabs);
            indicator.setCurrentItem(currentItem);
            viewPager.setCurrentItem(currentItem);
        }

        // This runs in both branches, so session and first-emoji timing start again from each
        // refresh.
        openTime = SystemClock.elapsedRealtime();
        firstEmojiTime = 0;
    }

    @Override
    public void onEmojiLoaded() {
        refreshCategories();
    }

    @Override
    public void onUpdateRequested() {
        // Only sets the position; the next refreshCategories opens on page 1.
        currentItem = 1;
    }

    /**
     * Shows the given emojis as a single page. pendingRefresh makes page 0 render this list
     * instead of recents, and -1 clears the tab selection until onItemSelected or
     * refreshCategories restores the sections.
     */
    public void setCategoryEmojis(List<EmojiKey> emojis) {
        pendingRefresh = true;
        List<List<EmojiKey>> categories = new ArrayList<>();
        categories.add(emojis);
        pagerAdapter.setPages(categories);
        currentItem = -1;
        indicatorAdapter.selectPosition(currentItem);
    }

    /**
     * One-hand mode uses 5 columns. Otherwise the count is the inverse of a resource fraction, for
     * example 0.125 gives 8 columns. If the lookup throws, the fraction stays at 1.0, which gives
     * 1 column. A null context gives 7.
     */
    private int computeColumnCount(Context context) {
        if (context == null) {
            return 7;
        }

        int value;

        if (SettingsManager.isOneHandMode()) {
            value = 5;
        } else {
            float weightValue = 1.0F;
            try {
                weightValue = context.getResources().getFraction(R.fraction.a,
                        1, 1);
            } catch (Exception ignored) {
            }

            value = (int) (1.0F / weightValue);
        }

        return value;
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
        // The search handler is created once, with the first listener it receives. Later calls
        // change only the field.
        if (searchHandler == null) {
            searchHandler = new SearchEmojiHandler(getContext(), this, keyboardActionListener);
        }
    }

    @Override
    public void setTabLabelColor(int color) {
        indicatorAdapter.setColor(color);
        searchText.setTextColor(color);
        tabLabelColor = color;
    }

    /**
     * Runs on each emoji tap in a category grid. Any key other than kind 3 shows its text in the
     * search bar; kind 3 clears the selection. The method returns false in both cases.
     */
    @Override
    public boolean onInterceptClick(EmojiKey key) {
        if (key.kind != 3) {
            hasSelection = true;
            selectedEmoji = EmojiManager.getKeyText(key);
            placeholderView.setVisibility(GONE);
            secondaryView.setVisibility(VISIBLE);
            searchText.setVisibility(VISIBLE);
            searchText.setText(selectedEmoji);
            ViewAnimations.pulse(searchText);
        } else {
            hasSelection = false;
            selectedEmoji = "";
            placeholderView.setVisibility(VISIBLE);
            secondaryView.setVisibility(GONE);
            searchText.setVisibility(GONE);
            searchText.setText(selectedEmoji);
        }

        // Logs the time from refresh to the first tap once, and not while a filtered page is
        // shown.
        if (firstEmojiTime == 0 && !pendingRefresh) {
            firstEmojiTime = SystemClock.elapsedRealtime();
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("SessionTime", String.valueOf(firstEmojiTime - openTime));
            extra.putExtra("n", selectedEmoji);
            StatsReporter.logEvent(getContext(), "keyboard_emoji",
                    "first_emoji_time", "item", extra);
            AnalyticsTracker.getInstance().logEventTargets("keyboard_emoji_first_emoji_time",
                    extra.getBundle(), 2);
        }

        StatsReporter.recordError(IMEApplication.getInstance(), "core_count_emoji_click");

        return false;
    }

    /**
     * Click listener shared by all category grids. After the base handling it may queue the emoji
     * text for after-emoji recommendation, refreshes the recent grid when another page is open,
     * and on the recent page drives the sticker recommendation.
     */
    private class SearchEmojiHandler extends KeyboardSearchHandler {

        public SearchEmojiHandler(Context context, View searchPanel,
                                  KeyboardActionListener actionListener) {
            super(context, searchPanel, actionListener);
        }

        @Override
        public void onItemClick(View view, EmojiKey k) {
            super.onItemClick(view, k);

            if (k != null) {
                String text = EmojiManager.getKeyText(k);
                // Text is queued only for kind 1 keys with non-empty text that is supported or has
                // a drawable, and only when the feature is on.
                if (DangoManager.getInstance().isSwitchOn()
                        && (k.kind == 1)
                        && !TextUtils.isEmpty(text)
                        && (EmojiUtils.isSupportedEmoji(text)
                        || EmojiCodes.getEmojiDrawableId(IMEApplication.getInstance(), text) != 0)) {
                    if (DataAgent.isFeatureEnabled(EmojiView.this.getContext(),
                            "after_emoji_recommendation")) {
                        DangoManager.getInstance().setPendingInput(text);
                    }
                }
            }

            // The recent grid is refreshed only while another page is open. findViewWithTag(0)
            // also finds the grid inside the recent page's wrapper layout, because the search
            // covers child views.
            if (EmojiView.this.currentItem != 0 && !pendingRefresh) {
                RecyclerView recentPage = (RecyclerView) viewPager.findViewWithTag(0);
                if (recentPage instanceof EmojiCategoryView) {
                    EmojiCategoryView categoryView = (EmojiCategoryView) recentPage;
                    categoryView.setData(EmojiManager.getInstance().getRecentEmojis());
                }
            }

            if (k != null && EmojiView.this.currentItem == 0 && !pendingRefresh
                    && SettingsManager.isRecentRecommendationEnabled(view.getContext())) {
                pagerAdapter.clickSource = EmojiManager.getKeyText(k);
                OnlineSearchStickerView stickerView = (OnlineSearchStickerView)
                        viewPager.findViewWithTag(1000);

                // The sticker search uses selectedEmoji, which onInterceptClick sets. searchQuery
                // and isSearchSource are set only when that emoji counts as common.
                if (stickerView != null && EmojiManager.getInstance()
                        .isCommonEmoji(selectedEmoji)) {
                    StickerView.StickerTabItem tabItem = new StickerView.StickerTabItem();
                    tabItem.name = selectedEmoji;
                    tabItem.itemType = 3;
                    tabItem.isCustom = true;
                    stickerView.searchStickers(tabItem);
                    pagerAdapter.searchQuery = EmojiManager.getKeyText(k);
                    pagerAdapter.isSearchSource = true;
                }

                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("emoji", EmojiManager.getKeyText(k));
                extra.putExtra("startTime", String.valueOf(startTime));
                StatsReporter.logEvent(EmojiView.this.context, "emoji",
                        "emoji_recent_click_emoji", "item", extra);
            }
        }
    }

    /**
     * Supplies one page per entry in pages. Page 0 shows recent emojis unless a filtered page is
     * showing. The send analytics read searchQuery, clickSource and isSearchSource, and the recent
     * page resets them when it is built or selected.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        /**
         * setPages copies only the outer list, so each inner list is the same object as in
         * categoryData. Style tip inserts and removals therefore show up in both.
         */
        private List<List<EmojiKey>> pages = new ArrayList<>();
        public String searchQuery;
        public String clickSource;
        public boolean isSearchSource;

        EmojiPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page gets the same search handler, and this view is its click interceptor, so
            // taps update the search bar before the handler runs.
            EmojiCategoryView view = new EmojiCategoryView(getContext(), columnCount, searchHandler, EmojiView.this);
            view.setTag(position);
            view.setWidth(cellWidth);
            ((EmojiAdapter2) view.getAdapter()).setCompactLayout(styleEnabled);
            ((EmojiAdapter2) view.getAdapter()).setShowText(tipEnabled);
            ((EmojiAdapter2) view.getAdapter()).setTextColor(tabLabelColor);
            if (position == 0 && !pendingRefresh) {
                view.setData(EmojiManager.getInstance().getRecentEmojis());
            } else {
                // The style tip is inserted before setData, so page 1 gets the tip item at its
                // head.
                insertStyleTip(position);
                view.setData(pages.get(position));
            }
            ((EmojiAdapter2) view.getAdapter()).setChangeListener(new EmojiAdapter2.OnEmojiChangedListener() {
                @Override
                public void onEmojiChanged() {
                    refreshCategories();
                }
            });

            View returnView;
            // With recommendations on, the recent grid and a sticker view go into an inflated
            // container. Nested scrolling is turned off on both so that they scroll together.
            if (position == 0 && !pendingRefresh &&
                    SettingsManager.isRecentRecommendationEnabled(getContext())) {
                View root = LayoutInflater.from(getContext())
                        .inflate(R.layout.dr, null);
                LinearLayout recentContainer = (LinearLayout) root.findViewById(R.id.ob);
                view.setNestedScrollingEnabled(false);
                recentContainer.addView(view);

                searchQuery = null;
                clickSource = null;
                isSearchSource = false;

                StickerView.StickerTabItem tabItem = new StickerView.StickerTabItem();
                tabItem.name = "\uD83D\uDE02";
                tabItem.itemType = 3;
                tabItem.isCustom = true;
                OnlineSearchStickerView stickerView = new OnlineSearchStickerView(EmojiView.this.context,
                        tabItem, "emoji_recent");
                stickerView.setNestedScrolling(false);
                stickerView.setEmojiRecentSticker(true);
                stickerView.setQuery(tabItem.name);
                stickerView.setListener(new StickerAdapter.StickerClickListener<OnlineStickerObject>() {
                    @Override
                    public void onSelected(String query, StickerView.StickerTabItem tabItem,
                                           final OnlineStickerObject data, int itemIndex) {
                        // Shares only when a large image URL exists. The image is downloaded into
                        // the share cache under a file name derived from the URL, and then shared
                        // to the current editor's package, or to a fixed default package when no
                        // IME instance exists or the host is MessageShareActivity.
                        if (data == null || data.large == null
                                || TextUtils.isEmpty(data.large.url)) {
                            return;
                        }

                        String shareTo = "com.facebook.orca";
                        if (LatinIME.instance != null
                                && !(EmojiView.this.context instanceof MessageShareActivity)) {
                            shareTo = LatinIME.instance.getCurrentPackageName();
                        }

                        final String sharePackage = shareTo;
                        String cacheDir = FileUtils.getShareCacheDir(EmojiView.this.context);
                        if (cacheDir != null) {
                            FileUtils.ensureDir(new File(cacheDir));

                            final String filePath = new File(cacheDir,
                                    FileNameUtils.toFileName(data.large.url) + ".png").getAbsolutePath();

                            ResourceAsyncTask.download(EmojiView.this.context, data.large.url,
                                    filePath, new ResourceAsyncTask.Callback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess() {
                                            GifUtils.shareMedia(EmojiView.this.context, filePath,
                                                    sharePackage, data.large.url, data.preview);
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    });

                            // The report and the analytics run as soon as the download starts, not
                            // after it succeeds, and only when a share cache directory is
                            // available.
                            String inputLanguageTag = InputSettings.getInstance()
                                    .getCurrentSubtype()
                                    .getLocale()
                                    .toLowerCase();
                            RequestManager.getInstance().getApi().reportStickerEvent(data.id, sharePackage,
                                            inputLanguageTag, data.index, query,
                                            "emoji_recent", String.valueOf(System.currentTimeMillis()))
                                    .enqueue(RequestManager.emptyCallback());

                            String text = AgentUtils.formatText(DangoManager.getInstance().getInputText());
                            Analytics.Extra extra = Analytics.newExtra();
                            extra.putExtra("text", text);
                            extra.putExtra("text_type", TextUtils.isEmpty(text) ? "null" : "filled");
                            extra.putExtra("click_source", TextUtils.isEmpty(clickSource) ? "null" : clickSource);
                            extra.putExtra("emoji_source", isSearchSource ? "search" : "default");
                            extra.putExtra("emoji_search", TextUtils.isEmpty(searchQuery) ? "null" : searchQuery);
                            StatsReporter.logEvent(EmojiView.this.context,
                                    "emoji",
                                    "emoji_recent_recommendation_send",
                                    "item", extra);
                        }
                    }
                });

                // Side is screen width / 4 in portrait and / 5 otherwise. For example, 1080 px
                // gives 270 or 216.
                int ratio = 4;
                if (LatinIME.instance == null) {
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ratio = 5;
                    }
                } else if (LatinIME.instance.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                    ratio = 5;
                }
                stickerView.setSide(EmojiUtils.getScreenWidth(getContext()) / ratio);

                // 1000 tags the recommendation sticker view on the recent page
                stickerView.setTag(1000);
                recentContainer.addView(stickerView);
                returnView = root;
                container.addView(returnView);

            } else {
                container.addView(view);
                returnView = view;
            }
            return returnView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so setPages and refreshStyleTip re-render all visible pages.
            return POSITION_NONE;
        }

        /**
         * The lock covers only the list swap. Observers are notified after it is released.
         */
        public void setPages(List<List<EmojiKey>> categories) {
            synchronized (this) {
                pages.clear();
                pages.addAll(categories);
            }
            notifyDataSetChanged();
        }

        public void clearPages() {
            synchronized (this) {
                pages.clear();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Adds one kind 4 item at the head of page 1 when the tip setting and the feature flag are
         * both on. hasStyleTip prevents a second one when the page is built again.
         */
        private void insertStyleTip(int position) {
            if (position == 1 && SettingsManager.emojiStyleTipShown && FeatureFlags.styleTipEnabled) {
                List<EmojiKey> category = pages.get(position);
                if (category != null && !hasStyleTip(category)) {
                    EmojiKey emoji = new EmojiKey(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0, null, -1);
                    emoji.kind = 4;
                    category.add(0, emoji);

                    StatsReporter.logEvent(getContext(), "keyboard_emoji", "emoji_style_tip", "show");
                }
            }
        }

        private boolean hasStyleTip(List<EmojiKey> category) {
            return category != null && category.size() > 0
                    && category.get(0).kind == 4;
        }

        /**
         * Removes the page 1 tip once the tip setting is off. Insertion needs the setting on and
         * removal needs it off, so the two never act in the same state. The size check makes sure
         * index 1 exists.
         */
        public void refreshStyleTip() {
            if (SettingsManager.emojiStyleTipShown || pages == null || pages.size() <= 1) {
                return;
            }

            List<EmojiKey> category = pages.get(1);
            if (hasStyleTip(category)) {
                category.remove(0);
                notifyDataSetChanged();
            }
        }
    }
}
