/*
 * Shows stickers stored on the device or packaged inside another installed app in a four-column
 * grid. loadContent lets the base class hide the grid. It then starts LocalStickerLoadTask on the
 * thread pool, which asks StickerRepository for the sticker strings of the tab's package, channel
 * type and local path and passes them to showResults on the main thread. LocalStickerAdapter turns
 * each string into an image: channel types -1 to 4 hand the string straight to Glide, and channel
 * type 5 looks it up as a drawable in the other package. When a channel 5 sticker is clicked, it
 * is copied out of that package's assets into the cache directory so the listener receives a file
 * path.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.util.FileUtils;
import com.bralerix.k.resource.IdResourceLoader;

import java.io.File;
import java.util.List;

public class LocalStickerView extends StickerBaseView<String> {


    public LocalStickerView(Context context,
                            StickerView.StickerTabItem config,
                            String sourceTag) {
        super(context, config, sourceTag);
    }

    /**
     * Left empty: local stickers come only from the repository query started in loadLocalStickers.
     */
    @Override
    protected void loadFromDatabase() {

    }


    /**
     * Hides the grid while the task runs; showResults later makes it visible again or shows the
     * empty state instead. The config is the single varargs argument, which the task reads at
     * index 0.
     */
    private void loadLocalStickers(StickerView.StickerTabItem config) {
        getRecyclerView().setVisibility(View.GONE);

        // THREAD_POOL_EXECUTOR lets this query run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new LocalStickerLoadTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new StickerView.StickerTabItem[]{config});
        showLoading();
    }

    @Override
    public void onContentAttached() {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Four columns, scrolling vertically, not reversed.
        return new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new LocalStickerAdapter();
    }


    @Override
    public boolean hasScrollListener() {
        // Returning false makes showResults remove the scroll listener, so scrolling never toggles
        // the adapter's imageLoadEnabled flag for this grid.
        return false;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // Uses the config field that StickerBaseView stored from the constructor.
        loadLocalStickers(config);
    }


    /**
     * Static, so it holds no reference to the enclosing view; everything it needs arrives through
     * the method parameters.
     */
    private static class LocalStickerAdapter extends StickerAdapter<String> {


        @Override
        protected void onStickerClicked(View view, StickerView.StickerTabItem config, String s,
                                        int index,
                                        StickerClickListener<String> listener) {
            // Stickers bundled as assets of another installed package are copied to a local file first
            if (config.channelType == 5) {
                Context packageContext = null;
                try {
                    // If the package is not installed, packageContext stays null and the listener
                    // receives the original string unchanged.
                    packageContext = view.getContext().createPackageContext(
                            config.packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The asset is copied only when the other package resolved and exposes resources.
                if (packageContext != null && packageContext.getResources() != null) {
                    String assetPath;
                    String fileName;
                    // Names starting with "gif_" are read from the gif folder, e.g. "gif_wave"
                    // gives gif/gif_wave.gif and file gif_wave.gif; any other name, e.g. "smile",
                    // gives png/smile.png and smile.png.
                    if (s.startsWith("gif_")) {
                        assetPath = "gif/" + s + ".gif";
                        fileName = s +".gif";
                    } else {
                        assetPath = "png/" + s +".png";
                        fileName = s + ".png";
                    }

                    // Prefixing the package name keeps equally named stickers from different
                    // packages in separate cache files; from here on s holds the absolute path
                    // that the listener receives.
                    s = new File(FileUtils.getCacheDirectory(view.getContext()), config.packageName + "_" + fileName)
                            .getAbsolutePath();

                    // If the copy fails, a toast is shown and the listener is not called for this
                    // click.
                    if (!FileUtils.copyAssetFile(packageContext, assetPath, s)) {
                        Toast.makeText(view.getContext(), R.string.dy, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }
            // Receives the original string for channel types other than 5 or when the package did
            // not resolve, and the cached file path after a successful copy.
            listener.onSelected(config.name, config, s, index);
        }

        @Override
        protected void bindStickerImage(StickerViewHolder holder,
                                        StickerView.StickerTabItem config, Context context,
                                        String s, Drawable placeholderDrawable, int position) {
            // Channel types -1 through 4 pass s directly to Glide; any type other than these and 5
            // leaves the image view as it is.
            switch (config.channelType) {
                case -1:
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    Glide.with(context).load(s).into((holder.imageView));
                    break;
                case 5:
                    Context packageContext = null;
                    try {
                        packageContext = context.createPackageContext(config.packageName,
                                Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Without the other package's resources there is nothing to load from, so the
                    // cell gets no image.
                    if (packageContext == null || packageContext.getResources() == null) {
                        return;
                    }
                    // The sticker string is a drawable name inside the other package;
                    // getIdentifier returns 0 when no such drawable exists.
                    int resIdentifier = packageContext.getResources().getIdentifier(s, "drawable",
                            config.packageName);
                    // IdResourceLoader is built on the other package's Resources because the
                    // identifier belongs to that package's resource table. Memory and disk caching
                    // are both turned off, so every bind loads the drawable again.
                    Glide.with(context)
                            .using(new IdResourceLoader(packageContext.getResources()))
                            .load(Integer.valueOf(resIdentifier))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into((holder.imageView));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-static inner class, so onPostExecute can reach the enclosing view's showResults.
     */
    private class LocalStickerLoadTask extends AsyncTask<StickerView.StickerTabItem, Void,
            List<String>> {

        private Context context;

        public LocalStickerLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the background thread through doInBackground and needs at least one tab item;
         * only the first one is read.
         */
        protected List<String> queryLocalStickers(StickerView
                                                          .StickerTabItem... stickerTabItems) {

            return StickerRepository.getInstance().getLocalStickers(context, stickerTabItems[0].packageName,
                    stickerTabItems[0].channelType, stickerTabItems[0].localPath);
        }

        /**
         * Runs on the main thread from onPostExecute; a null or empty list makes showResults show
         * the empty state.
         */
        protected void deliverResult(List<String> result) {
            showResults(result);
        }

        @Override
        protected List<String> doInBackground(StickerView.StickerTabItem... stickerTabItems) {
            return queryLocalStickers(stickerTabItems);
        }

        @Override
        protected void onPostExecute(List<String> result) {

            deliverResult(result);
        }
    }
}
