/*
 * Suggestion popup that shows the first sticker of a StickerPack in the bottom end corner of the
 * keyboard. bindData takes the pack from params slot 0. onShown positions the view, hides it until
 * Glide loads the image, logs a show event and schedules an auto-dismiss through PopupManager.
 * Tapping the image sends the sticker, either as a video URL share or by downloading the image to
 * the share cache and sharing the file. onDismissed resets the suggestion-skipped flag, cancels
 * the timer and logs a dismissal event when the image loaded, the sticker was not sent and
 * countTag is at least 2. isReusable returns true, so PopupManager attaches this popup through the
 * overlay.
 */
package com.bralerix.inputmethod.keyboard.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.StickerPack;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceAsyncTask;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.widget.RatioImageView;

import java.io.File;

public class StickerPopup extends BasePopup implements View.OnClickListener {
    /**
     * Set in onInflated; used for stats events and sharing.
     */
    Context context;
    /**
     * Created in onInflated with the no-arg constructor, so it runs the auto-dismiss task on the
     * looper of the thread that inflated the popup.
     */
    private Handler handler;
    RatioImageView imageView;

    StickerPack stickerSet;
    Sticker2 sticker;

    /**
     * Set on tap and checked in onDismissed, so a sent sticker never logs the dismissal event.
     */
    boolean sent = false;
    private boolean imageLoaded = false;
    /**
     * Kept separately from BasePopup's private flag: set in onShown and cleared in onDismissed. It
     * stops a late Glide callback from revealing the view or restarting the timer after dismissal.
     */
    private boolean showing = false;

