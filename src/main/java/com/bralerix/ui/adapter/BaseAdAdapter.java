package com.bralerix.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.ui.card.NativeAdViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdLoader;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks.NativeAdListener;

import java.lang.ref.WeakReference;

/**
 * Binding the ad into the holder and show it.<br/>
 * Child class that displays the ad<br/>
 * must invoke {@link #bindAd(NativeAdViewHolder, String, int, int)} to show the ad in the holder.<br/>
 * The holder is produced by {@link #onCreateViewHolder(LayoutInflater, ViewGroup, int)} according to
 * {@link #getViewType()}.
 */
public abstract class BaseAdAdapter extends AutoMoreRecyclerView.Adapter {

    private SparseArray<WeakReference<View>> viewRefs;
    private SparseArray<NativeAd> nativeAds;
    protected int currentPosition = -1;
    private boolean adEnabled = false;
    private Context context;

    private ProgressDialog progressDialog;
    private boolean progressShowing = false;
    private int clickedPosition = -1;

    public BaseAdAdapter(Context context) {
        this.context = context;
        viewRefs = new SparseArray<>();
        nativeAds = new SparseArray<>();
    }

    /**
     * @return the type of the ad card shown by this adapter, 1 or 2
     */
    protected int getViewType() {
        return 1;
    }

    /**
     * Child Class provides the place-type key used when Analytics events are sent
     *
     * @return place place-type key
     */
    protected abstract String getPlacementKey();

    /**
     * @return the keyword for the necessary family of ads you want to request
     */
    protected abstract String getRequestKeyword();

