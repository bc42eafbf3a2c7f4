/*
 * Builds a RecyclerView list of emoji previews with at most one AdMob ad row spliced in. setEmojis
 * copies the list and may open the ad slot at adPosition; getItemCount, getContentItemViewType and
 * onBindViewHolder then treat that single adapter position as the ad row and shift every later row
 * back by one to find its emoji. setNativeAd, markAdShown and setAdModeHidden change what the slot
 * shows and refresh only that row through notifyAdInserted.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.EmojiItemClickListener;
import com.bralerix.ui.card.EmojiPreviewViewHolder;
import com.bralerix.ui.card.GoogleAdViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Added the ads in the emoji adapter
 */
public class EmojiAdMixAdapter extends AutoMoreRecyclerView.Adapter {

    /**
     * For AdMob-Ads
     */
    private NativeAppInstallAdView installAdView;
    /**
     * These two views are built from nativeAd on its first bind and reused after that; setNativeAd
     * sets both to null so the next bind builds a view for the new ad.
     */
    private NativeContentAdView contentAdView;
    private NativeAd nativeAd;
    /**
     * Once true, nothing in this class sets it back to false, so later setEmojis calls keep the
     * extra row.
     */
    private boolean hasAdSlot = false;

    private EmojiItemClickListener clickListener;
    /**
     * Serializes setEmojis callers; getItemCount and onBindViewHolder read the list without taking
     * it.
     */
    private final Object lock = new Object();

    /**
     * Wanted index of the ad row, before setEmojis caps it at the list size.
     */
    private int adInterval;

    /**
     * Index of the ad row until setEmojis sets it from adInterval.
     */
    private int adPosition = 2;

    /**
     * 0-AdMob ad; 1-Promo;
     */
    private int adMode = 0;
    private boolean adShown = false;

    private List<Emoji> emojis = new ArrayList<>();

    public EmojiAdMixAdapter(int interval) {
        this.adInterval = interval;
    }

    private void notifyAdInserted() {
        // Skips the refresh when there is no ad row; since setEmojis never makes adPosition larger
        // than the emoji count, the index check passes whenever the slot exists.
        if (hasAdSlot && adPosition < getItemCount()) {
            notifyItemChanged(adPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is an emoji preview and 1 is the ad card; any other type yields a null
        // holder.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.bs, parent, false);
            holder = new EmojiPreviewViewHolder(view);
        } else if (viewType == 1) {
            holder = GoogleAdViewHolder.inflateCard(inflater, parent);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releases the ad bound in an ad row when RecyclerView recycles it.
        if (holder instanceof GoogleAdViewHolder) {
            ((GoogleAdViewHolder) holder).destroyAd();
        }
        super.onViewRecycled(holder);
    }

    /**
     * @param nativeAd the AdMob native ad used to display
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Dropping the cached views makes the next bind build a view for this ad, and resetting
        // adMode returns the slot from promo to ad display.
        this.installAdView = null;
        this.contentAdView = null;
        this.adMode = 0;
        notifyAdInserted();
    }

    /**
     * see {@link #setNativeAd(NativeAd)}
     */
    public void setNativeAd(NativeAppInstallAd nativeAd) {
        // The cast picks the NativeAd overload, so all three setters share one path.
        setNativeAd((NativeAd) nativeAd);
    }

    /**
     * see {@link #setNativeAd(NativeAd)}
     */
    public void setNativeAd(NativeContentAd nativeAd) {
        setNativeAd((NativeAd) nativeAd);
    }

    public void setClickListener(EmojiItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setEmojis(List<Emoji> emojis) {
        synchronized (lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            // The ad row is added only when AdsManager reports ads as not supported and as
            // initialized.
            if (!AdsManager.getInstance(IMEApplication.getInstance()).isAdsSupported()
                    && AdsManager.getInstance(IMEApplication.getInstance()).isInitialized()) {
                hasAdSlot = true;
                // For example, interval 5 with 3 emojis caps adPosition at 3, so the ad is the
                // last of 4 rows; with 10 emojis it is row 5 of 11.
                adPosition = adInterval;
                if (this.emojis.size() < adPosition) {
                    adPosition = this.emojis.size();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = (emojis == null ? 0 : emojis.size());
        return hasAdSlot ? itemCount + 1 : itemCount;
    }

    /**
     * Marks the ad as shown so that binding it reports an "ad_show" event
     */
    public void markAdShown() {
        this.adShown = true;
        notifyAdInserted();
    }

    /**
     * Switches the ad slot to show the promo instead of the ad
     */
    public void setAdModeHidden(int adMode) {
        this.adMode = 1;
        notifyAdInserted();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null || emojis == null) {
            return;
        }
        if (viewHolder instanceof EmojiPreviewViewHolder) {
            // Rows after the ad slot sit one past their emoji: with adPosition 2, row 3 shows
            // emojis.get(2). clickPos is therefore the emoji index, not the adapter position.
            if (hasAdSlot && position >= adPosition) {
                position--;
            }
            Emoji emoji = emojis.get(position);
            final EmojiPreviewViewHolder previewHolder = (EmojiPreviewViewHolder) viewHolder;
            previewHolder.bind(emoji);
            if (clickListener != null) {
                final int clickPos = position;
                previewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onActionClick(previewHolder.actionButton, clickPos);
                    }
                });
                previewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(previewHolder.container, clickPos);
                    }
                });
            }
        } else if (viewHolder instanceof GoogleAdViewHolder) {
            final GoogleAdViewHolder holder = (GoogleAdViewHolder) viewHolder;
            if (adMode == 0) {
                if (nativeAd == null) {
                    // No ad has been set yet, so the card shows loading until setNativeAd
                    // refreshes the row.
                    holder.showLoading();
                } else {
                    if (nativeAd instanceof NativeAppInstallAd) {
                        // The ad view is built when the current ad is first bound and is reused
                        // on later binds.
                        if (installAdView == null) {
                            installAdView = holder.bindAppInstallAd((NativeAppInstallAd) nativeAd);
                        }
                        if (installAdView != null) {
                            holder.showAdView(installAdView);
                        }
                    } else if (nativeAd instanceof NativeContentAd) {
                        if (contentAdView == null) {
                            contentAdView = holder.bindContentAd((NativeContentAd) nativeAd);
                        }
                        if (contentAdView != null) {
                            holder.showAdView(contentAdView);
                        }
                    }
                    // Logged on every bind after markAdShown, so each rebind of the ad row logs
                    // the event again.
                    if (adShown) {
                        StatsReporter.logEvent(viewHolder.itemView.getContext().getApplicationContext(),
                                "emoji_online", "ad_show", "page",
                                StatsReporter.newExtra().putExtra("ad_type", "ad_type_admob"));
                    }
                }
            } else if (adMode == 1) {
                // Mode 1 shows the promo whether or not an ad has been set.
                holder.showPromo();
            }
        }
    }

    @Override
    public int getContentItemViewType(int position) {
        // Only the single index adPosition is the ad row; every other index is an emoji preview.
        return hasAdSlot && position == adPosition ? 1 : 0;
    }
}
