/*
 * Holds a list of menu items and lays them out as equal-width children of one inflated row,
 * caching that row view. GroupBuilder gathers items into a list and hands it to a new group.
 */
package com.bralerix.menubar.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

public class MenuGroupImpl implements MenuGroup{

    private View view;
    private List<MenuItem2> items;
    @Override
    public View getView(ViewGroup container) {
        // The view is built on first request and then reused, so items set afterwards do not
        // appear unless inflateView is called again.
        if (view == null) {
            view = inflateView(container);
        }
        return view;
    }

    @Override
    public List<MenuItem2> getItems() {
        return items;
    }

    @Override
    public void setItems(List<MenuItem2> items) {
        this.items = items;
    }

    /**
     * Each call inflates a fresh row and calls createView on every item again, replacing both the
     * cached row and each item's own view.
     */
    public View inflateView(ViewGroup container) {
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.ga, container, false);
        LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.u3);
        if (items != null) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // With weight 1 each item takes an equal share of the row. For example, four items
            // each get a quarter.
            params.weight = 1;
            for (MenuItem2 item : items) {
                if (item != null) {
                    // Null entries are skipped, so they take up no slot.
                    itemContainer.addView(item.createView(container.getContext()), params);
                }
            }
        }
        return view;
    }

    @Override
    public List<MenuItem2> getEnabledItems() {
        // Returns a new list on each call, and an empty one when items is null.
        List<MenuItem2> enabledItems = new ArrayList<>();
        if (items != null) {
            for (MenuItem2 item : items) {
                if (item.isEnabled()) {
                    enabledItems.add(item);
                }
            }
        }
        return enabledItems;
    }

    public static class GroupBuilder {
        private List<MenuItem2> items = new ArrayList<>();

        /**
         * The builder's own list is handed over, so later addItem calls on the same builder also
         * change the built group.
         */
        public MenuGroup build() {
            MenuGroup group = new MenuGroupImpl();
            group.setItems(items);
            return group;
        }

        public GroupBuilder addItem(MenuItem2 item) {
            items.add(item);
            return this;
        }
    }
}