    /**
     * Unknown or empty keys map to "", so events are still reported with an empty type.
     */
    private String toAnalyticsType(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        switch (key) {
            case "home":
                return "home";
            case "theme_online":
                return "theme";
            case "font_online":
                return "font";
            case "sticker_online":
                return "sticker";
            default:
                return "";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Type 1 is the small card and type 2 the large one. Any other value returns no holder.
        if (getViewType() == 1) {
            return NativeAdViewHolder.inflateSmallCard(inflater, parent);
        } else if (getViewType() == 2) {
            return NativeAdViewHolder.inflateLargeCard(inflater, parent);
        }
        return null;
    }

    /**
     * The holder of an ad row, inflated from the parent's context.
     */
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            adHolder.clearAdListener();
            adHolder.isLoaded = false;
        }
    }

    /**
     * binding ad into the ViewHolder
     *
     * @param holder    the adView holder
     * @param placement the ad placement
     * @param position  the position of the holder
     */
    public void bindAd(final NativeAdViewHolder holder,
                       final String placement, final int position) {
        loadAd(holder, placement, position, null, null, -1);
    }

    /**
     * binding ad into the ViewHolder with specific layout
     *
     * @param holder       the adView holder
     * @param placement    the ad placement
     * @param position     the position of the holder
     * @param adLayoutRes  the layout res for the adView in holder, or -1 for the default layout
     */
    public void bindAd(final NativeAdViewHolder holder,
                       final String placement, final int position,
                       int adLayoutRes) {
        loadAd(holder, placement, position, null, null, adLayoutRes);
    }

    /**
     * @param holder       the adView holder
     * @param placement    the ad placement
     * @param position     the position of the holder
     * @param keyword      ad keyword for converge
     * @param ext          request extra
     * @param adLayoutRes  the layout res for the adView in holder, or -1 for the default layout
     */
    public void loadAd(final NativeAdViewHolder holder,
                       final String placement, final int position,
                       String keyword, String ext,
                       int adLayoutRes) {
        // Recorded before the enabled check so that enableAds() can re-bind the last requested
        // position once ads are switched on.
        currentPosition = position;
        if (!adEnabled) {
            return;
        }
        // A view kept for this position is reused as content and no new request is sent.
        final WeakReference<View> viewRef = viewRefs.get(position);
        holder.isLoaded = true;
        if (viewRef != null && viewRef.get() != null) {
            holder.setContent(viewRef.get());
        } else {
            if (adLayoutRes == -1) {
                holder.inflateDefaultLayout();
            } else {
                holder.inflateLayout(adLayoutRes);
            }
            holder.showLoading();
            NativeAdLoader.NativeAdBuilder builder = NativeAdLoader
                    .newBuilder(placement);
            if (!TextUtils.isEmpty(getRequestKeyword())) {
                builder.setRequestKeyword(getRequestKeyword());
            }
            if (getViewType() == 1) {
                builder.setImageStyle("w100");
                builder.setImageSize("1200x628");
            } else if (getViewType() == 2) {
                builder.setImageStyle("w100");
            } else {
                // Only view types 1 and 2 send a request. Any other type leaves the holder showing
                // its loading state, sets no state listener and reports no ad_show.
                return;
            }
            configureRequest(builder);
            if (!TextUtils.isEmpty(keyword)) {
                builder.setKeyword(keyword);
            }
            if (!TextUtils.isEmpty(ext)) {
                builder.setExtra(ext);
            }
            AdManager.loadNativeAd(builder, new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    // isLoaded is cleared in onViewRecycled and onViewDetachedFromWindow, so a load
                    // that finishes after the holder was released neither binds into it nor caches
                    // the ad.
                    if (holder.isLoaded) {
                        holder.bindNativeAd(nativeAd);
                        // Cached per position so that onDetachedFromRecyclerView can release and
                        // destroy every loaded ad, and so that dismissAdDialog() can cancel a click.
                        NativeAd previous = nativeAds.get(position);
                        if (previous != null && previous != nativeAd) {
                            AdManager.releaseAd(previous);
                            AdManager.destroyAd(previous);
                        }
                        nativeAds.put(position, nativeAd);
                    } else {
                        AdManager.releaseAd(nativeAd);
                        AdManager.destroyAd(nativeAd);
                    }
                }

                @Override
                public void onAdFailed(String s, int i) {
                    if (holder.isLoaded) {
                        holder.showPromo();
                    }
                }
            });
        }
        holder.setAdListener(new NativeAdViewHolder.AdStateListener() {
            @Override
            public void onAdLoaded(boolean fromCache) {
                // onViewRecycled clears the holder's listener, so a callback arriving after that
                // is ignored.
                if (holder.getAdListener() == null) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The progress dialog is shown only when the click was not served from cache.
                // Dismissing it by hand goes through dismissAdDialog(), which cancels the click.
                if (!fromCache) {
                    clickedPosition = position;
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(context.getString(R.string.fm));
                    }
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissAdDialog();
                        }
                    });
                    progressDialog.show();
                    progressShowing = true;
                }
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("n", toAnalyticsType(getPlacementKey()));
                extra.putExtra("i", String.valueOf(position));
                StatsReporter.logEvent(context, "app", "ad_click", "item", extra);
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", toAnalyticsType(getPlacementKey()));
                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_cart", bundle);
            }

            @Override
            public void onAdFailed(boolean fromCache) {
                if (holder.getAdListener() == null) {
                    return;
                }
                if (!fromCache &&
                        progressDialog != null && progressDialog.isShowing()) {
                    // Cleared before dismiss(), so the dismiss listener finds progressShowing
                    // false and does not cancel the click.
                    progressShowing = false;
                    progressDialog.dismiss();
                }
            }
        });
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("n", toAnalyticsType(getPlacementKey()));
        extra.putExtra("i", String.valueOf(position));
        StatsReporter.logEvent(context, "app", "ad_show", "item", extra);
    }

    /**
     * Hook for subclasses to adjust the request. It runs after image style and size are set and
     * before the keyword and extra are applied.
     */
    protected void configureRequest(NativeAdLoader.NativeAdBuilder builder) {
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // All cached views and ads are released and destroyed, and both maps are emptied, before
        // the superclass call.
        if (viewRefs != null) {
            for (int i = viewRefs.size() - 1; i >= 0; i--) {
                WeakReference<View> ref = viewRefs.valueAt(i);
                if (ref != null && ref.get() != null) {
                    ref.clear();
                }
            }
            viewRefs.clear();
        }
        if (nativeAds != null) {
            for (int i = nativeAds.size() - 1; i >= 0; i--) {
                NativeAd nativeAd = nativeAds.valueAt(i);
                if (nativeAd != null) {
                    AdManager.releaseAd(nativeAd);
                    AdManager.destroyAd(nativeAd);
                }
            }
            nativeAds.clear();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).isLoaded = false;
        }
    }

    public Context getContext() {
        return context;
    }

    public void dismissAdDialog() {
        // Runs only while the dialog was opened by a non-cached ad click. The click cancelled is
        // for the ad cached at clickedPosition, the position of the clicked ad.
        if (progressShowing) {
            progressShowing = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (nativeAds != null && nativeAds.get(clickedPosition) != null) {
                AdManager.cancelAdClick(nativeAds.get(clickedPosition));
            }
        }
    }

    public void enableAds() {
        this.adEnabled = true;
        if (currentPosition != -1) {
            notifyItemChanged(currentPosition);
        }
    }
}
