/*
 * Emoticon panel of the keyboard: a row of category tabs drawn by a RecyclerViewIndicator sits
 * above a ViewPager that holds one emoticon grid per category, and page 0 is the recently used
 * list. onShow loads the category string arrays once, reloads the recent list from preferences,
 * picks a column count and then attaches both adapters. Tab taps and page swipes keep
 * selectedIndex, the highlighted tab and the pager in step. Tapping an emoticon commits its text
 * through LatinIME, moves it to the front of a recent list capped at 20, and logs events. onHide
 * saves that list back to preferences as JSON.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bluelinelabs.logansquare.LoganSquare;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.ProgressWheel;
import com.bralerix.widget.viewpagerindicator.IconTabAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EmoticonView extends FunBaseView
        implements ViewPager.OnPageChangeListener, EmoticonSendListener, RecyclerViewIndicator.IndicatorListener {

    /**
     * Tab item that pairs the string-array resource holding a category's emoticons with the label
     * shown on its tab; loadCategoryItems reads arrayResId in the order of the categories list.
     */
    public static class EmoticonCategory extends IconTabAdapter.IconTab {
        public Integer arrayResId;
        public String tag;

        public EmoticonCategory(int arrayResId, String tag) {
            this.arrayResId = arrayResId;
            this.tag = tag;
        }
    }

    /**
     * Holds one TextView per emoticon; a tap sends the text the view currently shows, not a stored
     * value.
     */
    public static class EmoticonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int defaultTextColor;
        private EmoticonSendListener listener;
        TextView textView;

        public EmoticonViewHolder(View itemView, int textColor) {
            super(itemView);
            defaultTextColor = textColor;
            textView = (TextView) itemView;
        }

        public void setListener(EmoticonSendListener listener) {
            this.listener = listener;
        }

        public void bind(String item) {
            int color;
            // A custom theme's text color takes precedence over the color given at construction,
            // and it is checked again on every bind, so a theme change reaches rebound items.
            if (SettingsManager.customTheme != null) {
                color = SettingsManager.customTheme.textColor;
                textView.setTextColor(color);
            } else {
                textView.setTextColor(defaultTextColor);
            }
            textView.setText(item);
            textView.setOnClickListener(this);
        }

        public static EmoticonViewHolder create(LayoutInflater inflater, ViewGroup parent, int textColor) {
            return new EmoticonViewHolder(inflater.inflate(R.layout.dz, parent, false), textColor);
        }

        @Override
        public void onClick(View v) {
            // Only this holder's own TextView triggers a send, and nothing is sent until a
            // listener has been set.
            if (v.equals(textView) && listener != null) {
                listener.onSend(textView.getText().toString());
            }
        }
    }

    public static class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Guards the clear-and-refill of items in setItems.
         */
        private final Object lock = new Object();
        private List<String> items = new ArrayList();
        private EmoticonSendListener listener;
        private int textColor;
    
        @Override
        public int getItemCount() {
            return this.items.size();
        }
    
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmoticonViewHolder) {
                EmoticonViewHolder emoticonViewHolder = (EmoticonViewHolder) holder;
                String item = getItem(position);
                emoticonViewHolder.bind(item);
                // The listener is set on every bind, so a recycled holder always carries this
                // adapter's current listener.
                emoticonViewHolder.setListener(this.listener);
            }
        }
    
        public void setListener(EmoticonSendListener listener) {
            this.listener = listener;
        }
    
        /**
         * Copies the entries into the adapter's own list, so later changes to the source
         * collection (such as the recent deque) are not shown until setItems is called again.
         */
        public void setItems(Collection<String> items) {
            synchronized (this.lock) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The text color is passed in only when a holder is created, so a later setTextColor
            // affects only holders created after it.
            return EmoticonViewHolder.create(LayoutInflater.from(parent.getContext()), parent, this.textColor);
        }

        public void setTextColor(int color) {
            this.textColor = color;
        }
    }

    static class TabViewHolder extends IndicatorAdapter.ItemViewHolder {
        TextView label;
        View underline;

        public TabViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.o_);
            underline = itemView.findViewById(R.id.oa);
        }
    }

    /**
     * Draws the category tabs; its items come from setItems(categories) in showEmoticonPages, so
     * every item is an EmoticonCategory.
     */
    static class CategoryTabAdapter extends IndicatorAdapter {
        private int textColor;

        private void bindTab(TabViewHolder holder, EmoticonCategory tab) {
            // A tab with no tag keeps whatever label and colors the holder had before; otherwise a
            // single color is used for both the text and the underline.
            if (tab != null && !TextUtils.isEmpty(tab.tag)) {
                holder.label.setText(tab.tag);
                holder.label.setTextColor(this.textColor);
                holder.underline.setBackgroundColor(this.textColor);
            }
        }

        public ItemViewHolder createTabViewHolder(ViewGroup parent, int position) {
            return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dx,
                    parent, false));
        }

        @Override
        public void bindUnselectedItem(ItemViewHolder holder, int position) {
            // Unselected tabs hide the underline, dim the label to 40% alpha and give it a
            // background color from resources.
            EmoticonCategory tab = getCategory(position);
            if (tab != null) {
                TabViewHolder tabViewHolder = (TabViewHolder) holder;
                tabViewHolder.underline.setVisibility(View.INVISIBLE);
                bindTab(tabViewHolder, tab);
                tabViewHolder.label.setAlpha(0.4f);
                tabViewHolder.label.setBackgroundColor(ContextCompat.getColor(tabViewHolder.label.getContext(),
                        R.color.jk));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabViewHolder(parent, viewType);
        }

        @Override
        protected void bindSelectedItem(ItemViewHolder holder, int position) {
            // Selected tabs get full alpha and a visible underline.
            EmoticonCategory tab = getCategory(position);
            if (tab != null) {
                TabViewHolder tabViewHolder = (TabViewHolder) holder;
                bindTab(tabViewHolder, tab);
                tabViewHolder.label.setAlpha(1.0f);
                tabViewHolder.underline.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Left empty; pager changes are handled in EmoticonView.onPageSelected, which moves the
         * indicator.
         */
        @Override
        protected void onPageSelected(int position) {
        }

        @Override
        public IndicatorItem getItem(int position) {
            return getCategory(position);
        }

        public void setTabTextColor(int color) {
            this.textColor = color;
        }

        public EmoticonCategory getCategory(int position) {
            // Out-of-range positions, for example -1 or getItemCount(), yield null, and every
            // caller here skips a null category.
            if (position < 0 || position >= getItemCount()) {
                return null;
            }
            return (EmoticonCategory) this.items.get(position);
        }
    }

    /**
     * One page of the pager. GridLayoutManager(context, 2, VERTICAL, false) is a vertical,
     * non-reversed grid. Its span count is replaced by setSpanCount when the page is created.
     */
    class EmoticonPageView extends RecyclerView {
        private final EmoticonAdapter adapter;

        /**
         * The text color is read from the enclosing view's tabLabelColor when the page is built.
         * Taps are routed to EmoticonView.onSend through the adapter listener.
         */
        public EmoticonPageView(Context context) {
            super(context);
            setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
            this.adapter = new EmoticonAdapter();
            this.adapter.setTextColor(tabLabelColor);
            this.adapter.setListener(EmoticonView.this);
            setAdapter(this.adapter);
        }

        public void setItems(Collection<String> items) {
            this.adapter.setItems(items);
        }

        public void setSpanCount(int spanCount) {
            // The constructor always installs a GridLayoutManager, so the instanceof check passes
            // for pages created here.
            LayoutManager manager = getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanCount(spanCount);
            }
        }
    }

    /**
     * Creates one page per entry in the static categories list. Pages are built on demand by the
     * ViewPager.
     */
    class EmoticonPagerAdapter extends PagerAdapter {
        EmoticonPagerAdapter() {
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmoticonPageView page = new EmoticonPageView(getContext());
            // The Integer tag is the page position; onSend finds the recent page with
            // findViewWithTag(0), which matches through equals on the boxed value.
            page.setTag(Integer.valueOf(position));
            // columnCount has already been set in onShow before showEmoticonPages attaches this
            // adapter.
            page.setSpanCount(columnCount);
            // Page 0 shows the recentEmoticons deque itself, not categoryItems.get(0); every other
            // page shows the string array loaded for its category.
            if (position == 0) {
                page.setItems(recentEmoticons);
            } else {
                page.setItems((Collection) categoryItems.get(position));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so when the pager's data set changes every page is
            // destroyed and rebuilt instead of being kept.
            return -2;
        }
    }

    /**
     * Built once when the class loads, and the order of this list fixes the tab and page
     * positions. The first entry must stay the recent category, because the pager adapter and
     * onSend treat position 0 as the recent page. Its label is read from a string resource through
     * the application instance and upper-cased.
     */
    public static final List<EmoticonCategory> categories = new ArrayList();
    static {
        categories.add(new EmoticonCategory(R.array.emoticon_recent,
                IMEApplication.getInstance().getResources().getString(R.string.ef).toUpperCase()));
        categories.add(new EmoticonCategory(R.array.emoticon_happy, "(^.^)"));
        categories.add(new EmoticonCategory(R.array.emoticon_sad, "(ToT)"));
        categories.add(new EmoticonCategory(R.array.emoticon_face, "\u0ca0\u0ca0"));
        categories.add(new EmoticonCategory(R.array.emoticon_animal, "(\uff61\uff65\u03c9\uff65\uff61)"));
        categories.add(new EmoticonCategory(R.array.emoticon_action, "\u2517(\uff3e0\uff3e)\u2513"));
        categories.add(new EmoticonCategory(R.array.emoticon_kissing, "( \u02d8 \u00b3\u02d8)\u2764"));
        categories.add(new EmoticonCategory(R.array.emoticon_winking, "(o\u203f\u2229)"));
    }
    private int columnCount;
    /**
     * Parallel to categories: index i holds the emoticons of categories.get(i). Entry 0 is
     * replaced by the stored recent list on each show.
     */
    private List<List<String>> categoryItems;
    private RecyclerViewIndicator indicator;
    private EmoticonPagerAdapter pagerAdapter;
    private ProgressWheel progressWheel;
    /**
     * Most recent first, no duplicates, at most 20 entries; it is saved in onHide and reloaded in
     * onShow.
     */
    private ArrayDeque<String> recentEmoticons = new ArrayDeque<>();
    private CategoryTabAdapter tabAdapter;
    private int tabLabelColor;
    private ViewPager viewPager;

    public EmoticonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starting at 1 opens the first real category instead of the recent page the first time
        // the panel is shown.
        selectedIndex = 1;
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = 1;
    }

    /**
     * Reads each category's string array in list order; onShow calls this only while categoryItems
     * is still null, so resources are read once per view.
     */
    private void loadCategoryItems() {
        this.categoryItems = new ArrayList();
        for (EmoticonCategory category : categories) {
            List<String> items = new ArrayList();
            Collections.addAll(items, getResources().getStringArray(category.arrayResId.intValue()));
            this.categoryItems.add(items);
        }
    }

    private void addRecentEmoticon(String key) {
        // Removing any earlier copy before addFirst moves a repeated emoticon to the front instead
        // of duplicating it. For example, [a, b, c] after sending b becomes [b, a, c]; a 21st
        // distinct entry pushes the oldest off the end.
        this.recentEmoticons.remove(key);
        this.recentEmoticons.addFirst(key);
        while (this.recentEmoticons.size() > 20) {
            this.recentEmoticons.removeLast();
        }
    }

    /**
     * Must run after loadCategoryItems, because it replaces index 0 of categoryItems. A parse
     * failure or a null result falls back to an empty list, so the recent page is then simply
     * empty.
     */
    private void loadRecentEmoticons() {
        List<String> recentEmoticonList;
        String json = PrefUtils.getString(IMEApplication.getInstance(), "emoticon_recent_keys", "");
        try {
            recentEmoticonList = LoganSquare.parseList(json, String.class);
        } catch (IOException e) {
            LogUtils.logException(e);
            recentEmoticonList = null;
        }
        if (recentEmoticonList == null) {
            recentEmoticonList = new ArrayList();
        }
        this.recentEmoticons.clear();
        this.recentEmoticons.addAll(recentEmoticonList);
        // Removing and re-inserting at 0 keeps categoryItems aligned index for index with
        // categories.
        this.categoryItems.remove(0);
        this.categoryItems.add(0, recentEmoticonList);
    }

    /**
     * Setting the adapter on every show rebuilds the pages with the current columnCount and recent
     * list. The tab highlight and the pager are then restored from selectedIndex.
     */
    private void showEmoticonPages() {
        this.progressWheel.setVisibility(View.GONE);
        this.indicator.setVisibility(View.VISIBLE);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabAdapter.setItems(categories);
        this.indicator.setAdapter(this.tabAdapter);
        this.indicator.setListener(this);
        this.tabAdapter.selectPosition(this.selectedIndex);
        this.viewPager.setCurrentItem(this.selectedIndex);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.progressWheel = (ProgressWheel) findViewById(R.id.iu);
        this.viewPager = (ViewPager) findViewById(R.id.ii);
        this.indicator = (RecyclerViewIndicator) findViewById(R.id.o_);
        this.pagerAdapter = new EmoticonPagerAdapter();
        this.viewPager.addOnPageChangeListener(this);
        this.tabAdapter = new CategoryTabAdapter();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.indicator.setCurrentItem(position);
        this.selectedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemSelected(IndicatorItem item, int position, boolean fromUser) {
        if (item instanceof EmoticonCategory) {
            EmoticonCategory category = (EmoticonCategory) item;
            if (fromUser) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("i", String.valueOf(position));
                extra.putExtra("tag", category.tag);
                StatsReporter.logEvent(getContext(), "emoticon", "category", "item", extra);
            }
            this.selectedIndex = position;
            this.tabAdapter.selectPosition(this.selectedIndex);
            if (fromUser) {
                this.viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onSend(String text) {
        // The text is committed first; the recent list and analytics are updated afterwards.
        LatinIME.instance.commitText(text);
        addRecentEmoticon(text);
        // The recent page is refreshed only while another page is showing. When the recent page
        // itself is showing it is left as it is, so the grid does not reorder while it is being
        // tapped; it picks up the new order the next time it is built.
        if (this.selectedIndex != 0) {
            // The page may not exist if the pager has not created or has discarded it, hence the
            // null check.
            EmoticonPageView recentPage = (EmoticonPageView) this.viewPager.findViewWithTag(0);
            if (recentPage != null) {
                ((EmoticonAdapter) recentPage.getAdapter()).setItems(this.recentEmoticons);
                recentPage.getAdapter().notifyDataSetChanged();
            }
        }
        // Reports the sent text both to StatsReporter and to AnalyticsTracker.
        StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_emoticon", "send", "item", "content", text);
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("content", text);
        AnalyticsTracker.getInstance().logEventTargets("keyboard_emoticon_send", extra.getBundle(), 2);
    }

    @Override
    public void onShow() {
        super.onShow();
        StatsReporter.logEvent(getContext(), "emoticon", "show", "item");
        AnalyticsTracker.getInstance().logEventTargets("emoticon_show", (Bundle) null, 2);
        if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            this.columnCount = 2;
        } else {
            this.columnCount = 3;
        }
        if (this.categoryItems == null) {
            loadCategoryItems();
        }
        // Runs on every show, so preferences written by an earlier onHide are picked up.
        loadRecentEmoticons();
        showEmoticonPages();
    }

    @Override
    public void onHide() {
        super.onHide();
        List<String> emoticonList = new ArrayList(this.recentEmoticons.size());
        for (String emoticon : this.recentEmoticons) {
            emoticonList.add(emoticon);
        }
        String json = "";
        try {
            json = LoganSquare.serialize(emoticonList);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        PrefUtils.putString(IMEApplication.getInstance(), "emoticon_recent_keys", json);
    }

    @Override
    public void setTabLabelColor(int color) {
        this.tabAdapter.setTabTextColor(color);
        this.tabLabelColor = color;
    }
}
