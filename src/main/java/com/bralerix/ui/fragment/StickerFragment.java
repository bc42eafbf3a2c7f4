/*
 * Builds a StickerList from the repository's packs when the view is created and shows it through a
 * StickerAdapter wrapped by a RecyclerViewDragDropManager, so packs can be dragged. The fragment
 * is the adapter's listener: a tap opens StickerOnlineDetailActivity, and a long press asks for
 * confirmation before removing the pack. After each removal an empty view is shown if no packs
 * remain. The drag manager is released in onDestroyView, before the view goes away.
 */
package com.bralerix.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.model.app.Sticker;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.StickerOnlineDetailActivity;
import com.bralerix.ui.adapter.StickerAdapter;
import com.bralerix.util.FileUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.bralerix.widget.sticker.StickerList;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.kikatech.ime.indian.R;

import java.io.File;

/**
 * The local sticker page of CategoryLocalActivity: the user's sticker packs (layout ef, id hx) in
 * the order the keyboard shows them. A pack is dragged to a new place, a tap opens its detail page
 * and a long press asks to remove it; order and removal are saved in StickerRepository.
 */
public class StickerFragment extends BaseFragment implements StickerAdapter.StickerClickListener {

    /**
     * Created once per fragment but refilled from the repository on each onCreateView, so a
     * recreated view shows the repository's current packs.
     */
    private final StickerList stickerList = new StickerList();
    private StickerAdapter adapter;
    private RecyclerViewDragDropManager dragDropManager;
    private UltimateRecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ef, container, false);
        listView = (UltimateRecyclerView) view.findViewById(R.id.hx);
        stickerList.setStickers(StickerRepository.getInstance().getStickers());
        adapter = new StickerAdapter();
        adapter.setDataSource(stickerList);
        adapter.setListener(this);
        dragDropManager = new RecyclerViewDragDropManager();
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The drag manager wraps the adapter, and the wrapper, not the adapter itself, must be set
        // on the list for dragging to work.
        listView.setAdapter(dragDropManager.createWrappedAdapter(adapter));
        // Attaches to the RecyclerView inside UltimateRecyclerView, where the touches that start a
        // drag arrive.
        dragDropManager.attachRecyclerView(listView.getRecyclerView());
        showEmptyIfNeeded();
        return view;
    }

    @Override
    public void onDestroyView() {
        dragDropManager.release();
        super.onDestroyView();
    }

    private void showEmptyIfNeeded() {
        // Checked on create and after each removal; with a null listener the empty view offers no
        // retry.
        if (stickerList.size() == 0) {
            listView.showEmptyView(getString(R.string.sticker_empty), null);
        }
    }

    /** StickerList has already saved the new order. */
    @Override
    public void onStickerMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void onStickerClick(View cardView, int position) {
        // Passes the pack, its position and the source "local" to the detail page.
        startActivity(StickerOnlineDetailActivity.createStickerIntent(getActivity(),
                stickerList.get(position), position, "local"));
    }

    @Override
    public boolean onStickerLongClick(final View cardView, final int position) {
        // The message names the pack; the positive button removes the pack at the same position.
        Sticker sticker = stickerList.get(position);
        showDialog(new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sticker_remove_confirm, sticker.name))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.sticker_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStickerRemove(cardView, position);
                    }
                })
                .create());
        // Returning true consumes the long press.
        return true;
    }

    /** Drops the pack from the list and the repository, and deletes its downloaded files. */
    @Override
    public void onStickerRemove(View cardView, int position) {
        Sticker sticker = stickerList.get(position);
        // Removed from the list before notifying, so the adapter sees the new size when it removes
        // the row.
        stickerList.remove(position);
        adapter.notifyItemRemoved(position);
        // Packs whose channelType is 5, and packs with no localPath, keep their files; any other
        // pack has its directory deleted.
        if (sticker.channelType != 5 && sticker.localPath != null) {
            FileUtils.deleteDir(new File(sticker.localPath));
        }
        showEmptyIfNeeded();
    }
}
