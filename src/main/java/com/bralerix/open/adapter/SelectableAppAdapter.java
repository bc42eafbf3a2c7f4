/*
 * Lets the user add apps to or remove them from the favorite list. Favorites sit in a white
 * highlighted section that comes first, and the rest follow in a transparent section, each under
 * its own header. Section building and position mapping are handed to an anonymous SectionAdapter,
 * and this adapter forwards count, view type, holder creation and binding to it. Tapping a row's
 * heart flips the app's id in OpPlatformPrefs, clears the OpenPlatformUtils cache, and sends
 * message 12 plus an EventLog as message 13 to the Handler. It then rebuilds both sections with
 * loadApps and redraws the whole list, so the app moves to the other section.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.open.EventLog;
import com.bralerix.open.adapter.SectionAdapter.Section;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectableAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThirdPartyAppInfo> apps;
    private SectionAdapter<ThirdPartyAppInfo> sections;
    private Context context;
    private Handler handler;

    public SelectableAppAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // initSections creates the SectionAdapter before it calls loadApps, which needs it; apps
        // is assigned only inside loadApps.
        initSections();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.nd);
            // Headers use text color gd and never show their divider.
            titleView.setTextColor(context.getResources().getColor(R.color.gd));
            divider = itemView.findViewById(R.id.ne);
            divider.setVisibility(View.GONE);
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * In the highlighted section the app with this id gets a dimmed heart and no click
         * listener, so it cannot be removed from favorites through this row.
         */
        final String fixedAppId = "u36JZo0mbS";
        TextView title;
        TextView summary;
        ImageView toggleIcon;
        View clickArea;
        OpPlatformPrefs favoritesStore;

        AppViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mh);
            summary = (TextView) itemView.findViewById(R.id.na);
            toggleIcon = (ImageView) itemView.findViewById(R.id.nf);
            clickArea = itemView.findViewById(R.id.ik);
            favoritesStore = OpPlatformPrefs.getInstance();
        }

        private Drawable tintDrawable(Drawable drawable, int colorId) {
            // The drawable is wrapped first so DrawableCompat can apply the tint on older platform
            // versions too.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, context.getResources().getColor(colorId));
            return drawable;
        }

        private void toggleFavorite(ThirdPartyAppInfo app) {
            String appId = app.getId();
            List<String> appIds = favoritesStore.getEnabledAppIds();
            // The stored id list is edited and saved back; remove(Object) applies because appId is
            // a String.
            if (appIds.contains(appId)) {
                appIds.remove(appId);
                favoritesStore.saveEnabledAppIds(appIds);
            } else {
                appIds.add(appId);
                favoritesStore.saveEnabledAppIds(appIds);
            }
        }

        private void bindApp(final ThirdPartyAppInfo app, boolean highlighted) {
            // Each branch sets the background, icon, alpha and listener, because a recycled holder
            // view keeps these from its previous bind.
            if (highlighted) {
                itemView.setBackgroundColor(Color.WHITE);
                Drawable icHeart = context.getResources().getDrawable(R.drawable.rj);
                toggleIcon.setImageDrawable(tintDrawable(icHeart, R.color.jb));
                if (fixedAppId.equals(app.getId())) {
                    toggleIcon.setAlpha(0.26f);
                    // The listener is cleared explicitly so one left from an earlier bind of this
                    // recycled view cannot fire.
                    toggleIcon.setOnClickListener(null);
                } else {
                    toggleIcon.setAlpha(0.5f);
                    toggleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFavorite(app);
                            OpenPlatformUtils.clearCache();
                            handler.sendMessage(handler.obtainMessage(12));
                            // A click from the highlighted section logs ison "0".
                            EventLog event = new EventLog("set", "click")
                                    .setContentId(app.getAppName())
                                    .setAppId(app.getId())
                                    .setIson("0");
                            handler.obtainMessage(13, event).sendToTarget();
                            // Deferred until after the click; loadApps regroups every app by the
                            // new favorite state before the full refresh.
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadApps();
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
                Drawable icHeart = context.getResources().getDrawable(R.drawable.ri);
                toggleIcon.setImageDrawable(tintDrawable(icHeart, R.color.gd));
                // Alpha goes back to 1 because the same view may have been dimmed to 0.5 or 0.26
                // in the highlighted section.
                toggleIcon.setAlpha(1.0f);
                toggleIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFavorite(app);
                        OpenPlatformUtils.clearCache();
                        handler.sendMessage(handler.obtainMessage(12));
                        // A click from the other section logs ison "1".
                        EventLog event = new EventLog("set", "click")
                                .setContentId(app.getAppName())
                                .setAppId(app.getId())
                                .setIson("1");
                        handler.obtainMessage(13, event).sendToTarget();
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadApps();
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            summary.setText(app.getSummaryDescription());
            summary.setVisibility(View.VISIBLE);

            title.setText(app.getAppName());
            title.setVisibility(View.VISIBLE);

            // Setting any listener, even an empty one, makes clickArea clickable, so taps landing
            // on it are taken and do nothing.
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private boolean isFavorite(ThirdPartyAppInfo app) {
        // A favorite is any app equal to an element of OpenPlatformUtils.getAppList().
        return OpenPlatformUtils.getAppList().contains(app);
    }

    private class AppSection implements Section<ThirdPartyAppInfo> {
        String title;
        boolean highlighted;
        List<ThirdPartyAppInfo> apps = new ArrayList<>();

        @Override
        public List<ThirdPartyAppInfo> getItems() {
            return apps;
        }

        void addApp(ThirdPartyAppInfo app) {
            apps.add(app);
        }
    }

    /**
     * Example: apps [A, B, C] with only B a favorite give items [favorites header, B, others
     * header, A, C]. Binding position 3 (A) walks back to the header at position 2, so A is drawn
     * unhighlighted. A null result from loadAppInfos leaves the previous sections in place.
     */
    private void loadApps() {
        apps = OpenPlatformUtils.loadAppInfos(false);
        if (apps != null) {
            List<Section<ThirdPartyAppInfo>> sectionList = new ArrayList<>();
            Map<String, AppSection> sectionMap = new HashMap<>();
            String highlightedTitle = context.getString(R.string.mk);
            String otherTitle = context.getString(R.string.ml);

            AppSection highlighted = new AppSection();
            highlighted.title = highlightedTitle;
            highlighted.highlighted = true;
            sectionMap.put(highlightedTitle, highlighted);

            AppSection unhighlighted = new AppSection();
            unhighlighted.title = otherTitle;
            unhighlighted.highlighted = false;
            sectionMap.put(otherTitle, unhighlighted);

            // Each app lands in exactly one of the two sections.
            for (ThirdPartyAppInfo app : apps) {
                if (isFavorite(app)) {
                    highlighted.addApp(app);
                } else {
                    unhighlighted.addApp(app);
                }
            }

            // The order is fixed with favorites first. Both headers are always listed, even when a
            // section is empty, because setSections adds every section's header.
            sectionList.add(highlighted);
            sectionList.add(unhighlighted);
            sections.setSections(sectionList);
        }
    }

    private void initSections() {
        sections = new SectionAdapter<ThirdPartyAppInfo>(context) {
            @Override
            protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
                View card = LayoutInflater.from(getContext())
                        .inflate(R.layout.cz, parent, false);
                return new HeaderViewHolder(card);
            }

            @Override
            protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
                View card = LayoutInflater.from(getContext())
                        .inflate(R.layout.d0, parent, false);
                return new AppViewHolder(card);
            }

            @Override
            protected void bindHeader(RecyclerView.ViewHolder holder, Section<ThirdPartyAppInfo> section) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                AppSection appSection = (AppSection)section;
                viewHolder.titleView.setText(appSection.title);
                // The header background matches the item background of its section: white when
                // highlighted, transparent otherwise.
                viewHolder.itemView.setBackgroundColor(
                        appSection.highlighted ? Color.WHITE : Color.TRANSPARENT);
            }

            @Override
            protected void bindItem(RecyclerView.ViewHolder holder, Section<ThirdPartyAppInfo> section, ThirdPartyAppInfo item) {
                AppViewHolder viewHolder = (AppViewHolder) holder;
                // The section comes from walking back to the nearest header; if none is found it
                // is null, the instanceof check fails and the row is left unbound.
                if (section instanceof AppSection) {
                    viewHolder.bindApp(item, ((AppSection) section).highlighted);
                }
            }
        };

        // Builds the initial sections once the SectionAdapter exists.
        loadApps();
    }

    @Override
    public int getItemCount() {
        return sections.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        sections.onBindViewHolder(viewHolder, pos);
    }

    @Override
    public int getItemViewType(int position) {
        return sections.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return sections.onCreateViewHolder(parent, viewType);
    }
}
