/*
 * Builds an animated GIF preview in the background and shows it in the base popup, then shares
 * that file when Send is tapped. loadImage starts LoadGifTask, which exports the GIF off the main
 * thread. On the main thread it either shows the image and keeps the result for sending, or
 * switches to the placeholder and logs a failure.
 */
package com.bralerix.menubar.item;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menubar.MenuBarHelper;
import com.bralerix.menubar.image.ImageExporter;
import com.bralerix.menubar.image.api.ImageResult;

import java.io.File;

public class GifMenuItem extends BaseMenuPopup {

    private class LoadGifTask extends AsyncTask<Void, Void, ImageResult> {
        private Context context;

        LoadGifTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ImageResult doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(ImageResult imageResult) {
            handleResult(imageResult);
        }

        protected ImageResult loadData(Void[] params) {
            // A task cancelled before it runs skips the export entirely and returns null.
            return isCancelled() ? null : loadGifData(context);
        }

        protected void handleResult(ImageResult gifImage) {
            super.onPostExecute(gifImage);
            // A cancelled task never reaches its views, even if the export finished.
            if (isCancelled()) {
                return;
            }
            if (gifImage != null) {
                // Kept for sendContent. It is not cleared on a failed load; the fallback hides the
                // send button instead.
                gifData = gifImage;
                imageView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                final GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView);
                // The file path is built by plain concatenation, so getDir must end with a
                // separator. For example, "/cache/gif/" + "a.gif" gives "/cache/gif/a.gif".
                Glide.with(context).load(Uri.fromFile(new File(gifImage.getDir()
                        + gifImage.getFileName()))).into(target);
            } else {
                // A null result covers a null context, a thrown exception and a null export.
                showFallback();
                StatsReporter.logEvent(context, "keyboard_menubar",
                        "create_fail", "item",
                        "category", "gif");
            }
        }
    }

    private ImageResult loadGifData(Context context) {
        ImageResult gifImage = null;
        if (context != null) {
            try {
                // Any exception is printed and swallowed, so the caller sees null and shows the
                // fallback.
                gifImage = ImageExporter.exportGif(context,
                        MenuBarHelper.getInstance().createPreviewItems(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gifImage;
    }

    /**
     * Hides the preview and the send button, so nothing can be sent without data.
     */
    private void showFallback() {
        imageView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    private ImageResult gifData;

    @Override
    String getCategory() {
        return "gif";
    }

    @Override
    void loadImage(Context context) {
        if (context != null) {
            // Runs on the shared thread pool rather than the default serial executor, so it does
            // not queue behind other AsyncTasks.
            loadTask = new LoadGifTask(context).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    void sendContent(View view) {
        if (gifData != null) {
            GifUtils.shareGifFile(view.getContext(), gifData.getDir(), gifData.getFileName());
        }
    }
}
