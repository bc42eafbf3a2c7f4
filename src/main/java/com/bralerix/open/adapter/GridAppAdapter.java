/*
 * Shows apps as cards with an icon, a banner image and a new-message badge, and keeps the built-in
 * settings entry at the end of the list. Clicks go through AppListAdapter.attachClickListener. A
 * click is logged only while the card's badge is showing, and onAfterClick then hides the badge.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.util.DensityUtils;

import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that displays app cards.
 * The settings entry is always appended to the list.
 */
public class GridAppAdapter extends AppListAdapter {
    
    public GridAppAdapter(Context context, List<ThirdPartyAppInfo> apps, Handler handler) {
        super(context, apps, handler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        ThirdPartyAppInfo app = apps.get(position);
        loadIcon(viewHolder.icon, app);
        
        // Banners load through Glide without a placeholder or error image.
        Glide.with(context)
                .load(app.getAppShowUrl())
                .into(viewHolder.banner);
        
        viewHolder.label.setVisibility(View.GONE);
        setItemVisibility(viewHolder.badge, app);

        // Attached on every bind, which replaces whatever listener the recycled view carried
        // before.
        attachClickListener(viewHolder);
    }

    @Override
    public void setApps(List<ThirdPartyAppInfo> apps) {
        super.setApps(apps);
        // The base setApps has just refilled the list from the argument, so this skips only when
        // the caller's list already holds an element equal to settingsApp; otherwise settings is
        // appended last. It also runs once during the base constructor.
        if (!this.apps.contains(settingsApp)) {
            this.apps.add(settingsApp);
        }
    }

    @Override
    public int getHeaderCount() {
        // Read by getItemDecoration, so the first two positions get the top inset.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.cw, parent, false);

        return new CardViewHolder(card);
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // The default lookup gives every item one span.
        return new GridLayoutManager.DefaultSpanSizeLookup();
    }

    @Override
    protected boolean shouldLogClick(RecyclerView.ViewHolder holder) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        // This is read before onAfterClick hides the badge, because attachClickListener calls
        // shouldLogClick first; so only a click on a badged card is logged.
        return viewHolder.badge.getVisibility() == View.VISIBLE;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            // Converted once per decoration instance, giving 8dp in pixels.
            int offset = DensityUtils.dpToPx(context, 8);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 and 1 get an 8dp top inset; all other items get no offset.
                if (parent.getChildAdapterPosition(view) < getHeaderCount()) {
                    outRect.set(0, offset, 0, 0);
                }
            }
        };
    }

    @Override
    protected void onAfterClick(RecyclerView.ViewHolder holder) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        viewHolder.badge.setVisibility(View.GONE);
    }
    
    class CardViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView icon;
        public ImageView banner;
        public ImageView badge;
        public TextView title;
        public TextView label;

        public CardViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.n8);
            int offset = DensityUtils.dpToPx(context, 4);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) card.getLayoutParams();
            // With offset = 4dp the card gets 4dp on the left and right, 0 on top and 8dp at the
            // bottom.
            lp.setMargins(offset, 0, offset, offset * 2);
            card.setLayoutParams(lp);
            card.setCardBackgroundColor(itemView.getResources().getColor(R.color.jm));
            
            icon = (ImageView) itemView.findViewById(R.id.n9);
            banner = (ImageView) itemView.findViewById(R.id.n_);
            badge = (ImageView) itemView.findViewById(R.id.nb);
            title = (TextView) itemView.findViewById(R.id.mh);
            label = (TextView) itemView.findViewById(R.id.na);
        }
    }
}