    private Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            // Dismissing through the manager, rather than this.dismiss(), also clears current and
            // notifies listeners.
            PopupManager.getInstance().dismissCurrent();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.il;
    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);
        handler = new Handler();
        this.context = context;
        imageView = (RatioImageView) contentView.findViewById(R.id.fz);
        imageView.setOnClickListener(this);
    }

    @Override
    protected void onShown(final ViewGroup container, final View popupView, KeyboardPanelParams params) {
        super.onShown(container, popupView, params);
        showing = true;
        // Stays true while the popup is up; onDismissed sets it back to false.
        Sticker2Manager.getInstance().setSuggestionSkipped(true);
        final Drawable placeholder = BitmapTinter.getTintedDrawable(container.getContext(),
                R.drawable.ut, android.support.v4.content.ContextCompat.getColor(container.getContext(), R.color.jf));
        // Slot 2 is an optional PackageRule. With a rule whose iconSize is 48, the bottom margin
        // is 48 dp in pixels; with no rule, it falls back to 64 dp.
        Sticker2Manager.PackageRule rule = (Sticker2Manager.PackageRule) params.get(2);
        // The cast relies on the parent container handing out FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.bottomMargin = DensityUtils.dpToPx(container.getContext(),
                rule != null ? rule.iconSize : 64.0F);
        layoutParams.rightMargin = DensityUtils.dpToPx(container.getContext(), 16.0F);
        popupView.setLayoutParams(layoutParams);

        imageView.setImageLoadCallback(new RatioImageView.ImageLoadCallback() {
            @Override
            public void onLoadImage(RatioImageView riv, int imageWidth, int imageHeight) {
                // The load is deferred until RatioImageView calls back, and it uses the sticker
                // chosen in bindData.
                Glide.with(riv.getContext())
                        .load(sticker.image.url)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .fitCenter()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                if (!showing) {
                                    return false;
                                }
                                // The timer restarts at 3000 ms from load. If the image arrives
                                // 1000 ms after show, the popup closes at about 4000 ms instead of
                                // 2500 ms. If the image never arrives, the view stays invisible
                                // and closes at 2500 ms.
                                imageLoaded = true;
                                popupView.setVisibility(View.VISIBLE);
                                handler.removeCallbacks(autoDismissTask);
                                handler.postDelayed(autoDismissTask, 3000);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                                     Target<GlideDrawable> target,
                                                     boolean isFirstResource) {
                                // Returning false lets Glide go on and set the error drawable,
                                // which here is the tinted placeholder.
                                return false;
                            }
                        })
                        .into(riv);
            }
        });
        // Kept hidden until the sticker image has loaded.
        popupView.setVisibility(View.INVISIBLE);
        // The show event is tagged with the pack label and, when the pack has stickers, the first
        // sticker's key.
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("tag", stickerSet.label);
        if (stickerSet.stickers != null && stickerSet.stickers.size() > 0) {
            extra.putExtra("sticker_id", stickerSet.stickers.get(0).key);
        }
        StatsReporter.logEvent(context, "sticker2_suggestion", "pop", "show", extra);
        // Removing the task before posting keeps only one pending auto-dismiss when this reused
        // instance is shown again.
        handler.removeCallbacks(autoDismissTask);
        handler.postDelayed(autoDismissTask, 2500);
    }

    @Override
    public void bindData(KeyboardPanelParams params) {
        if (params == null) {
            // With null params the popup closes itself, and the fields keep their previous values.
            PopupManager.getInstance().dismissCurrent();
            return;
        }
        stickerSet = (StickerPack) params.get(0);
        // The flags are reset on every bind, because a reused instance carries values from its
        // last showing.
        sent = false;
        imageLoaded = false;
        // The pack must hold at least one sticker; an empty list throws IndexOutOfBoundsException.
        sticker = stickerSet.stickers.get(0);
    }

    @Override
    protected void onDismissed() {
        Sticker2Manager.getInstance().setSuggestionSkipped(false);
        showing = false;
        handler.removeCallbacks(autoDismissTask);
        super.onDismissed();
        // The dismissal event fires only for an unsent sticker whose image actually appeared, and
        // only once countTag for the label reaches 2.
        if (stickerSet != null && !sent && imageLoaded
                && Sticker2Manager.getInstance().countTag(stickerSet.label) >= 2) {
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("tag", stickerSet.label);
            if (stickerSet.stickers != null && stickerSet.stickers.size() > 0) {
                extra.putExtra("sticker_id", stickerSet.stickers.get(0).key);
            }
            StatsReporter.logEvent(context, "sticker2_suggestion", "pop_dismiss", "page", extra);
        }
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public boolean isReusable() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == imageView) {
            // The flag is set before dismissCurrent because no hide animation is set here, so
            // onDismissed runs at once and must already see the sticker as sent.
            sent = true;
            PopupManager.getInstance().dismissCurrent();
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", String.format("click sticker item %1$s", sticker.name));
            }
            sendSticker(sticker);
        }
    }

    private void sendSticker(Sticker2 sticker) {
        sent = true;
        // Adds this pack's label through excludeTag.
        Sticker2Manager.getInstance().excludeTag(stickerSet.label);
        String pkg = resolveSharePackage();
        // Share the video directly where supported, otherwise download the image first.
        if (GifUtils.videoShareApps.contains(pkg)
                && sticker.mp4 != null && !TextUtils.isEmpty(sticker.mp4.url)) {
            GifUtils.shareVideoUrl(context, sticker.mp4.url);
        } else {
            String filesDir = FileUtils.getShareCacheDir(context);
            if (filesDir == null) {
                // Without a cache directory nothing is shared, and the send event below is skipped
                // too.
                return;
            }
            FileUtils.ensureDir(new File(filesDir));

            Uri uri = Uri.parse(sticker.image.url);
            // The file name joins FileNameUtils.toFileName of the URL, a dash and the URL's last
            // path segment; for example, a URL ending in "/abc.gif" gives a name ending in
            // "-abc.gif".
            String path = new File(filesDir, FileNameUtils.toFileName(sticker.image.url) +
                    "-" + uri.getLastPathSegment()).getAbsolutePath();
            // The download is asynchronous and the share starts only in onSuccess; a failure
            // shares nothing.
            ResourceAsyncTask.download(context, sticker.image.url, path,
                    new ResourceAsyncTask.Callback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            GifUtils.shareMedia(context, path,
                                    pkg, sticker.image.url,
                                    sticker.image.url, false);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
        // The send event is logged right after the share or download starts, without waiting for
        // the download to finish.
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("item_id", sticker.key);
        extra.putExtra("key_word", stickerSet.label);
        if (sticker.tags != null) {
            // Tags are joined with commas and no spaces; for example, ["happy", "cat"] becomes
            // "happy,cat".
            StringBuilder tags = new StringBuilder();
            int index = 0;
            for (String tag : sticker.tags) {
                if (index != 0) {
                    tags.append(",");
                }
                tags.append(tag);
                index++;
            }
            extra.putExtra("tags", tags.toString());
        }
        StatsReporter.logEvent(context,
                "keyboard_sticker2_suggestion_pop", "send", "item", extra);
    }

    private String resolveSharePackage() {
        // Shares to the foreground app's package reported by the running IME. When there is no IME
        // instance, or when the context is MessageShareActivity, it uses a fixed fallback package.
        if (LatinIME.instance != null && !(context instanceof MessageShareActivity)) {
            return LatinIME.instance.getCurrentPackageName();
        }
        return "com.facebook.orca";
    }
}
