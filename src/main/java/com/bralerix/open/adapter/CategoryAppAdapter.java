/*
 * Lists every app from OpenPlatformUtils.loadAppInfos(false), grouped under category headers, with
 * a toggle icon that shows whether the app is in the favorite list. Grouping and position mapping
 * are handed to an anonymous SectionAdapter, and this adapter's count, view type, holder creation
 * and binding all forward to it. Tapping a row flips the app's id in the enabled ids of
 * OpPlatformPrefs, clears the OpenPlatformUtils cache, sends message 12 to the Handler, and
 * rebinds that row so its icon can change.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.open.adapter.SectionAdapter.Section;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThirdPartyAppInfo> apps;
    private Context context;
    private SectionAdapter<ThirdPartyAppInfo> sections;
    private Handler handler;

    public CategoryAppAdapter(Context context, Handler handler) {
        this.apps = OpenPlatformUtils.loadAppInfos(false);
        this.context = context;
        this.handler = handler;
        // Must run after apps and context are set, because loadCategories reads apps and the
        // SectionAdapter is built with context.
        initSections();
    }

    private class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;

        CategoryHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.nd);
            divider = itemView.findViewById(R.id.ne);
            // Category headers never show their divider here.
            divider.setVisibility(View.GONE);
        }
    }

    private class CategoryAppViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon;
        TextView title;
        TextView summary;
        ImageView toggleIcon;
        OpPlatformPrefs favoritesStore;

        CategoryAppViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.n8);
            // With offset = 4dp the card gets 8dp on the left, 0 on top, 4dp on the right and 8dp
            // at the bottom.
            int offset = DensityUtils.dpToPx(context, 4);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) card.getLayoutParams();
            lp.setMargins(offset * 2, 0, offset, offset * 2);
            card.setLayoutParams(lp);
            card.setCardBackgroundColor(itemView.getResources().getColor(R.color.jm));
            icon = (ImageView) itemView.findViewById(R.id.n9);
            title = (TextView) itemView.findViewById(R.id.mh);
            summary = (TextView) itemView.findViewById(R.id.na);
            toggleIcon = (ImageView) itemView.findViewById(R.id.nf);
            favoritesStore = OpPlatformPrefs.getInstance();
        }

        private void loadIcon(ImageView imageView, ThirdPartyAppInfo app) {
            if (app.isNative()) {
                imageView.setImageResource(Integer.parseInt(app.getAppIconUrl()));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                Glide.with(context)
                        .load(app.getAppIconUrl())
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.color.b1)
                        .error(R.color.b1)
                        .into(imageView);
            }
        }

        private void bindApp(final ThirdPartyAppInfo app) {
            loadIcon(icon, app);

            summary.setVisibility(View.GONE);

            // Chooses the icon from membership in OpenPlatformUtils.getAppList(), not from the
            // stored id list directly.
            updateToggleIcon(app);

            summary.setText(app.getSummaryDescription());
            summary.setVisibility(View.VISIBLE);

            title.setText(app.getAppName());
            title.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order of steps: the stored ids change first, then the cache is cleared, then
                    // the Handler gets message 12, and only afterwards is the row rebound.
                    toggleFavorite(app);
                    OpenPlatformUtils.clearCache();
                    handler.sendMessage(handler.obtainMessage(12));
                    // Posting defers notifyItemChanged until after the click is handled, and
                    // getAdapterPosition is read when the runnable runs, so it names the row's
                    // position at that moment.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            CategoryAppAdapter.this.notifyItemChanged(CategoryAppViewHolder.this.getAdapterPosition());
                        }
                    });
                }
            });
        }

        private boolean isFavorite(ThirdPartyAppInfo app) {
            // contains relies on ThirdPartyAppInfo equality, so a favorite is any app equal to an
            // element of getAppList().
            return OpenPlatformUtils.getAppList().contains(app);
        }

        private void toggleFavorite(ThirdPartyAppInfo app) {
            String appId = app.getId();
            List<String> appIds = favoritesStore.getEnabledAppIds();
            // The list returned by getEnabledAppIds is edited and then saved back whole; since
            // appId is a String, remove(Object) drops its first occurrence rather than an index.
            if (appIds.contains(appId)) {
                appIds.remove(appId);
                favoritesStore.saveEnabledAppIds(appIds);
            } else {
                appIds.add(appId);
                favoritesStore.saveEnabledAppIds(appIds);
            }
        }

        private void updateToggleIcon(ThirdPartyAppInfo app) {
            if (isFavorite(app)) {
                // k is shown for a favorite and j otherwise.
                toggleIcon.setImageResource(R.mipmap.k);
            } else {
                toggleIcon.setImageResource(R.mipmap.j);
            }
        }
    }

    private class CategorySection implements Section<ThirdPartyAppInfo> {
        private String category;

        private List<ThirdPartyAppInfo> apps = new ArrayList<>();

        @Override
        public List<ThirdPartyAppInfo> getItems() {
            return apps;
        }

        void addApp(ThirdPartyAppInfo app) {
            apps.add(app);
        }
    }

    /**
     * Groups apps by getCategory in order of first appearance. For example, categories [Utility,
     * Game, Utility] give a Utility section with apps one and three, then a Game section with app
     * two. If apps is null, no sections are ever set and the item count stays 0.
     */
    private void loadCategories() {
        if (apps != null) {
            List<Section<ThirdPartyAppInfo>> sectionList = new ArrayList<>();
            Map<String, CategorySection> sectionMap = new HashMap<>();
            for (ThirdPartyAppInfo app : apps) {
                String category = app.getCategory();
                // A HashMap accepts a null key, so all apps with a null category share one
                // section.
                CategorySection section = sectionMap.get(category);
                if (section == null) {
                    section = new CategorySection();
                    section.category = category;
                    sectionMap.put(category, section);
                    // sectionList keeps first-appearance order, while the map only finds an
                    // existing section.
                    sectionList.add(section);
                }
                section.addApp(app);
            }

            sections.setSections(sectionList);
        }
    }

    private void initSections() {
        sections = new SectionAdapter<ThirdPartyAppInfo>(context) {
            @Override
            protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
                View card = LayoutInflater.from(getContext())
                        .inflate(R.layout.cz, parent, false);
                return new CategoryHeaderViewHolder(card);
            }

            @Override
            protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
                View card = LayoutInflater.from(getContext())
                        .inflate(R.layout.d2, parent, false);
                return new CategoryAppViewHolder(card);
            }

            @Override
            protected void bindHeader(RecyclerView.ViewHolder holder, Section<ThirdPartyAppInfo> section) {
                CategoryHeaderViewHolder viewHolder = (CategoryHeaderViewHolder) holder;
                CategorySection categorySection = (CategorySection)section;
                // The header shows the raw category string.
                viewHolder.titleView.setText(categorySection.category);
            }

            @Override
            protected void bindItem(RecyclerView.ViewHolder holder, Section<ThirdPartyAppInfo> section, ThirdPartyAppInfo item) {
                CategoryAppViewHolder viewHolder = (CategoryAppViewHolder) holder;
                viewHolder.bindApp(item);
            }
        };

        loadCategories();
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
