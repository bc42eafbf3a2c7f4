/*
 * Shared base for item detail screens. Subclasses supply the item key, event names and ad
 * placements, and they call bindDetail or bindItem to fill the cover, the designer row and the
 * download button. They use startDownload to fetch a pack and hand it to the installer. onCreate
 * wires the views and click handlers, onPostCreate starts the header's entry animation and decides
 * whether a Facebook banner loads, onStart and onResume log view events, and onDestroy releases
 * the ad views. Back presses and taps on the empty area both go through hideContent, which slides
 * the content down before closePage runs.
 */
package com.bralerix.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.app.config.FeatureFlags;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SwipeBackLayout;
import com.bralerix.widget.transform.CropCircleTransform;
import com.xinmei.adsdk.nativeads.NativeAdLoader;

import im.amomo.loading.LoadingIndicatorView;

/**
 * Registers itself as the click listener for downloadButton and, when hasDesigner is true, for
 * wishlistView, so a subclass's onClick must tell the two views apart.
 */
public abstract class BaseDetailActivity<T> extends BaseActivity implements View.OnClickListener {

    private PublisherAdView publisherAdView;
    private AdView facebookAdView;
    private NativeAdLoader.NativeAdBuilder nativeAd;
    private LoadingIndicatorView loadingView;
    protected AppCompatTextView designerText;
    private FrameLayout adContainer;
    private AppCompatImageView designerIcon;
    protected View wishlistView;
    protected AppCompatButton downloadButton;
    private RatioImageView detailImage;
    private View detailContent;
    private View headerView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Where the screen was opened from, read from the key_source extra. It is "unknown" when that
     * extra is missing or empty, and it is sent as the from value of the show event.
     */
    protected String source;
    /**
     * Push id from the key_push extra, 0 when absent; it is logged only when source is notify in
     * any letter case.
     */
    protected int pushId;

    /**
     * Set by bindDetail or bindItem and null until one of them runs, so a show event logged before
     * that carries a null n.
     */
    protected String itemName;
    /**
     * Built once in the first onStart and reused afterwards, including by trackWishlist, which
     * passes null if it is called before onStart.
     */
    protected Bundle analyticsBundle;

    /**
     * Creates a 50dp-high banner for placementId, hidden until it loads, and inserts it at index 0
     * of adContainer. first is true only for the initial attempt. A failure there replaces the
     * banner with one for the fallback placement, and a failure on that second attempt only hides
     * the loading indicator. Trace: the primary placement errors, its banner is removed and
     * destroyed, the fallback loads, the banner is shown, the indicator is hidden and the load is
     * logged under the fallback id.
     */
    private void loadFacebookAd(final boolean first, final String placementId) {
        facebookAdView = new AdView(this, placementId, AdSize.BANNER_HEIGHT_50);
        facebookAdView.setVisibility(View.GONE);
        adContainer.addView(facebookAdView, 0);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The first failure retries once with the fallback placement
                if (first) {
                    // Removing and destroying the failed view before the retry keeps a single
                    // banner in adContainer and releases the failed one before facebookAdView is
                    // reassigned.
                    adContainer.removeView(facebookAdView);
                    facebookAdView.destroy();
                    loadFacebookAd(false, "FB_PLACEMENT_ID_FALLBACK");
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAdView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                AdManager.logAdLoaded(placementId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdManager.logAdClicked(placementId);
            }
        });

