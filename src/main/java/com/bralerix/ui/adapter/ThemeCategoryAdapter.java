/*
 * Lists one category's themes in a grid and can insert one extra full-width slot, created and
 * bound by the ad adapter base class, after the first two rows. addThemes appends themes and
 * recomputes where the slot goes. getItemCount, getItemViewType, getTheme and the span lookup all
 * read showMoreButton and moreButtonPosition, so a theme's position and its index in the list stay
 * in step. Bound theme cards pass clicks and download actions to an OnThemeClickListener, and
 * ThemeClickHandler is the listener that opens the detail screen or a download and logs each
 * event.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.theme.ThemeManager;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.card.NativeAdViewHolder;
import com.bralerix.ui.card.ThemeViewHolder2;
import com.bralerix.util.IntentUtils;
import com.bralerix.model.app.Theme;
import com.bralerix.widget.SingleThemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeCategoryAdapter extends BaseAdAdapter {

    public interface OnThemeClickListener {
        void onThemeClicked(View view, Theme theme, int position);

        void onThemeDownloadRequested(View view, Theme theme, int position);
    }

    /**
     * Number of grid columns. It sets where the extra slot goes and how many columns it spans.
     */
    private int spanCount;
    /**
     * Only addThemes synchronizes on this lock, around appending themes and recomputing the slot.
     */
    private final Object lock = new Object();
    private List<Theme> themes;
    private String categoryName;
    private OnThemeClickListener listener;
    /**
     * Adapter position of the extra slot; it only has meaning while showMoreButton is true.
     */
    private int moreButtonPosition = 0;
    private boolean showMoreButton = false;

    public ThemeCategoryAdapter(Context context, int spanCount) {
        super(context);
        this.themes = new ArrayList<>();
        this.spanCount = spanCount;
    }

    /**
     * Example: 3 columns and 10 themes put the slot at position 6, after two full rows; with 4
     * themes it is clamped to position 4, the end of the list.
     */
    private void updateMoreButtonPosition() {
        if (!showMoreButton) {
            moreButtonPosition = 0;
        } else {
            moreButtonPosition = spanCount * 2;
            if (moreButtonPosition > themes.size()) {
                moreButtonPosition = themes.size();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a theme card and type 1 is the extra slot, whose holder comes from the base
        // class.
        if (viewType == 0) {
            holder = ThemeViewHolder2.create(inflater, parent, viewType);
        } else if (viewType == 1) {
            holder = super.onCreateViewHolder(inflater, parent, viewType);
        }
        return holder;
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is turned on only when AdsManager reports ads unsupported. The category name is
     * kept here for bindAd, and the slot position is recomputed on the next addThemes.
     */
    public void toAnalyticsType(String category) {
        if (!AdsManager.getInstance(IMEApplication.getInstance()).isAdsSupported()) {
            categoryName = category;
            showMoreButton = true;
            enableAds();
        }
    }

    public void addThemes(Collection<Theme> themes) {
        if (themes == null) return;
        synchronized (lock) {
            this.themes.addAll(themes);
            updateMoreButtonPosition();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = themes.size();
        // The extra slot is counted only when at least one theme is present, so an empty category
        // shows nothing.
        if (count > 0 && showMoreButton) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (!showMoreButton) {
            return 0;
        } else {
            if (position == moreButtonPosition) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The extra slot fills the whole row, while every theme card takes one column.
                return getItemViewType(position) == 1 ? spanCount : 1;
            }
        };
    }

    @Override
    protected String getPlacementKey() {
        return "more_themes";
    }

    @Override
    protected String getRequestKeyword() {
        return null;
    }

    public Theme getTheme(int position) {
        // Positions at or after the slot shift back by one to skip it. Example: with the slot at
        // 6, position 7 reads theme index 6.
        int index = position;
        if (showMoreButton && position >= moreButtonPosition) {
            index = position - 1;
        }
        return themes.get(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder2) {
            ThemeViewHolder2 themeHolder = (ThemeViewHolder2) holder;

            // The click listeners below capture this theme and position from bind time.
            final Theme theme = getTheme(position);
            themeHolder.bindTheme(theme);
            themeHolder.themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onThemeClicked(view, theme, position);
                    }
                }
            });
            themeHolder.themeView.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
                @Override
                public void onActionClick(View view) {
                    if (listener != null) {
                        listener.onThemeDownloadRequested(view, theme, position);
                    }
                }
            });
        } else if (holder instanceof NativeAdViewHolder) {
            // The category name stored by toAnalyticsType is passed along with the slot's
            // position.
            bindAd((NativeAdViewHolder) holder, categoryName, position);
        }
    }

    public static class ThemeClickHandler implements OnThemeClickListener {

        /**
         * The handler holds the context weakly, and every callback returns early once that context
         * has been collected.
         */
        private WeakReference<Context> contextRef;
        private String categoryName;
        private int tagType;

        public ThemeClickHandler(Context context, String categoryName, int tagType) {
            this.contextRef = new WeakReference<>(context);
            this.categoryName = categoryName;
            this.tagType = tagType;
        }

        /**
         * 1 maps to "buttonMore", 2 to "buttonTag" and any other value to an empty tag.
         */
        private String getTagName(int tagType) {
            String tag = "";
            if (tagType == 1) {
                tag = "buttonMore";
            } else if (tagType == 2) {
                tag = "buttonTag";
            }
            return tag;
        }

        @Override
        public void onThemeClicked(View view, Theme theme, int position) {
            if (contextRef.get() == null) return;

            Context context = contextRef.get();
            // The detail screen is opened with "category" as its source, and the click is then
            // logged with theme name, category, tag and position.
            Intent intent = ThemeDetailActivity.createThemeIntent(context, theme, "category");
            context.startActivity(intent);
            StatsReporter.logEvent(context, "category", "card",
                    "item", Analytics.newExtra()
                            .putExtra("n", theme.name)
                            .putExtra("s", categoryName)
                            .putExtra("tag", getTagName(tagType))
                            .putExtra("p", String.valueOf(position)));
        }

        @Override
        public void onThemeDownloadRequested(View view, Theme theme, int position) {
            if (contextRef.get() == null) return;

            Context context = contextRef.get();
            // A direct download is used only when the theme has a URL and the device can handle
            // it; otherwise the detail screen opens. The "download" event is logged on both paths.
            if (!TextUtils.isEmpty(theme.downloadUrl) && IntentUtils.canHandleUrl(context, theme.downloadUrl)) {
                IntentUtils.openDownload(context, theme.downloadUrl, "category");
                ThemeManager.recordDownload(context,
                        "category",
                        theme.key,
                        theme.name);
            } else {
                Intent intent = ThemeDetailActivity.createThemeIntent(context, theme, "category");
                context.startActivity(intent);
            }
            StatsReporter.logEvent(context, "category", "download",
                    "item", Analytics.newExtra()
                            .putExtra("n", theme.name)
                            .putExtra("s", categoryName)
                            .putExtra("tag", getTagName(tagType))
                            .putExtra("p", String.valueOf(position)));
        }
    }
}
