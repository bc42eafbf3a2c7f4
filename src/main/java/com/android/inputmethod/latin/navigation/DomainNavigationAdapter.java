package com.android.inputmethod.latin.navigation;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.drag.DragBitmapView;
import com.bralerix.inputmethod.keyboard.drag.DragDeleteManager;
import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteListener;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.DomainIcon;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.BitmapTinter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows navigation bar domains. The first item of the last list passed to setItems decides
 * isDefaultSelection.
 */
public class DomainNavigationAdapter extends BaseNavigationAdapter<RecyclerView.ViewHolder> {
    protected List<NavigationItem> items = new ArrayList<>();
    protected NavigationItem firstItem;

    public DomainNavigationAdapter(SearchSuggestionView.GoodsListener itemListener,
                                   SearchSuggestionView navigationListener) {
        super(itemListener, navigationListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NavigationItem item = items.get(position);
        final DomainViewHolder holder = (DomainViewHolder) viewHolder;
        holder.titleView.setText(item.title);
        holder.itemView.setVisibility(View.VISIBLE);

        // Cancels any earlier load and shows the placeholder, so a recycled row never shows the
        // previous item's icon while the new request runs.
        Glide.clear(holder.iconView);
        holder.iconView.setImageResource(R.color.fw);
        if (holder.itemView.getTag() instanceof Call) {
            ((Call) holder.itemView.getTag()).cancel();
        }
        // The call is kept in the view tag so it can be cancelled when the holder is passed to the
        // override below.
        Call<ResultData<DomainIcon>> call = RequestManager.getInstance().getApi().getDomainIcon(item.url);
        holder.itemView.setTag(call);

        if (TextUtils.isEmpty(item.linkUrl)) {
            holder.linkIconView.setVisibility(View.GONE);
        } else {
            holder.linkIconView.setVisibility(View.VISIBLE);
        }

        // On failure or an empty body the placeholder stays.
        call.enqueue(new Callback<ResultData<DomainIcon>>() {
            @Override
            public void onResponse(Call<ResultData<DomainIcon>> call, Response<ResultData<DomainIcon>> response) {
                if (response != null && response.body() != null &&
                        response.body().data != null && response.body().data.iconurl != null) {
                    Glide.with(holder.iconView.getContext())
                            .load(response.body().data.iconurl)
                            .placeholder(R.color.fw)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(holder.iconView);
                }
            }

            @Override
            public void onFailure(Call<ResultData<DomainIcon>> call, Throwable t) {

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.Extra extra = Analytics.newExtra();
                NavigationManager.addCommonParams(extra);
                extra.putExtra("id", String.valueOf(item.id));

                // linkUrl wins over url for both the reported event and the committed text.
                String url = TextUtils.isEmpty(item.linkUrl) ? item.url : item.linkUrl;
                extra.putExtra("url", url);

                // Only kinds 14 to 17 report a "kind". Other kinds send the event without one.
                switch (item.kind) {
                    case NavigationItem.KIND_GROUP:
                        extra.putExtra("kind", "group_domain");
                        break;
                    case NavigationItem.KIND_DOMAIN:
                        extra.putExtra("kind", "domain");
                        break;
                    case NavigationItem.KIND_DEFAULT:
                        extra.putExtra("kind", "default");
                        break;
                    case NavigationItem.KIND_DEFAULT_FIXED:
                        extra.putExtra("kind", "default_fixed");
                        break;
                    default:
                        break;
                }

                extra.putExtra("type", item.type);
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_navigation",
                        "navigation_bar_click", "item", extra);
                if (itemListener != null) {
                    itemListener.onGoodsSelected(item);
                }

                // Commits the chosen url and then sends key code 10 as a full key stroke.
                if (keyboard != null) {
                    LatinIME.instance.commitText(url);
                    highlightPosition(10);
                }
            }
        });
    }

    /**
     * The list must not be null. firstItem comes from the argument, which matches items[0] after
     * the copy.
     */
    public synchronized void setItems(List<NavigationItem> items) {
        this.items.clear();
        this.items.addAll(items);

        if (this.items.size() > 0) {
            firstItem = items.get(0);
        } else {
            firstItem = null;
        }


        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DomainViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.f1, parent, false));
    }

    /**
     * True when there are no items or the first item has kind 16 or 17, the kinds reported as
     * "default" and "default_fixed".
     */
    protected boolean isDefaultSelection() {
        return firstItem == null || firstItem.kind == NavigationItem.KIND_DEFAULT
                || firstItem.kind == NavigationItem.KIND_DEFAULT_FIXED;
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // Cancels this row's pending icon request so a late response does not start a load into a
        // reused view.
        super.onViewRecycled(holder);

        DomainViewHolder domainHolder = (DomainViewHolder) holder;
        if (domainHolder.itemView.getTag() != null) {
            ((Call) domainHolder.itemView.getTag()).cancel();
        }
    }

    class DomainViewHolder extends RecyclerView.ViewHolder implements
            View.OnLongClickListener, View.OnTouchListener {

        public View itemView;
        public ImageView iconView;
        public TextView titleView;
        public ImageView linkIconView;

        public DomainViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.qx);
            linkIconView = (ImageView) itemView.findViewById(R.id.qz);
            titleView = (TextView) itemView.findViewById(R.id.qy);
            this.itemView.setOnLongClickListener(this);
            this.itemView.setOnTouchListener(this);
        }

        @Override
        public boolean onLongClick(final View v) {
            Bitmap snapShot = BitmapTinter.captureView(v.getContext(), (ViewGroup) v);
            v.setVisibility(View.INVISIBLE);
            DragDeleteManager.getInstance().show(new DragBitmapView(null, snapShot),
                    new DragDeleteListener() {
                        @Override
                        public void onResume() {
                            v.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPause() {
                            v.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onDismiss() {
                            // pos is used directly as an index into items and reported as
                            // "position".
                            int pos = getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                return;
                            }
                            NavigationItem item = items.get(pos);
                            if (item == null) {
                                return;
                            }

                            if (itemListener != null) {
                                itemListener.onGoodsDeselected(item);
                            }

                            Analytics.Extra extra = Analytics.newExtra();
                            NavigationManager.addCommonParams(extra);
                            extra.putExtra("position", String.valueOf(pos));
                            extra.putExtra("domain", item.url);
                            StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_navigation",
                                    "navigation_delete", "item", extra);

                            // The item is removed from items before the adapter notifications
                            // below, so they see the new count.
                            items.remove(pos);
                            DomainNavigationAdapter.this.notifyItemRemoved(pos);
                            DomainNavigationAdapter.this.notifyItemRangeChanged(pos, DomainNavigationAdapter.this.getItemCount());
                        }
                    },
                    navigationListener);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches go to the navigation listener's touchDelegate when one is set. Otherwise
            // they are not consumed, so click and long click still fire.
            return navigationListener.touchDelegate != null ?
                    navigationListener.touchDelegate.onTouch(v, event) : false;
        }
    }
}
