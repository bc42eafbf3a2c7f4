package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ShareCallback;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One page of the GIF panel: a grid of the GIFs of one tag, fetched from the server a page at a
 * time as the grid is scrolled to its end. The "recent" tag shows the GIFs sent lately instead.
 * A tap hands the GIF to the listener.
 */
public class GifGridView extends FrameLayout {
    private static final int PAGE_SIZE = 18;

    /** Told which GIF was tapped: a recent one or one of the server's. */
    public interface GifGridListener {
        void onLocalGifClick(LocalGif gif, int position, GifItem item);

        void onGifClick(Gif gif, int position, String tagKey, GifItem item);
    }

    private final String tagKey;
    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;
    private final GifAdapter adapter = new GifAdapter();
    private final List<Object> gifs = new ArrayList<>();
    private GifGridListener listener;
    private int side;
    private int nextPage;
    private boolean loaded;
    private boolean endReached;
    private Call<ResultData<Gif.GifList>> call;

    /**
     * @param firstPage the server page (counted from 1) the grid starts from
     * @param source where the panel was opened from (the panel's statistics carry it)
     */
    public GifGridView(Context context, String tagKey, int firstPage, String source) {
        super(context);
        this.tagKey = tagKey;
        this.nextPage = firstPage;
        recyclerView = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= gifs.size() - 1) {
                    loadNextPage();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(GifGridListener listener) {
        this.listener = listener;
    }

    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
    }

    /** The side of a GIF's square in pixels. */
    public void setSide(int side) {
        this.side = side;
        adapter.notifyDataSetChanged();
    }

    /** The page became visible: its GIFs load the first time. */
    public void onShown() {
        if (loaded) {
            return;
        }
        loaded = true;
        if ("recent".equals(tagKey)) {
            gifs.addAll(GifUtils.getRecentGifs());
            adapter.notifyDataSetChanged();
        } else {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (!loaded || endReached || call != null || "recent".equals(tagKey)) {
            return;
        }
        call = RequestManager.getInstance().getApi().fetchGifs(tagKey, nextPage, PAGE_SIZE);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Gif.GifList>>() {
            @Override
            public void onSuccess(Response<ResultData<Gif.GifList>> response, ResultData<Gif.GifList> data) {
                call = null;
                List<Gif> page = data == null || data.data == null ? null : data.data.gifs;
                if (page == null || page.isEmpty()) {
                    endReached = true;
                    return;
                }
                nextPage++;
                endReached = page.size() < PAGE_SIZE;
                int start = gifs.size();
                gifs.addAll(page);
                adapter.notifyItemRangeInserted(start, page.size());
            }

            @Override
            public void onUnexpectedError(Throwable t) {
                onPageFailed();
            }

            @Override
            public void onNetworkError(java.io.IOException e) {
                onPageFailed();
            }

            @Override
            public void onError(Response<ResultData<Gif.GifList>> response, RequestManager.Error error, String message) {
                onPageFailed();
            }

            @Override
            public void onFailure(Response<ResultData<Gif.GifList>> response, String message) {
                onPageFailed();
            }
        });
    }

    /** A failed request lets an empty grid load again the next time it is shown. */
    private void onPageFailed() {
        call = null;
        if (gifs.isEmpty()) {
            loaded = false;
        }
    }

    /** A page put in the pager loads too, like the pages next to the selected one. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /** The view of one GIF: dimmed while its file downloads for sharing. */
    public static class GifItem extends ImageView implements ShareCallback {
        public GifItem(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void onStart() {
            setAlpha(0.5f);
        }

        @Override
        public void onSuccess() {
            setAlpha(1f);
        }

        @Override
        public void onFailure() {
            setAlpha(1f);
        }
    }

    private class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new GifItem(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final GifItem item = (GifItem) holder.itemView;
            item.setLayoutParams(new RecyclerView.LayoutParams(side > 0 ? side : LayoutParams.MATCH_PARENT,
                    side > 0 ? side : LayoutParams.WRAP_CONTENT));
            Object gif = gifs.get(position);
            String preview = gif instanceof Gif ? ((Gif) gif).preview : ((LocalGif) gif).preViewUrl;
            Glide.with(getContext()).load(preview).into(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    int at = holder.getAdapterPosition();
                    if (listener == null || at < 0 || at >= gifs.size()) {
                        return;
                    }
                    Object clicked = gifs.get(at);
                    if (clicked instanceof Gif) {
                        listener.onGifClick((Gif) clicked, at, tagKey, item);
                    } else {
                        listener.onLocalGifClick((LocalGif) clicked, at, item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }
    }
}
