/*
 * Builds a still sticker preview in the background, shows it in the base popup, and shares the
 * exported file with a chosen app when Send is tapped. loadImage records the context and starts
 * LoadStickerTask, which exports the picture off the main thread. On the main thread the task
 * shows the bitmap and keeps the source, or switches to the placeholder and logs a failure.
 * sendContent uses the kept source and the share target worked out from the recorded context.
 */
package com.bralerix.menubar.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menubar.MenuBarHelper;
import com.bralerix.menubar.image.ImageExporter;
import com.bralerix.menubar.image.api.BitmapSource;
import com.bralerix.share.MessageShareActivity;

public class StickerMenuItem extends BaseMenuPopup {
    /**
     * Set on every loadImage call, even when it is null, and read by getShareTarget when sending.
     */
    private Context context;

    private class LoadStickerTask extends AsyncTask<Void, Void, BitmapSource> {
        private Context context;

        LoadStickerTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BitmapSource doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(BitmapSource bitmapSource) {
            handleResult(bitmapSource);
        }

        protected BitmapSource loadData(Void[] params) {
            // A task cancelled before it runs skips the export and returns null.
            return isCancelled() ? null : loadStickerData(context);
        }

        protected void handleResult(BitmapSource bitmapSource) {
            super.onPostExecute(bitmapSource);
            // A cancelled task stops here, before touching any views.
            if (isCancelled()) {
                return;
            }
            if (bitmapSource != null) {
                // A source that yields no bitmap is treated like a failed export.
                Bitmap bitmap = bitmapSource.toBitmap();
                if (bitmap != null) {
                    // Kept only when a bitmap exists. A failed load leaves any earlier value in
                    // place, but hides the send button.
                    stickerData = bitmapSource;
                    imageView.setVisibility(View.VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
            // Reached for a null source or a null bitmap. Both show the placeholder and log a
            // failure under the "sticker" category.
            showFallback();
            StatsReporter.logEvent(context, "keyboard_menubar",
                    "create_fail", "item",
                    "category", "sticker");
        }
    }

    private BitmapSource loadStickerData(Context context) {
        BitmapSource bitmapSource = null;
        if (context != null) {
            try {
                // Exceptions are printed and swallowed, giving null and therefore the fallback
                // path.
                bitmapSource = ImageExporter.exportPicture(context,
                        MenuBarHelper.getInstance().createPreviewItem(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapSource;
    }

    private String getShareTarget() {
        // With no keyboard instance, or when the recorded context is a MessageShareActivity, a
        // fixed package name is used. Otherwise the share goes to the app the keyboard is
        // currently typing into.
        return (LatinIME.instance == null || context instanceof MessageShareActivity) ?
                "com.facebook.orca" : LatinIME.instance.getCurrentPackageName();
    }

    private void showFallback() {
        imageView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    private BitmapSource stickerData;

    @Override
    String getCategory() {
        return "sticker";
    }

    @Override
    void loadImage(Context context) {
        this.context = context;
        if (context != null) {
            loadTask = new LoadStickerTask(context).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    void sendContent(View view) {
        if (stickerData != null) {
            // Built by concatenation, so getDir must end with a separator. The same path is passed
            // in all three path arguments.
            String mp4Path = stickerData.getDir() + stickerData.getFileName();
            GifUtils.shareMedia(view.getContext(), mp4Path, getShareTarget(), mp4Path, mp4Path);
        }
    }
}
