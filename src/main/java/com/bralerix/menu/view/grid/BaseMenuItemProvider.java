/*
 * Base for menu item providers, holding the view group their subclasses open popups in.
 */
package com.bralerix.menu.view.grid;

import android.view.ViewGroup;

public abstract class BaseMenuItemProvider implements MenuItemProvider {
    protected ViewGroup container;
    public BaseMenuItemProvider(ViewGroup container) {
        this.container = container;
    }
}
