/*
 * Supplies the list of menu items a grid menu shows, given a Context.
 */
package com.bralerix.menu.view.grid;

import android.content.Context;

import com.bralerix.menu.view.item.list.MenuItem;

import java.util.List;

public interface MenuItemProvider {
    List<MenuItem> getMenuItems(Context context);
}
