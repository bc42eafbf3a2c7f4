/*
 * Shows a list of news items with at most one native ad card inserted at a position read from
 * remote config, and opens a detail screen when a news card is clicked. Adapter positions are
 * mapped to list indices by getNewsAt, which shifts every position at or after the ad slot back by
 * one, and getDataItemCount adds one for the slot. The slot exists only after toAnalyticsType has
 * turned ads on and setNews has then recomputed adPosition; in any other order adPosition stays -1
 * and no ad is shown.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.model.app.NewsList;
import com.bralerix.cardtype.CardTypes.CardTypeParser;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.card.NativeAdViewHolder;
import com.bralerix.ui.card.NewsViewHolder;
import com.remotecfg.config.ConfigManager;
import com.xinmei.adsdk.nativeads.NativeAdLoader.NativeAdBuilder;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdAdapter {

    /**
     * Turned on only by toAnalyticsType; while it is false, adPosition is ignored everywhere and
     * positions map one to one onto news.
     */
    private boolean adEnabled2 = false;
    /**
     * -1 means no ad slot; otherwise it is the adapter position of the ad card, from 0 up to
     * news.size().
     */
    private int adPosition = 0;
    private List<NewsList.News> news = new ArrayList<>();
    private String sourceName;
    private String fromPage;

    /**
     * Shared by every news holder. A news item with a null or empty URL does nothing; otherwise
     * the click is logged with the news id and the detail screen opens with the URL, id and
     * fromPage.
     */
    private NewsViewHolder.OnNewsClickListener clickListener = new NewsViewHolder.OnNewsClickListener() {
        @Override
        public void onNewsClick(View view, NewsList.News news) {
            if (news == null || TextUtils.isEmpty(news.url)) {
                return;
            }
            // 数据统计
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("id", String.valueOf(news.id));
            StatsReporter.logEvent(view.getContext().getApplicationContext(),
                    "hot_word_layout", "fragment_click", "item", extra);
            Intent intent = NewsDetailActivity.newIntent(view.getContext()
                    , news.url, String.valueOf(news.id), fromPage);
            view.getContext().startActivity(intent);
        }
    };

    public NewsAdapter(Context context) {
        super(context);
    }

    /**
     * Example: with five news and adPosition 2 there are six positions; 0 and 1 map to news 0 and
     * 1, 2 is the ad, and 3 to 5 map to news 2 to 4. getItemViewType reaches this method only for
     * non-ad positions.
     */
    private NewsList.News getNewsAt(int position) {
        int idx = position;
        if (adEnabled2) {
            if (position >= adPosition && adPosition != -1) {
                idx = position - 1;
            }
        }
        return this.news.get(idx);
    }

    private void updateAdPosition() {
        // With zero or one news, no ad is placed. Otherwise news_ads_position from config is used
        // if present and non-negative, then capped at news.size() so the ad can follow the last
        // news but never go beyond it; a value of 10 with 4 news puts the ad at position 4, the
        // last of 5.
        if (this.news.size() <= 1) {
            this.adPosition = -1;
        } else {
            if (ConfigManager.getInstance().contains("news_ads_position")) {
                int p = ConfigManager.getInstance().getInt("news_ads_position", -1);
                if (p < 0) {
                    this.adPosition = -1;
                } else {
                    this.adPosition = p;
                }
            } else {
                this.adPosition = -1;
            }
            if (this.adPosition > this.news.size()) {
                this.adPosition = this.news.size();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 4096 is the native ad view type
        if (viewType == 4096) {
            holder = NativeAdViewHolder.inflateFrameCard(inflater, parent);
        } else {
            // Types 1, 3 and 4 pick their own layout; any other type, including -1 from
            // getItemViewType, uses the default layout.
            int layoutId = R.layout.et;
            switch (viewType) {
                case 1:
                    layoutId = R.layout.eu;
                    break;
                case 3:
                    layoutId = R.layout.es;
                    break;
                case 4:
                    layoutId = R.layout.er;
                    break;
                default:
                    break;
            }
            holder = new NewsViewHolder(inflater.inflate(layoutId, parent, false));
        }
        return holder;
    }

    @Override
    protected void configureRequest(NativeAdBuilder builder) {
        builder.setPlatform("XM");
    }

    @Override
    protected int getViewType() {
        return 1;
    }

    public void toAnalyticsType(String type) {
        // Only when AdsManager reports ads as not supported does this store the stats source, turn
        // the ad slot on and call enableAds; adPosition is reset to -1, so the slot appears only
        // after the next setNews.
        if (!AdsManager.getInstance(getContext().getApplicationContext()).isAdsSupported()) {
            this.sourceName = type;
            this.adPosition = -1;
            this.adEnabled2 = true;
            this.enableAds();
        }
    }

    public void setNews(List<NewsList.News> models) {
        this.news.clear();
        this.news.addAll(models);
        // adPosition is recomputed only while ads are on, since it depends on the new list size.
        if (adEnabled2) {
            updateAdPosition();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataItemCount() {
        int size = news.size();
        if (adEnabled2 && adPosition >= 0) {
            return size + 1;
        }
        return size;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            // Ad slots are bound with sourceName, which stays null unless toAnalyticsType took its
            // enabling branch.
            bindAd((NativeAdViewHolder) holder, sourceName, position, R.layout.cp);
        } else if (holder instanceof NewsViewHolder) {
            NewsList.News model = getNewsAt(position);
            if (model == null) {
                return;
            }
            ((NewsViewHolder) holder).bindNews(model);
            ((NewsViewHolder) holder).setListener(this.clickListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The video player of a news card is released as soon as the card leaves the window, not
        // only when it is recycled.
        if (holder instanceof NewsViewHolder) {
            if (((NewsViewHolder) holder).videoView != null) {
                ((NewsViewHolder) holder).videoView.release();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (adEnabled2 && position == adPosition) {
            type = 4096;
        } else {
            NewsList.News model = getNewsAt(position);
            if (model != null) {
                type = CardTypeParser.parseType(model.listStyle);
            }
        }
        return type;
    }

    @Override
    protected String getPlacementKey() {
        return "hot_word_layout";
    }

    @Override
    protected String getRequestKeyword() {
        return null;
    }
}
