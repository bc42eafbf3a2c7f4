/*
 * A row of menu items that supplies its inflated view, its full item list and the items flagged as
 * enabled.
 */
package com.bralerix.menubar.item;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface MenuGroup {


    View getView(ViewGroup container);

    List<MenuItem2> getItems();

    void setItems(List<MenuItem2> items);
    List<MenuItem2> getEnabledItems();
}
