/*
 * Receives the item that was clicked, passed as the item itself.
 */
package com.bralerix.menubar.item;

public interface OnMenuItemClickListener {
    void onItemClick(MenuItem2 item);
}
