/*
 * A vertical grid RecyclerView that shows one page of emoji keys in a fixed number of columns. The
 * main constructor builds an EmojiAdapter2, gives it the search handler as its click listener and
 * the interceptor, and links the grid to the adapter's per-position span sizes. setData and
 * setWidth then pass the key list and the cell size to that adapter.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bralerix.inputmethod.keyboard.search.KeyboardSearchHandler;
import com.bralerix.ui.adapter.EmojiAdapter2;

import java.util.List;

public class EmojiCategoryView extends RecyclerView {

    private GridLayoutManager layoutManager;
    private EmojiAdapter2 emojiAdapter;

    /**
     * spanCount goes to both the adapter and the layout manager, so the adapter's span sizes are
     * measured against the same column count that the grid lays out.
     */
    public EmojiCategoryView(Context context, int spanCount, KeyboardSearchHandler searchHandler,
                             EmojiAdapter2.ClickInterceptor interceptor) {
        super(context);
        emojiAdapter = new EmojiAdapter2();
        emojiAdapter.setClickListener(searchHandler);
        emojiAdapter.setClickInterceptor(interceptor);
        emojiAdapter.setSpanCount(spanCount);
        // spanCount columns, vertical, not reversed.
        layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        // Each item's width in columns comes from the adapter, so an item can span more than one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return emojiAdapter.getSpanSize(position);
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(emojiAdapter);
    }

    /**
     * The XML constructors create no adapter or layout manager, so setData and setWidth depend on
     * the four-argument constructor.
     */
    public EmojiCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<EmojiKey> emojis) {
        emojiAdapter.setItems(emojis);
    }

    public void setWidth(int width) {
        emojiAdapter.setEmojiSize(width);
    }
}
