package com.android.inputmethod.latin.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.kika.pluto.ad.AdManager;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.popup.ActionPopup;
import com.bralerix.popup.PopupManager;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks.NativeAdClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per native ad in ads. Rows are bound with the ad's text and icon, and clicks go
 * through a confirmation popup.
 */
public class AdNavigationAdapter extends BaseNavigationAdapter<RecyclerView.ViewHolder> {

    protected List<NativeAd> ads = new ArrayList<>();
    protected String query = "";
    protected ActionPopup impressionTracker = new ActionPopup();

    public AdNavigationAdapter(SearchSuggestionView.GoodsListener itemListener,
                               SearchSuggestionView navigationListener) {
        super(itemListener, navigationListener);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null entry leaves the row unbound, so a recycled view keeps whatever it showed last.
        final NativeAd ad = ads.get(position);
        if (ad == null) {
            return;
        }

        AdViewHolder holder = (AdViewHolder) viewHolder;
        ProductAdapter.setHtmlText(ad.getTitle(), holder.titleView);
        ProductAdapter.setHtmlText(ad.getDescription(), holder.descriptionView);
        ProductAdapter.setHtmlText(ad.getCallToAction(), holder.callToActionView);
        ProductAdapter.setHtmlText(ad.getSponsor(), holder.sponsorView);
        ProductAdapter.setHtmlText(ad.getRating(), holder.ratingView);
        ProductAdapter.loadImage(ad.getIconUrl(), holder.iconView, true, 0);

        // A click only reports the event and shows the popup over the main keyboard view. The ad
        // itself opens only when the popup's action fires.
        AdManager.registerView(ad, holder.itemView, new NativeAdClickListener() {
            @Override
            public void onClick(String token) {
                Analytics.Extra extra = Analytics.newExtra();
                NavigationManager.addCommonParams(extra);
                extra.putExtra("id", ad.getId());
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_kappi",
                        "click", "item", extra);

                PopupManager.getInstance().show(
                        KeyboardSwitcher.getInstance().getMainKeyboardView(), impressionTracker);
                // The listener is replaced on every click, so the popup always opens the most
                // recently clicked ad.
                impressionTracker.setListener(new ActionPopup.ActionCallback() {
                    @Override
                    public void onAction() {
                        AdManager.openAd(ad);
                    }
                });
            }

            @Override
            public void onRedirect(String token) {
                // On redirect the popup is dismissed and key code 10 is sent as a full key stroke.
                PopupManager.getInstance().dismiss(impressionTracker);
                highlightPosition(10);
            }
        });

    }

    /**
     * The list must not be null, because ArrayList.addAll throws on null.
     */
    public void setAds(List<NativeAd> ads) {
        // This must run before clear(), because releaseAds walks the current list. Clearing first
        // would drop the old ads without releasing them.
        releaseAds();

        this.ads.clear();
        this.ads.addAll(ads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.f2, parent, false));
    }

    /**
     * Releases every ad but keeps it in the list, so getItemCount still counts released ads until
     * setAds is called.
     */
    public void releaseAds() {
        for (int i = 0; i < ads.size(); i++) {
            AdManager.releaseAd(ads.get(i));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Calls the base method first and then releases all current ads.
        super.onDetachedFromRecyclerView(recyclerView);

        releaseAds();
    }

    public void release() {
        // The popup is dismissed before the ads it may refer to are released.
        PopupManager.getInstance().dismiss(impressionTracker);
        releaseAds();
    }

    /**
     * Looks up the row's views once per inflated layout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView callToActionView;
        public TextView descriptionView;
        public TextView sponsorView;
        public TextView ratingView;
        public TextView titleView;
        public ImageView iconView;
        public ImageView coverImageView;
        public ImageView adChoicesView;
        public ImageView mediaView;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            callToActionView = (TextView) itemView.findViewById(R.id.r1);
            descriptionView = (TextView) itemView.findViewById(R.id.r8);
            sponsorView = (TextView) itemView.findViewById(R.id.r4);
            ratingView = (TextView) itemView.findViewById(R.id.r6);
            titleView = (TextView) itemView.findViewById(R.id.r2);
            iconView = (ImageView) itemView.findViewById(R.id.r0);
            coverImageView = (ImageView) itemView.findViewById(R.id.r7);
            adChoicesView = (ImageView) itemView.findViewById(R.id.r5);
            mediaView = (ImageView) itemView.findViewById(R.id.r3);
        }
    }
}
