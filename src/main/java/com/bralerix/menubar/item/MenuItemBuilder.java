/*
 * Collects an item's key, icons, state, enabled flag and listener, then copies them onto a new
 * ImageMenuItem in build. Fields left unset keep their defaults: 0 for icons and state, false for
 * enabled and null for the listener.
 */
package com.bralerix.menubar.item;

public class MenuItemBuilder {
    private String key;
    private int normalIconRes;
    private int activeIconRes;
    private int disabledIconRes;
    /**
     * Defaults to 0, which makes the built item show its normal icon.
     */
    private int state;
    private boolean enabled = false;
    private OnMenuItemClickListener listener;

    public MenuItem2 build() {
        MenuItem2 menuItem = new ImageMenuItem();
        menuItem.setKey(key);
        menuItem.setNormalIconRes(normalIconRes);
        menuItem.setActiveIconRes(activeIconRes);
        menuItem.setDisabledIconRes(disabledIconRes);
        // No view exists yet here, so the icon for this state is applied later, when createView
        // runs.
        menuItem.setState(state);
        menuItem.setEnabled(enabled);
        menuItem.setListener(listener);
        return menuItem;
    }

    public MenuItemBuilder withNormalIconRes(int res) {
        this.normalIconRes = res;
        return this;
    }

    public MenuItemBuilder withListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }
    public MenuItemBuilder withKey(String key) {
        this.key = key;
        return this;
    }

    public MenuItemBuilder withEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MenuItemBuilder withActiveIconRes(int res) {
        this.activeIconRes = res;
        return this;
    }

    public MenuItemBuilder withDisabledIconRes(int res) {
        this.disabledIconRes = res;
        return this;
    }

    public MenuItemBuilder withState(int state) {
        this.state = state;
        return this;
    }
}
