/*
 * Shows resolved activities (ResolveInfo) as rows of icon plus label, with one extra marker entry
 * that shows a bundled icon and string instead. onCreateViewHolder inflates each row once, finds
 * its views, sets the label margin and hides the spacer. onBindViewHolder only fills the icon and
 * label and sets the click handler. A click passes the item at the holder's position at click time
 * to a listener that can be set or replaced at any time.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.util.DensityUtils;

import java.util.List;

public class AppResolveAdapter extends RecyclerView.Adapter {

    // Marker entry shown with the built-in icon and label instead of a resolved app.
    public static final ResolveInfo PLACEHOLDER_INFO = new ResolveInfo();

    /**
     * Held as given, not copied; a null list makes the adapter report zero rows.
     */
    private List<ResolveInfo> items;
    private Context context;
    private ResolveClickListener listener;
    /**
     * Taken from the constructor's context and used at bind time to load each entry's icon and
     * label.
     */
    private PackageManager packageManager;

    public AppResolveAdapter(List<ResolveInfo> items, Context context) {
        this.items = items;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ResolveInfo info = items.get(position);
        final ResolveViewHolder viewHolder = (ResolveViewHolder) holder;

        // The comparison is by reference, so only the PLACEHOLDER_INFO instance takes the built-in
        // branch; any other ResolveInfo, even an empty one, goes through loadIcon and loadLabel.
        if (info != PLACEHOLDER_INFO) {
            viewHolder.iconView.setImageDrawable(info.loadIcon(packageManager));
            viewHolder.labelView.setText(info.loadLabel(packageManager));
        } else {
            viewHolder.iconView.setImageResource(R.drawable.fe);
            viewHolder.labelView.setText(R.string.mo);
        }

        // A new click handler is set on every bind, replacing the one from whatever position this
        // recycled holder showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = viewHolder.getAdapterPosition();
                // Guards against a value from holder.getAdapterPosition() that is negative or past the end of the
                // current list.
                if (pos > -1 && pos < getItemCount()) {
                    if (listener != null) {
                        // The list is read again at the click-time position instead of using the
                        // captured info.
                        listener.onResolveClick(items.get(pos));
                    }
                }
            }
        });

    }

    /**
     * A null listener turns clicks into no-ops.
     */
    public void setListener(ResolveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cy, parent, false);
        ResolveViewHolder holder = new ResolveViewHolder(view);
        holder.iconView = (ImageView) view.findViewById(R.id.iy);
        holder.labelView = (TextView) view.findViewById(R.id.mh);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.labelView
                .getLayoutParams();
        // 3 dp is converted to pixels for the device density; the cast requires the label's parent
        // to be a LinearLayout.
        params.bottomMargin = DensityUtils.dpToPx(context, 3.0F);
        holder.labelView.setLayoutParams(params);
        holder.spacerView = view.findViewById(R.id.nb);
        // GONE makes the spacer take no space; binding never changes this, so it is done once per
        // holder.
        holder.spacerView.setVisibility(View.GONE);
        return holder;
    }

    /**
     * Its fields are filled in by onCreateViewHolder, not by its constructor.
     */
    private class ResolveViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView labelView;
        View spacerView;

        ResolveViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ResolveClickListener {

        void onResolveClick(ResolveInfo info);

    }
}
