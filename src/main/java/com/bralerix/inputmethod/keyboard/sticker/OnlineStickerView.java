/*
 * Shows the recent stickers kept by StickerRepository in a four-column grid. loadContent hides the
 * grid and runs OnlineStickerLoadTask on the thread pool to fetch getRecentStickers. The task
 * passes the list to showResults on the main thread, which makes the grid visible or shows the
 * empty state. OnlineStickerAdapter loads each sticker's preview with Glide only while the grid is
 * not scrolling. It also records a load state per sticker id, which StickerBaseView.release sums
 * up for analytics.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.model.keyboard.OnlineStickerObject;

import java.util.List;

public class OnlineStickerView extends StickerBaseView<OnlineStickerObject> {



    public OnlineStickerView(Context context, StickerView.StickerTabItem config, String sourceTag) {
        super(context, config, sourceTag);
    }

    @Override
    public void onContentAttached() {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new OnlineStickerAdapter();
    }

    @Override
    public boolean hasScrollListener() {
        // Returning true makes showResults install the scroll listener that toggles the adapter's
        // imageLoadEnabled.
        return true;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        loadOnlineStickers();
    }

    /**
     * Left empty: the repository task in loadOnlineStickers is the only source of items.
     */
    @Override
    protected void loadFromDatabase() {

    }

    /**
     * Hides the grid and shows the loading state until the task hands its list to showResults.
     */
    private void loadOnlineStickers() {
        getRecyclerView().setVisibility(View.GONE);

        new OnlineStickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showLoading();
    }

    /**
     * Static adapter. For each sticker with a non-empty id it stores state 1 when its preview load
     * starts, then 2 or 3 from the Glide listener.
     */
    private static class OnlineStickerAdapter extends StickerAdapter<OnlineStickerObject> {

        @Override
        protected void onStickerClicked(View view, StickerView.StickerTabItem config,
                                        OnlineStickerObject s, int index, StickerClickListener<OnlineStickerObject> listener) {
            listener.onSelected(config.name, config, s, index);
        }

        @Override
        protected void bindStickerImage(final StickerViewHolder holder,
                                        StickerView.StickerTabItem config,
                                        Context context, final OnlineStickerObject s,
                                        Drawable placeholderDrawable,
                                        int position) {
            // Cleared during scrolling, so only the placeholder is set then; StickerBaseView
            // rebinds all cells once scrolling is idle.
            if (imageLoadEnabled) {
                if (!TextUtils.isEmpty(s.id)) {
                    putLoadState(s.id, 1);
                }
                // The preview is cached on disk as the downloaded source; the placeholder also
                // serves as the error image.
                Glide.with(context).load(s.preview)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                if (!TextUtils.isEmpty(s.id)) {
                                    putLoadState(s.id, 3);
                                }
                                // false keeps Glide's usual failure handling, so the error
                                // drawable is shown.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                                   target, boolean isFromMemoryCache, boolean
                                                   isFirstResource) {
                                // Only the first ready preview sets loadStartTime, which release
                                // uses for the first-loaded session time.
                                markLoadStart();
                                if (!TextUtils.isEmpty(s.id)) {
                                    putLoadState(s.id, 2);
                                }
                                return false;
                            }
                        })
                        .into((holder.imageView));


            }else {
                holder.imageView.setImageDrawable(placeholderDrawable);
            }

        }

    }

    /**
     * Non-static inner class so onPostExecute can call the view's showResults; it takes no input
     * parameters.
     */
    private class OnlineStickerLoadTask extends AsyncTask<Void, Void,
            List<OnlineStickerObject>> {

        /**
         * Runs on the background thread through doInBackground.
         */
        protected List<OnlineStickerObject> queryOnlineStickers(Void... params) {
            return StickerRepository.getInstance().getRecentStickers();
        }


        /**
         * Runs on the main thread from onPostExecute; a null or empty list leads to the empty
         * state.
         */
        protected void deliverResult(List<OnlineStickerObject> stickers) {
            showResults(stickers);
        }


        @Override
        protected List<OnlineStickerObject> doInBackground(Void... params) {
            return queryOnlineStickers(params);
        }

        @Override
        protected void onPostExecute(List<OnlineStickerObject> result) {
            deliverResult(result);
        }
    }

}
