/*
 * Contract for a menu page: it builds its view within a given size, supplies an icon and a tag,
 * and can be refreshed or detached.
 */
package com.bralerix.menu.view.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MenuPage {

    View createView(LayoutInflater inflater, ViewGroup container, int availableWidth, int availableHeight);

    int getIconRes();

    String getTag();

    void refresh();

    void onDetach();
}