        facebookAdView.loadAd();
    }

    /**
     * Starts the banner chain with the subclass's own placement as the first attempt.
     */
    private void loadDefaultAd() {
        String placementId = getFbPlacement();
        loadFacebookAd(true, placementId);
    }

    /**
     * This class never calls it; subclasses start the fetch themselves, for example from onCreate,
     * and bind the result.
     */
    protected abstract void loadDetail(String itemKey);

    @Override
    public void finish() {
        // Applies the system fade pair on every finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    /**
     * When false, the wishlist view is hidden and any designer passed to bindDetail is ignored.
     */
    protected abstract boolean hasDesigner();

    protected abstract String getEventName();

    protected abstract String getAdPlacement();

    protected abstract String getFbPlacement();

    @Override
    public void onBackPressed() {
        hideContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a2);

        source = getIntent().getStringExtra("key_source");
        pushId = getIntent().getIntExtra("key_push", 0);

        // Empty and missing both map to unknown, so show events log unknown rather than null or an
        // empty value.
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.h7);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.hi);
        detailContent = findViewById(R.id.h9);
        headerView = findViewById(R.id.hk);
        View empty = findViewById(R.id.hj);
        detailImage = (RatioImageView) findViewById(R.id.hl);
        // The cover view is shown or removed once here; bindDetail checks showCover again so
        // nothing is loaded into a hidden image.
        detailImage.setVisibility(showCover() ? View.VISIBLE : View.GONE);
        wishlistView = findViewById(R.id.hq);
        designerIcon = (AppCompatImageView) findViewById(R.id.hr);
        designerText = (AppCompatTextView) findViewById(R.id.hs);
        downloadButton = (AppCompatButton) findViewById(R.id.ht);
        adContainer = (FrameLayout) findViewById(R.id.hn);
        loadingView = (LoadingIndicatorView) findViewById(R.id.ho);
        // The native-ad builder is prepared only when the feature flag is on and the subclass
        // supplies an AdMob placement.
        if (FeatureFlags.nativeAdEnabled && !TextUtils.isEmpty(getAdPlacement())) {
            nativeAd = NativeAdLoader.newBuilder().setSlotName("indian_theme_detail_ad").setAdmobId(getAdPlacement());
        }

        swipeBackLayout.setDragEdge(SwipeBackLayout.EdgeDirection.TOP);

        downloadButton.setOnClickListener(this);
        // Only designer-bearing items get a clickable wishlist view; otherwise it is GONE and no
        // listener is attached.
        if (hasDesigner()) {
            wishlistView.setVisibility(View.VISIBLE);
            wishlistView.setOnClickListener(this);
        } else {
            wishlistView.setVisibility(View.GONE);
        }
        // Event that interface is closed when click background
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideContent();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Exceptions during ad teardown are printed and swallowed, so the loading indicator is
        // still hidden and super.onDestroy still runs.
        try {
            if (publisherAdView != null) {
                publisherAdView.destroy();
            }
            if (facebookAdView != null) {
                facebookAdView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after onCreate has looked up headerView.
        playEnterAnimation();
        // When AdsManager reports ads as supported, the banner container is hidden and no Facebook
        // banner is requested; otherwise the primary-then-fallback banner chain starts.
        if (AdsManager.getInstance(getApplicationContext()).isAdsSupported()) {
            adContainer.setVisibility(View.GONE);
        } else {
            loadDefaultAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A notify source adds push_id to the show event, and equalsIgnoreCase also accepts NOTIFY
        // or Notify. Example: source notify with pushId 7 logs from=notify, n=itemName and
        // push_id=7.
        if ("notify".equalsIgnoreCase(source)) {
            StatsReporter.logEvent(this, getEventName(), "show", "item", Analytics.newExtra()
                    .putExtra("from", source).putExtra("n", itemName).putExtra("push_id", String.valueOf(pushId)));
        } else {
            StatsReporter.logEvent(this, getEventName(), "show", "item",
                    Analytics.newExtra().putExtra("from", source).putExtra("n", itemName));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content type and id are captured on the first start only, so getItemKey must already be
        // valid then. EmojiDetailActivity sets its key in onCreate, which runs before onStart.
        if (analyticsBundle == null) {
            analyticsBundle = new Bundle();
            analyticsBundle.putString("fb_content_type", getPageName());
            analyticsBundle.putString("fb_content_id", getItemKey());
        }
        AnalyticsTracker.getInstance().logEvent("fb_mobile_content_view", analyticsBundle);
    }

    @Override
    public View getRootView() {
        return coordinatorLayout;
    }

    /**
     * setAnimation ties the animation to headerView so it plays when the view is next drawn, and
     * start() sets its start time to now.
     */
    private synchronized void playEnterAnimation() {
        Animation headerAnimation = AnimationUtils.loadAnimation(this, R.anim.a9);
        headerAnimation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        headerView.setAnimation(headerAnimation);
        headerAnimation.start();
    }

    /**
     * Slides detailContent down by the header's height over the system medium animation time and
     * calls closePage only from onAnimationEnd, so the page stays open until the slide finishes.
     */
    synchronized void hideContent() {
        detailContent.animate()
                .translationY(headerView.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        closePage();
                    }
                })
                .setDuration(this.getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .start();
    }

    /**
     * Subclasses return false to hide the cover image and skip loading it.
     */
    protected boolean showCover() {
        return true;
    }

    /**
     * Records name as itemName and loads the cover, with the cj color as both placeholder and
     * error image. Shows the designer line and a circle-cropped icon only when hasDesigner is true
     * and designer is non-null. Sets the download button: if pkgName is installed, the button is
     * disabled with the i1 background; otherwise it is enabled with bz.
     */
    protected void bindDetail(Context context, String name, String cover, String pkgName, Designer designer) {
        itemName = name;
        if (showCover()) {
            Glide.with(this)
                    .load(cover)
                    .centerCrop()
                    .placeholder(R.color.cj).error(R.color.cj)
                    .into(detailImage);
        }
        if (hasDesigner() && designer != null) {
            // R.string.jq is formatted with the designer's name as its argument.
            designerText.setText(getString(R.string.jq, designer.name));
            Glide.with(this)
                    .load(designer.icon)
                    .asBitmap()
                    .placeholder(R.color.cj)
                    .centerCrop()
                    .transform(new Transformation[]{new CropCircleTransform(this)})
                    .into(designerIcon);
        }
        if (PackageUtils.isInstalled(context, pkgName)) {
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(R.drawable.i1);
        } else {
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.bz);
        }
    }

    /**
     * Lighter binding for a list Item: sets only itemName and the download button state by the
     * same installed check, and does nothing for a null item.
     */
    protected synchronized void bindItem(Context context, Item theme) {
        if (theme != null) {
            itemName = theme.name;
            if (PackageUtils.isInstalled(context, theme.pkgName)) {
                downloadButton.setEnabled(false);
                downloadButton.setBackgroundResource(R.drawable.i1);
            } else {
                downloadButton.setEnabled(true);
                downloadButton.setBackgroundResource(R.drawable.bz);
            }
        }
    }

    /**
     * Logs the wishlist event with the bundle that onStart built.
     */
    protected void trackWishlist() {
        AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_wishlist", analyticsBundle);
    }

    @Override
    public void closePage() {
        super.closePage();
    }

    /**
     * Downloads a pack (a plugin package) into the app's files ("packs/" and the url's file name)
     * and hands it to the package installer once all of it is there; false when url is not a
     * valid address.
     */
    protected boolean startDownload(String url) {
        // Only a url that isValidUrl accepts is parsed, and its last path segment becomes the file
        // name. A url with no path segment returns false without starting anything.
        String name = isValidUrl(url) ? android.net.Uri.parse(url).getLastPathSegment() : null;
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        final Context context = getApplicationContext();
        // The target is filesDir/packs/<name>, so two urls ending in the same file name share one
        // path.
        java.io.File file = new java.io.File(new java.io.File(context.getFilesDir(), "packs"), name);
        com.bralerix.download.DownloadRequest request =
                com.bralerix.download.DownloadManager.getInstance().createRequest(url, file.getPath());
        request.addObserver(new com.bralerix.download.DownloadListener() {
            @Override
            public void onComplete(com.bralerix.download.DownloadRequest request,
                                   com.bralerix.download.DownloadResult result) {
                // The file is exposed through a FileProvider content uri because the installer is
                // another app; getUriForFile throws IllegalArgumentException if the path is not
                // covered by that provider's configured paths.
                android.net.Uri uri = android.support.v4.content.FileProvider.getUriForFile(context,
                        "com.kikatech.ime.indian.provider.files", new java.io.File(result.getFilePath()));
                // NEW_TASK is needed because the activity is started from the application context,
                // and GRANT_READ lets the installer open the content uri.
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                                | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    android.widget.Toast.makeText(context, R.string.dz, android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(com.bralerix.download.DownloadRequest request,
                                com.bralerix.download.DownloadResult result, int errorCode) {
                android.widget.Toast.makeText(context, R.string.dz, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
        // Returns true once the request is queued; success or failure shows up later only as the
        // install screen or the dz toast.
        com.bralerix.download.DownloadManager.getInstance().enqueue(request);
        return true;
    }
}
