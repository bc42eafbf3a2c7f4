/*
 * Shows one sticker group, passed in the launch intent, as a four-column grid. The grid has a
 * full-width header with the group's icon, name, description and add button, one cell per sticker,
 * and a full-width author footer. The header button has five states held in
 * StickerAdapter.buttonState. The "contains" extra sets the first state, a LoadGroupsTask then
 * checks whether the group is already among the loaded groups, and a tap starts a SaveGroupTask
 * whose callbacks move the button to added or failed. Both tasks are cancelled when the activity
 * is destroyed, and a successful save is handed back to the caller as the activity result.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.util.ViewLayoutUtils;
import com.bralerix.widget.RatioImageView;

import java.util.List;

public class Sticker2DetailActivity extends ToolBarActivity
        implements Sticker2Manager.GroupsLoadListener, Sticker2Manager.GroupSaveListener, StickerGroupListener {

    @Override
    protected Analytics.Extra addExtraParams(Analytics.Extra extra) {
        // Adds the group's key, and its name when present, to this page's analytics extras; this
        // needs group, which onCreate sets from the intent.
        extra.putExtra("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            extra.putExtra("group_name", group.name);
        }
        return extra;
    }

    /**
     * The header row; it binds the group and turns the button state into the add button's text and
     * clickability.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        static int layoutId = R.layout.d9;
        AppCompatImageView iconView;
        AppCompatTextView nameView;
        AppCompatTextView descView;
        AppCompatButton addButton;
        Sticker2.StickerGroup group;
        StickerGroupListener listener;
        int position;

        public GroupViewHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.g2);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.g3);
            descView = (AppCompatTextView) itemView.findViewById(R.id.na);
            addButton = (AppCompatButton) itemView.findViewById(R.id.bz);
        }

        /**
         * The third argument and the position field hold the adapter's button state, one of the
         * STATE_ constants, not an adapter position.
         */
        void bind(Sticker2.StickerGroup group, StickerGroupListener listener, int position) {
            this.listener = listener;
            this.group = group;
            this.position = position;
            Glide.with(itemView.getContext()).load(group.getIconBig()).into(iconView);
            nameView.setText(group.name);
            descView.setText(!TextUtils.isEmpty(group.description) ? group.description : "");
            addButton.setOnClickListener(this);
            // Enabled is reset first because a recycled holder may have been disabled by an
            // earlier IDLE or ADDED bind.
            addButton.setEnabled(true);
            // ADD and FAILED share one text and both let a tap start a save. ADDING shows its own
            // text and ignores taps. IDLE and ADDED disable the button.
            if (position == STATE_ADD || position == STATE_FAILED) {
                addButton.setClickable(true);
                addButton.setText(addButton.getContext().getString(R.string.nh));
            } else if (position == STATE_ADDING) {
                addButton.setClickable(false);
                addButton.setText(addButton.getContext().getString(R.string.nn));
            } else if (position == STATE_IDLE || position == STATE_ADDED) {
                addButton.setEnabled(false);
                addButton.setText(addButton.getContext().getString(R.string.ni));
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards only taps on the add button, passing the bound group to the listener, which
            // the adapter was given by the activity.
            if (v == addButton && listener != null) {
                listener.onGroupAction(v, group);
            }
        }
    }

    static class AuthorViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.d8;
        AppCompatTextView authorView;

        AuthorViewHolder(View itemView) {
            super(itemView);
            authorView = (AppCompatTextView) itemView.findViewById(R.id.bo);
        }

        void bind(Sticker2.StickerGroup group) {
            // Shows nothing when the group has no author or the author's name is empty.
            if (group.author != null && !TextUtils.isEmpty(group.author.name)) {
                authorView.setText(authorView.getContext().getString(R.string.m7, group.author.name));
            } else {
                authorView.setText("");
            }
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.d_;
        RatioImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (RatioImageView) itemView.findViewById(R.id.fz);
        }

        /**
         * Loading waits until RatioImageView calls back with a width and a height. Glide then
         * fetches the sticker image center-cropped at exactly that size, with a color as the
         * placeholder and the error image.
         */
        void bind(final Sticker2 sticker) {
            imageView.setImageLoadCallback((RatioImageView.ImageLoadCallback)
                    (image, width, height) ->
                        Glide.with(image.getContext())
                                .load(sticker.image.url).centerCrop()
                                .placeholder(R.color.jm)
                                .error(R.color.jm)
                                .override(width, height)
                                .into(imageView));
        }
    }

    // item view types
    static int TYPE_HEADER = 4096;
    static int TYPE_STICKER = 4097;
    static int TYPE_FOOTER = 4098;
    // states of the add button in the header
    static int STATE_IDLE = 0;
    static int STATE_ADDING = 1;
    static int STATE_ADDED = 2;
    static int STATE_FAILED = 3;
    static int STATE_ADD = 4;

    /**
     * Lays out the header at position 0, the stickers at 1 to n and the footer at n+1; buttonState
     * is its only changing state and is updated through setButtonState.
     */
    static class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Sticker2.StickerGroup group;
        StickerGroupListener listener;
        private int buttonState = STATE_IDLE;

        StickerAdapter(Sticker2.StickerGroup group, StickerGroupListener listener) {
            this.group = group;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Adds one item each for the header and the footer; for example, 8 stickers give 10
            // items, and an empty group still shows both.
            return group.stickers.size() + 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch is by holder class; a sticker at adapter position p shows stickers.get(p -
            // 1), so position 1 holds the first sticker.
            if (holder instanceof GroupViewHolder) {
                ((GroupViewHolder) holder).bind(group, listener, buttonState);
            } else if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).bind(group.stickers.get(position - 1));
            } else if (holder instanceof AuthorViewHolder) {
                ((AuthorViewHolder) holder).bind(group);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_STICKER;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new GroupViewHolder(inflater.inflate(GroupViewHolder.layoutId, parent, false));
            } else if (viewType == TYPE_FOOTER) {
                return new AuthorViewHolder(inflater.inflate(AuthorViewHolder.layoutId, parent, false));
            } else {
                return new ImageViewHolder(inflater.inflate(ImageViewHolder.layoutId, parent, false));
            }
        }

        /**
         * Only the header depends on the state, so only item 0 is redrawn.
         */
        public void setButtonState(int state) {
            buttonState = state;
            // refresh the header item
            notifyItemChanged(0);
        }
    }

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private Sticker2.StickerGroup group;
    /**
     * Kept so that onDestroy can cancel them; addTask is replaced on each tap, after the previous
     * one is cancelled.
     */
    private Sticker2Manager.LoadGroupsTask loadTask;
    private Sticker2Manager.SaveGroupTask addTask;

    @Override
    public String getPageName() {
        return "sticker2_detail";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.al;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group extra must be present, because it is used right away for the title and the
        // adapter.
        group = getIntent().getParcelableExtra("group");
        recyclerView = (RecyclerView) findViewById(R.id.hx);
        ViewLayoutUtils.centerContentWidth(recyclerView);
        setTitle(group.name);
        adapter = new StickerAdapter(group, this);
        // Four columns: each sticker takes one span, while the header and the footer take the
        // whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The initial state comes from the caller; onGroupsLoaded may change it once the group
        // list arrives.
        if (getIntent().getBooleanExtra("contains", false)) {
            adapter.setButtonState(STATE_ADDED);
        } else {
            adapter.setButtonState(STATE_ADD);
        }

        loadTask = new Sticker2Manager.LoadGroupsTask(this, this);
        // Runs on the shared thread pool rather than the serial default executor, so the load does
        // not wait behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        if (addTask != null) {
            // cancel(true) also interrupts the task's thread if the task is running.
            addTask.cancel(true);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public static Intent newIntent(Context context, Sticker2.StickerGroup group, boolean contains) {
        Intent intent = new Intent(context, Sticker2DetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("contains", contains);
        return intent;
    }

    @Override
    public void onGroupAction(View view, Sticker2.StickerGroup group) {
        // The button goes to ADDING before the task starts, which leaves it unclickable until a
        // save callback sets another state.
        adapter.setButtonState(STATE_ADDING);
        if (addTask != null) {
            addTask.cancel(true);
        }
        // Saves this.group, the group from the intent; the group argument is used only for the
        // analytics event below.
        addTask = new Sticker2Manager.SaveGroupTask(getBaseContext(), this.group, this);
        addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            extra.putExtra("group_name", group.name);
        }
        StatsReporter.logEvent(this, getPageName(), "add", "item", extra);
    }

    @Override
    public void onGroupToggle(View view, Sticker2.StickerGroup group, boolean isDownloaded) {
    }

    @Override
    public void onGroupsLoaded(Sticker2Manager.LoadGroupsTask task, List<Sticker2.StickerGroup> groups) {
        // The button shows as added when any loaded group has the same key. An empty list leaves
        // it in the add state unless a save is running.
        Sticker2Manager.getInstance().cacheGroups(groups);
        for (Sticker2.StickerGroup group : groups) {
            if (TextUtils.equals(group.key, this.group.key)) {
                adapter.setButtonState(STATE_ADDED);
                return;
            }
        }
        // With no match and no save running, the button becomes ADD even if the "contains" extra
        // had set ADDED, and a FAILED button also becomes ADD.
        if (adapter.buttonState != STATE_ADDING) {
            adapter.setButtonState(STATE_ADD);
        }
    }

    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        // Marks the group as added and hands the saved group back to the caller with this result
        // code; the page stays open.
        adapter.setButtonState(STATE_ADDED);
        Intent data = new Intent();
        data.putExtra("group", group);
        setResult(32768, data);
    }

    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
        // FAILED keeps the button clickable, so another tap retries the save.
        adapter.setButtonState(STATE_FAILED);
        showToast(R.string.nm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the page, and super still runs afterwards.
            closePage();
        }
        return super.onOptionsItemSelected(item);
    }
}
