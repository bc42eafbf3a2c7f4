/*
 * Shows one sticker group as a four-column scrolling grid whose taps share the sticker through
 * StickerSender, with stats under the fixed layout name. A group comes either directly through
 * setSticker2Group or, when it has no stickers, from a network fetch by key; a fetched group is
 * saved in the background with Sticker2Manager and then handed to the adapter. Every fetch failure
 * shows the error state and an empty result shows the empty state. onClose empties the adapter and
 * onFinish cancels the last request.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class StickerPanel extends ScrollableGridView{

    /**
     * Group on screen; set by setSticker2Group or a successful fetch and passed to the track
     * listener.
     */
    private Sticker2.StickerGroup group;

    private String groupKey;
    retrofit2.Call<ResultData<Sticker2.StickerGroup>> request;
    /**
     * Held weakly, so the panel does not keep the listener alive.
     */
    WeakReference<StickerCallbacks.TrackListener> trackCallback;

    public StickerPanel(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        // The share package and group are read once, when the adapter is built; later groups reach
        // it through setGroup.
        return new StickerGroupAdapter(color, group, new StickerAdapter.StickerSender(context.getApplicationContext(), getSharePackageName(), getKAELayout()));
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int lastVisibleItem) {
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public void applyBackground() {
        setBackgroundResource(R.color.jm);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClose() {
        // Empties the adapter's list and group; this panel's own group field keeps its value.
        getAdapter().clear();
    }

    @Override
    protected void onRestore() {
    }

    @Override
    public void onFinish() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Does nothing when no callback was set or its listener has been collected.
     */
    void reportTrack() {
        if (trackCallback != null) {
            StickerCallbacks.TrackListener listener = trackCallback.get();
            if (listener != null) {
                listener.onTrack(this, group, getKAELayout(), "content");
            }
        }
    }
    void trackImpression() {
        reportTrack();
    }
    /**
     * Shows the loading state first; each failure callback calls the base handling and then
     * showError.
     */
    private void loadGroup(String key) {
        showLoading();
        if (request != null) {
            request.cancel();
        }
        // Cancels and replaces the stored request; only this newest one can be cancelled through onFinish().
        request = RequestManager.getInstance().getApi().getStickerGroup(key);
        request.enqueue(new RequestManager.RequestCallback<ResultData<Sticker2.StickerGroup>>() {
            @Override
            public void onUnauthenticated(retrofit2.Response<ResultData<Sticker2.StickerGroup>> response) {
                super.onUnauthenticated(response);
                StickerPanel.this.showError();
            }

            @Override
            public void onSuccess(retrofit2.Response<ResultData<Sticker2.StickerGroup>> response,
                          ResultData<Sticker2.StickerGroup> groupResultData) {
                StickerPanel.this.hideLoading();
                // A missing group or empty sticker list calls onEmpty() and leaves the adapter
                // unchanged.
                if (groupResultData.data == null || groupResultData.data.stickers == null
                        || groupResultData.data.stickers.size() == 0) {
                    StickerPanel.this.onEmpty();
                    return;
                }
                group = groupResultData.data;
                // The save runs on a background thread with the application context; its result is
                // not used here.
                new SaveStickerTask(StickerPanel.this.getContext().getApplicationContext(), group).execute();
                StickerPanel.this.hideLoading();
                StickerPanel.this.getAdapter().setGroup(group);
                StickerPanel.this.getAdapter().setStickers(group.stickers);
            }

            @Override
            public void onError(retrofit2.Response<ResultData<Sticker2.StickerGroup>> response,
                          RequestManager.Error error, String errorMsg) {
                super.onError(response, error, errorMsg);
                StickerPanel.this.showError();
            }

            @Override
            public void onNetworkError(IOException ex) {
                super.onNetworkError(ex);
                StickerPanel.this.showError();
            }

            @Override
            public void onUnexpectedError(Throwable throwable) {
                super.onUnexpectedError(throwable);
                StickerPanel.this.showError();
            }

            @Override
            public void onFailure(retrofit2.Response<ResultData<Sticker2.StickerGroup>> response, String errorString) {
                super.onFailure(response, errorString);
                StickerPanel.this.showError();
            }
        });
    }
    /**
     * Falls back to a fixed package name when no IME instance exists or the panel sits in
     * MessageShareActivity; otherwise uses the editor's current package.
     */
    private String getSharePackageName() {
        if (LatinIME.instance == null || getContext() instanceof MessageShareActivity) {
            return "com.facebook.orca";
        }
        return LatinIME.instance.getCurrentPackageName();
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker2_content";
    }
    @Override
    public StickerGroupAdapter getAdapter() {
        return (StickerGroupAdapter) super.getAdapter();
    }

    @Override
    public void setColor(int color) {
        // Also forwards the colour to the adapter.
        super.setColor(color);
        getAdapter().setColor(color);
    }

    public void setOnTrackCallback(StickerCallbacks.TrackListener listener) {
        // Replaces any earlier callback.
        trackCallback = new WeakReference<>(listener);
    }

    /**
     * An empty key calls onEmpty(); a group without stickers is fetched by key; otherwise it is shown
     * directly. stickerGroup must not be null.
     */
    public void setSticker2Group(Sticker2.StickerGroup stickerGroup) {
        hideLoading();
        if (TextUtils.isEmpty(stickerGroup.key)) {
            onEmpty();
        } else if (stickerGroup.stickers == null || stickerGroup.stickers.size() == 0) {
            setSticker2GroupKey(stickerGroup.key);
        } else {
            group = stickerGroup;
            getAdapter().setGroup(stickerGroup);
            getAdapter().setStickers(stickerGroup.stickers);
            getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Keeps the key and starts a fetch, cancelling any one still running.
     */
    public void setSticker2GroupKey(String groupKey) {
        this.groupKey = groupKey;
        loadGroup(groupKey);
    }

    private static class SaveStickerTask extends AsyncTask<Void, Void, Boolean> {

        Sticker2.StickerGroup group;
        WeakReference<Context> contextRef;

        SaveStickerTask(Context context, Sticker2.StickerGroup group) {
            this.group = group;
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false when the context has already been collected.
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    return Sticker2Manager.getInstance().updateGroup(context, group);
                }
            }
            return false;
        }
    }

    /**
     * Uses the group constructor of StickerAdapter and adds no behaviour.
     */
    private static class StickerGroupAdapter extends StickerAdapter {
        public StickerGroupAdapter(int color, Sticker2.StickerGroup group, StickerClickListener stickerClickListener) {
            super(color, group, stickerClickListener);
        }
    }
}
