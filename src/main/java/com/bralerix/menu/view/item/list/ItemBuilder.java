/*
 * Collects title, icon, listener and badge settings, then builds a BaseItem with either an icon
 * resource (build) or a drawable (buildWithIcon).
 */
package com.bralerix.menu.view.item.list;

import android.graphics.drawable.Drawable;

import com.bralerix.push.PushRedDots;

public class ItemBuilder {
    protected String title ="";
    protected BaseItem.ItemListener listener = null;
    /**
     * -1 means no resource, so BaseItem.createView uses the drawable instead.
     */
    protected int iconRes = -1;
    protected Drawable icon = null;
    private PushRedDots.RedDotType stateProvider = null;
    private boolean showBadge = false;

    public ItemBuilder() {}

    public ItemBuilder setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public ItemBuilder setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public ItemBuilder setRedDotType(PushRedDots.RedDotType stateProvider) {
        this.stateProvider = stateProvider;
        return this;
    }

    public ItemBuilder setListener(BaseItem.ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public ItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ItemBuilder setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    public BaseItem build() {
        BaseItem item = new BaseItem();
        item.setTitle(title);
        item.setIconRes(iconRes);
        item.setListener(listener);
        // The red-dot type is applied only when set. With both settings, showBadge true overrides
        // a red-dot flag that is not 1, while false leaves the red-dot result as it is.
        if (stateProvider != null) {
            item.setRedDotType(stateProvider);
        }
        if (showBadge) {
            item.setShowBadge(true);
        }
        return item;
    }

    public BaseItem buildWithIcon() {
        BaseItem item = new BaseItem();
        item.setTitle(title);
        item.setIcon(icon);
        item.setListener(listener);
        if (stateProvider != null) {
            item.setRedDotType(stateProvider);
        }
        if (showBadge) {
            item.setShowBadge(true);
        }
        return item;
    }
}
