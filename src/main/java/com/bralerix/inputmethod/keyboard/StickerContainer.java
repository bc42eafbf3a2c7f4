package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker container shown in the keys' place (KeyboardSwitcher.showStickerPanel): a tab row
 * with the way back to the keys, the recommended groups (StickerRecommendView, whose last prompt
 * leads to the sticker store) and one tab per group the user added (StickerPanel), over the page
 * of the selected tab. A group added from the recommendations gets its tab at once.
 */
public class StickerContainer extends KeyboardContainer
        implements Sticker2Manager.GroupsLoadListener, Sticker2Manager.GroupSaveListener {
    private final LinearLayout tabs;
    private final FrameLayout page;
    private List<Sticker2.StickerGroup> groups = new ArrayList<>();
    /** The selected group's key, or null for the recommendations. */
    private String selectedKey;

    public StickerContainer(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabScroller = new HorizontalScrollView(context);
        tabScroller.setBackgroundResource(R.color.sticker2_tab);
        tabs = new LinearLayout(context);
        tabScroller.addView(tabs);
        column.addView(tabScroller, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        page = new FrameLayout(context);
        column.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Reads the added groups each time the container is shown. */
    @Override
    public void onShow() {
        super.onShow();
        new Sticker2Manager.LoadGroupsTask(getContext().getApplicationContext(), this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onGroupsLoaded(Sticker2Manager.LoadGroupsTask task, List<Sticker2.StickerGroup> groups) {
        this.groups = groups;
        // The first added group opens; without one, the recommendations.
        select(groups.isEmpty() ? null : groups.get(0).key);
    }

    /** Added from the recommendations: the group joins the tabs. */
    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        groups = Sticker2Manager.getInstance().loadAllGroups(getContext());
        buildTabs();
    }

    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
    }

    private void buildTabs() {
        tabs.removeAllViews();
        addTab(getResources().getString(R.string.sticker2_keys), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSwitcher.getInstance().toggleStickerContainer();
            }
        });
        addTab(getResources().getString(R.string.sticker2_recommend), selectedKey == null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(null);
            }
        });
        for (final Sticker2.StickerGroup group : groups) {
            addTab(group.name, group.key.equals(selectedKey), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(group.key);
                }
            });
        }
    }

    private void addTab(String label, boolean selected, OnClickListener listener) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(getResources().getColor(R.color.jb));
        tab.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setBackgroundResource(selected ? R.color.sticker2_tab_selected : R.color.sticker2_tab);
        tab.setOnClickListener(listener);
        tabs.addView(tab);
    }

    /** Shows the page of the group with key, or the recommendations for null. */
    private void select(String key) {
        selectedKey = key;
        buildTabs();
        page.removeAllViews();
        ScrollableGridView view;
        if (key == null) {
            StickerRecommendView recommend = new StickerRecommendView(getContext());
            recommend.setSaveGroupCallback(this);
            StringBuilder owned = new StringBuilder();
            for (Sticker2.StickerGroup group : groups) {
                owned.append(owned.length() == 0 ? "" : ",").append(group.key);
            }
            recommend.loadGroups(owned.toString());
            view = recommend;
        } else {
            StickerPanel panel = new StickerPanel(getContext());
            for (Sticker2.StickerGroup group : groups) {
                if (group.key.equals(key)) {
                    panel.setSticker2Group(group);
                }
            }
            view = panel;
        }
        view.setColor(getResources().getColor(R.color.jb));
        page.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
