package com.bralerix.ui;

import android.view.View;

/**
 * Told when a card of an online list (emoji styles, sounds) is tapped, or its action button.
 */
public interface EmojiItemClickListener {
    void onItemClick(View view, int position);

    void onActionClick(View view, int position);
}
