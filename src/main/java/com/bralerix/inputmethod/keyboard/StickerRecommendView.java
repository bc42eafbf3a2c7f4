/*
 * Keyboard panel that recommends one sticker group at a time, fetched from the server with a
 * comma-joined list of group keys to exclude. loadGroups cancels any earlier request, hides the
 * grid and shows loading. The callback then shows the first returned group, or falls back to an
 * empty state, and every failure shows the error view. Tapping the trailing add item saves the
 * group in the background; when the save succeeds, its key is appended to excludeKeys and the next
 * recommendation is loaded. Save results go to an optional listener, and shown groups are reported
 * through a weakly held track listener.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.util.LogUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

public class StickerRecommendView extends ScrollableGridView implements Sticker2Manager.GroupSaveListener, StickerGroupListener {
    /**
     * Built in createAdapter from the share package name and layout name, and handed to the
     * adapter as its sticker click listener.
     */
    private StickerAdapter.StickerSender adapterFactory;
    private Sticker2Manager.GroupSaveListener saveCallback;
    /**
     * Background save started by onGroupTapped, kept so onClose can cancel it.
     */
    private Sticker2Manager.SaveGroupTask fetchTask;
    /**
     * Pending recommendation request; each loadGroups cancels and replaces it, and onClose cancels
     * it.
     */
    Call<ResultData<Sticker2.Stickers>> request;
    /**
     * Comma-separated group keys the server is asked to skip; it grows by one key after each
     * successful save and is reused by retry and restore.
     */
    private String excludeKeys;

    private String pendingKeys;

    /**
     * Held weakly so this view does not keep the listener alive; set by setOnTrackCallback.
     */
    WeakReference<StickerCallbacks.TrackListener> trackCallback;

    protected StickerRecommendView(Context context) {
        super(context);
    }

    private static class AddButtonHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;

        AddButtonHolder(View view) {
            super(view);
            textView = (AppCompatTextView) view.findViewById(R.id.ex);
        }

        public static AddButtonHolder create(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.io, parent, false);
            return new AddButtonHolder(itemView);
        }
    }

    class StickerRequestCallback extends RequestManager.RequestCallback<ResultData<Sticker2.Stickers>> {

        @Override
        public void onSuccess(Response<ResultData<Sticker2.Stickers>> response, ResultData<Sticker2.Stickers> data) {
            // Only the first group of a non-empty result is displayed; a null body, null data or
            // an empty list all go to onEmpty.
            if (data != null && data.data != null && data.data.stickers != null && data.data.stickers.size() > 0) {
                hideLoading();
                getRecyclerView().setVisibility(View.VISIBLE);
                showGroup(data.data.stickers.get(0));
                // Resets the scroll so the new group starts at its top.
                getRecyclerView().scrollToPosition(0);
                trackLoaded();
            } else {
                onEmpty();
            }
        }

        /**
         * Every failure path, including auth and network errors, shows the same error view, whose
         * retry calls loadGroups again with the same keys.
         */
        @Override
        public void onUnauthenticated(Response<ResultData<Sticker2.Stickers>> response) {
            showError();
        }

        @Override
        public void onNetworkError(IOException exception) {
            showError();
        }

        @Override
        public void onFailure(Response<ResultData<Sticker2.Stickers>> response, String responseBody) {
            showError();
        }

        @Override
        public void onError(Response<ResultData<Sticker2.Stickers>> response, RequestManager.Error errorType, String errorMessage) {
            showError();
        }

        @Override
        public void onUnexpectedError(Throwable t) {
            showError();
        }
    }

    /**
     * Sticker adapter that appends one full-width add item after the stickers and reports taps on
     * it to the group listener, together with the group currently shown.
     */
    private static class RecommendAdapter extends com.bralerix.inputmethod.keyboard.StickerAdapter {

        private StickerGroupListener groupListener;

        RecommendAdapter(int color, StickerClickListener listener, StickerGroupListener groupListener) {
            super(color, listener);
            this.groupListener = groupListener;
        }

        @Override
        public int getItemCount() {
            // With 8 stickers this returns 9 and position 8 is the add item; with no stickers it
            // returns 0, so an empty group shows no add item.
            int count = super.getItemCount();
            // one extra trailing item for the "add" button
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AddButtonHolder) {
                final AddButtonHolder addHolder = (AddButtonHolder) holder;

                // The listener is rebuilt on every bind and reads the group field only at tap
                // time, so it reports whichever group is shown when tapped.
                addHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupListener != null) {
                            groupListener.onGroupTapped(v, group);
                        }
                    }
                });

            } else {
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position maps to view type 2, which onCreateViewHolder and isAddButton both
            // rely on; a super view type equal to 2 would be mistaken for the add item.
            if (getItemCount() > 0 && position == getItemCount() - 1) {
                return 2;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return AddButtonHolder.create(parent.getContext(), parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        void showGroup(Sticker2.StickerGroup group) {
            setGroup(group);
            setStickers(group.stickers);
        }

        boolean isAddButton(int position) {
            return getItemViewType(position) == 2;
        }
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        adapterFactory = new StickerAdapter.StickerSender(context, getSharePackageName(), getKAELayout());
        return new RecommendAdapter(color, adapterFactory, this);
    }

    private String getSharePackageName() {
        // Without a running IME instance, or when hosted in the share activity, a fixed package
        // name is used instead of the package the IME reports as current.
        if (LatinIME.instance == null || getContext() instanceof MessageShareActivity) {
            return "com.facebook.orca";
        } else {
            return LatinIME.instance.getCurrentPackageName();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onGroupTapped(View view, Sticker2.StickerGroup group) {
        // Saves run on the shared thread pool, so taps on several groups can save in parallel, but
        // fetchTask keeps only the latest for onClose to cancel; the result comes back through
        // onGroupSaved or onGroupSaveFailed.
        fetchTask = new Sticker2Manager.SaveGroupTask(view.getContext().getApplicationContext(), group, this);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The add event is logged right away, before the save result is known.
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("group_id", group.key);
        StatsReporter.logEvent(view.getContext(), getKAELayout(), "add", "item", extra);
    }

    private void showGroup(Sticker2.StickerGroup group) {
        getAdapter().showGroup(group);
    }

    @Override
    public RecommendAdapter getAdapter() {
        return (RecommendAdapter) super.getAdapter();
    }

    protected void loadGroups(String excludeKeys) {
        this.excludeKeys = excludeKeys;
        // Only the newest request is kept; an earlier one is cancelled before it is replaced.
        if (request != null) {
            request.cancel();
        }
        request = RequestManager.getInstance().getApi().getStickers(excludeKeys);
        request.enqueue(new StickerRequestCallback());
        // The grid stays hidden until a non-empty result makes it visible again.
        getRecyclerView().setVisibility(GONE);
        showLoading();
    }

    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "RecommendView->Save group to local succeed!\n\t" + group);
        }
        if (saveCallback != null) {
            saveCallback.onGroupSaved(group);
        }
        // Appends the saved key: "a,b" plus key "c" gives "a,b,c", and an empty or null list
        // starts with the key alone. The reload then leaves out the group just saved.
        if (TextUtils.isEmpty(excludeKeys)) {
            excludeKeys = group.key;
        } else {
            excludeKeys = excludeKeys + "," + group.key;
        }
        loadGroups(excludeKeys);
    }

    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "RecommendView->Save group to local failed!\n\t" + group);
        }
        // A failed save leaves excludeKeys and the shown group unchanged.
        if (saveCallback != null) {
            saveCallback.onGroupSaveFailed(group);
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Four columns; the add item spans all of them, so it sits on its own row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getAdapter().isAddButton(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        return layoutManager;
    }

    @Override
    public void applyBackground() {
        setBackgroundResource(R.color.jm);
    }

    @Override
    public void onRetryClick(ErrorView view) {
        hideError();
        showLoading();
        loadGroups(excludeKeys);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onEmpty() {
        // Logs a zero group count and turns the error view's action into a link to the sticker
        // store. The action toggles the sticker container and starts the store with the new-task
        // flag, which Android requires when the context is not an activity.
        super.onEmpty();
        Bundle bundle = new Bundle();
        bundle.putInt("group_count", 0);
        AnalyticsTracker.getInstance().logDeviceEvent("sticker2_recommend", bundle);
        errorView.show(R.drawable.n0, R.string.nk, R.string.nl, new ErrorView.ErrorListener() {
            @Override
            public void onRetryClick(ErrorView view) {
                StatsReporter.logEvent(view.getContext(), getKAELayout(), "home", "click");
                KeyboardSwitcher.getInstance().toggleStickerContainer();
                Intent intent = new Intent(view.getContext(), Sticker2StoreActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
        errorView.setIcon(getResources().getDrawable(R.drawable.bz), getResources().getColor(R.color.jg));
    }

    /**
     * Cancels any save or request still running before clearing the stickers and closing.
     */
    @Override
    public void onClose() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (request != null) {
            request.cancel();
        }
        getAdapter().clear();
        super.onClose();
    }

    @Override
    protected void onRestore() {
        // Reloads only when keys were excluded before; with an empty list, nothing is fetched
        // here.
        if (!TextUtils.isEmpty(excludeKeys)) {
            loadGroups(excludeKeys);
        }
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker2_recommend";
    }

    /**
     * Reports only while the listener is still alive and the adapter has a group.
     */
    void trackShown() {
        if (trackCallback != null) {
            StickerCallbacks.TrackListener callbacks = trackCallback.get();
            Sticker2.StickerGroup group = getAdapter().getGroup();
            if (callbacks != null && group != null) {
                callbacks.onTrack(this, group, getKAELayout(), "recommend");
            }
        }
    }

    void trackLoaded() {
        trackShown();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        getAdapter().setColor(color);
    }

    /**
     * Only stores the joined keys; the next loadGroups, retry or restore sends them.
     */
    public void setExclude(Set<String> keys) {
        excludeKeys = joinKeys(keys);
    }

    private String joinKeys(Set<String> keys) {
        // Joins with commas and no trailing separator: {"a","b"} gives "a,b" and an empty set
        // gives an empty string; the order follows the set's iteration order.
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String key : keys) {
            if (index != 0) {
                builder.append(",");
            }
            builder.append(key);
            ++index;
        }
        return builder.toString();
    }

    public void setOnTrackCallback(StickerCallbacks.TrackListener callback) {
        this.trackCallback = new WeakReference<>(callback);
    }

    public void setSaveGroupCallback(Sticker2Manager.GroupSaveListener callback) {
        this.saveCallback = callback;
    }
}
