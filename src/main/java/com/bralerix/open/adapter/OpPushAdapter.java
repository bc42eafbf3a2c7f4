/*
 * Renders push items as rows with a Glide-loaded preview, a title colored by read state, a time,
 * an app name looked up by app id, and a badge for type 1. Read state comes from the shared
 * OpPushPrefs instance when the row is bound, so a changed flag shows only after the row is bound
 * again. A click hands the item to the listener and then posts a refresh of that row. setItems
 * swaps the whole list and redraws every row.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.OpPushItem;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.List;

public class OpPushAdapter extends RecyclerView.Adapter<OpPushAdapter.PushViewHolder> {

    private List<OpPushItem> items;
    private Context context;
    /**
     * Shared instance; its read flags decide the title color at bind time.
     */
    private OpPushPrefs pushPrefs;

    private OpPushClickListener listener;

    public OpPushAdapter(Context context, List<OpPushItem> items) {
        this.context = context;
        this.items = items;
        this.pushPrefs = OpPushPrefs.getInstance();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d3, parent, false);
        return new PushViewHolder(view);
    }

    public void setListener(OpPushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final PushViewHolder holder, int position) {

        final OpPushItem item = items.get(position);
        // Loading into the same ImageView replaces any earlier Glide request on it, so a recycled
        // row does not receive the previous item's image. The same color resource fills the view
        // while loading and after a failure.
        Glide.with(context)
                .load(item.getPreviewUrl())
                .placeholder(R.color.b1)
                .error(R.color.b1)
                .into(holder.icon);

        // Both branches set a color, so a recycled row never keeps the previous item's title
        // color.
        if (pushPrefs.isRead(item.getId())) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gl));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.jf));
        }

        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(item.getTimeString());

        final ThirdPartyAppInfo thirdPartyAppInfo = OpenPlatformUtils.findAppInfo(item
                .getAppId());
        // appNameView shows the app name when the app id resolves to a known app, else is cleared.
        if(thirdPartyAppInfo != null){
            holder.appNameView.setText(thirdPartyAppInfo.getAppName());
        } else {
            holder.appNameView.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click does nothing, not even the refresh.
                if (listener != null) {
                    listener.onPushClick(item);
                    // Posting defers the refresh until after this click handling returns, so
                    // whatever the listener changed is in place when onBindViewHolder reads
                    // OpPushPrefs again. The position is read when the runnable runs, not when the
                    // click happened.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    });
                }
            }
        });
        // Type 1 shows the badge and any other type hides it, which also resets recycled rows.
        holder.typeBadge.setVisibility(item.getType() == 1 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged() follows the change.
     */
    public void setItems(List<OpPushItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OpPushClickListener {
        void onPushClick(OpPushItem item);
    }

    /**
     * All child views are looked up once here, so binding only sets their content.
     */
    class PushViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView titleView;
        public TextView appNameView;
        public ImageView overlayView;
        public TextView timeView;
        public ImageView typeBadge;

        public PushViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.j1);
            titleView = (TextView) itemView.findViewById(R.id.nd);
            timeView = (TextView) itemView.findViewById(R.id.nh);
            overlayView = (ImageView) itemView.findViewById(R.id.ni);
            appNameView = (TextView) itemView.findViewById(R.id.nj);
            typeBadge = (ImageView) itemView.findViewById(R.id.ng);
        }
    }
}
