package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikatech.ime.indian.R;
import com.bralerix.util.IntentUtils;

import im.amomo.loading.LoadingIndicatorView;

/**
 * Holds one list card that shows a loading state, a promo panel, or a native ad from the Google
 * Mobile Ads SDK inside adContainer. showLoading, showPromo and showAdView each make one of these
 * visible and hide the others. bindAppInstallAd and bindContentAd only build and fill a detached
 * ad view and remember the ad in nativeAd. Nothing appears until that view is passed to
 * showAdView. destroyAd releases the last bound ad. GoogleAdViews looks up the child ids that both
 * ad layouts share.
 */
public class GoogleAdViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout adContainer;
    public LoadingIndicatorView loadingIndicator;
    public ProgressBar progressBar;
    private View promoView;
    private NativeAd nativeAd;

    public GoogleAdViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.iu);
        loadingIndicator = (LoadingIndicatorView) itemView.findViewById(R.id.ho);
        promoView = itemView.findViewById(R.id.mm);
        adContainer = (FrameLayout) itemView.findViewById(R.id.hn);
        // The promo panel starts hidden and appears only through showPromo.
        promoView.setVisibility(View.GONE);
    }

    public static GoogleAdViewHolder inflateCard(LayoutInflater inflater, ViewGroup parent) {
        CardView card = (CardView) inflater.inflate(R.layout.ct,
                parent, false);
        return new GoogleAdViewHolder(card);
    }

    /**
     * Hides the loading views and the ad container and shows the promo panel on top. The panel and
     * its child R.id.mn both open the same URL through IntentUtils.openUrl. Without a context
     * nothing changes.
     */
    public void showPromo() {
        if (itemView == null || itemView.getContext() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        promoView.setVisibility(View.VISIBLE);
        promoView.bringToFront();
        promoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(v.getContext(), "https://www.facebook.com/ExampleApp");
            }
        });
        promoView.findViewById(R.id.mn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(v.getContext(), "https://www.facebook.com/ExampleApp");
            }
        });
    }

    public NativeAppInstallAdView bindAppInstallAd(NativeAppInstallAd appInstallAd) {
        // The ad is kept so destroyAd can release it, even when the context check below fails and
        // null is returned.
        nativeAd = appInstallAd;
        NativeAppInstallAdView adView = null;
        if (itemView != null && itemView.getContext() != null) {
            // Inflated against itemView for its layout params but not attached; showAdView
            // attaches it. With no context the method returns null, so callers must check before
            // passing the result to showAdView.
            adView = (NativeAppInstallAdView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.as, (ViewGroup) itemView, false);
            GoogleAdViews googleAdViews = new GoogleAdViews(adView);
            if (googleAdViews.imageView != null) {
                adView.setImageView(googleAdViews.imageView);
            }
            adView.setCallToActionView(googleAdViews.callToActionView);
            adView.setHeadlineView(googleAdViews.headlineView);
            adView.setBodyView(googleAdViews.bodyView);
            adView.setIconView(googleAdViews.iconView);
            // The image view is optional. Headline, body, call-to-action and icon views are used
            // unchecked, so the layout must contain their ids. The first entry of getImages() loads
            // only when that list is non-empty.
            if (googleAdViews.imageView != null && appInstallAd.getImages().size() > 0) {
                Glide.with(googleAdViews.imageView.getContext()).load(appInstallAd.getImages().get(0).getUri()).crossFade()
                        .into(googleAdViews.imageView);
            }
            if (appInstallAd.getIcon() != null) {
                Glide.with(googleAdViews.iconView.getContext()).load(appInstallAd.getIcon().getUri())
                        .into(googleAdViews.iconView);
            }
            googleAdViews.headlineView.setText(appInstallAd.getHeadline());
            googleAdViews.callToActionView.setText(appInstallAd.getCallToAction());
            googleAdViews.bodyView.setText(appInstallAd.getBody());
            // Called after every asset view is registered and filled, so the ad is attached to a
            // complete view.
            adView.setNativeAd(appInstallAd);
        }
        return adView;
    }

    /**
     * Same as bindAppInstallAd but with R.layout.at, and no icon view is registered with the ad
     * view. The icon is still loaded whenever getLogo() is not null, so the layout must contain
     * R.id.my.
     */
    public NativeContentAdView bindContentAd(NativeContentAd contentAd) {
        // As in bindAppInstallAd, the ad is remembered before the context check.
        nativeAd = contentAd;
        NativeContentAdView adView = null;
        if (itemView != null && itemView.getContext() != null) {
            adView = (NativeContentAdView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.at, (ViewGroup) itemView, false);
            GoogleAdViews googleAdViews = new GoogleAdViews(adView);
            if (googleAdViews.imageView != null) {
                adView.setImageView(googleAdViews.imageView);
            }
            adView.setCallToActionView(googleAdViews.callToActionView);
            adView.setHeadlineView(googleAdViews.headlineView);
            adView.setBodyView(googleAdViews.bodyView);
            if (googleAdViews.imageView != null && contentAd.getImages().size() > 0) {
                Glide.with(googleAdViews.imageView.getContext()).load(contentAd.getImages().get(0).getUri()).crossFade()
                        .into(googleAdViews.imageView);
            }
            // The logo goes into the view found as iconView. That view is used without a null
            // check.
            if (contentAd.getLogo() != null) {
                Glide.with(googleAdViews.iconView.getContext()).load(contentAd.getLogo().getUri())
                        .into(googleAdViews.iconView);
            }
            googleAdViews.headlineView.setText(contentAd.getHeadline());
            googleAdViews.callToActionView.setText(contentAd.getCallToAction());
            googleAdViews.bodyView.setText(contentAd.getBody());
            adView.setNativeAd(contentAd);
        }
        return adView;
    }

    /**
     * Brings the progress bar and loading indicator to the front and hides the promo panel and the
     * ad container. It is skipped when there is no context.
     */
    public void showLoading() {
        if (itemView == null || itemView.getContext() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.bringToFront();
        }
        if (promoView != null) {
            promoView.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * adContainer and view must be non-null. Unlike the other state methods, there is no context
     * check here.
     */
    public void showAdView(NativeAdView view) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (promoView != null) {
            promoView.setVisibility(View.GONE);
        }
        adContainer.setVisibility(View.VISIBLE);
        // Clearing first leaves exactly one ad in the container. The view is detached from any old
        // parent, because addView throws IllegalStateException for a view that already has one.
        adContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adContainer.addView(view);
    }

    /**
     * Releases whichever of the two ad types was last bound. With no ad bound, or with another
     * NativeAd type, it does nothing.
     */
    public void destroyAd() {
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        } else if (nativeAd instanceof NativeContentAd) {
            ((NativeContentAd) nativeAd).destroy();
        }
    }

    /**
     * Looks up the child views by ids that both ad layouts share. An id that is absent from the
     * inflated layout leaves its field null, and only imageView is checked for that by the bind
     * methods.
     */
    public static class GoogleAdViews {

        public AppCompatImageView imageView;
        public AppCompatTextView headlineView;
        public AppCompatTextView bodyView;
        public AppCompatButton callToActionView;
        public AppCompatImageView iconView;

        public GoogleAdViews(View view) {
            imageView = (AppCompatImageView) view.findViewById(R.id.n1);
            headlineView = (AppCompatTextView) view.findViewById(R.id.mz);
            bodyView = (AppCompatTextView) view.findViewById(R.id.n0);
            callToActionView = (AppCompatButton) view.findViewById(R.id.n2);
            iconView = (AppCompatImageView) view.findViewById(R.id.my);
        }
    }

}
