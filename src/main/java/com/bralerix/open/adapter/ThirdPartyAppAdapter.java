/*
 * Lists third-party apps with a Glide-loaded icon, the app name, and an on or off status text read
 * from OpPlatformPrefs by app id. The context is taken from the parent in the first
 * onCreateViewHolder call, and binding uses it for Glide and for the status strings. A click
 * passes the app at the holder's click-time position to the listener given in the constructor.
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
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.List;

public class ThirdPartyAppAdapter extends RecyclerView.Adapter<ThirdPartyAppAdapter.AppViewHolder> {

    private List<ThirdPartyAppInfo> apps;
    private OnAppClickListener listener;
    /**
     * Not a constructor argument; it is captured in onCreateViewHolder and kept from then on.
     */
    private Context context;

    public ThirdPartyAppAdapter(List<ThirdPartyAppInfo> apps, OnAppClickListener listener) {
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d4, parent, false);
        AppViewHolder holder = new AppViewHolder(view);
        // Only the first parent's context is stored; later calls leave it as it is.
        if (context == null) {
            context = parent.getContext();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        Glide.with(context)
                .load(apps.get(position).getAppIconUrl())
                .placeholder(R.color.b1)
                .error(R.color.b1)
                .into(holder.icon);

        holder.nameView.setText(apps.get(position).getAppName());
        // The flag is read from preferences on each bind, so a changed on/off state shows once the
        // row is bound again; on shows string g6 and off shows g5.
        boolean appOn = OpPlatformPrefs.getInstance().isAppOn(apps.get(position).getId());
        holder.statusView.setText(appOn ? context.getString(R.string.g6)
                                              : context.getString(R.string.g5));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from the constructor must be non-null. The item is looked up
                // through holder.getAdapterPosition() when clicked, not from the bind-time position.
                listener.onAppClick(apps.get(holder.getAdapterPosition()));
            }
        });
    }

    public interface OnAppClickListener {
        void onAppClick(ThirdPartyAppInfo info);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameView;
        public TextView statusView;
        public View rootView;

        public AppViewHolder(View itemView) {
            super(itemView);
            // The whole row view is kept as rootView, so the entire row is the click target.
            this.rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.nk);
            nameView = (TextView) itemView.findViewById(R.id.nj);
            statusView = (TextView) itemView.findViewById(R.id.nl);
        }
    }

}
