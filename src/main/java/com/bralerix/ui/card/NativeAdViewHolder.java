package com.bralerix.ui.card;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.util.IntentUtils;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks;

import im.amomo.loading.LoadingIndicatorView;

/**
 * Hosts a native ad from the com.xinmei ad SDK in a list card whose root serves as the container.
 * inflateDefaultLayout or inflateLayout inflates the content and looks up every child view.
 * showPromo and bindNativeAd depend on those views, so one of these must run first; setContent can
 * instead swap in a prebuilt view. showLoading, showPromo and bindNativeAd switch between a
 * spinner, a promo panel and the filled ad. bindNativeAd also registers the ad view with AdManager
 * and forwards its click callbacks to the AdStateListener given by setAdListener.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public View placeholderView;
    public ProgressBar progressBar;
    public LoadingIndicatorView loadingIndicator;
    private ViewGroup container;
    private View adView;
    public AppCompatImageView coverImage;
    public AppCompatTextView titleText;
    public AppCompatTextView bodyText;
    public AppCompatImageView bannerImage;
    public AppCompatTextView actionText;
    public AppCompatTextView storeText;
    /**
     * Taken once from the root in the constructor. It is used to build the AdChoicesView and to
     * read strings.
     */
    private Context context;
    /**
     * 1 for the small card, 2 for the large and frame cards. It picks the default layout and
     * decides whether the call-to-action is cut to one word.
     */
    private int layoutType;
    private AdStateListener adListener;
    public boolean isLoaded;
    private View facebookPromoView;
    private ImageView adChoicesIcon;

    public NativeAdViewHolder(View itemView, int layoutType) {
        super(itemView);
        // The root is cast to ViewGroup. It is the container whose contents inflateLayout and
        // setContent replace.
        this.container = (ViewGroup) itemView;
        this.context = itemView.getContext();
        this.layoutType = layoutType;
    }

    public static NativeAdViewHolder inflateSmallCard(LayoutInflater inflater, ViewGroup parent) {
        CardView card = (CardView) inflater.inflate(R.layout.cl,
                parent, false);
        return new NativeAdViewHolder(card, 1);
    }

    public static NativeAdViewHolder inflateLargeCard(LayoutInflater inflater, ViewGroup parent) {
        CardView card = (CardView) inflater.inflate(R.layout.cq,
                parent, false);
        return new NativeAdViewHolder(card, 2);
    }

    public static NativeAdViewHolder inflateFrameCard(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.cs,
                parent, false);
        // The frame variant reuses layout type 2, so it gets the same default layout and one-word
        // call-to-action as the large card.
        return new NativeAdViewHolder(frame, 2);
    }

    public AdStateListener getAdListener() {
        return this.adListener;
    }

    /**
     * Hides the spinner, the indicator and the placeholder and shows the promo panel on top. The
     * panel and its child R.id.mn open the same URL. facebookPromoView must already be set by
     * inflateLayout, because it is used without a null check.
     */
    public void showPromo() {
        if (container == null || container.getContext() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        facebookPromoView.setVisibility(View.VISIBLE);
        facebookPromoView.bringToFront();
        facebookPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(v.getContext(), "https://www.facebook.com/ExampleApp");
            }
        });
        facebookPromoView.findViewById(R.id.mn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(v.getContext(), "https://www.facebook.com/ExampleApp");
            }
        });
    }

    /**
     * Unlike showPromo, every view here is null-checked, so this may run before any layout is
     * inflated.
     */
    public void showLoading() {
        if (container == null || container.getContext() == null) {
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
        if (facebookPromoView != null) {
            facebookPromoView.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    /**
     * For a layoutType other than 1 or 2, returns null and leaves the container untouched.
     */
    public View inflateDefaultLayout() {
        int layout = 0;
        if (layoutType == 1) {
            layout = R.layout.cm;
        } else if (layoutType == 2) {
            layout = R.layout.cr;
        }
        if (layout != 0) {
            return inflateLayout(layout);
        }
        return null;
    }

    public View inflateLayout(int id) {
        // Removes any earlier content first, including an AdChoices row that bindNativeAd added to
        // the container.
        container.removeAllViews();
        // Inflated with no parent, so addView gives it the container's default params. The
        // FrameLayout cast below holds because both CardView and FrameLayout roots are
        // FrameLayouts.
        adView = View.inflate(container.getContext(), id, null);
        container.addView(adView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Every child is looked up again on each inflate, so the fields always point at views of
        // the current layout. An id missing from that layout leaves its field null.
        placeholderView = adView.findViewById(R.id.mx);
        progressBar = (ProgressBar) adView.findViewById(R.id.iu);
        coverImage = (AppCompatImageView) adView.findViewById(R.id.my);
        titleText = (AppCompatTextView) adView.findViewById(R.id.mz);
        bodyText = (AppCompatTextView) adView.findViewById(R.id.n0);
        bannerImage = (AppCompatImageView) adView.findViewById(R.id.n1);
        actionText = (AppCompatTextView) adView.findViewById(R.id.n2);
        adChoicesIcon = (ImageView) adView.findViewById(R.id.l6);
        storeText = (AppCompatTextView) adView.findViewById(R.id.n7);
        facebookPromoView = adView.findViewById(R.id.mm);
        loadingIndicator = (LoadingIndicatorView) adView.findViewById(R.id.ho);
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // Every layout passed here must contain R.id.mm, because this line uses it without a null
        // check.
        facebookPromoView.setVisibility(View.GONE);
        return adView;
    }

    /**
     * A null view is ignored. Otherwise the view leaves any old parent, because addView rejects a
     * view that already has one, and then replaces the container's contents. adView and the child
     * fields are not updated, so they still refer to the last inflated layout.
     */
    public void setContent(View view) {
        if (view != null) {
            container.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    public void setAdListener(AdStateListener adListener) {
        this.adListener = adListener;
    }

    public void bindNativeAd(NativeAd nativeAd) {
        if (container == null || container.getContext() == null || nativeAd == null) {
            return;
        }
        // Binding is skipped only when the context is an Activity that has already been destroyed.
        // isDestroyed exists from API 17 (JELLY_BEAN_MR1), so on older versions the check counts
        // as passed.
        if (!(container.getContext() instanceof Activity) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                !((Activity) container.getContext()).isDestroyed()) {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
            if (facebookPromoView != null) {
                facebookPromoView.setVisibility(View.GONE);
            }
            if (coverImage != null && nativeAd.getIconUrl() != null) {
                Glide.with(coverImage.getContext()).load(nativeAd.getIconUrl()).crossFade()
                        .centerCrop()
                        .placeholder(R.color.cj)
                        .error(R.color.cj)
                        .into(coverImage);
            }
            // The banner uses the "1200x628" entry of the creatives map. Without that key the
            // banner keeps its previous image.
            if (bannerImage != null && nativeAd.getCreatives().get("1200x628") != null) {
                Glide.with(bannerImage.getContext()).load(nativeAd.getCreatives().get("1200x628")).crossFade()
                        .centerCrop()
                        .placeholder(R.color.cj)
                        .error(R.color.cj)
                        .into(bannerImage);
            }
            // The AdChoices view is added at most once per container. Its tag lets a later bind
            // find the earlier one and skip. The layout's own adChoicesIcon is hidden only when
            // the new view is actually added.
            if ("FB".equals(nativeAd.getPlatform()) && nativeAd.getFacebookAd() != null) {
                AdChoicesView adc = new AdChoicesView(context, nativeAd.getFacebookAd(), true);
                if (adc != null) {
                    adc.setTag("adChoices");
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(adc);
                    // After inflateLayout, adView's parent is the container. The AdChoices row is
                    // therefore stacked over the ad at the right edge, and the next inflateLayout
                    // clears it.
                    ViewGroup parentView = (ViewGroup) adView.getParent();
                    if (parentView != null && parentView.findViewWithTag("adChoices") == null) {
                        adChoicesIcon.setVisibility(View.GONE);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.RIGHT;
                        parentView.addView(linearLayout, layoutParams);
                    }
                }
            }
            titleText.setText(nativeAd.getTitle());
            if (bodyText != null) {
                bodyText.setText(nativeAd.getDescription());
            }
            // An empty call-to-action falls back to a string resource. For layout type 2 only the
            // first word is kept, so "Install Now" becomes "Install". The full text stays as the
            // content description.
            String callToActionText = nativeAd.getCallToAction();
            if (TextUtils.isEmpty(callToActionText)) {
                callToActionText = context.getString(R.string.ep);
            } else if (layoutType == 2) {
                // The large layout only has room for the first word
                String[] words = nativeAd.getCallToAction().trim().split(" ");
                if (words.length > 0) {
                    callToActionText = words[0];
                }
            }
            actionText.setText(callToActionText);
            actionText.setContentDescription(nativeAd.getCallToAction());
            if (storeText != null) {
                // When store info is present it is shown as "<label>: <store info>", with the
                // label taken from R.string.he. When it is empty the view is hidden.
                if (!TextUtils.isEmpty(nativeAd.getStoreInfo())) {
                    storeText.setText(String.format("%1$s: %2$s",
                            context.getString(R.string.he), nativeAd.getStoreInfo()));
                    storeText.setVisibility(View.VISIBLE);
                } else {
                    storeText.setVisibility(View.GONE);
                }
            }
            // isFacebook is passed to each listener callback, so the receiver can tell which
            // platform the event came from.
            final boolean isFacebook = nativeAd.getPlatform().equals("FB");
            // The listener is read when a callback fires, so clearAdListener or a later
            // setAdListener changes where pending events go. onClick reports onAdLoaded and
            // onRedirect reports onAdFailed.
            AdManager.registerView(nativeAd, adView, new NativeAdCallbacks.NativeAdClickListener() {
                @Override
                public void onClick(String s) {
                    if (adListener != null) {
                        adListener.onAdLoaded(isFacebook);
                    }
                }

                @Override
                public void onRedirect(String s) {
                    if (adListener != null) {
                        adListener.onAdFailed(isFacebook);
                    }
                }
            });

        }
    }

    /**
     * Drops the listener, so later ad callbacks reach no one.
     */
    public void clearAdListener() {
        adListener = null;
    }


    public interface AdStateListener {
        void onAdLoaded(boolean fb);

        void onAdFailed(boolean fb);
    }

}
