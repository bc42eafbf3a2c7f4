/*
 * Shows a sticker tab for one supported external app as a four-column grid whose first cell is an
 * add button and whose other cells are that app's content items. The constructor checks once
 * whether the app is installed, and that flag decides what happens next. When the app is missing,
 * loadContent shows the item's bundled recommendations and the add button opens a download popup.
 * When it is installed, two background tasks read the app's content provider: one loads the grid
 * items, the other fetches the URI that the add button launches. release cancels both tasks, so
 * their results are not applied to a torn-down view.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.keyboard.SupportAppContent;
import com.bralerix.model.keyboard.SupportAppItem;
import com.bralerix.popup.AppDownloadPopup;
import com.bralerix.popup.PopupManager;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.RegionUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SupportAppStickerView extends StickerBaseView<SupportAppContent> {

    /**
     * Set only in the constructor. It chooses between provider loading and recommendations, and
     * between the open and download actions.
     */
    private boolean installed;
    private SupportAppItem appItem;
    /**
     * Held so release can cancel the task; it is replaced on each loadFromDatabase call.
     */
    private ContentQueryTask contentTask;
    private OpenUriQueryTask uriTask;

    /**
     * Stays null until OpenUriQueryTask finishes, and stays null if the provider has no row or
     * column for it; while null, tapping the add button in the installed state does nothing.
     */
    private String openUri;
    /**
     * Kept so the popup built for the most recent download tap stays reachable from this view.
     */
    private AppDownloadPopup downloadPopup;

    /**
     * The adapter receives the app item, the installed flag and the action listener here, before
     * any content loads, because the add-button cell reads all three when it is bound.
     */
    public SupportAppStickerView(Context context, StickerView.StickerTabItem tabItem, String name, SupportAppItem item) {
        super(context, tabItem, name);
        installed = false;
        appItem = item;
        getRecyclerView().setHasFixedSize(true);

        // Overwrites the default set just above. It is evaluated once, so installing or removing
        // the app later is not seen by this view instance.
        installed = EmojiUtils.isAppInstalled(context, item.packageName);
        if (getAdapter() != null) {
            getAdapter().setAppItem(appItem);
            getAdapter().setInstalled(installed);
            getAdapter().setListener(new OnAppActionListener() {
                @Override
                public void onDownload(SupportAppAdapter adapter, SupportAppItem item) {
                    // Any popup already open is dismissed first, so the download popup appears
                    // alone over the main keyboard view.
                    PopupManager.getInstance().dismissAll();
                    downloadPopup = new AppDownloadPopup(item, new AppDownloadPopup.AppDownloadListener() {
                        @Override
                        public void onDownload(SupportAppItem item) {
                            // A store URL on the item takes precedence; without one, the package
                            // name is passed to the store helper instead.
                            if (!TextUtils.isEmpty(item.url)) {
                                IntentUtils.openStorePage(getContext(), item.url);
                            } else {
                                IntentUtils.openStorePage(getContext(), item.packageName);
                            }
                            StatsReporter.logEvent(getContext(), "keyboard_sticker", "download_popup_click_ok", "click", Analytics.newExtra().putExtra("tab", item.shortName));
                        }

                        @Override
                        public void onCancel(SupportAppItem item) {
                            StatsReporter.logEvent(getContext(), "keyboard_sticker", "download_popup_cancel", "click", Analytics.newExtra().putExtra("tab", item.shortName));
                        }
                    });
                    PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), downloadPopup);
                }

                @Override
                public void onOpen(SupportAppAdapter adapter, SupportAppItem item) {
                    // The URI string comes from the app's own provider, so the intent is parsed
                    // from it rather than built here.
                    if (openUri != null) {
                        try {
                            Intent intent = Intent.parseUri(openUri, 0);
                            // NEW_TASK is needed because the activity is started from a
                            // non-activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The intent may only target the supported app's own package.
                            intent.setSelector(null);
                            // With the selector cleared and the package fixed, resolution is
                            // limited to the item's package; an explicit component naming another
                            // package is skipped silently below.
                            intent.setPackage(item.packageName);
                            if (intent.getComponent() == null
                                    || TextUtils.equals(item.packageName, intent.getComponent().getPackageName())) {
                                getContext().startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Parse errors and activity-not-found both land here; the user gets a
                            // short toast and nothing is launched.
                            Log.e("HorizontalContentView", e.getMessage(), e);
                            Toast.makeText(getContext(), R.string.dz, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // The span lookup only applies when the layout manager is a grid, which
        // createLayoutManager provides.
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A cell whose view type is 1 fills the whole row, span count 4; every other
                    // cell takes one column.
                    if (getAdapter().getItemViewType(position) == 1) {
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    private void setList(List<SupportAppContent> items) {
        showResults(items);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new SupportAppAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context c) {
        // Four columns, scrolling vertically, not reversed.
        return new GridLayoutManager(c, 4, OrientationHelper.VERTICAL, false);
    }

    @Override
    public void onContentAttached() {
    }

    @Override
    public void loadContent() {
        // The base implementation runs first, then this class picks the source based on the
        // installed flag.
        super.loadContent();
        if (installed) {
            loadFromDatabase();
        } else {
            // The app is not installed, so the static recommendations are shown directly, without
            // a background query, and the loading and empty indicators are hidden at once.
            setList(appItem.recommendItems);
            hideEmptyView();
            hideLoading();
            getRecyclerView().setVisibility(VISIBLE);
        }
        // Logged on every loadContent call, whichever branch ran.
        StatsReporter.logEvent(getContext(), "keyboard_sticker", "supported_app", "item", Analytics.newExtra().putExtra("n", appItem.shortName));
    }

    @Override
    public void release() {
        // cancel(true) may interrupt the query thread, and a cancelled AsyncTask skips
        // onPostExecute, so neither result touches the view after release.
        if (contentTask != null && !contentTask.isCancelled()) {
            contentTask.cancel(true);
        }

        if (uriTask != null && !uriTask.isCancelled()) {
            uriTask.cancel(true);
        }
        super.release();
    }

    @Override
    public SupportAppAdapter getAdapter() {
        // Safe to cast because createAdapter always returns a SupportAppAdapter.
        return (SupportAppAdapter) super.getAdapter();
    }

    @Override
    protected void loadFromDatabase() {
        // Both tasks run in parallel on the shared thread pool rather than the serial default
        // executor, so the URI query does not wait for the content query.
        contentTask = new ContentQueryTask(getContext().getContentResolver());
        contentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appItem);
        uriTask = new OpenUriQueryTask(getContext().getContentResolver());
        uriTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appItem);
    }

    @Override
    public boolean isSupportAppEnabled() {
        // Reports whether the app was installed when this view was constructed.
        return installed;
    }

    @Override
    public boolean hasScrollListener() {
        return true;
    }

    /**
     * Receives the add button's tap; which method is called depends on the adapter's installed
     * flag.
     */
    private interface OnAppActionListener {
        void onDownload(SupportAppAdapter adapter, SupportAppItem item);

        void onOpen(SupportAppAdapter adapter, SupportAppItem item);
    }

    private static class AddButtonHolder extends RecyclerView.ViewHolder {
        /**
         * View type that marks the add-button cell at adapter position 0.
         */
        public static final int ADD_BTN_TYPE = 16;

        public AddButtonHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item argument is not used; only the click listener is attached.
         */
        public void bind(SupportAppItem item, View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Adds one add-button cell in front of the base adapter's stickers. Every content position is
     * therefore offset by one: with three content items, getItemCount is 4 and position 3 maps to
     * base item 2.
     */
    private static class SupportAppAdapter extends StickerAdapter {

        private boolean installed;
        private OnAppActionListener listener;

        private SupportAppItem appItem;

        public SupportAppAdapter() {
            installed = false;
        }

        @Override
        public int getItemCount() {
            // The extra slot is the add button at position 0.
            return super.getItemCount() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                super.onBindViewHolder(holder, position);
            } else if (holder instanceof AddButtonHolder) {
                // The add button is sized as a square from the adapter's side value, matching the
                // sticker cells.
                final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
                holder.itemView.setLayoutParams(params);
                ((AddButtonHolder) holder).bind(appItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at click time, so the action follows the value last
                        // given to setInstalled.
                        if (!installed) {
                            listener.onDownload(SupportAppAdapter.this, appItem);
                        } else {
                            listener.onOpen(SupportAppAdapter.this, appItem);
                        }
                        StatsReporter.logEvent(v.getContext(), "keyboard_sticker", "plus", "click", Analytics.newExtra().putExtra("tab", appItem.shortName));
                    }
                });
            }
        }

        @Override
        protected void onStickerClicked(View view, StickerView.StickerTabItem tabItem, Object data, int position, StickerClickListener clickListener) {
            // The unchecked cast relies on this adapter only holding SupportAppContent items.
            bindContent(view, tabItem, (SupportAppContent) data, position, (StickerClickListener<SupportAppContent>) clickListener);
        }

        protected void bindContent(View view, StickerView.StickerTabItem tabItem, SupportAppContent data, int position, StickerClickListener<SupportAppContent> clickListener) {
            // Selection is reported with the tab's name as the first argument.
            clickListener.onSelected(tabItem.name, tabItem, data, position);
        }

        @Override
        protected void bindStickerImage(StickerViewHolder holder, StickerView.StickerTabItem tabItem, Context context, Object data, Drawable placeholder, int imageSize) {
            loadImage(holder, tabItem, context, (SupportAppContent) data, placeholder, imageSize);
        }

        @Override
        protected void sizeItemView(StickerViewHolder holder, int side) {
            // The square layout params go on the image view, not the item view.
            final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
            holder.imageView.setLayoutParams(params);
        }

        protected void loadImage(StickerViewHolder holder,
                                 StickerView.StickerTabItem tabItem, final Context context,
                                 final SupportAppContent content, Drawable placeholder, int imageSize) {
            // A null item draws nothing, and the holder keeps whatever image it had.
            if (content != null) {
                if (imageLoadEnabled) {
                    // Video items show their cover image; gif and all other types load from
                    // openUrl. An empty URL for the chosen field skips the load.
                    if (TextUtils.equals(content.type, "video")) {
                        if (!TextUtils.isEmpty(content.coverUrl)) {
                            Uri uri = Uri.parse(content.coverUrl);
                            Glide.with(context)
                                    .load(uri)
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .listener(new RequestListener<Uri, GlideDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // The listener returns false, so Glide still sets the
                                            // resource into the view; the callback only marks the
                                            // load.
                                            markLoadStart();
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Returning false leaves error handling to Glide,
                                            // which shows the error drawable, here the
                                            // placeholder.
                                            return false;
                                        }
                                    })
                                    .into(holder.imageView);
                        }
                    } else if (TextUtils.equals(content.type, "gif")) {
                        if (!TextUtils.isEmpty(content.openUrl)) {
                            Uri gifUri = Uri.parse(content.openUrl);
                            // Loaded as an animated GIF. DiskCacheStrategy.SOURCE caches the
                            // original downloaded bytes rather than transformed results.
                            Glide.with(context)
                                    .load(gifUri)
                                    .asGif()
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .listener(new RequestListener<Uri, GifDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Uri model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            markLoadStart();
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(holder.imageView);
                        }
                    } else {
                        if (!TextUtils.isEmpty(content.openUrl)) {
                            Uri uri = Uri.parse(content.openUrl);
                            Glide.with(context)
                                    .load(uri)
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .listener(new RequestListener<Uri, GlideDrawable>() {
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            markLoadStart();
                                            return false;
                                        }

                                        @Override
                                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(holder.imageView);
                        }
                    }
                } else {
                    // With image loading disabled, only the placeholder is shown and no request is
                    // made.
                    holder.imageView.setImageDrawable(placeholder);
                }
            }
        }

        @Override
        public ImageView.ScaleType getScaleType() {
            // Images are cropped to fill the square cell.
            return ImageView.ScaleType.CENTER_CROP;
        }

        public void setListener(OnAppActionListener listener) {
            this.listener = listener;
        }

        public void setAppItem(SupportAppItem appItem) {
            this.appItem = appItem;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the add button, whatever content is loaded.
            if (position == 0) {
                return AddButtonHolder.ADD_BTN_TYPE;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == AddButtonHolder.ADD_BTN_TYPE) {
                return new AddButtonHolder(inflater.inflate(R.layout.e4, parent, false));
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public Object getItem(int position) {
            return getContent(position);
        }

        // Position 0 holds the add button, so content positions are shifted by one.
        public SupportAppContent getContent(int position) {
            // Position 0 maps to base index -1, so getContent must only be called for content
            // positions 1 and up.
            return (SupportAppContent) super.getItem(position - 1);
        }
    }

    /**
     * Reads the app's content list in the background and applies it on the main thread through
     * onContentsLoaded.
     */
    private class ContentQueryTask extends AsyncTask<SupportAppItem, Void, List<SupportAppContent>> {

        private ContentResolver resolver;

        ContentQueryTask(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SupportAppContent> doInBackground(SupportAppItem... params) {
            return queryContents(params);
        }

        @Override
        protected void onPostExecute(List<SupportAppContent> images) {
            onContentsLoaded(images);
        }

        /**
         * Builds the provider URI from the item's authority with the "items" path and reads every
         * row into a SupportAppContent. Only params[0] is used.
         */
        protected List<SupportAppContent> queryContents(SupportAppItem... params) {
            long time = SystemClock.elapsedRealtime();
            List<SupportAppContent> ret = new ArrayList<>();
            int count = 0;
            Cursor cursor = null;
            try {
                final Uri uri = RegionUtils.buildUri(params[0].providerAuthority, "items");
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    // The cursor's row count is recorded before reading, so the logged count is
                    // the provider's total even if reading stops partway.
                    count = cursor.getCount();
                    while (cursor.moveToNext()) {
                        SupportAppContent content = new SupportAppContent();
                        content.key = cursor.getString(cursor.getColumnIndex("key"));
                        content.openUrl = cursor.getString(cursor.getColumnIndex("open_url"));
                        content.coverUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
                        // share_url is optional; it is read only when the column exists, otherwise
                        // shareUrl keeps its default.
                        if (cursor.getColumnIndex("share_url") >= 0) {
                            content.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
                        }
                        content.type = cursor.getString(cursor.getColumnIndex("type"));
                        ret.add(content);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the rows already read are kept, so a partial list is
                // returned instead of nothing.
                LogUtils.logException(e, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Elapsed-realtime timing covers the query and the row reading, and is reported with
            // the title and row count.
            long costTime = SystemClock.elapsedRealtime() - time;
            Bundle logEvent = new Bundle();
            logEvent.putString("name", params[0].getTitle());
            logEvent.putLong("time", costTime);
            logEvent.putInt("count", count);
            AnalyticsTracker.getInstance().logEventTargets("query_app_content", logEvent, 4);
            return ret;
        }

        /**
         * contents is never null here, because queryContents always returns a list.
         */
        protected void onContentsLoaded(List<SupportAppContent> contents) {
            super.onPostExecute(contents);
            if (appItem.recommendItems != null) {
                // Recommendations are appended after the provider rows. For example, two rows plus
                // three recommendations give five cells after the add button.
                contents.addAll(appItem.recommendItems);
            }
            // The empty state shows only when both the provider and the recommendations give
            // nothing.
            if (contents.size() > 0) {
                getRecyclerView().setVisibility(VISIBLE);
                hideLoading();
                setList(contents);
            } else {
                showEmpty();
            }
        }
    }

    /**
     * Fetches the single launch URI for the add button's open action.
     */
    private class OpenUriQueryTask extends AsyncTask<SupportAppItem, Void, String> {

        private ContentResolver resolver;

        OpenUriQueryTask(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        protected String doInBackground(SupportAppItem... params) {
            return queryOpenUri(params);
        }

        @Override
        protected void onPostExecute(String openUri) {
            onOpenUriLoaded(openUri);
        }

        /**
         * Queries the "create_uri" path and reads only the first row's open_uri column. A missing
         * cursor, zero rows, a missing column or an exception all return null.
         */
        protected String queryOpenUri(SupportAppItem... params) {
            String openUri = null;
            Cursor cursor = null;

            try {
                final Uri uri = RegionUtils.buildUri(params[0].providerAuthority, "create_uri");
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex("open_uri");
                    if (columnIndex >= 0) {
                        openUri = cursor.getString(columnIndex);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return openUri;
        }

        /**
         * Runs on the main thread, so writing the outer field here does not race with the click
         * handler that reads it.
         */
        protected void onOpenUriLoaded(String openUri) {
            super.onPostExecute(openUri);
            SupportAppStickerView.this.openUri = openUri;
        }
    }
}
