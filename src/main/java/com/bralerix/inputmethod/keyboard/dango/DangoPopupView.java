/*
 * Builds a row of tappable emojis and a status line for the Dango predictions. onInflated must run
 * first, since bindData and onShown use the views it finds. bindData rebuilds the row from the
 * params. onShown starts a sticker fetch whose answer only sets the status text. A tap records the
 * pick, types it when the keyboard service is running, and closes the popup.
 */
package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.dango.localemoji.EmojiFilter;
import com.bralerix.inputmethod.keyboard.popup.BasePopup;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.model.keyboard.GifSticker;
import com.bralerix.util.EmojiUtils;
import com.kikatech.ime.indian.R;

/**
 * The Dango popup: the emojis predicted for the text typed (params: 1 encoded input, 2 the
 * predictions joined by ';', 3 the Dango state, 4 the position of the first one). Tapping an
 * emoji types it and closes the popup; the stickers for the text are fetched while it shows.
 */
public class DangoPopupView extends BasePopup implements View.OnClickListener {

    /** Answer of a Dango sticker fetch. */
    public interface StickerLoadCallback {
        /**
         * Each of the three answers only changes the status text in this popup; the sticker passed
         * here is not used.
         */
        void onStickerResponse(GifSticker sticker);

        void onNoDataError();

        void onNetworkError();
    }

    private LinearLayout emojiRow;
    private TextView statusView;
    /**
     * The raw predictions string from the params, or null when there are no params.
     */
    private String sentences;

    @Override
    protected int getLayoutId() {
        return R.layout.dango_popup;
    }

    @Override
    protected void onInflated(Context context) {
        emojiRow = (LinearLayout) findViewById(R.id.dango_emojis);
        statusView = (TextView) findViewById(R.id.dango_status);
    }

    @Override
    public void bindData(KeyboardPanelParams params) {
        // With null params or no entry, sentences stays empty, yet the row is still cleared below
        // so a reused popup drops its earlier emojis.
        sentences = params == null ? null : (String) params.get(2);
        emojiRow.removeAllViews();
        if (TextUtils.isEmpty(sentences)) {
            return;
        }
        // Entries that EmojiUtils.isEmoji rejects are skipped: three entries with one non-emoji
        // give two views.
        for (String entry : sentences.split(";")) {
            if (EmojiUtils.isEmoji(entry)) {
                TextView view = new TextView(emojiRow.getContext());
                view.setText(entry);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                view.setGravity(Gravity.CENTER);
                view.setOnClickListener(this);
                // Width 0 with weight 1 shares the row equally among the emojis.
                emojiRow.addView(view, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    @Override
    protected void onShown(ViewGroup container, View popupView, KeyboardPanelParams params) {
        statusView.setText(R.string.dango_loading);
        DangoManager.getInstance().fetchSticker(new StickerLoadCallback() {
            @Override
            public void onStickerResponse(GifSticker sticker) {
                statusView.setText(R.string.dango_stickers);
            }

            @Override
            public void onNoDataError() {
                statusView.setText(R.string.dango_no_stickers);
            }

            @Override
            public void onNetworkError() {
                statusView.setText(R.string.dango_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each view in the row holds exactly one entry, so its text is the emoji to type.
        String emoji = ((TextView) v).getText().toString();
        DangoManager manager = DangoManager.getInstance();
        manager.setSelectedEmoji(new EmojiFilter.EmojiRecord(emoji, manager.getSentences()));
        // Without a running LatinIME instance nothing is typed or committed, but the pick is still
        // recorded and the popup still closes.
        if (LatinIME.instance != null) {
            LatinIME.instance.commitText(emoji);
            // The emoji picked for the sentence counts for it from now on.
            manager.commitSelectedEmoji(LatinIME.instance.getCurrentEditorInfo());
        }
        PopupManager.getInstance().dismissCurrent();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public boolean isReusable() {
        // The popup is marked reusable, and bindData clears the row at the start of each binding.
        return true;
    }
}
