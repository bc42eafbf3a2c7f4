package com.bralerix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The sticker store: the sticker groups the server offers, each with its icon, name, description
 * and an add button. Adding saves the group to the keyboard's own groups (Sticker2Manager); a tap
 * on a group opens its detail page, and a group added there shows as added here.
 */
public class Sticker2StoreActivity extends ToolBarActivity
        implements StickerGroupListener, Sticker2Manager.GroupSaveListener {

    private static final int REQUEST_DETAIL = 1;

    private final List<Sticker2.StickerGroup> groups = new ArrayList<>();
    private final Set<String> addedKeys = new HashSet<>();
    private final GroupAdapter adapter = new GroupAdapter();

    @Override
    public String getPageName() {
        return "sticker2_store";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.al;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sticker_store);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.hx);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        for (Sticker2.StickerGroup group : Sticker2Manager.getInstance().loadAllGroups(this)) {
            addedKeys.add(group.key);
        }
        Call<ResultData<Sticker2.Stickers>> call = RequestManager.getInstance().getApi().getStickers(null);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Sticker2.Stickers>>() {
            @Override
            public void onSuccess(Response<ResultData<Sticker2.Stickers>> response, ResultData<Sticker2.Stickers> data) {
                groups.clear();
                if (data.data != null && data.data.stickers != null) {
                    groups.addAll(data.data.stickers);
                }
                adapter.notifyDataSetChanged();
            }
        });
        addRequest(call);
    }

    /** The add button of a group: saves it to the keyboard's groups. */
    @Override
    public void onGroupAction(View view, Sticker2.StickerGroup group) {
        view.setEnabled(false);
        new Sticker2Manager.SaveGroupTask(getApplicationContext(), group, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A tap on a group: opens its detail page. */
    @Override
    public void onGroupToggle(View view, Sticker2.StickerGroup group, boolean isDownloaded) {
        startActivityForResult(Sticker2DetailActivity.newIntent(this, group, isDownloaded), REQUEST_DETAIL);
    }

    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        addedKeys.add(group.key);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
        showToast(R.string.nm);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail page answers 32768 with the group it added.
        if (requestCode == REQUEST_DETAIL && resultCode == 32768 && data != null) {
            Sticker2.StickerGroup group = data.getParcelableExtra("group");
            if (group != null) {
                onGroupSaved(group);
            }
        }
    }

    /** One row per group, in the layout of the detail page's header. */
    class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d9, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            holder.bind(groups.get(position));
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AppCompatImageView iconView;
        final AppCompatTextView nameView;
        final AppCompatTextView descView;
        final AppCompatButton addButton;
        Sticker2.StickerGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.g2);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.g3);
            descView = (AppCompatTextView) itemView.findViewById(R.id.na);
            addButton = (AppCompatButton) itemView.findViewById(R.id.bz);
            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(Sticker2.StickerGroup group) {
            this.group = group;
            Glide.with(itemView.getContext()).load(group.getIconBig()).into(iconView);
            nameView.setText(group.name);
            descView.setText(group.description);
            boolean added = addedKeys.contains(group.key);
            addButton.setEnabled(!added);
            addButton.setText(added ? R.string.ni : R.string.nh);
        }

        @Override
        public void onClick(View v) {
            if (v == addButton) {
                onGroupAction(v, group);
            } else {
                onGroupToggle(v, group, addedKeys.contains(group.key));
            }
        }
    }
}
