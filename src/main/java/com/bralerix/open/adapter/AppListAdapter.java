/*
 * Backs RecyclerView lists of ThirdPartyAppInfo. It keeps its own copy of the app list, builds two
 * built-in entries (settings and more) from string and drawable resources, and binds icons and
 * new-message badges for subclasses. Each click handler wired by attachClickListener looks up the
 * tapped row through getAppInfo, tells the OnAppClickListener, may post a click EventLog to the
 * Handler, and then calls onAfterClick. Subclasses choose whether a click is logged through
 * shouldLogClick, and they supply the header count, the span lookup and the item decoration.
 */
package com.bralerix.open.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.open.EventLog;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base {@link RecyclerView.Adapter} for lists of third-party apps.
 * Also provides the built-in settings and more entries.
 */
public abstract class AppListAdapter extends RecyclerView.Adapter {
    /**
     * setApps fills this list by copying the caller's elements into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    List<ThirdPartyAppInfo> apps;
    protected Context context;
    protected ThirdPartyAppInfo settingsApp;
    protected ThirdPartyAppInfo moreApp;
    protected Handler handler;

    AppListAdapter(Context context, List<ThirdPartyAppInfo> apps, Handler handler) {
        this.context = context;
        this.handler = handler;
        Resources r = this.context.getResources();
        settingsApp = new ThirdPartyAppInfo("native.settings",
                this.context.getString(R.string.gm),
                R.drawable.rg,
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        r.getResourcePackageName(R.mipmap.l) + '/' +
                        r.getResourceTypeName(R.mipmap.l) + '/' +
                        r.getResourceEntryName(R.mipmap.l)).toString());
        settingsApp.setIsNoHistory(true);
        settingsApp.setCategory("Utility");
        settingsApp.setSummaryDescription(this.context.getString(R.string.gn));
        
        moreApp = new ThirdPartyAppInfo("native.more",
                this.context.getString(R.string.gl),
                R.drawable.rr,
                null);
        moreApp.setIsNoHistory(true);
        
        // Called last, so an override such as GridAppAdapter.setApps already sees settingsApp and
        // moreApp assigned, even though it runs during base construction.
        setApps(apps);
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    protected void setItemVisibility(View item, ThirdPartyAppInfo app) {
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
        if (OpenPlatformUtils.hasNewMessage(app)) {
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    protected void loadIcon(ImageView icon, ThirdPartyAppInfo app) {
        if (app.isNative()) {
            // For native entries the icon URL field holds a resource id as a decimal string, which
            // is parsed here; a non-numeric value would throw NumberFormatException.
            icon.setImageResource(Integer.parseInt(app.getAppIconUrl()));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Remote icons load through Glide with color b1 as both the placeholder and the error
            // image.
            Glide.with(context)
                    .load(app.getAppIconUrl())
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.color.b1)
                    .error(R.color.b1)
                    .into(icon);
        }
    }

    OnAppClickListener listener;

    public interface OnAppClickListener {
        void onAppClick(ThirdPartyAppInfo app);
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void setApps(List<ThirdPartyAppInfo> apps) {
        // After the first call the same list instance is reused and cleared instead of replaced.
        if (this.apps == null) {
            this.apps = new ArrayList<>();
        } else {
            this.apps.clear();
        }
        if (apps != null) {
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }
    }

    public abstract int getHeaderCount();

    public abstract GridLayoutManager.SpanSizeLookup getSpanSizeLookup();

    public ThirdPartyAppInfo getAppInfo(int index) {
        // Returns null for any index outside 0..size-1, which includes RecyclerView.NO_POSITION
        // (-1) for a holder whose position is unknown, so such a click is ignored.
        return index >= 0 && index < apps.size() ? apps.get(index) : null;
    }

    protected void attachClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so a row that has moved
                    // since binding still resolves to its current app.
                    int pos = holder.getAdapterPosition();
                    ThirdPartyAppInfo app = getAppInfo(pos);
                    if (app != null) {
                        listener.onAppClick(app);
                        // Logging happens only after the listener has run, and only when the
                        // subclass allows it; the EventLog is sent as message 13.
                        if (shouldLogClick(holder)) {
                            handler.obtainMessage(13, new EventLog("spotclick", "click")
                                    .setContentId(app.getAppName())
                                    .setAppId(app.getId()))
                                    .sendToTarget();
                        }
                    }
                }
                // Runs on every click, even when there is no listener or no app at that position.
                onAfterClick(holder);
            }
        });
    }

    protected boolean shouldLogClick(RecyclerView.ViewHolder holder) {
        // By default no click is logged.
        return false;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    protected void onAfterClick(RecyclerView.ViewHolder holder) {
    }
}
