/*
 * Runs the keyboard's expression panel: a row of tab buttons switches among emoji, GIF, sticker
 * and emoticon content views, and one ad slot sits beside them. All four content views are
 * inflated into one shared container, and switchView shows one at a time. Each tab button carries
 * a negative Integer tag. A touch-down on a tab tag switches views, and the ad tag (-21) is
 * handled by click. The ad slot's state lives in mAdStatus: onCloseAd resets it and requests an
 * ad, AdLoadListener marks it loaded or failed, a click opens the ad or a fallback popup, and
 * hideView marks it released. initViews and initContent must run before showView, hideView or any
 * search call, because those use the buttons and views they create.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiPopups;
import com.bralerix.inputmethod.keyboard.emoji.EmojiView;
import com.bralerix.inputmethod.keyboard.gif.GifView;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.inputmethod.keyboard.views.EmoticonView;
import com.bralerix.launch.AdsManager;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.DailyCheck;
import com.bralerix.launch.MauiManager;
import com.bralerix.popup.ActionPopup;
import com.bralerix.popup.AdPopup;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.PopupManager;
import com.bralerix.popup.SimplePopup;
import com.bralerix.push.PushRedDots;
import com.bralerix.util.AppUtils;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DrawableUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PrefUtils;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdCallbacks;
import com.xinmei.adsdk.nativeads.NativeAdLoader;

import java.util.List;

/**
 * Implements AdPopup.AdCloseCallback so the fallback popup built in onClick can call onCloseAd on
 * this layout, which resets the ad slot and requests a new ad.
 */
public class FunContainerLayout extends BaseContainerLayout implements AdPopup.AdCloseCallback {

    private EmojiView emojiView;
    private OnlineView stickerView;
    private OnlineView gifView;
    private EmoticonView emoticonView;
    /**
     * Target of searchEmoji. initContent points it at the sticker view when it is still null, so
     * emoji searches show their results in the sticker tab.
     */
    private OnlineView searchView;

    private ImageButton emojiButton;
    private ImageButton stickerButton;
    private ImageButton gifButton;
    /**
     * Paired with searchView. initViews falls back to the sticker button, so searchEmoji
     * highlights the sticker tab.
     */
    private ImageButton searchButton;
    private ImageButton emoticonButton;
    private View emojiTabBar;

    /**
     * Badge views are VISIBLE when their PushRedDots flag is 1. Tapping the tab hides the badge
     * and stores flag 2, so it stays hidden on later panel opens.
     */
    private View gifBadge;
    private View stickerBadge;

    private View adContainer;
    private ImageView adPlaceholder;
    private ImageView adImage;
    private ImageView adIcon;
    /**
     * Kept as a field so the click-complete callback in onClick can reach the popup it opened.
     */
    private ActionPopup cartAction;
    /**
     * Listener of the current ad request. Setting its available flag to false makes any late load
     * callbacks leave mAdStatus and the ad views alone.
     */
    private AdLoadListener mAdListener;
    private NativeAd mAd = null;
    // 0 idle, 1 loaded, 2 load failed, 3 fallback popup shown, 4 released
    private int mAdStatus = 0;
    private View emoticonBadge;

    /**
     * Time in milliseconds of the last accepted ad click. 0 means no click yet, and onClick uses
     * it for its two-second debounce.
     */
    private long mLastAdClick = 0;

