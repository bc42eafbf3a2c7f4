/*
 * Holds up to eight menu items and shows them as cards in a 4 by 2 grid on a keyboard menu page.
 * createView works out card sizes from the keyboard size, makes eight hidden cards and keeps the
 * grid. refresh then gets items from the provider, rebuilds the cards only when the titles differ,
 * and calls onShow on each item; onDetach calls onHide on each. GridMenuBuilder builds pages from
 * a type, a title and a provider.
 */
package com.bralerix.menu.view.grid;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kikatech.ime.indian.R;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.menu.view.item.list.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class GridMenu implements com.bralerix.menu.view.item.MenuPage {

    /**
     * Holds the current items in card order; setItems and refresh replace its contents in place
     * instead of swapping in a new list.
     */
    protected ArrayList<MenuItem> items = new ArrayList<>();
    protected String title;
    /**
     * getIconRes returns this unchanged, so the value given to setType or the builder is what
     * callers read as the icon resource.
     */
    protected int type;

    protected LayoutInflater inflater;
    protected MenuItemProvider itemProvider;
    protected ViewGroup gridView;

    /**
     * Pixel size of each item view inside its card; createView sets it and refresh reads it, so
     * createView must run first.
     */
    protected int itemHeight;
    protected int itemWidth;

    protected ViewGroup parent;

    public GridMenu() {
    }

    @Override
    public int getIconRes() {
        return type;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, int keyboardWidth, int keyboardHeight) {
        this.inflater = inflater;
        int margin = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.gt);
        int insetX = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.gt) * 2;
        int cardViewPadding = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.cv) * 2;
        // CardView padding is doubled below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cardViewPadding *= 2;
        }
        // With a gt offset of 8 px and a cv offset of 4 px, insetX is 16 and cardViewPadding is 8
        // (16 below API 21). A 1080 by 600 keyboard then gives 266 by 292 cells and 242 by 268
        // item views.
        int cellWidth = (keyboardWidth - insetX) / 4;
        int cellHeight = (keyboardHeight - insetX) / 2;

        itemWidth = cellWidth - insetX - cardViewPadding;
        itemHeight = cellHeight - insetX - cardViewPadding;
        GridLayout gridLayout = (GridLayout) inflater.inflate(R.layout.eq, null);

        // All eight cards are made up front, one per cell, and start invisible; refresh later
        // fills only as many as there are items.
        for (int i = 0; i < 8; i++) {
            CardView cardView = (CardView) inflater.inflate(R.layout.ee, null);
            // Used as the row spec (i / 4 gives row 0 or 1).
            GridLayout.Spec rowSpec = GridLayout.spec(i / 4, 1, 1.0F);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 4, 1, 1.0F);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            cardView.setVisibility(View.INVISIBLE);
            params.setMargins(margin, margin, margin, margin);
            gridLayout.addView(cardView, params);
        }
        this.gridView = gridLayout;
        this.parent = parent;
        return gridLayout;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemProvider(MenuItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<MenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * True only when both lists have the same length and equal titles at each index, so [A, B]
     * against [A, C] is false and two empty lists are true; no other item fields are compared.
     */
    protected boolean hasSameItems(List<MenuItem> items) {
        boolean result = false;
        if (this.items.size() == items.size()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (!this.items.get(i).getTitle().equals(items.get(i).getTitle())) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public String getTag() {
        return title;
    }

    @Override
    public void refresh() {
        // With no provider or no view there is nothing to render, so the method only sends an
        // analytics event saying which of the two was null and leaves the grid as it is.
        if (itemProvider == null || gridView == null) {
            Bundle params = new Bundle();
            params.putString("menu_builder_null", String.valueOf(itemProvider == null));
            params.putString("root_view_null", String.valueOf(gridView == null));

            AnalyticsTracker.getInstance().logEventTargets("table_menu_npe",
                    params, 4);
        } else {
            List<MenuItem> newItems = itemProvider.getMenuItems(gridView.getContext());
            // Cards are rebuilt only when the titles changed; with the same titles the old views
            // and click handlers stay.
            if (!hasSameItems(newItems)) {
                items.clear();
                items.addAll(newItems);
                // Walks the cards, not the items: each card is emptied and hidden, then shown with
                // a centred item view only if an item exists at its index, so a ninth or later
                // item gets no card.
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    CardView cardView = (CardView) gridView.getChildAt(i);
                    cardView.removeAllViews();
                    cardView.setVisibility(View.INVISIBLE);
                    if (i < items.size()) {
                        final MenuItem item = items.get(i);
                        cardView.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                        params.gravity = Gravity.CENTER;
                        cardView.addView(item.createView(inflater), params);
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getClickCallback() != null) {
                                    item.getClickCallback().onClick(item);
                                }
                            }
                        });
                    }
                }
            }
            // onShow runs for every item on each refresh, whether or not the cards were rebuilt.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).onShow();
            }
        }
    }

    @Override
    public void onDetach() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).onHide();
        }
    }

    /**
     * Collects settings and passes them to a new GridMenu in build; its items list is handed to
     * setItems, which copies it.
     */
    public static class GridMenuBuilder {
        protected ArrayList<MenuItem> items = new ArrayList<>();
        protected String title;
        protected int type;
        protected MenuItemProvider itemProvider;

        public GridMenuBuilder() {
        }

        public GridMenuBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public GridMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GridMenuBuilder setItemProvider(MenuItemProvider itemProvider) {
            this.itemProvider = itemProvider;
            return this;
        }

        public GridMenu build() {
            GridMenu gridMenu = new GridMenu();
            gridMenu.setType(type);
            gridMenu.setItems(items);
            gridMenu.setItemProvider(itemProvider);
            gridMenu.setTitle(title);
            return gridMenu;
        }
    }

    public static class ItemList {
        protected ArrayList<MenuItem> items = new ArrayList<>();

        public ItemList() {
        }

        public ItemList addItem(MenuItem item) {
            // Items past the eighth are dropped without notice, matching the eight cards; the same
            // instance is returned for chaining.
            if (items.size() < 8) {
                items.add(item);
            }
            return this;
        }

        public List<MenuItem> getItems() {
            return items;
        }
    }
}
