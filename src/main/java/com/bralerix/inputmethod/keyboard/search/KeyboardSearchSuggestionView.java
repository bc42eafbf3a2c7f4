/*
 * Shows emoji search suggestions as a horizontal grid. buildEmojiKeys turns result strings into
 * EmojiKey objects. showSuggestions creates the layout manager, an EmojiAdapter2 sized from
 * getItemWidth and a KeyboardSearchHandler on first use, then swaps in the new keys. release drops
 * those three, so the next showSuggestions builds them again with the span count for the current
 * orientation.
 */
package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.ui.adapter.EmojiAdapter2;

import java.util.ArrayList;
import java.util.List;

public class KeyboardSearchSuggestionView extends FrameLayout implements View.OnClickListener {

    private Context context;
    /**
     * Set to 2 by showSuggestions or to any value by setStatus; nothing in this class reads it.
     */
    private int status;
    private View loadingView;
    private View hintView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private EmojiAdapter2 adapter;
    private KeyboardSearchHandler suggestionListener;

    public KeyboardSearchSuggestionView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A null context gives 0. LatinIME.instance must be set.
     */
    public static int getItemWidth(Context context) {
        if (context == null) {
            return 0;
        }
        int width = context.getResources().getDimensionPixelSize(R.dimen.fk);
        // With the dimension at 300 px, this returns 300 normally and 100 in landscape. Divided by
        // the span counts in showSuggestions (3 and 1), each cell is 100 px in both cases.
        if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            width = width / 3;
        }
        return width;
    }

    /**
     * The list must not be null, since its size is read for the log first. Each string is written
     * as its UTF-16 code units in lowercase hex, without leading zeros and joined by commas; for
     * example "AB" gives "41,42". Strings for which EmojiManager returns no key are dropped, so
     * the result can be shorter than the input.
     */
    public static List<EmojiKey> buildEmojiKeys(List<String> list) {
        DownloadLog.log("[getEmojiKeyList] start, list size: " + list.size());
        List<EmojiKey> emojiKeyList = new ArrayList<>();
        for (String em : list) {
            int length = em.length();
            String emojiStr = "";
            for (int i = 0; i < length; i++) {
                char c = em.charAt(i);
                emojiStr += Integer.toHexString(c);
                if (i < length - 1) {
                    emojiStr += ",";
                }
            }
            EmojiKey emojiKey = EmojiManager.createEmojiKeyFromCode(
                    IMEApplication.getInstance().getResources(), emojiStr, 19);

            if (emojiKey != null) {
                emojiKeyList.add(emojiKey);
            }
        }
        EmojiManager.clearAssetHashes();
        DownloadLog.log("[getEmojiKeyList] end");
        return emojiKeyList;
    }

    /**
     * Only these three are rebuilt by showSuggestions; recyclerView and hintView stay as they are.
     */
    private void clearState() {
        layoutManager = null;
        adapter = null;
        suggestionListener = null;
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dc, this);
        hintView = findViewById(R.id.o5);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void release() {
        clearState();
    }

    /**
     * The span count takes effect only when the layout manager and adapter are created, so an
     * orientation change shows up only after release. Each call replaces the adapter items and
     * sets the click listener again.
     */
    public void showSuggestions(List<EmojiKey> keys) {
        int spanCount = 3;
        if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 1;
        }
        status = 2;
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        // Looked up on every call rather than cached in init.
        recyclerView = (RecyclerView) findViewById(R.id.o4);
        recyclerView.setVisibility(VISIBLE);
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(context, spanCount);
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        if (adapter == null) {
            adapter = new EmojiAdapter2();
            adapter.setEmojiSize(getItemWidth(context) / spanCount);
            recyclerView.setAdapter(adapter);
        }
        if (suggestionListener == null) {
            suggestionListener = new KeyboardSearchHandler(context, this, LatinIME.instance);
        }
        adapter.setItems(keys);
        adapter.setClickListener(suggestionListener);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    @Override
    public void onClick(View v) {
        // A tap hides the hint view if it is showing; once hidden, later taps do nothing.
        if (hintView != null && hintView.getVisibility() == VISIBLE) {
            hintView.setVisibility(GONE);
        }
    }

    @Override
    public void scheduleLayoutAnimation() {
        super.scheduleLayoutAnimation();
    }
}