    /**
     * Delegates to the three-argument constructor with the panel's default style attribute.
     */
    public FunContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.j1);
    }

    public FunContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates with no parent, so the caller must attach the result. If the layout's root is not
     * this class, the cast throws ClassCastException.
     */
    public static FunContainerLayout create(LayoutInflater inflater) {
        return (FunContainerLayout)inflater.inflate(R.layout.e_, null);
    }

    /**
     * Only dismisses the popup through PopupManager, and only when it is non-null and currently
     * showing. It never shows anything, and a null or hidden popup is ignored.
     */
    private void showDialog(BasePopup dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                PopupManager.getInstance().dismiss(dialog);
            }
        }
    }

    /**
     * Tints the placeholder bitmap with the inherited iconColor and gives the ad container a
     * background that shows pressedColor while pressed.
     */
    private void updateAdBackground() {
        Resources res = getContext().getResources();
        BitmapDrawable placeholder = new BitmapDrawable(res, BitmapTinter.tintedBitmap(res, R.drawable.q7,
                iconColor));
        adPlaceholder.setImageDrawable(placeholder);

        // On API 21 and later, DrawableUtils builds the pressed background. Older platforms get
        // the StateListDrawable below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adContainer.setBackground(DrawableUtils.createPressedBackground(0,
                    pressedColor, getResources().getColor(R.color.h8), -1));
        } else {
            StateListDrawable stateDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches. The pressed state must be
            // added before the empty set, which matches every state, or the pressed color would
            // never show.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(pressedColor));
            stateDrawable.addState(new int[]{}, res.getDrawable(android.R.color.transparent));
            adContainer.setBackgroundDrawable(stateDrawable);
        }
    }

    @Override
    public void initViews() {
        // Tab buttons
        emojiButton = (ImageButton)findViewById(R.id.pi);
        // The tag is the key code onTouch switches on (-11 emoji, -17 GIF, -20 sticker, -14
        // emoticon). One touch listener, this layout, serves every tab.
        emojiButton.setTag(-11);
        emojiButton.setOnTouchListener(this);
        emojiButton.setBackgroundResource(android.R.color.transparent);
        setupButtonDrawables(getContext(), emojiButton,
                R.drawable.ic_keyboard_symbol_emoji_dark,
                R.drawable.ic_keyboard_symbol_emoji_light);

        gifButton = (ImageButton)findViewById(R.id.pl);
        gifButton.setTag(-17);
        gifButton.setOnTouchListener(this);
        gifButton.setBackgroundResource(android.R.color.transparent);
        setupButtonDrawables(getContext(), gifButton, R.drawable.r3, R.drawable.r4);

        gifBadge = findViewById(R.id.pm);

        stickerButton = (ImageButton)findViewById(R.id.pj);
        stickerButton.setTag(-20);
        stickerButton.setOnTouchListener(this);
        stickerButton.setBackgroundResource(android.R.color.transparent);
        setupButtonDrawables(getContext(), stickerButton, R.drawable.r5, R.drawable.r6);

        stickerBadge = findViewById(R.id.pk);

        // With no separate search button, searches highlight the sticker tab.
        if (searchButton == null) {
            searchButton = stickerButton;
        }

        emojiTabBar = findViewById(R.id.pn);
        emojiTabBar.setVisibility(VISIBLE);


        emoticonButton = (ImageButton)findViewById(R.id.po);
        emoticonButton.setTag(-14);
        emoticonButton.setOnTouchListener(this);
        setupButtonDrawables(getContext(), emoticonButton, R.drawable.r1, R.drawable.r2);

        adContainer = findViewById(R.id.pq);
        adPlaceholder = (ImageView)findViewById(R.id.pr);
        adImage = (ImageView)findViewById(R.id.ps);
        adIcon = (ImageView)findViewById(R.id.pt);
        // The ad container uses a click listener, not a touch listener, so only onClick handles
        // tag -21.
        adContainer.setTag(-21);
        adContainer.setOnClickListener(this);

        // Hides the ad slot whenever AdsManager reports ads supported. showView repeats this check
        // each time the panel opens.
        if (AdsManager.getInstance(getContext().getApplicationContext()).isAdsSupported()) {
            adContainer.setVisibility(GONE);
        }

        // Must come after adContainer and adPlaceholder are found above, because
        // updateAdBackground writes to both.
        updateAdBackground();

        emoticonBadge = findViewById(R.id.pp);

        // Placed last because updateBadges needs all three badge views found first.
        updateBadges();
    }

    @Override
    public void initContent(final FrameLayout container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each content view follows the same steps: inflate with no parent, take the tab label
        // color, start hidden, run setup, then fill the shared container. Only the view chosen by
        // switchView becomes visible.
        emojiView = (EmojiView) inflater.inflate(R.layout.ds, null);
        emojiView.setTabLabelColor(tabLabelColor);
        emojiView.setVisibility(GONE);

        emojiView.setup();

        container.addView(emojiView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        gifView = (GifView) inflater.inflate(R.layout.dv, null);
        gifView.setTabLabelColor(tabLabelColor);
        gifView.setVisibility(GONE);

        gifView.setup();

        container.addView(gifView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        stickerView = (StickerView) inflater.inflate(R.layout.e9, null);
        stickerView.setTabLabelColor(tabLabelColor);
        stickerView.setVisibility(GONE);

        stickerView.setup();

        container.addView(stickerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Makes the sticker view the target for emoji searches unless a search view was set
        // earlier.
        if (searchView == null) {
            searchView = (OnlineView) stickerView;
        }

        emoticonView = (EmoticonView) inflater.inflate(R.layout.dt, null);
        emoticonView.setVisibility(GONE);
        emoticonView.setTabLabelColor(tabLabelColor);
        emoticonView.setup();

        container.addView(emoticonView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Clears any search request left pending before the content views were rebuilt.
        searchPending = false;
    }

    /**
     * Static, so every instance shares it. While true, the next touch-down on the GIF or sticker
     * tab searches for EmojiView.selectedEmoji instead of just switching. initContent, hideView
     * and a touch on a view tagged -3 clear it.
     */
    static public boolean searchPending = false;

    /**
     * Switches first so the target view is showing before its search starts. A null target or
     * button silently does nothing.
     */
    public void showSearch(OnlineView target, ImageButton btn, String query, String label) {
        if (target != null && btn != null) {
            switchView(target, btn);
            target.search(query, label);
        }
    }

    /**
     * Hides the emoji tab button and tab bar while results show. showView and showEmojiView make
     * them visible again.
     */
    public void searchEmoji(String query) {

        if ((searchView != null) && (searchButton != null)) {
            showSearch(searchView, searchButton, query, "emoji_search");
            emojiButton.setVisibility(GONE);
            emojiTabBar.setVisibility(GONE);
        }
    }

    /**
     * Tab 1 searches GIFs and tab 2 searches stickers; any other id does nothing.
     */
    public void searchTab(String query, int tabId) {
        switch (tabId) {
            case 1:
                showSearch(gifView, gifButton, query, "gif_search");
                break;
            case 2:
                showSearch(stickerView, stickerButton, query, "sticker_search");
                break;
        }
    }

    @Override
    public void showView() {
        // With a referral value present and the preference still unset, the panel opens on the
        // sticker tab.
        if (!TextUtils.isEmpty(MauiManager.getInstance().getStarReferral())
                && !PrefUtils.getBoolean(IMEApplication.getAppContext(),
                "pref_show_net_star_sticker")) {
            currentView = stickerView;
            selectedButton = stickerButton;
        }

        // Falls back to emoji when no view is chosen or when either online view is in search mode.
        // This overrides the referral choice too: a referral plus a GIF view in search mode still
        // opens emoji.
        if ((currentView == null) || gifView.searchMode || stickerView.searchMode) {
            currentView = emojiView;
            selectedButton = emojiButton;
        }

        super.showView();

        // Restores the emoji button and tab bar that searchEmoji may have hidden.
        final boolean isEmojiButtonHidden = (emojiButton.getVisibility() == GONE);
        if (isEmojiButtonHidden) {
            emojiButton.setVisibility(VISIBLE);
        }
        if (emojiTabBar.getVisibility() == GONE) {
            emojiTabBar.setVisibility(VISIBLE);
        }

        // Every panel open resets the ad slot and, if ads are enabled, requests a fresh ad.
        onCloseAd();

        // Only one popup is chosen. The app check wins, and update tips need keyboard type 1, a
        // forced upgrade and no check logged today.
        final boolean facebookReady = AppUtils.isAppAvailable(LatinIME.settings.keyboardType, IMEApplication.getAppContext(), "com.ikeyboard.emoji.emojione", LatinIME.settings.version);
        if (facebookReady) {
            EmojiPopups.showWhatsappPopup(KeyboardSwitcher.getInstance().getKeyboardContainer());
        } else if ((LatinIME.settings.keyboardType == 1)
                && DailyCheck.isUpgradeForced(getContext())
                && !DailyCheck.isCheckedToday(1)) {
            EmojiPopups.loadUpdateTips(KeyboardSwitcher.getInstance().getKeyboardContainer());
        }

        if (AdsManager.getInstance(getContext().getApplicationContext()).isAdsSupported()) {
            adContainer.setVisibility(GONE);
        }
    }

    @Override
    public void hideView() {
        // Cancels any pending update-tips request before the base class hides the panel.
        EmojiPopups.cancelUpdateRequest();
        super.hideView();
        searchPending = false;

        // The current view is skipped for onHide here, but every online view is released. The
        // emoticon view always gets onHide, whatever view is current.
        if (emojiView != null) {
            if (emojiView != currentView) {
                emojiView.onHide();
            }
            emojiView.release();
        }

        if (stickerView != null) {
            if (stickerView != currentView) {
                stickerView.onHide();
            }
            stickerView.release();
        }

        if (gifView != null) {
            if (gifView != currentView) {
                gifView.onHide();
            }
            gifView.release();
        }

        if (emoticonView != null) {
            emoticonView.onHide();
            emoticonView.release();
        }

        DownloadLog.log("deinit AD resource.");
        // Status 4 marks the ad released. The listener is disabled so an ad or image that arrives
        // later leaves the views and the status alone.
        mAdStatus = 4;
        if (mAdListener != null) {
            mAdListener.available = false;
            mAdListener = null;
        }
        mAd = null;
    }

    /**
     * Returns the slot to status 0 showing only the placeholder. mAd and the listener reference
     * are cleared, so onClick's status-0 path will show the fallback popup.
     */
    public void resetAdState() {
        mAdStatus = 0;
        mAdListener = null;
        mAd = null;
        adPlaceholder.setVisibility(VISIBLE);
        adImage.setVisibility(GONE);
        adIcon.setVisibility(GONE);
    }

    /**
     * Called from showView, from the ActionPopup action and by AdPopup through AdCloseCallback.
     * With ads disabled, the slot stays at status 0 with the placeholder showing.
     */
    @Override
    public void onCloseAd() {
        resetAdState();
        if (EmojiUtils.isAdEnabled(IMEApplication.getAppContext())) {
            mAdListener = new AdLoadListener();
            AdManager.loadNativeAd(NativeAdLoader.newBuilder("indian_keyboard_emoji_ucenter_icon_ads")
                    .setPlatform("XM").setImageSize("1200x628"), mAdListener);
            DownloadLog.log("Start request AD resource.");
            Analytics.trackEvent(getContext(), "keyboard_emoji_ad", "def_show", "page");
            Bundle bundle = null;
            AnalyticsTracker.getInstance().logEventTargets("keyboard_emoji_ad_def_show", bundle, 2);
        }
    }

    /**
     * One instance exists per ad request. available starts true and is set false by hideView and
     * by ad clicks, so stale callbacks are ignored.
     */
    class AdLoadListener implements NativeAdCallbacks.NativeAdListener {
        public boolean available = true;

        @Override
        public void onAdLoaded(final NativeAd ad) {
            DownloadLog.log("Request AD success. available: " + available);
            // An ad counts only if it has a non-empty image URL; an ad without one leaves the
            // status unchanged.
            if (available && (ad != null) && !TextUtils.isEmpty(ad.getImageUrl())) {
                // Status 1 is set before the image finishes loading, so a click can open the ad
                // while the placeholder still shows.
                mAdStatus = 1;
                mAd = ad;
                AdManager.registerAd(ad);
                adImage.setVisibility(VISIBLE);
                // Glide loads the ad image into adImage. The listener decides whether the loaded
                // image is actually shown.
                Glide.with(getContext()).load(ad.getImageUrl()).dontAnimate()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                    isFromMemoryCache, boolean isFirstResource) {
                                DownloadLog.log("Get icon success.");
                                // Returning true tells Glide the listener handled the result, so
                                // the image is not put into adImage once this request is stale.
                                if (!available) {
                                    return true;
                                }
                                adPlaceholder.setVisibility(GONE);
                                adIcon.setVisibility(VISIBLE);
                                Analytics.trackEvent(getContext(), "keyboard_emoji_ad", "icon_show", "page");
                                Bundle bundle = null;
                                AnalyticsTracker.getInstance().logEventTargets(
                                        "keyboard_emoji_ad_icon_show", bundle, 2);
                                // Returning false lets Glide set the drawable on adImage as usual.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                                    isFirstResource) {
                                // Returning false leaves error handling to Glide. The placeholder
                                // stays visible because it is hidden only on success.
                                return false;
                            }
                        })
                        .into(adImage);
            }
        }

        @Override
        public void onAdFailed(String s, int i) {
            DownloadLog.log("Request AD fail. available: " + available + ", s: " + s + ", i: " + i);
            if (available) {
                // A failure moves to status 2 only for the current request. A click at status 2
                // shows the fallback popup.
                mAdStatus = 2;
            }
        }
    }

    /**
     * Undoes the hiding done by searchEmoji and returns to the emoji tab.
     */
    public void showEmojiView() {
        emojiButton.setVisibility(VISIBLE);
        emojiTabBar.setVisibility(VISIBLE);
        switchView(emojiView, emojiButton);
    }

    /**
     * Sends key -3 first, then hides the current view and deselects its button. currentView itself
     * stays set, so showView reopens that view.
     */
    public void hideCurrent() {
        sendKey(-3);
        if (currentView != null) {
            currentView.setVisibility(GONE);
            currentView.onHide();
        }
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
    }

    public void updateBadges() {
        // Flag 1 shows a badge. Any other value uses INVISIBLE, not GONE, so the tab row keeps its
        // layout.
        int flag = PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_GIF);
        if (1 == flag) {
            gifBadge.setVisibility(VISIBLE);
        } else {
            gifBadge.setVisibility(INVISIBLE);
        }

        flag = PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_STICKER);
        if (1 == flag) {
            stickerBadge.setVisibility(VISIBLE);
        } else {
            stickerBadge.setVisibility(INVISIBLE);
        }

        flag = PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_EMOTION);
        if (1 == flag) {
            emoticonBadge.setVisibility(VISIBLE);
        } else {
            emoticonBadge.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Object tagObj = v.getTag();
        // Views with a missing or non-Integer tag are ignored.
        if ((tagObj == null) || !(tagObj instanceof Integer)) return;

        final int code = ((Integer) tagObj).intValue();
        switch (code) {
            case -21:
                // Ignore repeated clicks within two seconds
                long now = System.currentTimeMillis();
                // The first click only records its time. Example: clicks at 10000, 11500 and 12100
                // ms. The second is rejected because it is under 12000, and the rejection does not
                // move the timestamp, so the third is accepted.
                if (mLastAdClick == 0) {
                    mLastAdClick = now;
                } else if (now < (mLastAdClick + 2000L)) {
                    DownloadLog.log("click too fast.");
                    // This break, and the one after the popup below, leave the outer switch, so
                    // rejected or ad-disabled clicks log no click analytics.
                    break;
                }
                mLastAdClick = now;
                if (!EmojiUtils.isAdEnabled(IMEApplication.getAppContext())) {
                    SimplePopup askDialog = new SimplePopup();
                    PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), askDialog);
                    break;
                }

                DownloadLog.log("mAdStatus: " + mAdStatus);
                // Status 3 (fallback shown) and 4 (released) match no case, so those clicks only
                // log analytics.
                switch (mAdStatus) {
                    case 1:
                        if (mAdListener != null) {
                            // Disables the listener so a late load result cannot replace the ad
                            // being clicked.
                            mAdListener.available = false;
                        }
                        final boolean isFacebookAd = "FB".equals(mAd.getPlatform());
                        // Ads whose platform is not "FB" also open an ActionPopup. Its action
                        // releases the ad and requests a new one through onCloseAd.
                        if (!isFacebookAd) {
                            cartAction = new ActionPopup();
                            cartAction.setListener(new ActionPopup.ActionCallback() {
                                @Override
                                public void onAction() {
                                    if (mAd != null) {
                                        AdManager.releaseAd(mAd);
                                        onCloseAd();
                                    }
                                }
                            });
                            PopupManager.getInstance().show(KeyboardSwitcher.getInstance()
                                    .getMainKeyboardView(), cartAction);
                        }
                        // When the click completes, the slot is reset to status 0 and the
                        // ActionPopup, if any, is dismissed.
                        AdManager.clickAd(mAd, new NativeAdCallbacks.ClickCallback() {
                            @Override
                            public void onComplete(String s) {
                                resetAdState();
                                if (!isFacebookAd) {
                                    showDialog(cartAction);
                                }
                                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_cart");
                            }
                        });
                        break;
                    case 0:
                    case 2:
                        if (mAdListener != null) {
                            mAdListener.available = false;
                        }
                        // Shows the fallback popup with this layout as its close callback. Status
                        // 3 keeps later clicks from opening another one until onCloseAd resets the
                        // slot.
                        AdPopup cart = new AdPopup(this);
                        PopupManager.getInstance().show(KeyboardSwitcher.getInstance()
                                .getMainKeyboardView(), cart);
                        mAdStatus = 3;
                        break;
                }
                Analytics.Extra extra = Analytics.newExtra();
                // The status is logged after the switch, so a fallback click logs "3" and a
                // loaded-ad click logs "0" only if the click completed synchronously.
                extra.putExtra("status", String.valueOf(mAdStatus));
                Analytics.trackEvent(getContext(), "keyboard_emoji_ad", "ad_click", "item", extra);
                Bundle bundle = extra.getBundle();
                AnalyticsTracker.getInstance().logEventTargets("keyboard_emoji_ad_ad_click", bundle, 2);
                break;
            default:
                // Every other tag is sent as a key code.
                sendKey(code);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Object tagObj = v.getTag();
        // Views with a missing or non-Integer tag get the base class's handling.
        if ((tagObj == null) || !(tagObj instanceof Integer)) return super.onTouch(v, event);

        // Only ACTION_DOWN on a tab tag is consumed by returning true. Other actions and tags,
        // including -3 after it clears searchPending, fall through to the base handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (((Integer) tagObj).intValue()) {
                    case -17:
                        if (searchPending) {
                            showSearch(gifView, gifButton, EmojiView.selectedEmoji, "gif_search");
                        } else {
                            switchView(gifView, gifButton);
                        }
                        if (gifBadge.getVisibility() == VISIBLE) {
                            gifBadge.setVisibility(INVISIBLE);
                            PushRedDots.setFlag(PushRedDots.RedDotType.RD_KB_GIF, 2);
                        }
                        return true;

                    case -20:
                        // The badge flag is read before it is cleared below, so analytics record
                        // whether a push badge was showing at the tap.
                        int badge = PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_STICKER);
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("push", (1 == badge) ? "1" : "0");
                        Analytics.trackEvent(getContext(), "keyboard_sticker", "click", "item", extra);

                        if (searchPending) {
                            // The sticker search is logged under the "sticker_search" label.
                            showSearch(stickerView, stickerButton, EmojiView.selectedEmoji, "sticker_search");
                        } else {
                            switchView(stickerView, stickerButton);
                        }
                        if (stickerBadge.getVisibility() == VISIBLE) {
                            stickerBadge.setVisibility(INVISIBLE);
                            PushRedDots.setFlag(PushRedDots.RedDotType.RD_KB_STICKER, 2);
                        }
                        return true;

                    case -11:
                        switchView(emojiView, emojiButton);
                        return true;

                    case -14:
                        switchView(emoticonView, emoticonButton);
                        if (emoticonBadge.getVisibility() == VISIBLE) {
                            emoticonBadge.setVisibility(INVISIBLE);
                            PushRedDots.setFlag(PushRedDots.RedDotType.RD_KB_EMOTION, 2);
                        }
                        return true;

                    case -3:
                        // Touching a view tagged -3 cancels any pending search.
                        searchPending = false;
                        break;
                }
        }
        return super.onTouch(v, event);
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        super.setKeyboardActionListener(listener);
        // Only the emoji view receives the listener directly, beyond the base class's own binding.
        bindActionListener(emojiView, listener);
    }

    public void setEmojiSearchList(List<EmojiKey> searchList) {
        // Replaces the emoji view's category emojis with the given list. It does nothing before
        // initContent creates the view.
        if (emojiView != null) {
            emojiView.setCategoryEmojis(searchList);
        }
    }
}
