/*
 * Shows the user's local keyboard themes in an expandable RecyclerView, grouped into custom,
 * downloaded and installed sections, and reads counts and items from the ThemeManager singleton.
 * rebuildSections fills sectionTypes, which maps a group position to a section, and every group
 * and child lookup goes through getSectionType. refresh rebuilds that map, notifies the view and
 * then re-expands every group. Each child holder gets three handlers: a click that applies the
 * theme or sends the user to the setup wizard and logs analytics, a long click that opens the item
 * menu, and a LocalThemeActionListener for delete and edit.
 */
package com.bralerix.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.CustomTheme2;
import com.bralerix.theme.LocalTheme;
import com.bralerix.theme.ThemeManager;
import com.bralerix.theme.ThemeProvider;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.ui.card.ExpandableGroupViewHolder;
import com.bralerix.ui.card.LocalThemeViewHolder;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.LocalThemeView;
import com.bralerix.widget.SingleThemeView;

import java.util.ArrayList;

public class LocalThemeAdapter extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Receives the clicked view, the section key ("custom", "downloaded" or "installed") in the
     * action argument, and the child position within that section.
     */
    public interface OnLocalThemeActionListener {
        void onLocalThemeAction(LocalThemeAdapter adapter, View view, String action, int position);
    }

    /**
     * Section codes in display order, holding only the sections that have themes, so a group
     * position is not a fixed section.
     */
    private ArrayList<Integer> sectionTypes;
    private String[] titles;
    private final ThemeProvider themeProvider;
    /**
     * Indexed by section code, so code 1 gives "downloaded"; the keys are used both in analytics
     * extras and as the listener's action string.
     */
    private static final String[] sectionKeys = new String[]{"custom", "downloaded", "installed"};
    private OnLocalThemeActionListener actionListener;
    private RecyclerViewExpandableItemManager expandableManager;

    public LocalThemeAdapter(String[] titles, ThemeProvider themeProvider,
                             RecyclerViewExpandableItemManager expandableManager) {
        sectionTypes = new ArrayList<>();
        this.expandableManager = expandableManager;
        // Stable ids come from getGroupId and getChildId, which encode positions rather than theme
        // identity.
        setHasStableIds(true);
        this.titles = titles;
        this.themeProvider = themeProvider;
        rebuildSections();
    }

    /**
     * An out-of-range position falls back to 0, the custom section, rather than throwing.
     */
    private int getSectionType(int position) {
        return position < sectionTypes.size() ? sectionTypes.get(position) : 0;
    }

    // Only sections that currently hold themes are shown: 0 custom, 1 downloaded, 2 installed.
    private void rebuildSections() {
        // Example: no custom themes but some downloaded and installed ones gives [1, 2], so group
        // 0 shows downloaded themes and group 1 shows installed ones.
        sectionTypes.clear();
        if (ThemeManager.getInstance().getCustomThemeCount() > 0) {
            sectionTypes.add(0);
        }
        if (ThemeManager.getInstance().getDownloadedThemeCount() > 0) {
            sectionTypes.add(1);
        }
        if (ThemeManager.getInstance().getInstalledThemeCount() > 0) {
            sectionTypes.add(2);
        }
    }

    /**
     * Needs an attached expandable manager and runs after rebuildSections, so the loop covers
     * exactly the current groups.
     */
    private void refreshGroups() {
        for (int groupPosition = 0; groupPosition < sectionTypes.size(); groupPosition++) {
            expandableManager.expandGroup(groupPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 2, child 5 gives 2 * 1024 + 5 = 2053. Ids stay distinct only while a
        // group has fewer than 1024 children.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        bindLocalHeader((ExpandableGroupViewHolder) holder, groupPosition, viewType);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        bindLocalItem((LocalThemeViewHolder) holder, groupPosition, childPosition, viewType);
    }

    public void bindLocalHeader(ExpandableGroupViewHolder holder, int groupPosition, int viewType) {
        // The title array is indexed by section code, not by group position, so titles must list
        // custom, downloaded and installed in that order.
        int section = getSectionType(groupPosition);
        holder.titleView.setText(titles[section]);
        // onCheckCanExpandOrCollapseGroup requires the header to be clickable, so this line lets
        // the header toggle its group.
        holder.itemView.setClickable(true);
        // Expand-state flags reported by the expandable item manager
        final int expandState = holder.getExpandStateFlags();
        // The flags are read only when they are marked updated; a changed expanded state animates
        // the indicator change.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            final boolean expanded = (expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;
            final boolean animateIndicator = (expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0;
            holder.indicator.setExpandedState(expanded, animateIndicator);
        }
    }

    public void bindLocalItem(LocalThemeViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // childPosition is an index inside the section that the group maps to, not an index across
        // all local themes.
        final Object theme = ThemeManager.getInstance().getLocalTheme(getSectionType(groupPosition), childPosition);
        holder.bind(theme);
        // The action listener captures this theme and child position when the row is bound, so
        // delete and edit act on what was shown.
        holder.themeView.setOnActionClickListener(new LocalThemeActionListener(theme, childPosition));
        holder.setListener(new LocalThemeViewHolder.ThemeItemListener() {
            @Override
            public void onItemClick(LocalThemeView view, Object data) {
                // While the input method is not yet ready, a tap only shows the setup step and
                // applies nothing.
                if (SetupWizardState.isImeNotReady(view.getContext())) {
                    SetupWizardState.getInstance().showSetupStep3(view.getContext());
                } else {
                    String action;
                    // Installed or downloaded themes are applied directly and the theme lists are
                    // reloaded; any exception is printed and the analytics below still run.
                    if (data instanceof LocalTheme) {
                        action = "local_apply";
                        try {
                            ThemeManager.getInstance().applyTheme(data);
                            ThemeManager.getInstance().refreshThemes();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        action = "customized_apply";
                        try {
                            // A custom theme that fails the check is not applied: the theme lists
                            // are reloaded, this adapter rebuilds its sections and a long toast is
                            // shown.
                            if (ThemeManager.getInstance().checkCustomTheme(data, true)) {
                                if (view.getContext() != null) {
                                    ThemeManager.getInstance().applyTheme(data);
                                }
                            } else {
                                ThemeManager.getInstance().refreshThemes();
                                refresh();
                                Toast.makeText(view.getContext(),
                                        view.getContext().getResources().getText(R.string.lb),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rebinds every row so each card reflects the theme that is now applied.
                    notifyDataSetChanged();
                    Analytics.Extra extra = new Analytics.Extra();
                    // Example: a tap on the third downloaded theme records n = "downloaded" and i
                    // = "2".
                    extra.putExtra("n", sectionKeys[getSectionType(groupPosition)]);
                    extra.putExtra("i", String.valueOf(childPosition));
                    if (actionListener != null) {
                        // The listener gets the section key, not the apply action that is logged
                        // below.
                        actionListener.onLocalThemeAction(LocalThemeAdapter.this,
                                view,
                                sectionKeys[getSectionType(groupPosition)],
                                childPosition);
                    }
                    StatsReporter.logRealtime(view.getContext(), "theme_local", action, "item",
                            extra);
                    // The tracker event name joins the prefix with the action, giving
                    // "theme_local_local_apply" or "theme_local_customized_apply".
                    AnalyticsTracker.getInstance().logEventTargets("theme_local_" + action, extra.getBundle(), 2);
                }
            }

            @Override
            public void onItemLongClick(LocalThemeView view, Object data) {
                // A local theme with no package name gets a short toast instead of the menu;
                // custom themes always open the menu.
                if (data instanceof LocalTheme) {
                    if (!TextUtils.isEmpty(((LocalTheme) data).getPackageName())) {
                        view.showMenu();
                    } else {
                        Toast.makeText(view.getContext(),
                                R.string.cb,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.showMenu();
                }
            }
        });
    }

    public void setOnActionListener(OnLocalThemeActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType, boolean isSwiping) {
        return isHeaderSwipeable((ExpandableGroupViewHolder) holder, groupPosition, childPosition, viewType, isSwiping);
    }

    /**
     * The grouped parameters are unused: a header can expand or collapse whenever its view is
     * enabled and clickable.
     */
    public boolean isHeaderSwipeable(ExpandableGroupViewHolder holder, int groupPosition, int childPosition, int viewType, boolean isSwiping) {
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getGroupCount() {
        return sectionTypes.size();
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // An unknown section code leaves the count at 0.
        int count = 0;
        switch (getSectionType(groupPosition)) {
            case 0:
                count = ThemeManager.getInstance().getCustomThemeCount();
                break;
            case 1:
                count = ThemeManager.getInstance().getDownloadedThemeCount();
                break;
            case 2:
                count = ThemeManager.getInstance().getInstalledThemeCount();
                break;
        }
        return count;
    }

    /**
     * Call this after themes are added or removed in ThemeManager; the section map must be rebuilt
     * before notifying, or group counts and section lookups would use the old layout.
     */
    public void refresh() {
        rebuildSections();
        this.notifyDataSetChanged();
        refreshGroups();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public ExpandableGroupViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i5, parent, false);
        return new ExpandableGroupViewHolder(view);
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    public LocalThemeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i6, parent, false);
        return new LocalThemeViewHolder(view);
    }

    /**
     * Handles the action buttons on a theme card, choosing the action by the clicked view's id and
     * the theme's runtime type.
     */
    class LocalThemeActionListener implements SingleThemeView.OnActionClickListener {

        private Object theme;
        private int position;

        public LocalThemeActionListener(Object theme, int position) {
            this.theme = theme;
            this.position = position;
        }

        @Override
        public void onActionClick(View v) {
            // A null theme, as getLocalTheme may return for a stale position, makes every action a
            // no-op.
            if (theme == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.x4:
                    if (theme instanceof LocalTheme) {
                        if (!TextUtils.isEmpty(((LocalTheme) theme).getPackageName())) {
                            // Uninstalling goes through the theme's package, and it happens only
                            // when a package name exists. The local_delete event below is logged
                            // in either case.
                            PackageUtils.uninstall(v.getContext(),
                                    ((LocalTheme) theme).getPackageName());
                        }
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("i", String.valueOf(position));
                        extra.putExtra("n", ((LocalTheme) theme).getName());
                        StatsReporter.logRealtime(v.getContext(),
                                "theme_local", "local_delete", "item",
                                extra);
                    } else if (theme instanceof CustomTheme2) {
                        try {
                            // A custom theme is deleted through the theme provider and also
                            // removed from ThemeManager's list before the adapter rebuilds its
                            // sections.
                            ThemeManager.getInstance().deleteCustomTheme((CustomTheme2) theme, themeProvider);
                            ThemeManager.getInstance().removeCustomTheme((CustomTheme2) theme);
                            refresh();
                            StatsReporter.logEvent(v.getContext(), "theme_local", "customized_delete", "item",
                                    "i", String.valueOf(position));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // This refresh also runs when the try block catches a
                        // NullPointerException, so the list is rebuilt from ThemeManager's current
                        // state either way.
                        refresh();
                    }
                    break;
                case R.id.zi:
                    if (theme instanceof CustomTheme2) {
                        Intent intent = ThemeCreatorActivity.createEditIntent(v.getContext(), (CustomTheme2) theme);
                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing creator
                        // instance in the task instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(intent);
                        StatsReporter.logEvent(v.getContext(), "theme_local", "customized_edit", "item",
                                "i", String.valueOf(position));
                    }
                    break;
            }
        }
    }
}
