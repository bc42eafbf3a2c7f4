/*
 * Callbacks for moving emoji items and for reporting paging, scrolling and loading state.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;

public interface EmojiMoveCallback {

    boolean onMove(RecyclerView.ViewHolder source, int fromPosition, int toPosition);

    boolean canScroll();

    void onPageChanged(int pageIndex);

    boolean isLoading();
}
